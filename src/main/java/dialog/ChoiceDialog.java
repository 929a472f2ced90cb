/*
 * Builds a single-choice dialog anchored to the bottom of the screen. The constructor inflates the
 * layout, adds one radio button per item to the radio group, and gives each button a click handler
 * that dismisses the dialog and reports that row's list position. The handlers read the listener
 * field only when clicked, so setListener can be called after construction. setSubtitle reveals
 * the summary line, applyTheme recolours the rows already added, and show opens the dialog unless
 * it is already on screen.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

import java.util.List;

/**
 * Bottom dialog with one radio row an option (layout dialog_radio_button). Picking a row closes
 * the dialog and hands its index to the listener.
 */
public class ChoiceDialog {
    public interface ChoiceListener {
        void onChoiceSelected(int index);
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView subtitleView;
    private final RadioGroup radioGroup;
    private ChoiceListener listener;

    /** checked is the index shown as chosen; one outside the list checks none. */
    public ChoiceDialog(Context context, String title, List<String> items, int checked) {
        this.context = context;
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_radio_button);
        // Anchors the window to the bottom of the screen and stretches it to full width; its
        // height follows the rows.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        subtitleView = dialog.findViewById(R.id.dialog_summary);
        radioGroup = dialog.findViewById(R.id.radio_group);
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(context);
            // Gives every button a distinct generated id, which RadioGroup uses to track the
            // checked one.
            button.setId(View.generateViewId());
            button.setText(items.get(i));
            // Tints the radio circle with the app-wide theme colour as it is when the dialog is
            // built.
            button.setButtonTintList(android.content.res.ColorStateList.valueOf(MyApplication.getInstance().themeColor));
            radioGroup.addView(button, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));
            button.setChecked(i == checked);
            // Copies the loop counter into a final local so each click lambda captures its own
            // row's index; with three items, tapping the third reports 2.
            final int index = i;
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onChoiceSelected(index);
                }
            });
        }
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
    }

    /** The dark look of the modern and OEM themes. */
    public void applyTheme() {
        dialog.findViewById(R.id.ll_body).setBackgroundResource(R.drawable.dialog_input_shape_black);
        int white = context.getColor(R.color.ios_text_white);
        titleView.setTextColor(white);
        subtitleView.setTextColor(white);
        // Sets the text of every child of the group to white, so the rows match the dark body
        // background set above.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setTextColor(white);
        }
    }

    public void show() {
        // Skips the call when the dialog is already visible, so calling show twice opens it once.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
