/*
 * Shows a centred dialog for picking one of four fixed modes, wash, bidet, dry and flush, each a
 * radio button with an indicator icon on its right. The modes list decides which buttons are made
 * visible, and its first entry is the starting choice. Every check change resets all icons with
 * setupIcons, maps the checked button to a mode string in selectedMode, and marks that mode with
 * markSelected. Add hides the chosen option, reports selectedMode to the listener and dismisses,
 * while cancel only dismisses.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.DimensionHelper;

import app.drawable.DrawableCompat;
import theme.ThemeUtil;

import java.util.List;

public class WashModeDialog {
    public static final String TAG = "i";
    public Dialog dialog;
    public RadioGroup radioGroup;
    public View rootView;
    public RadioButton washButton;
    public RadioButton dryButton;
    public RadioButton bidetButton;
    public RadioButton flushButton;
    public TextView titleView;
    public TextView addButton;
    public TextView cancelButton;
    public ImageView iconView;
    public Context context;
    /**
     * Holds one of the four mode strings. The constructor replaces this default with the first
     * entry of modes.
     */
    public String selectedMode = "wash";

    @SuppressLint("ResourceAsColor")
    public WashModeDialog(Context context, String title, List modes,
                          final OnModeSelectedListener listener, OnModeSelectedListener addListener) {
        this.context = context;

        dialog = new Dialog(context, R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_add_wash_mode, null);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // 设置显示信息的布局宽高,显示在中间
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = MyApplication.getInstance().screenWidth / 5 * 4;
        params.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(params);
        dialog.show();
        radioGroup = dialog.findViewById(R.id.radio_group);

        titleView = dialog.findViewById(R.id.tv_title);
        titleView.setText(title);

        washButton = dialog.findViewById(R.id.rb_wash);
        dryButton = dialog.findViewById(R.id.rb_dry);

        bidetButton = dialog.findViewById(R.id.rb_bidet);

        flushButton = dialog.findViewById(R.id.rb_flush);
        // Icons are reset before the first selection is marked, so only the starting mode's button
        // carries the selected indicator.
        setupIcons();
        // modes must hold at least one element, and that element must be a String, or this line
        // throws. A value other than the four modes marks nothing.
        selectedMode = (String) modes.get(0);
        // Runs before the change listener is attached, so checking the starting button neither
        // logs nor runs the handler.
        markSelected(selectedMode);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedrbId) {
                AppLogger.log(TAG, "onCheckedChanged: " + checkedrbId);
                setupIcons();
                // The checked id is compared with each button's id. An id that matches none of
                // them keeps the previous selectedMode.
                if (checkedrbId == dryButton.getId()) {
                    selectedMode = "dry";
                } else if (checkedrbId == washButton.getId()) {
                    selectedMode = "wash";

                } else if (checkedrbId == bidetButton.getId()) {
                    selectedMode = "bidet";

                } else if (checkedrbId == flushButton.getId()) {
                    selectedMode = "flush";
                }
                // markSelected also calls setChecked on the button that is already checked, which
                // leaves the check state unchanged.
                markSelected(selectedMode);
            }
        });

        // Only listed modes are made visible here. Unlisted buttons keep whatever visibility the
        // layout gives them.
        if (modes.contains("wash")) {
            washButton.setVisibility(View.VISIBLE);
        }
        if (modes.contains("bidet")) {
            bidetButton.setVisibility(View.VISIBLE);
        }
        if (modes.contains("dry")) {
            dryButton.setVisibility(View.VISIBLE);
        }
        if (modes.contains("flush")) {
            flushButton.setVisibility(View.VISIBLE);
        }

        addButton = dialog.findViewById(R.id.tv_confirm_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty mode string shows a short toast and keeps the dialog open.
                if (selectedMode.isEmpty()) {
                    Toast.makeText(WashModeDialog.this.context, "请先选择需要添加的功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hides the chosen mode's button, then reports the mode, then dismisses, in that
                // order.
                hideOption(selectedMode);
                if (listener != null) {
                    listener.onSelected(selectedMode);
                }
                dialog.dismiss();
            }
        });
        cancelButton = dialog.findViewById(R.id.tv_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        iconView = dialog.findViewById(R.id.iv_edit);
        cancelButton.setTextColor(context.getColor(R.color.white0));
        addButton.setTextColor(context.getColor(R.color.colorAccent));
        titleView.setTextColor(context.getColor(R.color.colorAccent));
    }

    public void hideOption(String mode) {
        // A mode string other than the four falls through to default and hides nothing.
        switch(mode) {
            case "wash":
                washButton.setVisibility(View.GONE);
                break;
            case "bidet":
                bidetButton.setVisibility(View.GONE);
                break;
            case "dry":
                dryButton.setVisibility(View.GONE);
                break;
            case "flush":
                flushButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public final void setupIcons() {
        // One unselected-indicator drawable instance is shared by all four buttons.
        Drawable drawable = context.getDrawable(R.drawable.indicator_unselected);
        DimensionHelper h = new DimensionHelper(context);
        // setCompoundDrawables uses the drawable's current bounds rather than sizing it, so the 30
        // dp square must be set before the drawable is attached.
        drawable.setBounds(0, 0, h.dpToPx(30), h.dpToPx(30));//设置图标宽高
        washButton.setCompoundDrawables(null, null, drawable, null);
        dryButton.setCompoundDrawables(null, null, drawable, null);
        bidetButton.setCompoundDrawables(null, null, drawable, null);
        flushButton.setCompoundDrawables(null, null, drawable, null);
    }

    public final void markSelected(String mode) {
        Drawable drawable = context.getDrawable(R.drawable.indicator_selected);
        // In dark mode the selected indicator is white. Otherwise it takes the application's theme
        // colour.
        DrawableCompat.setTint(drawable, ThemeUtil.isDarkMode()?context.getColor(R.color.white):MyApplication.getInstance().themeColor);
        DimensionHelper h = new DimensionHelper(context);
        drawable.setBounds(0, 0, h.dpToPx(30), h.dpToPx(30));//设置图标宽高
        // Each mode also checks a radio group child by fixed position (wash 0, bidet 1, dry 2,
        // flush 3), which relies on that child order in the layout.
        if (mode.equals("dry")) {
            dryButton.setCompoundDrawables(null, null, drawable, null);
            RadioButton rb = (RadioButton) radioGroup.getChildAt(2);
            rb.setChecked(true);
        }
        else if (mode.equals("wash")) {
            washButton.setCompoundDrawables(null, null, drawable, null);
            RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
            rb.setChecked(true);
        }
        else if (mode.equals("bidet")) {
            bidetButton.setCompoundDrawables(null, null, drawable, null);
            RadioButton rb = (RadioButton) radioGroup.getChildAt(1);
            rb.setChecked(true);
        }
        else if (mode.equals("flush")) {
            flushButton.setCompoundDrawables(null, null, drawable, null);
            RadioButton rb = (RadioButton) radioGroup.getChildAt(3);
            rb.setChecked(true);
        }
    }


    public interface OnModeSelectedListener {
        void onSelected(String mode);
    }
}
