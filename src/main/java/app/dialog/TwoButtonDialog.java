/*
 * Shows a centred confirmation dialog with a close button and a confirm button, both of them image
 * views. Each button reports its click to the OnButtonClickListener first and then dismisses the
 * dialog. The constructor shows the dialog and keeps it only in a local, so the two buttons are
 * the only way this code closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elvenia.controller.R;

/**
 * 带"取消"和"确定"按钮的提示框
 */

public class TwoButtonDialog {
    public OnButtonClickListener listener;
    public View rootView;
    public ImageView okButton;
    public ImageView closeButton;
    public Context context;

    public TwoButtonDialog(Context context, OnButtonClickListener listener) {
        this.context = context;
        Dialog dialog = new Dialog(context, R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_copy_shortcut, null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // 设置显示信息的布局宽高,显示在中间
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The width comes from the context's display metrics: a 1080 px wide display gives
        // 1080/3*2 = 720 px.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Log.d("xx","screenWidth: " + screenWidth + ", screenHeight:" + screenHeight);
        params.width = screenWidth/3*2;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        dialog.show();
        // Assigned after show but before any click can arrive, since both handlers read the field
        // at click time.
        this.listener = listener;
        closeButton = dialog.findViewById(R.id.cancel_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            if (TwoButtonDialog.this.listener != null) {
                TwoButtonDialog.this.listener.onCloseClick();
            }
            dialog.dismiss();
            }
        });

        okButton = dialog.findViewById(R.id.confirm_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TwoButtonDialog.this.listener != null) {
                    TwoButtonDialog.this.listener.onConfirmClick();
                }
                dialog.dismiss();
            }
        });
    }

    public interface OnButtonClickListener {
        void onCloseClick();

        void onConfirmClick();
    }
}
