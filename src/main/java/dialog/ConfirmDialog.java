/*
 * Wraps a confirmation prompt with two buttons. The constructor calls init to inflate the layout
 * and look up its four views, sets the title and message, then setupListeners wires both buttons.
 * init must run before any setter, because each setter uses a view that init assigns. Each button
 * dismisses the dialog first and then calls its own listener, read at click time, so listeners can
 * be set at any time before the tap. The cancel listener reuses the ConfirmListener type, so its
 * callback is also named onConfirm.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elvenia.controller.R;

/**
 * Prompt with a title, a message and confirm and cancel buttons (layout dialog_tips). A button
 * closes the dialog, then runs its listener if one is set.
 */
public class ConfirmDialog {
    public interface ConfirmListener {
        void onConfirm();
    }

    private final Context context;
    /** The Android dialog; PrivacyUtil reaches it by this name through reflection. */
    private Dialog c;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmListener confirmListener;
    private ConfirmListener cancelListener;

    public ConfirmDialog(Context context, String title, String message) {
        this.context = context;
        init();
        titleView.setText(title);
        setMessage(message);
        setupListeners();
    }

    /** Builds the dialog once; later calls keep it. */
    public void init() {
        // Makes init idempotent: a second call keeps the existing dialog and views rather than
        // replacing them with fresh views that carry no click listeners.
        if (c != null) {
            return;
        }
        c = new Dialog(context, R.style.DialogTheme);
        c.setContentView(R.layout.dialog_tips);
        titleView = c.findViewById(R.id.dialog_title);
        messageView = c.findViewById(R.id.dialog_summary);
        confirmButton = c.findViewById(R.id.ok_btn);
        cancelButton = c.findViewById(R.id.cancel_btn);
    }

    public void setupListeners() {
        confirmButton.setOnClickListener(v -> {
            // Dismisses before calling back, so a listener that shows this or another dialog is
            // not undone by the dismiss.
            c.dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(v -> {
            c.dismiss();
            if (cancelListener != null) {
                // Cancel reports through the same onConfirm method name; only the separate field
                // tells the two callbacks apart.
                cancelListener.onConfirm();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** An empty message hides the message line. */
    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the line with GONE, which frees its space; any other text,
        // even a single space, shows it.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setMessageTextSize(int sp) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    /**
     * Reverses hideCancelButton by making the cancel button visible again.
     */
    public void setCancelVisible() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public void hideConfirmButton() {
        confirmButton.setVisibility(View.GONE);
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(ConfirmListener listener) {
        cancelListener = listener;
    }

    public void show() {
        // Shows only when hidden, so calling show twice opens the dialog once.
        if (!c.isShowing()) {
            c.show();
        }
    }

    public void dismiss() {
        c.dismiss();
    }

    public boolean isShowing() {
        return c.isShowing();
    }
}
