/*
 * Shows a centred progress dialog that cannot be cancelled, with a message and a bar tinted in the
 * app theme colour. The caller drives it: setProgress moves the bar, setMessage and setMessageText
 * swap the message, and dismiss closes it. The cancel button only informs the listener and leaves
 * the dialog open, so closing it needs a call to dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

public class ProgressDialog2 {
    public Dialog dialog;
    public Context context;
    public View rootView;
    public TextView messageView;
    public ProgressBar progressBar;

    public ProgressDialog2(Context context, String title, final OnCancelClickListener listener) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_progress_2, null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // 设置显示信息的布局宽高,显示在中间
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Division happens before multiplication: 1080/5*4 = 864 px on a 1080 px screen.
        params.width = MyApplication.getInstance().screenWidth / 5 * 4;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        dialog.show();
        // Disables cancellation by the back button. Together with the outside-touch setting above,
        // this leaves dismiss as the only way to close the dialog.
        dialog.setCancelable(false);
        // view init
        messageView = dialog.findViewById(R.id.tv_title);
        messageView.setText(title);
        progressBar = dialog.findViewById(R.id.progress_bar);

        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        // Only the progressLayer of the bar's layered drawable is tinted. SRC draws it in the
        // theme colour and leaves the other layers as the layout defines them.
        ClipDrawable progressDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.progressLayer);
        progressDrawable.setColorFilter(MyApplication.getInstance().themeColor, PorterDuff.Mode.SRC);
        progressBar.setProgressDrawable(layerDrawable);

        TextView cancelBtn = dialog.findViewById(R.id.tv_cancel_btn);
        cancelBtn.setTextColor(context.getColor(R.color.white0));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click but does not dismiss the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Passed straight to the ProgressBar, which clamps the value to its own 0..max range.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Takes a string resource id, while setMessageText takes literal text.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }
    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

}
