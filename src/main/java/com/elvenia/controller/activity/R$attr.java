/*
 * Declares the app's custom attribute IDs, type byte 0x04, which layouts and themes set and which
 * R$styleable's arrays collect per view. The values rise down the class with gaps, from angle at
 * 0x7F040031 to washBottomBtn at 0x7F040408. As compile-time constants they are copied into
 * R$styleable's array initializers, so the order of those arrays follows these numbers.
 */
package com.elvenia.controller.activity;

public final class R$attr {
    /**
     * angle is entry 49 (2130968625 - 2130968576 = 0x31) and is the lowest attribute here, so it
     * comes first in circularSliderAttrs as CircularSlider_angle = 0.
     */
    public static final int angle = 2130968625;
    /**
     * elvenia is also a drawable name. The attr is 0x7F040041 and the drawable is 0x7F080062; they
     * are different resource types and their IDs are not interchangeable.
     */
    public static final int elvenia = 2130968641;
    /**
     * backColor sits one entry above elvenia and opens roundProgressBarAttrs at
     * RoundProgressBar_backColor = 0.
     */
    public static final int backColor = 2130968642;
    public static final int borderWidth = 2130968672;
    public static final int border_color = 2130968673;
    public static final int border_gradient_colors = 2130968674;
    public static final int border_thickness = 2130968675;
    /**
     * btnTextSize and btnWidth are listed in amountViewAttrs; btnWidth1 two lines down is a
     * separate attribute that appears only in selbuttViewAttrs.
     */
    public static final int btnTextSize = 2130968693;
    public static final int btnWidth = 2130968694;
    public static final int btnWidth1 = 2130968695;
    public static final int checkbox_title = 2130968720;
    public static final int circularBgTop = 2130968751;
    public static final int defaultIconColor = 2130968854;
    public static final int default_screen = 2130968858;
    public static final int frontColor = 2130968985;
    public static final int hide_image = 2130969001;
    public static final int iconBgColor = 2130969011;
    /**
     * The fourteen indicator_ attributes are consecutive entries 0x1C5 to 0x1D2 and fill indices 0
     * to 13 of seekBarIndicatedAttrs in this same order.
     */
    public static final int indicator_paddingBottom = 2130969029;
    public static final int indicator_paddingLeft = 2130969030;
    public static final int indicator_paddingRight = 2130969031;
    public static final int indicator_paddingTop = 2130969032;
    public static final int indicator_src = 2130969033;
    public static final int indicator_text = 2130969034;
    public static final int indicator_textCenterHorizontal = 2130969035;
    public static final int indicator_textCenterVertical = 2130969036;
    public static final int indicator_textColor = 2130969037;
    public static final int indicator_textMarginBottom = 2130969038;
    public static final int indicator_textMarginLeft = 2130969039;
    public static final int indicator_textMarginRight = 2130969040;
    public static final int indicator_textMarginTop = 2130969041;
    public static final int indicator_textStyle = 2130969042;
    public static final int item_ota_version_text = 2130969073;
    public static final int item_summary_divide = 2130969074;
    public static final int item_summary_hide_image = 2130969075;
    public static final int item_summary_right_text = 2130969076;
    public static final int item_summary_text = 2130969077;
    public static final int item_switch_text = 2130969078;
    public static final int listDividerColor = 2130969162;
    public static final int listItemBg = 2130969163;
    public static final int listViewBg = 2130969175;
    public static final int mainDivider = 2130969178;
    /**
     * mode is a bare name but a distinct app attribute; roundProgressBarAttrs holds it at
     * RoundProgressBar_mode = 3.
     */
    public static final int mode = 2130969231;
    public static final int one_screen = 2130969271;
    /**
     * The nine seekbar_ attributes, entries 0x31C to 0x324, follow the indicator_ group in
     * seekBarIndicatedAttrs at indices 14 to 22.
     */
    public static final int seekbar_marginBottom = 2130969372;
    public static final int seekbar_marginLeft = 2130969373;
    public static final int seekbar_marginRight = 2130969374;
    public static final int seekbar_marginTop = 2130969375;
    public static final int seekbar_max = 2130969376;
    public static final int seekbar_min = 2130969377;
    public static final int seekbar_progressDrawable = 2130969378;
    public static final int seekbar_sideMarks = 2130969379;
    public static final int seekbar_thumb = 2130969380;
    public static final int show_divide = 2130969401;
    public static final int show_item_divide = 2130969402;
    public static final int show_right_text = 2130969403;
    public static final int start_angle = 2130969427;
    public static final int state_encrypted = 2130969432;
    /**
     * text, textColor and textSize are app attributes in the 0x7F package, apart from any
     * framework attribute of similar name; R$styleable puts text in itemLayoutAttrs and the other
     * two in roundProgressBarAttrs.
     */
    public static final int text = 2130969494;
    public static final int textColor = 2130969518;
    public static final int textSize = 2130969525;
    public static final int thumb_color = 2130969538;
    public static final int thumb_image = 2130969539;
    public static final int thumb_size = 2130969540;
    public static final int titleBgColor = 2130969551;
    public static final int titleIconColor = 2130969555;
    /**
     * tvTextSize and tvWidth belong to amountViewAttrs, while tvTextSize1 and tvWidth1 belong only
     * to selbuttViewAttrs.
     */
    public static final int tvTextSize = 2130969593;
    public static final int tvTextSize1 = 2130969594;
    public static final int tvWidth = 2130969595;
    public static final int tvWidth1 = 2130969596;
    public static final int view_mode = 2130969604;
    /**
     * washBottomBtn, the highest attribute ID here, is the last entry of themeAttributeAttrs at
     * ThemeAttribute_washBottomBtn = 9.
     */
    public static final int washBottomBtn = 2130969608;
}
