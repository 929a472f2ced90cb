package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.elvenia.controller.R;

/**
 * Dialog shown while the toilet runs an action (layout dialog_tips_bottom): a title, a message and
 * one button that ends it. The button closes the dialog and tells the listener.
 */
public class ActionDialog {
    public interface ActionListener {
        void onClose();
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView button;
    private ActionListener listener;

    public ActionDialog(Context context, String title, String message) {
        this.context = context;
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tips_bottom);
        dialog.setCancelable(false);
        titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        messageView = dialog.findViewById(R.id.dialog_summary);
        messageView.setText(message);
        button = dialog.findViewById(R.id.center_btn);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonBackground(GradientDrawable background) {
        button.setBackground(background);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /** The dark look of the modern and OEM themes. */
    public void applyDarkStyle() {
        dialog.findViewById(R.id.ll_body).setBackgroundResource(R.drawable.dialog_input_shape_black);
        int white = context.getColor(R.color.ios_text_white);
        titleView.setTextColor(white);
        messageView.setTextColor(white);
    }

    public void show() {
        dialog.show();
    }
}
