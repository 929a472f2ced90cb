/*
 * Groups attribute IDs into int arrays, one per view or theme, and names the position of each
 * attribute in its array, so a TypedArray obtained with one of these arrays is read at, for
 * example, RoundProgressBar_textSize = 5. Each index constant equals its attribute's position in
 * the matching array, and every app-attribute array lists its IDs in ascending order. Adding an
 * attribute means inserting it at its sorted place and renumbering every later index. The index
 * constants are compile-time constants copied into readers, while the int[] fields are created
 * when the class initializes and shared by reference.
 */
package com.elvenia.controller.activity;

public final class R$styleable {
    /**
     * AmountView_ indices 0 to 3 match amountViewAttrs, whose entries ascend by ID: the btn pair
     * (2130968693, 2130968694) comes before the tv pair (2130969593, 2130969595).
     */
    public static final int AmountView_btnTextSize = 0;
    public static final int AmountView_btnWidth = 1;
    public static final int AmountView_tvTextSize = 2;
    public static final int AmountView_tvWidth = 3;
    /**
     * final pins only the reference; the int[] is one object shared by all readers, so its entries
     * are to be read, never reassigned.
     */
    public static final int[] amountViewAttrs = {
            R$attr.btnTextSize,
            R$attr.btnWidth,
            R$attr.tvTextSize,
            R$attr.tvWidth
    };
    /**
     * CircleIndexSeekBar uses framework attributes only, android.R.attr.thumb at 0 and thumbOffset
     * at 1, whose IDs lie outside the app's 0x7F package.
     */
    public static final int CircleIndexSeekBar_android_thumb = 0;
    public static final int CircleIndexSeekBar_android_thumbOffset = 1;
    public static final int[] circleIndexSeekBarAttrs = {
            android.R.attr.thumb,
            android.R.attr.thumbOffset
    };
    /**
     * CircularSlider_ indices 0 to 7 follow circularSliderAttrs; angle and the three border_
     * attributes hold the lowest app IDs, so start_angle and the thumb_ trio take 4 to 7.
     */
    public static final int CircularSlider_angle = 0;
    public static final int CircularSlider_border_color = 1;
    public static final int CircularSlider_border_gradient_colors = 2;
    public static final int CircularSlider_border_thickness = 3;
    public static final int CircularSlider_start_angle = 4;
    public static final int CircularSlider_thumb_color = 5;
    public static final int CircularSlider_thumb_image = 6;
    public static final int CircularSlider_thumb_size = 7;
    public static final int[] circularSliderAttrs = {
            R$attr.angle,
            R$attr.border_color,
            R$attr.border_gradient_colors,
            R$attr.border_thickness,
            R$attr.start_angle,
            R$attr.thumb_color,
            R$attr.thumb_image,
            R$attr.thumb_size
    };
    /**
     * elvenia (index 0) and default_screen (index 1) follow dragableLuncherAttrs, whose IDs ascend
     * from 0x7F040041 to 0x7F04011A.
     */
    public static final int DragableLuncher_elvenia = 0;
    public static final int DragableLuncher_default_screen = 1;
    public static final int[] dragableLuncherAttrs = {
            R$attr.elvenia,
            R$attr.default_screen
    };
    /**
     * ItemLayout_ indices 0 to 3 line up with hide_image, show_divide, show_right_text and text in
     * itemLayoutAttrs.
     */
    public static final int ItemLayout_hide_image = 0;
    public static final int ItemLayout_show_divide = 1;
    public static final int ItemLayout_show_right_text = 2;
    public static final int ItemLayout_text = 3;
    public static final int[] itemLayoutAttrs = {
            R$attr.hide_image,
            R$attr.show_divide,
            R$attr.show_right_text,
            R$attr.text
    };
    /**
     * Arrays with a single attribute, such as itemOtaVersionLayoutAttrs, have only index 0.
     */
    public static final int ItemOtaVersionLayout_item_ota_version_text = 0;
    public static final int[] itemOtaVersionLayoutAttrs = {
            R$attr.item_ota_version_text
    };
    /**
     * The four item_summary_ attributes are consecutive app entries, so ItemSummaryLayout_ keeps
     * their declaration order, 0 to 3.
     */
    public static final int ItemSummaryLayout_item_summary_divide = 0;
    public static final int ItemSummaryLayout_item_summary_hide_image = 1;
    public static final int ItemSummaryLayout_item_summary_right_text = 2;
    public static final int ItemSummaryLayout_item_summary_text = 3;
    public static final int[] itemSummaryLayoutAttrs = {
            R$attr.item_summary_divide,
            R$attr.item_summary_hide_image,
            R$attr.item_summary_right_text,
            R$attr.item_summary_text
    };
    /**
     * show_item_divide, at ItemSwitchLayout index 1, is its own attribute, separate from
     * show_divide in itemLayoutAttrs.
     */
    public static final int ItemSwitchLayout_item_switch_text = 0;
    public static final int ItemSwitchLayout_show_item_divide = 1;
    public static final int[] itemSwitchLayoutAttrs = {
            R$attr.item_switch_text,
            R$attr.show_item_divide
    };
    /**
     * MainViewLayout_ puts one_screen at 0 and view_mode at 1, the ascending order of their IDs.
     */
    public static final int MainViewLayout_one_screen = 0;
    public static final int MainViewLayout_view_mode = 1;
    public static final int[] mainViewLayoutAttrs = {
            R$attr.one_screen,
            R$attr.view_mode
    };
    public static final int MyCheckBoxPreference_checkbox_title = 0;
    public static final int[] myCheckBoxPreferenceAttrs = {
            R$attr.checkbox_title
    };
    /**
     * ProgressBar_ constants are declared out of array order, yet each equals its attribute's
     * position in progressBarAttrs: maxWidth 0, maxHeight 1, max 2, progress 3, secondaryProgress
     * 4, progressDrawable 5, minWidth 6, minHeight 7. Reading index 0 for max would return
     * maxWidth.
     */
    public static final int ProgressBar_android_max = 2;
    public static final int ProgressBar_android_maxHeight = 1;
    public static final int ProgressBar_android_maxWidth = 0;
    public static final int ProgressBar_android_minHeight = 7;
    public static final int ProgressBar_android_minWidth = 6;
    public static final int ProgressBar_android_progress = 3;
    public static final int ProgressBar_android_progressDrawable = 5;
    public static final int ProgressBar_android_secondaryProgress = 4;
    /**
     * progressBarAttrs lists framework attributes only; changing its order requires renumbering
     * all eight ProgressBar_ indices to match.
     */
    public static final int[] progressBarAttrs = {
            android.R.attr.maxWidth,
            android.R.attr.maxHeight,
            android.R.attr.max,
            android.R.attr.progress,
            android.R.attr.secondaryProgress,
            android.R.attr.progressDrawable,
            android.R.attr.minWidth,
            android.R.attr.minHeight
    };
    /**
     * RoundProgressBar_ indices 0 to 5 follow roundProgressBarAttrs; textSize, the sixth entry, is
     * 5.
     */
    public static final int RoundProgressBar_backColor = 0;
    public static final int RoundProgressBar_borderWidth = 1;
    public static final int RoundProgressBar_frontColor = 2;
    public static final int RoundProgressBar_mode = 3;
    public static final int RoundProgressBar_textColor = 4;
    public static final int RoundProgressBar_textSize = 5;
    public static final int[] roundProgressBarAttrs = {
            R$attr.backColor,
            R$attr.borderWidth,
            R$attr.frontColor,
            R$attr.mode,
            R$attr.textColor,
            R$attr.textSize
    };
    /**
     * SeekBarIndicated_ covers 23 positions: the fourteen indicator_ attributes take 0 to 13 and
     * the nine seekbar_ ones 14 to 22, so seekbar_max, fifth of its group, is 14 + 4 = 18.
     */
    public static final int SeekBarIndicated_indicator_paddingBottom = 0;
    public static final int SeekBarIndicated_indicator_paddingLeft = 1;
    public static final int SeekBarIndicated_indicator_paddingRight = 2;
    public static final int SeekBarIndicated_indicator_paddingTop = 3;
    public static final int SeekBarIndicated_indicator_src = 4;
    public static final int SeekBarIndicated_indicator_text = 5;
    public static final int SeekBarIndicated_indicator_textCenterHorizontal = 6;
    public static final int SeekBarIndicated_indicator_textCenterVertical = 7;
    public static final int SeekBarIndicated_indicator_textColor = 8;
    public static final int SeekBarIndicated_indicator_textMarginBottom = 9;
    public static final int SeekBarIndicated_indicator_textMarginLeft = 10;
    public static final int SeekBarIndicated_indicator_textMarginRight = 11;
    public static final int SeekBarIndicated_indicator_textMarginTop = 12;
    public static final int SeekBarIndicated_indicator_textStyle = 13;
    public static final int SeekBarIndicated_seekbar_marginBottom = 14;
    public static final int SeekBarIndicated_seekbar_marginLeft = 15;
    public static final int SeekBarIndicated_seekbar_marginRight = 16;
    public static final int SeekBarIndicated_seekbar_marginTop = 17;
    public static final int SeekBarIndicated_seekbar_max = 18;
    public static final int SeekBarIndicated_seekbar_min = 19;
    public static final int SeekBarIndicated_seekbar_progressDrawable = 20;
    public static final int SeekBarIndicated_seekbar_sideMarks = 21;
    public static final int SeekBarIndicated_seekbar_thumb = 22;
    public static final int[] seekBarIndicatedAttrs = {
            R$attr.indicator_paddingBottom,
            R$attr.indicator_paddingLeft,
            R$attr.indicator_paddingRight,
            R$attr.indicator_paddingTop,
            R$attr.indicator_src,
            R$attr.indicator_text,
            R$attr.indicator_textCenterHorizontal,
            R$attr.indicator_textCenterVertical,
            R$attr.indicator_textColor,
            R$attr.indicator_textMarginBottom,
            R$attr.indicator_textMarginLeft,
            R$attr.indicator_textMarginRight,
            R$attr.indicator_textMarginTop,
            R$attr.indicator_textStyle,
            R$attr.seekbar_marginBottom,
            R$attr.seekbar_marginLeft,
            R$attr.seekbar_marginRight,
            R$attr.seekbar_marginTop,
            R$attr.seekbar_max,
            R$attr.seekbar_min,
            R$attr.seekbar_progressDrawable,
            R$attr.seekbar_sideMarks,
            R$attr.seekbar_thumb
    };
    /**
     * SelbuttView_ reads the 1-suffixed attributes, not the AmountView ones: btnWidth1 at 0,
     * tvTextSize1 at 1, tvWidth1 at 2.
     */
    public static final int SelbuttView_btnWidth1 = 0;
    public static final int SelbuttView_tvTextSize1 = 1;
    public static final int SelbuttView_tvWidth1 = 2;
    public static final int[] selbuttViewAttrs = {
            R$attr.btnWidth1,
            R$attr.tvTextSize1,
            R$attr.tvWidth1
    };
    /**
     * Theme_android_disabledAlpha indexes themeAttrs, which holds one framework attribute.
     */
    public static final int Theme_android_disabledAlpha = 0;
    public static final int[] themeAttrs = {
            android.R.attr.disabledAlpha
    };
    /**
     * ThemeAttribute_ indices 0 to 9 follow themeAttributeAttrs in ascending ID order, from
     * circularBgTop to washBottomBtn.
     */
    public static final int ThemeAttribute_circularBgTop = 0;
    public static final int ThemeAttribute_defaultIconColor = 1;
    public static final int ThemeAttribute_iconBgColor = 2;
    public static final int ThemeAttribute_listDividerColor = 3;
    public static final int ThemeAttribute_listItemBg = 4;
    public static final int ThemeAttribute_listViewBg = 5;
    public static final int ThemeAttribute_mainDivider = 6;
    public static final int ThemeAttribute_titleBgColor = 7;
    public static final int ThemeAttribute_titleIconColor = 8;
    public static final int ThemeAttribute_washBottomBtn = 9;
    public static final int[] themeAttributeAttrs = {
            R$attr.circularBgTop,
            R$attr.defaultIconColor,
            R$attr.iconBgColor,
            R$attr.listDividerColor,
            R$attr.listItemBg,
            R$attr.listViewBg,
            R$attr.mainDivider,
            R$attr.titleBgColor,
            R$attr.titleIconColor,
            R$attr.washBottomBtn
    };
    /**
     * WifiEncryptionState_state_encrypted is 0, the only position in wifiEncryptionStateAttrs.
     */
    public static final int WifiEncryptionState_state_encrypted = 0;
    public static final int[] wifiEncryptionStateAttrs = {
            R$attr.state_encrypted
    };
}
