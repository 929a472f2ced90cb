/*
 * Holds color resource IDs of type byte 0x06, ascending with gaps from arrow_color_dark at
 * 0x7F06001D to yellow_1 at 0x7F060116. Several names come as _dark, _light and _oem triples. Each
 * member of a triple is its own ID, and nothing in this class links them, so the code that reads
 * them must pick the one for a theme.
 */
package com.elvenia.controller.activity;

public final class R$color {
    /**
     * arrow_color_dark, _light and _oem are entries 0x1D, 0x1E and 0x1F; list_divider, main_icon,
     * sub_text_color, switch_track_close, text_color and titleBar_*_bgColor keep the same dark,
     * light, oem order on consecutive entries.
     */
    public static final int arrow_color_dark = 2131099677;
    public static final int arrow_color_light = 2131099678;
    public static final int arrow_color_oem = 2131099679;
    public static final int black = 2131099684;
    public static final int black_1F1F1F = 2131099685;
    public static final int black_3 = 2131099686;
    public static final int blue = 2131099687;
    public static final int blue_1 = 2131099688;
    public static final int dark_gray = 2131099702;
    public static final int default_blue = 2131099703;
    public static final int dialog_negative_button_color = 2131099742;
    public static final int dialog_positive_button_color = 2131099743;
    public static final int gray = 2131099752;
    public static final int gray2 = 2131099753;
    public static final int gray_1 = 2131099754;
    public static final int gray_2 = 2131099755;
    public static final int gray_3 = 2131099756;
    public static final int gray_4 = 2131099757;
    public static final int gray_5 = 2131099758;
    public static final int green_1 = 2131099759;
    public static final int icon_bg_color = 2131099762;
    public static final int icon_default = 2131099763;
    /**
     * item_background has no _dark form: the base name, _light and _oem fill entries 0x74 to 0x76.
     * R$drawable declares its own item_background and item_background_light with different IDs, so
     * the color and the drawable of one name are not interchangeable.
     */
    public static final int item_background = 2131099764;
    public static final int item_background_light = 2131099765;
    public static final int item_background_oem = 2131099766;
    public static final int knob_gear_bg = 2131099767;
    public static final int knob_gear_bg_light = 2131099768;
    /**
     * knob_light_blue, _orange and _pink are consecutive entries 0x79 to 0x7B.
     */
    public static final int knob_light_blue = 2131099769;
    public static final int knob_light_orange = 2131099770;
    public static final int knob_light_pink = 2131099771;
    public static final int list_divider_dark = 2131099772;
    public static final int list_divider_light = 2131099773;
    public static final int list_divider_oem = 2131099774;
    public static final int main_icon_dark = 2131099775;
    public static final int main_icon_light = 2131099776;
    public static final int main_icon_oem = 2131099777;
    public static final int mainbottomtextcolor = 2131099778;
    /**
     * orange (entry 0xDA) is 88 above mainbottomtextcolor (0x82); the 87 entries between them have
     * no field here.
     */
    public static final int orange = 2131099866;
    public static final int pink_1 = 2131099867;
    public static final int purple_1 = 2131099877;
    /**
     * purple_200, purple_500 and purple_700 are consecutive, as are teal_200 and teal_700 further
     * down; the numeric suffix is part of the name, not the stored value.
     */
    public static final int purple_200 = 2131099878;
    public static final int purple_500 = 2131099879;
    public static final int purple_700 = 2131099880;
    public static final int red_1 = 2131099882;
    public static final int red_new_version = 2131099883;
    public static final int sub_text_color_dark = 2131099898;
    public static final int sub_text_color_light = 2131099899;
    public static final int sub_text_color_oem = 2131099900;
    public static final int switch_thumb_oem = 2131099907;
    public static final int switch_track_close_dark = 2131099908;
    public static final int switch_track_close_light = 2131099909;
    public static final int switch_track_close_oem = 2131099910;
    public static final int teal_200 = 2131099911;
    public static final int teal_700 = 2131099912;
    public static final int text_color_dark = 2131099915;
    public static final int text_color_light = 2131099916;
    public static final int text_color_oem = 2131099917;
    public static final int titleBar_dark_bgColor = 2131099918;
    public static final int titleBar_light_bgColor = 2131099919;
    public static final int titleBar_oem_bgColor = 2131099920;
    public static final int transparent = 2131099923;
    public static final int white = 2131099924;
    public static final int yellow = 2131099925;
    /**
     * yellow_1 is the highest color ID here, entry 278 (0x116).
     */
    public static final int yellow_1 = 2131099926;
}
