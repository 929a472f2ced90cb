/*
 * Builds a bottom-anchored dialog listing labeled checkboxes, fed to a CheckBoxListAdapter from
 * two parallel caller lists of labels and states. The constructor only prepares the dialog; show()
 * displays it, applyTheme() switches to dark colors, and setListener() registers who is told on
 * confirm. Confirm hands the same checkList object the constructor received to the listener and
 * then closes. Going back closes without any callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

import java.util.List;

import app.adapter.CheckBoxListAdapter;

public class ListDialog {

    public Context context;
    public Dialog dialog;
    public TextView titleText;

    public View contentView;

    public ListView listView;
    public CheckBoxListAdapter adapter;
    public TextView dividerLine;
    public Button goBackButton;
    public Button confirmButton;

    /**
     * Read when confirm is clicked, not at construction, so setListener may be called any time
     * before that click; when null, confirm only closes the dialog.
     */
    public SelectListener listener;

    public ListDialog(Context context, String title, List<String> checkLabels, List<Boolean> checkList) {
        this.context = context;

        // create
        dialog = new Dialog(context, R.style.AppDialog);
        contentView = View.inflate(context, R.layout.dialog_list, null);
        contentView.setBackgroundResource(R.drawable.dialog_input_shape);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        // size and position
        Window window = dialog.getWindow();
        // Full width, content height, pinned to the bottom, with the custom animation style used
        // for the window's show and hide transitions.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
                );

        // title
        titleText = dialog.findViewById(R.id.dialog_title);
        titleText.setTextColor(context.getColor(R.color.dialog_title_text));
        titleText.setText(title);

        // divider line
        dividerLine = dialog.findViewById(R.id.header_divider_line);
        dividerLine.setBackgroundColor(context.getColor(R.color.ios_divider_grey));

        // list
        listView = dialog.findViewById(R.id.dialog_list_view);
        listView.setDivider(null);
        listView.setSelector(R.drawable.dialog_item_click);
        // apply adapter data
        adapter = new CheckBoxListAdapter(context, checkLabels, checkList);
        adapter.setCheckTint(MyApplication.getInstance().themeColor);
        listView.setAdapter(adapter);

        // go back button
        goBackButton = dialog.findViewById(R.id.cancel_button);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Cast so the shape's fill can be recolored; the cast throws ClassCastException if the
        // resource is not a GradientDrawable.
        GradientDrawable goBackButtonBg = (GradientDrawable) context.getDrawable(R.drawable.dialog_button_shape);
        goBackButtonBg.setColor(context.getColor(R.color.ios_gray));
        goBackButton.setBackground(goBackButtonBg);

        // confirm button
        confirmButton = dialog.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(checkList);
                }
                dialog.dismiss();
            }
        });
        GradientDrawable confirmButtonBg = (GradientDrawable) context.getDrawable(R.drawable.dialog_button_positive);
        // Confirm uses the app theme color, the same color that tints the checkboxes.
        confirmButtonBg.setColor(MyApplication.getInstance().themeColor);
        confirmButton.setBackground(confirmButtonBg);
    }

    /**
     * Recolors only views created in the constructor, so it works before or after show(). The
     * confirm button keeps its theme-colored background.
     */
    public void applyTheme() {
        contentView.setBackgroundResource(R.drawable.dialog_input_shape_black);

        GradientDrawable goBackButtonBg = (GradientDrawable) context.getDrawable(R.drawable.dialog_button_shape);
        goBackButtonBg.setColor(context.getColor(R.color.ios_dark_button));
        goBackButton.setBackground(goBackButtonBg);

        dividerLine.setBackgroundColor(context.getColor(R.color.ios_dark_button));
        listView.setSelector(R.drawable.dialog_item_click_black);

        titleText.setTextColor(context.getColor(R.color.ios_text_white));
        adapter.setTextColor(context.getColor(R.color.ios_text_white));
        adapter.setDividerColor(context.getColor(R.color.ios_divider_black));
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Showing is skipped while the dialog is already on screen, so repeated calls do not stack
        // shows.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface SelectListener {
        void onSelect(List<Boolean> checkList);
    }

}
