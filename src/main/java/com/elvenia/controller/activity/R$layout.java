/*
 * Holds layout resource IDs of type byte 0x0C, ascending from activity_about at 0x7F0C001C to
 * view_amount at 0x7F0C00D5. The activity_, dialog_ and item_ layouts each occupy a run of nearby
 * entries, and gaps mark entries that no field here names. As compile-time constants these values
 * are copied into readers, so a renumbered layout needs those readers recompiled.
 */
package com.elvenia.controller.activity;

public final class R$layout {
    /**
     * The 31 activity_ layouts fill entries 0x1C to 0x3A without a gap; for example
     * activity_splash is 2131492864 + 56 = 2131492920.
     */
    public static final int activity_about = 2131492892;
    public static final int activity_activation = 2131492893;
    public static final int activity_auto_flush_time = 2131492894;
    /**
     * activity_ble, activity_ble_2 and activity_ble_edit_name are three separate layouts on
     * consecutive entries.
     */
    public static final int activity_ble = 2131492895;
    public static final int activity_ble_2 = 2131492896;
    public static final int activity_ble_edit_name = 2131492897;
    public static final int activity_device_ota = 2131492898;
    public static final int activity_factory_menu = 2131492899;
    public static final int activity_flipmode = 2131492900;
    public static final int activity_function_main = 2131492901;
    public static final int activity_function_setting = 2131492902;
    public static final int activity_host_model = 2131492903;
    public static final int activity_icon_color = 2131492904;
    public static final int activity_language = 2131492905;
    public static final int activity_maintain = 2131492906;
    public static final int activity_menu = 2131492907;
    public static final int activity_mint_oneset = 2131492908;
    public static final int activity_more_setting = 2131492909;
    public static final int activity_nfc = 2131492910;
    public static final int activity_one_set = 2131492911;
    public static final int activity_ota_update = 2131492912;
    public static final int activity_privacy_policy = 2131492913;
    public static final int activity_product_activation = 2131492914;
    public static final int activity_register = 2131492915;
    public static final int activity_scan = 2131492916;
    public static final int activity_seat_temp = 2131492917;
    public static final int activity_self_check = 2131492918;
    public static final int activity_speech_set = 2131492919;
    public static final int activity_splash = 2131492920;
    /**
     * activity_wash and activity_wash_no_dry are adjacent, distinct layouts.
     */
    public static final int activity_wash = 2131492921;
    public static final int activity_wash_no_dry = 2131492922;
    /**
     * custom_title is entry 0x3C; entry 0x3B, between it and activity_wash_no_dry, has no field.
     */
    public static final int custom_title = 2131492924;
    /**
     * The dialog_ layouts run from 0x4C to 0x5F with holes at 0x54, 0x57 and 0x5B to 0x5D.
     */
    public static final int dialog_activation_info = 2131492940;
    public static final int dialog_ai_self_clean_set = 2131492941;
    public static final int dialog_bottom_mul_choice = 2131492942;
    public static final int dialog_gear_adjust_bottom = 2131492943;
    public static final int dialog_hand_update = 2131492944;
    public static final int dialog_knob_light_color = 2131492945;
    public static final int dialog_list_bottom = 2131492946;
    public static final int dialog_load = 2131492947;
    public static final int dialog_password = 2131492949;
    public static final int dialog_problem_feedback = 2131492950;
    public static final int dialog_radio_button = 2131492952;
    public static final int dialog_radio_group = 2131492953;
    public static final int dialog_survey_activities = 2131492954;
    public static final int dialog_with_one_edittext = 2131492958;
    public static final int dialog_with_two_edittext = 2131492959;
    public static final int divide_view = 2131492960;
    public static final int dot_view = 2131492961;
    /**
     * fragment_konb_operate_new and fragment_konb_operation are distinct layouts, entries 0x63 and
     * 0x64.
     */
    public static final int fragment_konb_operate_new = 2131492963;
    public static final int fragment_konb_operation = 2131492964;
    /**
     * item_ble_device through item_switch cover 0x66 to 0x74 except 0x6D; item_device is a
     * separate layout from item_ble_device.
     */
    public static final int item_ble_device = 2131492966;
    public static final int item_bottom_mul_choice = 2131492967;
    public static final int item_device = 2131492968;
    /**
     * item_function_view (0x69) and layout_function_view (0x76) are different layouts despite the
     * shared ending.
     */
    public static final int item_function_view = 2131492969;
    public static final int item_host_model = 2131492970;
    public static final int item_language = 2131492971;
    public static final int item_layout = 2131492972;
    public static final int item_more_set = 2131492974;
    public static final int item_moto_value = 2131492975;
    public static final int item_one_set = 2131492976;
    public static final int item_ota_version = 2131492977;
    public static final int item_register = 2131492978;
    public static final int item_summary = 2131492979;
    public static final int item_switch = 2131492980;
    public static final int layout_device_info = 2131492981;
    public static final int layout_function_view = 2131492982;
    /**
     * person_setting is entry 0xA8, 50 above layout_function_view; the 49 entries between them
     * have no field here.
     */
    public static final int person_setting = 2131493032;
    /**
     * preference_about is a layout; R$xml.about_setting is an XML resource of a different type.
     */
    public static final int preference_about = 2131493034;
    public static final int softupdate_progress = 2131493060;
    /**
     * view_amount, entry 0xD5, is the highest layout ID here.
     */
    public static final int view_amount = 2131493077;
}
