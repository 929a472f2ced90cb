/*
 * Lists drawable resource IDs of type byte 0x08, ascending with gaps from add at 0x7F080055 to
 * wind_temp at 0x7F08016B. Many icons come as a base name with a _sel, _light, _white, _large or
 * _small partner. Each partner is a separate ID, and this class stores no link between them. As
 * compile-time constants the values are copied into every reader, so a renumbered drawable needs
 * those readers recompiled.
 */
package com.elvenia.controller.activity;

public final class R$drawable {
    /**
     * add is entry 85 (2131230805 - 2131230720 = 0x55), the lowest drawable here; icon_add at
     * 2131230911 and one_set_add at 2131230983 are separate images.
     */
    public static final int add = 2131230805;
    public static final int ai_outer_circle2 = 2131230806;
    public static final int ai_outer_circle3 = 2131230807;
    public static final int auto_seat_temp = 2131230808;
    public static final int auto_seattemp_large = 2131230809;
    public static final int autoclose = 2131230810;
    /**
     * autoflip and autoflip_sel are adjacent entries 0x5B and 0x5C; the base-then-_sel pairs of
     * autoflush, btcontrl_icon, btset_icon, checkbox, deodorant_set, maintabbg,
     * nightlight_setting, nozzle_auto_clean, power_save_setting, radiobutton, sonic_cleaning and
     * waterout are adjacent the same way.
     */
    public static final int autoflip = 2131230811;
    public static final int autoflip_sel = 2131230812;
    public static final int autoflush = 2131230813;
    public static final int autoflush_sel = 2131230814;
    public static final int autoflushtime = 2131230815;
    /**
     * elvenia and the five elvenia_ names after it occupy consecutive entries 0x62 to 0x67.
     */
    public static final int elvenia = 2131230818;
    public static final int elvenia_logo1 = 2131230819;
    public static final int elvenia_logo2 = 2131230820;
    public static final int elvenia_message = 2131230821;
    public static final int elvenia_title = 2131230822;
    public static final int elvenia_title_light = 2131230823;
    public static final int bidet = 2131230824;
    public static final int black_background = 2131230825;
    public static final int ble_setting = 2131230826;
    public static final int bleconnect = 2131230827;
    public static final int btcontrl_icon = 2131230828;
    public static final int btcontrl_icon_sel = 2131230829;
    public static final int btset_icon = 2131230838;
    public static final int btset_icon_sel = 2131230839;
    public static final int call = 2131230840;
    /**
     * check, check_abnormal, check_abnormal_light, check_normal and check_normal_light are
     * consecutive entries 0x79 to 0x7D, each _light form one above its base.
     */
    public static final int check = 2131230841;
    public static final int check_abnormal = 2131230842;
    public static final int check_abnormal_light = 2131230843;
    public static final int check_normal = 2131230844;
    public static final int check_normal_light = 2131230845;
    public static final int checkbox = 2131230846;
    public static final int checkbox_sel = 2131230847;
    /**
     * checkbox_selector, entry 0x80, sits right after checkbox and checkbox_sel;
     * radiobutton_selector at 0x119 likewise follows radiobutton and radiobutton_sel.
     */
    public static final int checkbox_selector = 2131230848;
    public static final int checking = 2131230849;
    public static final int checking_icon = 2131230850;
    public static final int checking_light = 2131230851;
    public static final int checking_ring = 2131230852;
    public static final int children_wash = 2131230853;
    /**
     * circular_back, circular_back_white, circular_front, circular_front_oem and
     * circular_front_white are consecutive; each variant is its own drawable ID.
     */
    public static final int circular_back = 2131230854;
    public static final int circular_back_white = 2131230855;
    public static final int circular_front = 2131230856;
    public static final int circular_front_oem = 2131230857;
    public static final int circular_front_white = 2131230858;
    /**
     * The circular_gear IDs are not a simple series: circular_gear_3_0 through circular_gear_3_3,
     * together with circular_gear_3_0_white, lie between circular_gear_3 and circular_gear_4. So
     * circular_gear_0 + 4 = 2131230863 is circular_gear_3_0, while circular_gear_4 is 2131230868,
     * and a gear ID cannot be found by adding a level to circular_gear_0.
     */
    public static final int circular_gear_0 = 2131230859;
    public static final int circular_gear_1 = 2131230860;
    public static final int circular_gear_2 = 2131230861;
    public static final int circular_gear_3 = 2131230862;
    public static final int circular_gear_3_0 = 2131230863;
    public static final int circular_gear_3_0_white = 2131230864;
    public static final int circular_gear_3_1 = 2131230865;
    public static final int circular_gear_3_2 = 2131230866;
    public static final int circular_gear_3_3 = 2131230867;
    public static final int circular_gear_4 = 2131230868;
    public static final int circular_gear_5 = 2131230869;
    /**
     * close and close_icon are adjacent but distinct drawables; R$id's close_iv and close_rl are
     * view IDs of another type.
     */
    public static final int close = 2131230870;
    public static final int close_icon = 2131230871;
    public static final int connected = 2131230872;
    public static final int deodorant_set = 2131230873;
    public static final int deodorant_set_sel = 2131230874;
    /**
     * divider_black and divider_white are a pair; shape_divider, one_set_divider, item_divide and
     * the wash_divider_ trio are further drawables with similar names.
     */
    public static final int divider_black = 2131230884;
    public static final int divider_white = 2131230885;
    public static final int dot = 2131230886;
    public static final int down = 2131230887;
    public static final int dry = 2131230888;
    public static final int dry_large = 2131230889;
    public static final int dry_small = 2131230890;
    public static final int ecoflush = 2131230891;
    public static final int edit_text_bg = 2131230892;
    public static final int email = 2131230893;
    public static final int flush = 2131230894;
    public static final int foam_shield = 2131230895;
    public static final int function = 2131230896;
    public static final int gc_logo = 2131230897;
    public static final int gift_bag_icon = 2131230898;
    public static final int grid_item_selector = 2131230899;
    public static final int grid_item_selector_light = 2131230900;
    public static final int grid_item_selector_oem = 2131230901;
    /**
     * ic_launcher and ic_launcher_background are adjacent entries 0xB9 and 0xBA.
     */
    public static final int ic_launcher = 2131230905;
    public static final int ic_launcher_background = 2131230906;
    public static final int icon_add = 2131230911;
    public static final int icon_sub = 2131230912;
    public static final int intell_temp = 2131230913;
    /**
     * item_background and item_background_light here are drawables; R$color has colors with the
     * same two names at other IDs.
     */
    public static final int item_background = 2131230914;
    public static final int item_background_light = 2131230915;
    /**
     * item_divide is also the name of an R$id view ID and an R$style style; the three values
     * differ in type byte and share only the name.
     */
    public static final int item_divide = 2131230916;
    public static final int lady_wash_large = 2131230917;
    public static final int lady_wash_small = 2131230918;
    /**
     * launch_image, launch_image1, launch_image3 and launch_image_oem are consecutive entries 0xC7
     * to 0xCA; no launch_image2 is declared.
     */
    public static final int launch_image = 2131230919;
    public static final int launch_image1 = 2131230920;
    public static final int launch_image3 = 2131230921;
    public static final int launch_image_oem = 2131230922;
    public static final int lid_open = 2131230923;
    public static final int list_item_selector = 2131230924;
    public static final int list_item_selector_light = 2131230925;
    public static final int loading = 2131230926;
    public static final int main_bg = 2131230927;
    public static final int main_bg_white = 2131230928;
    public static final int main_bg_white1 = 2131230929;
    public static final int maintabbg = 2131230930;
    public static final int maintabbg_sel = 2131230931;
    /**
     * massage_1d, massage_2d and massage_3d are consecutive drawables; R$id keeps separate
     * massage_Nd_iv, _layout and _tv view IDs.
     */
    public static final int massage_1d = 2131230932;
    public static final int massage_2d = 2131230933;
    public static final int massage_3d = 2131230934;
    public static final int menu = 2131230945;
    public static final int mixedmassage = 2131230946;
    public static final int mobilemassage = 2131230947;
    public static final int moresetting = 2131230948;
    public static final int move_dry = 2131230949;
    public static final int mute = 2131230960;
    public static final int next = 2131230962;
    public static final int nfc_off = 2131230963;
    public static final int nfc_on = 2131230964;
    public static final int nightlight_setting = 2131230965;
    public static final int nightlight_setting_sel = 2131230966;
    public static final int no_check = 2131230967;
    public static final int no_check_light = 2131230968;
    public static final int nozzle_auto_clean = 2131230981;
    public static final int nozzle_auto_clean_sel = 2131230982;
    public static final int one_set_add = 2131230983;
    public static final int one_set_divider = 2131230984;
    public static final int oneset_delete = 2131230985;
    public static final int open_file = 2131230986;
    public static final int ota_logo = 2131230987;
    public static final int phone = 2131230988;
    public static final int plasma_sterilize = 2131230989;
    public static final int position = 2131230990;
    public static final int power_save_setting = 2131230991;
    public static final int power_save_setting_sel = 2131230992;
    public static final int prev = 2131230994;
    /**
     * progress and progress_bg are adjacent drawables; R$id.progress is a view ID of the same name
     * with a different value.
     */
    public static final int progress = 2131230995;
    public static final int progress_bg = 2131230996;
    public static final int purge_sel = 2131230997;
    public static final int radio_btn__bg = 2131230998;
    public static final int radiobutton = 2131230999;
    public static final int radiobutton_sel = 2131231000;
    public static final int radiobutton_selector = 2131231001;
    /**
     * rear_wash_large and rear_wash_small are adjacent, as are lady_wash, strong_wash and dry in
     * their _large and _small forms; a plain dry drawable sits just before dry_large.
     */
    public static final int rear_wash_large = 2131231002;
    public static final int rear_wash_small = 2131231003;
    public static final int reset = 2131231004;
    /**
     * rssi1 to rssi4 are consecutive, so within this block rssiN = rssi1 + N - 1; for example
     * rssi3 = 2131231005 + 2 = 2131231007.
     */
    public static final int rssi1 = 2131231005;
    public static final int rssi2 = 2131231006;
    public static final int rssi3 = 2131231007;
    public static final int rssi4 = 2131231008;
    public static final int scan_qrcode = 2131231009;
    public static final int scan_qrcode_black = 2131231010;
    public static final int seat_lid_close = 2131231031;
    public static final int seat_lid_open = 2131231032;
    /**
     * seattemp, seattemp_large and seattemp_sel are consecutive, so unlike the other _sel pairs
     * seattemp_sel is two above its base.
     */
    public static final int seattemp = 2131231033;
    public static final int seattemp_large = 2131231034;
    public static final int seattemp_sel = 2131231035;
    /**
     * seekbar_thumb is a drawable; R$attr.seekbar_thumb is a separate attribute ID, 2130969380, of
     * a different resource type.
     */
    public static final int seekbar_thumb = 2131231036;
    public static final int shape_cancel_btn = 2131231038;
    public static final int shape_divider = 2131231039;
    public static final int shape_edit_text = 2131231040;
    public static final int shape_icon_bg = 2131231041;
    public static final int shape_one_set_btn = 2131231042;
    public static final int shape_register_btn = 2131231043;
    public static final int shape_scan_btn = 2131231044;
    public static final int sonic_cleaning = 2131231045;
    public static final int sonic_cleaning_sel = 2131231046;
    public static final int standby = 2131231047;
    public static final int stop = 2131231048;
    public static final int stop_small = 2131231049;
    public static final int strengthmassage = 2131231050;
    public static final int strong_wash_large = 2131231051;
    public static final int strong_wash_small = 2131231052;
    public static final int strongwash = 2131231053;
    public static final int sub = 2131231054;
    public static final int survey_image = 2131231055;
    public static final int switch_background = 2131231056;
    /**
     * switch_off, switch_on, switch_selector, switch_thumb, switch_track_selected and
     * switch_track_unselected fill entries 0x151 to 0x156 without a gap, right after
     * switch_background.
     */
    public static final int switch_off = 2131231057;
    public static final int switch_on = 2131231058;
    public static final int switch_selector = 2131231059;
    public static final int switch_thumb = 2131231060;
    public static final int switch_track_selected = 2131231061;
    public static final int switch_track_unselected = 2131231062;
    /**
     * thumb (entry 0x158) is distinct from seekbar_thumb and switch_thumb.
     */
    public static final int thumb = 2131231064;
    public static final int tick = 2131231065;
    public static final int titlebar_back = 2131231066;
    public static final int toilet = 2131231067;
    public static final int unconnected = 2131231070;
    public static final int update_btn_bg = 2131231071;
    public static final int urial_logo = 2131231072;
    public static final int wash = 2131231073;
    public static final int wash1 = 2131231074;
    /**
     * wash_divider_black, wash_divider_white and wash_divider_white_2 are consecutive; wash and
     * wash1 just before them are separate drawables.
     */
    public static final int wash_divider_black = 2131231075;
    public static final int wash_divider_white = 2131231076;
    public static final int wash_divider_white_2 = 2131231077;
    public static final int water_flow = 2131231078;
    public static final int water_pressure = 2131231079;
    public static final int water_temp = 2131231080;
    public static final int waterout = 2131231081;
    public static final int waterout_sel = 2131231082;
    /**
     * wind_temp is the highest drawable ID here, entry 363 (0x16B).
     */
    public static final int wind_temp = 2131231083;
}
