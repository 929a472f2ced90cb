/*
 * Shows a centred dialog with a title, a PrefixSuffixEditText and a second text field, and hands
 * both texts to the caller's listener on confirm. The constructor builds, shows and wires
 * everything at once. The Dialog lives only in a local that the button handlers capture, so the
 * buttons are the only way this code closes it. setPrefix can be called afterwards to put a fixed
 * prefix on the first field.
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
import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText;

/**
 * 带前缀和后缀的输入框
 */

public class PrefixSuffixDialog {
    public View rootView;
    public EditText suffixField;
    public PrefixSuffixEditText prefixField;
    public Context context;
    public String prefix;
    public TextView titleView;

    public PrefixSuffixDialog(Context context,String title, OnPrefixSuffixConfirmListener listener) {
        this.context = context;
        Dialog dialog = new Dialog(context, R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_input2, null);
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

        titleView = dialog.findViewById(R.id.tv_title);
        titleView.setText(title);
        prefixField = dialog.findViewById(R.id.et_inputfield);
        prefixField.setHintTextColor(this.context.getColor(R.color.lightGrey));
        suffixField = dialog.findViewById(R.id.et_suffix);
        TextView confirmButton = dialog.findViewById(R.id.tv_confirm_btn);
        confirmButton.setTextColor(this.context.getColor(R.color.colorAccent));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the callback, then passes the first field's text and the second
                // field's text in that order. With a null listener it just closes.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm(prefixField.getText().toString(), suffixField.getText().toString()); // 把输入内容返回给调用者
                }
            }
        });
        TextView cancelButton = dialog.findViewById(R.id.tv_cancel_btn);
        cancelButton.setTextColor(context.getColor(R.color.white0));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without notifying the listener.
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps a copy in prefix and applies the prefix to the first field through the library widget.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
        prefixField.setPrefix(prefix);
    }

    public interface OnPrefixSuffixConfirmListener {
        void onConfirm(String prefix, String suffix);
    }
}
