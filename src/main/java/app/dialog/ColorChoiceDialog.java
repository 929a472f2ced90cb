/*
 * Builds a bottom-anchored colour picker with one radio button per entry in colors. Each button is
 * drawn as a layered drawable filled with that colour, and the chosen one gets a ring. The
 * constructor creates the buttons, checks the starting index and only then attaches the change
 * listener, so the caller's listener hears only later taps. Each change is reported at once and
 * redraws all buttons through updateSelection, which rebuilds every button with setButtonColors
 * before stroking the chosen ring. The confirm button only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

public class ColorChoiceDialog {
    public Dialog dialog;
    public RadioGroup radioGroup;
    public View rootView;
    public TextView titleView;
    public TextView confirmButton;
    public Context context;
    /**
     * Colour resource ids, not colour values. Index i belongs to the button whose view id is i,
     * and the id is resolved through context.getColor each time the buttons are drawn.
     */
    public int[] colors;
    public ImageView iconView;
    public MyApplication app = MyApplication.getInstance();

    public ColorChoiceDialog(Context context,String title,int[] colors, int currentIndex, final OnColorSelectedListener listener) {
        this.context = context;
        this.colors = colors;
        dialog = new Dialog(context,R.style.dialog1);
        rootView = View.inflate(context, R.layout.dialog_color_choice,null);
        rootView.setBackgroundResource(R.drawable.bg_dialog);
        dialog.setContentView(rootView);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.MainMenuAnimationFade);// 添加动画
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);// 设置宽高
        radioGroup = dialog.findViewById(R.id.radio_group);
        for (int i =0;i < colors.length;i++) {
            RadioButton radioButton = new RadioButton(context);
            // The view id equals the array index, so checkedId in the change listener serves
            // directly as both the colour index and the child position.
            radioButton.setId(i);
            radioButton.setBackground(null);
            radioButton.setPadding(5,0,5,0);
            radioGroup.addView(radioButton);
        }
        // An index past the end falls back to the first colour. With 3 colours, a currentIndex of
        // 5 gives 5 > 2 and becomes 0.
        if (currentIndex > colors.length-1) {
            currentIndex = 0;
        }
        // The starting button is checked before the change listener is attached, so the starting
        // selection never reaches the caller's listener.
        radioGroup.check(currentIndex);
        // 设置radiobutton
        updateSelection(currentIndex);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (listener != null) {
                    // The caller is told about the new index before the buttons are redrawn.
                    listener.onSelected(checkedId);
                }
                updateSelection(checkedId);
            }
        });
        titleView = dialog.findViewById(R.id.tv_title);
        titleView.setText(title);
        iconView = dialog.findViewById(R.id.iv_edit);
        confirmButton = dialog.findViewById(R.id.tv_cancel_btn);
        // Confirm just closes the dialog, because every selection was already reported when it
        // changed.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //生成按钮背景色
        GradientDrawable shape = (GradientDrawable) context.getDrawable(R.drawable.bg_btn_radio);
        shape.setColor(context.getColor(R.color.btn_title_bg));
        confirmButton.setBackground(shape);
    }

    /**
     * Resets every button to its base colour with a ring of colour 0, then rebuilds only the
     * chosen button's ring. index must be a valid child index.
     */
    public final void updateSelection(int index) {
        for (int j =0;j < radioGroup.getChildCount();j++) {
            // Rebuilding every button gives each one a fresh mutated drawable with a ring of
            // colour 0, which wipes the ring left by the previous choice.
            setButtonColors(j,context.getColor(this.colors[j]),0);
        }
        RadioButton tmpButton = (RadioButton)radioGroup.getChildAt(index);
        // This is the drawable that setButtonColors just installed for this button, so changing
        // its stroke affects no other button.
        LayerDrawable layerDrawable = (LayerDrawable) tmpButton.getButtonDrawable();
        GradientDrawable drawable2 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.checkLayer);
        // The ring is 2 px wide. Its colour is one fixed resource when app.viewState is 1 and
        // white otherwise.
        drawable2.setStroke(2,context.getColor(app.viewState == 1?2131099754:R.color.white));
        tmpButton.setButtonDrawable(layerDrawable);
    }
    /**
     * Switches the panel to the day background and recolours the confirm button and the icon with
     * one shared colour resource. It does not redraw the radio buttons.
     */
    public void applyDefaultTheme() {
        rootView.setBackgroundResource(R.drawable.bg_dialog_day);
        GradientDrawable shape = (GradientDrawable) context.getDrawable(R.drawable.bg_btn_radio);
        shape.setColor(context.getColor(2131099754));
        confirmButton.setBackground(shape);
        iconView.setBackgroundColor(context.getColor(2131099754));

    }
    public final void setButtonColors(int index,int calibartionColor,int innerColor) {
        RadioButton tmpButton = (RadioButton)radioGroup.getChildAt(index);
        // mutate() gives this drawable its own state, so the stroke and fill set here do not leak
        // into the same resource loaded for other buttons.
        LayerDrawable layerDrawable = (LayerDrawable) context.getDrawable(R.drawable.radio_button_drawable).mutate();
        // The checkLayer stroke is the selection ring and the normalLayer fill is the button's
        // colour. Both arguments are colour values, not resource ids.
        GradientDrawable drawable2 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.checkLayer);
        drawable2.setStroke(2, innerColor);
        GradientDrawable drawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.normalLayer);
        drawable.setColor(calibartionColor);
        tmpButton.setButtonDrawable(layerDrawable);
    }
    public void show() {
        dialog.show();
    }

    public interface OnColorSelectedListener {
        void onSelected(int index);
    }
}
