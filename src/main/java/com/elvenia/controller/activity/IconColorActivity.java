/*
 * Lets the user pick one of six colors for the top logo, shown as a radio group of colored dots.
 * onCreate reads the saved color index (default 1). initViews then tints the texts and layouts for
 * the current theme, checks the matching radio button and draws the ring around it before
 * attaching the change listener. Each change maps the checked button to an index, recolors the
 * logo through BleUuids.colorIds and app.themeColor, and redraws the rings. The index is written
 * back under icon_color_id when the activity is destroyed.
 */
package com.elvenia.controller.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ble.BleUuids;

import app.dialog.TitleBarHelper;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import theme.ThemeUtil;

public class IconColorActivity extends BaseActivity{

    private MyApplication app;
    private static final String TAG = IconColorActivity.class.getSimpleName();
    public static String getTag(){
        return TAG;
    }

    /**
     * Index 0 to 5 of the chosen color; it picks both the radio button, by its position in
     * colorGroup, and the entry of BleUuids.colorIds, so the button order in the layout must
     * follow that array.
     */
    private int selectedColorId;

    public int getSelectedColorId() {
        return selectedColorId;
    }

    private ImageView iconView;

    public ImageView getIconView() {
        return iconView;
    }

    public void setSelectedColorId(int selectedColorId) {
        this.selectedColorId = selectedColorId;
    }

    /**
     * Static entry used by the change listener; it only forwards to refreshRadioStroke.
     */
    public static void refreshColors(IconColorActivity activity){
        activity.refreshRadioStroke();
    }

    private LinearLayout topLayout;
    private RelativeLayout bottomLayout;
    private RadioGroup colorGroup;

    private void initViews(){
        iconView = findViewById(R.id.iv_logo);
        iconView.setColorFilter(app.themeColor);

        TextView textMenu = findViewById(R.id.tv_menu);
        textMenu.setTextColor(getColor(app.viewState== 1?R.color.btnColor2:R.color.color2));

        TextView tvIconColorLabel = findViewById(R.id.tv_icon_color_label);
        tvIconColorLabel.setTextColor(getColor(app.viewState==1?R.color.btnColor2:R.color.color2));

        TextView textLabel = findViewById(R.id.tv_label_choose_product);
        if(app.viewState== 1) textLabel.setTextColor(getColor(R.color.main5));
        else textLabel.setTextColor(getColor(R.color.bg_color));

        topLayout = findViewById(R.id.ll_top_off);
        topLayout.setBackgroundResource(ThemeUtil.isDarkMode()?R.drawable.bg_text_corner_15_c_white_solid:R.drawable.bg_text_corner_15_white_solid);
        bottomLayout = findViewById(R.id.rl_bottom_white);
        bottomLayout.setBackgroundResource(ThemeUtil.isDarkMode()?R.color.bg_grey_668:R.color.white);

        colorGroup = findViewById(R.id.rg_select_icon_color);
        // The saved button is checked before the listener is attached, so neither clearCheck nor
        // this check runs the listener or changes app.themeColor when the screen opens.
        restoreCheckedRadio();
        refreshRadioStroke();
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                AppLogger.log(getTag(), "checkedId" + checkedId);
                // An id not listed here leaves the index unchanged, so the logo color below is
                // recomputed from the previous choice.
                switch (checkedId) {
                    case R.id.rb_xiyang://default
                        setSelectedColorId(0);
                        break;
                    case R.id.rb_yinghuabai:
                        setSelectedColorId(1);
                        break;
                    case R.id.rb_zhongjinse:
                        setSelectedColorId(2);
                        break;
                    case R.id.rb_oujinse:
                        setSelectedColorId(3);
                        break;
                    case R.id.rb_qianzongse:
                        setSelectedColorId(4);
                        break;
                    case R.id.rb_yeyan_orange:
                        setSelectedColorId(5);
                        break;
                }

                // The color resource at the chosen index becomes the app-wide theme color and
                // tints the logo right away.
                app.themeColor = getColor(BleUuids.colorIds[getSelectedColorId()]); //选择顶部logo
                IconColorActivity.this.getIconView().setColorFilter(IconColorActivity.this.app.themeColor);

                IconColorActivity.refreshColors(IconColorActivity.this);
            }
        });

    }

    public final void applyRadioColors(){
        // Dot colors by position: button i is filled with colors[i], so the group is expected to
        // hold at most six buttons.
        int[] colors = new int[]{
                getColor(R.color.btn_red),
              getColor(R.color.color6),
              getColor(R.color.btn_green),
              getColor(R.color.orange),
              getColor(R.color.bg_grey_505),
              getColor(R.color.bg_orange)
        };
        for (int i = 0; i < this.colorGroup.getChildCount(); i++) {
            // Stroke color 0 is fully transparent, so every dot is drawn without a visible ring
            // until refreshRadioStroke adds one.
            setRadioButtonColor(i,colors[i],0);
        }
    }

    public final void refreshRadioStroke(){
        // All dots are rebuilt first, which clears the ring left on the previously selected
        // button. The button at selectedColorId then gets a 2 pixel ring, main8 in the plain light
        // theme and main5 in dark or night mode.
        applyRadioColors();
        RadioButton selectedButton = (RadioButton) colorGroup.getChildAt(getSelectedColorId());
        LayerDrawable layerDrawable = (LayerDrawable) selectedButton.getButtonDrawable();
        GradientDrawable ringDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.stroke);
        ringDrawable.setStroke(2, getColor((!ThemeUtil.isDarkMode() && !ThemeUtil.isNightMode())?R.color.main8:R.color.main5));
        selectedButton.setButtonDrawable(layerDrawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MyApplication.getInstance();

        setContentView(R.layout.activity_icon_color);
        TitleBarHelper.setTitleRes(app, this, R.string.icon_color_title,true);

        SharedPreferences sPrefer = PreferenceManager.getDefaultSharedPreferences(this);
        // Index 1 is used when nothing has been stored yet.
        selectedColorId = sPrefer.getInt("icon_color_id",1);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The choice is saved only here, so a color picked while the activity is open is stored
        // once the activity is destroyed.
        SharedPreferencesUtil.getInstance().put("icon_color_id", selectedColorId);
    }

    public final void restoreCheckedRadio() {
        AppLogger.log(TAG, "mIconColorId2："+ selectedColorId);
        // Clearing first means an index outside 0 to 5 leaves no button checked.
        colorGroup.clearCheck();
        switch (selectedColorId) {
            case 0://default
                colorGroup.check(R.id.rb_xiyang);
                break;
            case 1:
                colorGroup.check(R.id.rb_yinghuabai);
                break;
            case 2:
                colorGroup.check(R.id.rb_zhongjinse);
                break;
            case 3:
                colorGroup.check(R.id.rb_oujinse);
                break;
            case 4:
                colorGroup.check(R.id.rb_qianzongse);
                break;
            case 5:
                colorGroup.check(R.id.rb_yeyan_orange);//Orange
                break;
        }
    }

    public final void setRadioButtonColor(int index, int curColor, int color) {
        RadioButton mainRadioButton = (RadioButton) colorGroup.getChildAt(index);
        // mutate gives each button its own drawable state, so changing this ring or center color
        // does not alter the other buttons loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable)getDrawable(R.drawable.radiobutton_check).mutate();
        GradientDrawable ringDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.stroke);
        ringDrawable.setStroke(2, color);
        GradientDrawable centerDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.center);
        centerDrawable.setColor(curColor);

        mainRadioButton.setButtonDrawable(layerDrawable);
    }


}
