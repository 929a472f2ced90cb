/*
 * Shows a centered modal dialog with three text fields as soon as it is constructed. It passes the
 * three entered strings to the caller's listener only when none of them is empty. The dialog is a
 * local shared by both click handlers. The inflated view and the three fields are public members,
 * so a caller can read or preset them after construction.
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

public class InputDialog {
    public interface InputConfirmListener {
        void onConfirm(String input1, String input2, String input3);
    }

    public EditText firstField;
    public EditText secondField;
    public EditText thirdField;
    public Context context;
    public View view;

    public InputDialog(Context context, InputConfirmListener listener) {
        this.context = context;
        // 创建Dialog
        Dialog dialog = new Dialog(context, R.style.AppDialog);
        // 加载自定义布局
        view = View.inflate(context, R.layout.dialog_input, null);
        dialog.setContentView(view);
        // Outside taps are ignored so the two buttons are the only way to close the dialog;
        // otherwise a tap outside could dismiss it without any callback.
        dialog.setCanceledOnTouchOutside(false);
        // 设置对话框宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is four fifths of the stored screen width, with integer division done first: 1080
        // px gives 1080 / 5 * 4 = 864.
        params.width = MyApplication.getInstance().screenWidth / 5 * 4;
        params.gravity = Gravity.CENTER; // 居中显示
        dialog.getWindow().setAttributes(params);
        dialog.show();
        firstField = dialog.findViewById(R.id.first_field);
        secondField = dialog.findViewById(R.id.second_field);
        thirdField = dialog.findViewById(R.id.third_field);

        TextView confirmButton = dialog.findViewById(R.id.confirm_button);
        confirmButton.setTextColor(context.getColor(R.color.black));
        // 设置确认按钮点击事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查输入框是否为空
                String input1 = firstField.getText().toString();
                String input2 = secondField.getText().toString();
                String input3 = thirdField.getText().toString();

                // If any field is empty, the dialog stays open with a hint. Otherwise it is
                // dismissed before the listener runs, and a null listener just means the input is
                // dropped.
                if (input1.isEmpty() || input2.isEmpty() || input3.isEmpty()) {
                    // 如果有任何一个输入框为空，则显示提示信息，并且不关闭对话框
                    MyApplication.getInstance().showToastOnUi(context, R.string.inputHint);
                } else {
                    // 所有输入框都有值，关闭对话框并回调传递用户输入的值
                    dialog.dismiss();
                    if(listener != null) {
                        listener.onConfirm(input1,input2,input3);
                    }
                }
            }
        });

        TextView cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setTextColor(context.getColor(R.color.white));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dialog.dismiss();
            }
        });
    }
}
