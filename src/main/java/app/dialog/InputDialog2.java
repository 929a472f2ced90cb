/*
 * Shows a centred dialog with a title, one text field, and confirm and cancel buttons. The
 * constructor builds the dialog and shows it immediately. The caller attaches an
 * OnInputConfirmListener afterwards through setListener. Confirm dismisses and then hands the
 * field's text to that listener, while cancel only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

/**
 * 单个输入框对话框
 */
public class InputDialog2 {
    public View rootView;
    public EditText inputField;
    public Context context;
    public OnInputConfirmListener listener;
    public Dialog dialog;
    public InputDialog2(Context context, String title) {
        this.context = context;
        dialog = new Dialog(context,R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_input, null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // 设置显示信息的布局宽高,显示在中间
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Division happens before multiplication: on a 1080 px screen the width is 1080/5*4 = 864
        // px.
        params.width = MyApplication.getInstance().screenWidth/5*4;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        // The dialog is shown before its views are looked up and wired, so it is on screen as soon
        // as the object exists.
        dialog.show();
        TextView titleView = dialog.findViewById(2131296276);
        titleView.setText(title);
        inputField = dialog.findViewById(R.id.et_inputfield);
        dialog.findViewById(R.id.tv_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The listener field is read at click time, so a listener set after construction
                // is still used. With no listener, the text is dropped.
                if (listener != null) {
                    listener.onConfirm(inputField.getText().toString()); // 把输入内容返回给调用者
                }
            }
        });
        dialog.findViewById(R.id.tv_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            dialog.dismiss();
            }
        });
    }
    /** The same dialog with a hint in the empty input field. */
    public InputDialog2(Context context, String title, String hint) {
        this(context, title);
        inputField.setHint(hint);
    }

    public void show() {
        // Skips show when the dialog is already on screen, which is its state right after
        // construction.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnInputConfirmListener {
        void onConfirm(String text);
    }
}
