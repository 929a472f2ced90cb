/*
 * Shows a centred message dialog in one of two forms, chosen by showLoading. It either spins a
 * loading icon with a cancel button or shows a static message with an OK button. The constructor
 * builds, shows and configures the dialog in one pass. When loading, startRotation must build the
 * animation before the icon starts it. The single button only dismisses the dialog and reports
 * nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

public class LoadingDialog {
    public Dialog dialog;
    public View rootView;
    public ImageView loadingIcon;
    public Context context;
    /**
     * Stays null until startRotation runs, which the constructor does only when showLoading is
     * true.
     */
    public AnimationSet animation;

    public LoadingDialog(Context context, String loadingTitle, boolean showLoading) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_loading, null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // 设置显示信息的布局宽高,显示在中间
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // On a 1080 px screen the width is 1080/4*3 = 810 px.
        params.width = MyApplication.getInstance().screenWidth / 4 * 3;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        dialog.show();
        TextView textView = dialog.findViewById(R.id.tv_dialog);
        textView.setText(loadingTitle);
        loadingIcon = dialog.findViewById(R.id.iv_loading);
        TextView actionButton = dialog.findViewById(R.id.tv_actionbtn);
        if (showLoading) {
            // Must come before startAnimation, which would otherwise receive the still-null field.
            startRotation();
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(animation);
            // 传入的按钮显示为取消
            actionButton.setText(this.context.getResources().getString(R.string.cancel));
        } else {
            loadingIcon.setVisibility(View.GONE);
            // Without loading, the icon is removed from the layout and any running animation is
            // cleared.
            loadingIcon.clearAnimation();
            actionButton.setText(this.context.getResources().getString(R.string.ok));
        }

        // 按钮事件
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    /**
     * One full turn every 1000 ms about the icon's centre. It repeats indefinitely.
     */
    public final void startRotation() {
        // Passing true makes the set's interpolator apply to its children, so the linear
        // interpolator below gives a constant rotation speed.
        animation = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1000);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        animation.addAnimation(rotateAnimation);
    }
}
