/*
 * Names int IDs of type byte 0x09, the kind layouts assign to views and findViewById looks up. The
 * values ascend with gaps from FILL at 0x7F090004 to zxing_barcode_scanner at 0x7F09032F. Names
 * that differ only in case or separators, such as bottomLayout and bottom_layout, are different
 * IDs and reach different views. Each value is a compile-time constant, so it can serve as a
 * switch label and is copied into every reader, which must be recompiled when an ID changes.
 */
package com.elvenia.controller.activity;

public final class R$id {
    /**
     * FILL, STROKE, STROKE_BITMAP and STROKE_TEXT are plain IDs in this series, e.g. STROKE =
     * 2131296256 + 14 = 2131296270 (0x7F09000E); the IDs follow code-point order of the names,
     * which puts upper-case names before abnormal_code.
     */
    public static final int FILL = 2131296260;
    public static final int FUNCTION_MODE = 2131296262;
    public static final int SETTING_MODE = 2131296265;
    public static final int STROKE = 2131296270;
    public static final int STROKE_BITMAP = 2131296271;
    public static final int STROKE_TEXT = 2131296272;
    public static final int abnormal_code = 2131296276;
    public static final int about = 2131296277;
    /**
     * activation, activationBtn, activation_code and activation_layout are consecutive entries
     * 0x4A to 0x4D.
     */
    public static final int activation = 2131296330;
    public static final int activationBtn = 2131296331;
    public static final int activation_code = 2131296332;
    public static final int activation_layout = 2131296333;
    /**
     * add_background, add_btn, add_iv and add_layout are consecutive, with add_sub_layout next;
     * the matching sub_background, sub_iv and sub_layout sit much later, at 2131296928 to
     * 2131296930.
     */
    public static final int add_background = 2131296336;
    public static final int add_btn = 2131296337;
    public static final int add_iv = 2131296338;
    public static final int add_layout = 2131296339;
    public static final int add_sub_layout = 2131296340;
    public static final int adjust_seat_temp_layout = 2131296341;
    public static final int agreeCheckBox = 2131296342;
    public static final int agree_tv = 2131296343;
    public static final int ai_self_clean_switch_layout = 2131296344;
    public static final int amountView = 2131296349;
    public static final int app_download_url = 2131296352;
    public static final int app_file_md5 = 2131296353;
    public static final int applicant_et = 2131296354;
    public static final int applicant_tv = 2131296355;
    /**
     * auto_seat_temp_iv, _layout and _tv are 2131296364, 365 and 366, so in this triple layout =
     * iv + 1 and tv = iv + 2. The pattern is not general: bidet_rb and bidet_set sit between
     * bidet_layout and bidet_tv, making bidet_tv = bidet_iv + 4.
     */
    public static final int auto_seat_temp_iv = 2131296364;
    public static final int auto_seat_temp_layout = 2131296365;
    public static final int auto_seat_temp_tv = 2131296366;
    /**
     * elveniaLogo is a view ID placed by value between auto_seat_temp_tv and back_img; the
     * drawables elvenia_logo1 and elvenia_logo2 are other resources.
     */
    public static final int elveniaLogo = 2131296367;
    public static final int back_img = 2131296368;
    public static final int back_ll = 2131296372;
    /**
     * background, background_color and background_color_divider are consecutive; icon_color and
     * icon_color_divider further on form a similar adjacent pair.
     */
    public static final int background = 2131296373;
    public static final int background_color = 2131296374;
    public static final int background_color_divider = 2131296375;
    public static final int bgImg = 2131296380;
    public static final int bg_layout = 2131296381;
    public static final int bidet_iv = 2131296382;
    public static final int bidet_layout = 2131296383;
    public static final int bidet_rb = 2131296384;
    public static final int bidet_set = 2131296385;
    public static final int bidet_tv = 2131296386;
    public static final int bleEditNameLayout = 2131296387;
    public static final int ble_scan_btn = 2131296388;
    public static final int blend_massage = 2131296389;
    /**
     * blue_rb, green_rb, pink_rb, purple_rb, red_rb and yellow_rb fall where their names sort, not
     * side by side, so none can be found by an offset from another.
     */
    public static final int blue_rb = 2131296391;
    public static final int bluetooth = 2131296392;
    public static final int bluetooth_sc = 2131296393;
    public static final int bold = 2131296394;
    /**
     * bottomLayout (entry 0x8C) and bottom_layout (0x8D) are adjacent yet distinct; looking up one
     * where a layout uses the other finds a different view or none.
     */
    public static final int bottomLayout = 2131296396;
    public static final int bottom_layout = 2131296397;
    public static final int bt_connect_img = 2131296399;
    public static final int bt_connect_ll = 2131296400;
    /**
     * btnDecrease and btnIncrease are adjacent entries 0x91 and 0x92.
     */
    public static final int btnDecrease = 2131296401;
    public static final int btnIncrease = 2131296402;
    public static final int button = 2131296403;
    /**
     * call here is a view ID, 2131296406; R$drawable.call is the image of the same name at
     * 2131230840, and the two are not interchangeable.
     */
    public static final int call = 2131296406;
    public static final int cancel_btn = 2131296407;
    public static final int check_btn = 2131296415;
    public static final int check_update = 2131296416;
    public static final int child_text = 2131296419;
    /**
     * circular_bg_1, circular_bg_2, circular_bg_bottom, circular_bg_top and circular_slider are
     * five consecutive IDs; R$attr.circularBgTop is an attribute and not one of them.
     */
    public static final int circular_bg_1 = 2131296427;
    public static final int circular_bg_2 = 2131296428;
    public static final int circular_bg_bottom = 2131296429;
    public static final int circular_bg_top = 2131296430;
    public static final int circular_slider = 2131296431;
    public static final int close_iv = 2131296436;
    public static final int close_rl = 2131296437;
    public static final int color_select_rg = 2131296439;
    public static final int companyTv = 2131296440;
    /**
     * connected_list, _ll, _no_data and _text are 2131296442 to 2131296445, and each disconnected_
     * twin is exactly 53 higher, e.g. disconnected_ll = 2131296443 + 53 = 2131296496.
     */
    public static final int connected_list = 2131296442;
    public static final int connected_ll = 2131296443;
    public static final int connected_no_data = 2131296444;
    public static final int connected_text = 2131296445;
    public static final int connecting_text = 2131296446;
    /**
     * content and content_layout are 2131296448 and 2131296450; the value between them has no
     * field here.
     */
    public static final int content = 2131296448;
    public static final int content_layout = 2131296450;
    public static final int control_gridview = 2131296452;
    public static final int copyrightTv = 2131296454;
    public static final int currentVersionLayout = 2131296457;
    public static final int delete_btn = 2131296466;
    public static final int desTv = 2131296469;
    /**
     * device_info, device_info_layout and device_info_ll are consecutive view IDs;
     * R$layout.layout_device_info is a layout resource of a different type.
     */
    public static final int device_info = 2131296475;
    public static final int device_info_layout = 2131296476;
    public static final int device_info_ll = 2131296477;
    public static final int device_linearlayout = 2131296478;
    /**
     * device_mac, device_name and device_rssi are consecutive entries 0xDF to 0xE1.
     */
    public static final int device_mac = 2131296479;
    public static final int device_name = 2131296480;
    public static final int device_rssi = 2131296481;
    public static final int dialog_title = 2131296489;
    public static final int disconnected_list = 2131296495;
    public static final int disconnected_ll = 2131296496;
    public static final int disconnected_no_data = 2131296497;
    public static final int disconnected_text = 2131296498;
    /**
     * divideImg, divider, divider1_iv, divider2_iv, divider3_iv and divider_iv run from 2131296500
     * to 2131296505 in name order, so divider_iv sorts after divider3_iv.
     */
    public static final int divideImg = 2131296500;
    public static final int divider = 2131296501;
    public static final int divider1_iv = 2131296502;
    public static final int divider2_iv = 2131296503;
    public static final int divider3_iv = 2131296504;
    public static final int divider_iv = 2131296505;
    public static final int dot_iv = 2131296507;
    public static final int dots_ll = 2131296508;
    public static final int dry_iv = 2131296516;
    public static final int dry_layout = 2131296517;
    public static final int dry_rb = 2131296518;
    public static final int dry_tv = 2131296519;
    public static final int edit_text = 2131296524;
    public static final int effect_display = 2131296525;
    /**
     * email is a view ID here and a drawable in R$drawable, with values 2131296527 and 2131230893.
     */
    public static final int email = 2131296527;
    public static final int etAmount = 2131296532;
    public static final int expand_iv = 2131296535;
    public static final int expand_list = 2131296536;
    public static final int finish_btn = 2131296543;
    public static final int flush_iv = 2131296551;
    public static final int flush_layout = 2131296552;
    public static final int flush_rb = 2131296553;
    public static final int flush_tv = 2131296554;
    public static final int fun_set_layout = 2131296557;
    public static final int funcSetDivideLine = 2131296558;
    public static final int func_iv = 2131296559;
    public static final int func_layout = 2131296560;
    public static final int func_main_iv = 2131296561;
    public static final int func_main_layout = 2131296562;
    public static final int func_main_tv = 2131296563;
    public static final int func_set = 2131296564;
    public static final int func_tv = 2131296565;
    public static final int function_lv = 2131296566;
    public static final int function_title = 2131296567;
    /**
     * gear_0 to gear_5 are consecutive, so gear_n = gear_0 + n for n from 0 to 5, e.g. gear_4 =
     * 2131296570 + 4 = 2131296574; gear_tv follows at gear_0 + 6. The circular_gear_ drawables do
     * not line up this way.
     */
    public static final int gear_0 = 2131296570;
    public static final int gear_1 = 2131296571;
    public static final int gear_2 = 2131296572;
    public static final int gear_3 = 2131296573;
    public static final int gear_4 = 2131296574;
    public static final int gear_5 = 2131296575;
    public static final int gear_tv = 2131296576;
    public static final int general_linearlayout = 2131296577;
    public static final int gift_bag_iv = 2131296580;
    public static final int green_rb = 2131296585;
    public static final int group_text = 2131296588;
    /**
     * hand_seat_temp_iv, _layout and _tv are consecutive, in parallel with auto_seat_temp_* at
     * values 228 higher.
     */
    public static final int hand_seat_temp_iv = 2131296592;
    public static final int hand_seat_temp_layout = 2131296593;
    public static final int hand_seat_temp_tv = 2131296594;
    public static final int hand_update = 2131296595;
    public static final int icon_color = 2131296602;
    public static final int icon_color_divider = 2131296603;
    public static final int icon_iv = 2131296606;
    public static final int icpNumberTv = 2131296607;
    public static final int infoEx = 2131296614;
    public static final int inner_circle = 2131296615;
    public static final int inner_icon = 2131296616;
    public static final int italic = 2131296619;
    /**
     * item_bottom_text through item_text are eight consecutive IDs; item_divide among them also
     * names a drawable and a style elsewhere.
     */
    public static final int item_bottom_text = 2131296620;
    public static final int item_checkbox = 2131296621;
    public static final int item_divide = 2131296622;
    public static final int item_image = 2131296623;
    public static final int item_right_text = 2131296624;
    public static final int item_sub_text = 2131296625;
    public static final int item_switch = 2131296626;
    public static final int item_text = 2131296627;
    public static final int knob_view = 2131296634;
    public static final int language = 2131296636;
    public static final int left_divider_iv = 2131296640;
    public static final int listLayout = 2131296645;
    /**
     * listview and listview_1 to listview_4 are consecutive, so listview_n = listview + n, e.g.
     * listview_3 = 2131296648 + 3 = 2131296651; listLayout at 2131296645 is separate.
     */
    public static final int listview = 2131296648;
    public static final int listview_1 = 2131296649;
    public static final int listview_2 = 2131296650;
    public static final int listview_3 = 2131296651;
    public static final int listview_4 = 2131296652;
    public static final int load_img = 2131296655;
    public static final int logo_icon = 2131296656;
    public static final int logo_image = 2131296657;
    public static final int main_func = 2131296658;
    public static final int main_setting = 2131296659;
    public static final int mainlayout = 2131296660;
    public static final int maintenance = 2131296661;
    public static final int maintenance_layout = 2131296662;
    /**
     * The nine massage_1d/2d/3d IDs run in _iv, _layout, _tv order without gaps, so massage_Nd_x =
     * massage_1d_x + 3 × (N - 1); massage_3d_layout = 2131296665 + 6 = 2131296671.
     */
    public static final int massage_1d_iv = 2131296664;
    public static final int massage_1d_layout = 2131296665;
    public static final int massage_1d_tv = 2131296666;
    public static final int massage_2d_iv = 2131296667;
    public static final int massage_2d_layout = 2131296668;
    public static final int massage_2d_tv = 2131296669;
    public static final int massage_3d_iv = 2131296670;
    public static final int massage_3d_layout = 2131296671;
    public static final int massage_3d_tv = 2131296672;
    public static final int massage_iv = 2131296673;
    public static final int massage_layout = 2131296674;
    public static final int massage_option_layout = 2131296675;
    /**
     * massage_rg_1 and massage_rg_2 are adjacent, right after massage_option_layout.
     */
    public static final int massage_rg_1 = 2131296676;
    public static final int massage_rg_2 = 2131296677;
    public static final int massage_tv = 2131296678;
    public static final int menu_img = 2131296698;
    public static final int message_tv = 2131296700;
    public static final int middle_divider_iv = 2131296702;
    public static final int mintServiceTv = 2131296704;
    public static final int mix_massage = 2131296705;
    public static final int mobile_massage = 2131296706;
    public static final int move_dry_iv = 2131296714;
    public static final int move_dry_layout = 2131296715;
    public static final int move_dry_tv = 2131296716;
    public static final int multiple_colors = 2131296740;
    public static final int newVersionLayout = 2131296748;
    /**
     * nfc, nfc_img, nfc_layout, nfc_switch, nfc_use_tips, nfc_write and nfc_write_tips are seven
     * consecutive IDs; R$drawable has separate nfc_off and nfc_on.
     */
    public static final int nfc = 2131296749;
    public static final int nfc_img = 2131296750;
    public static final int nfc_layout = 2131296751;
    public static final int nfc_switch = 2131296752;
    public static final int nfc_use_tips = 2131296753;
    public static final int nfc_write = 2131296754;
    public static final int nfc_write_tips = 2131296755;
    public static final int no_massage = 2131296757;
    public static final int normal = 2131296759;
    public static final int noticeTv = 2131296760;
    public static final int ok_btn = 2131296765;
    public static final int one_set = 2131296767;
    public static final int one_set_layout = 2131296768;
    public static final int one_view_layout = 2131296769;
    public static final int otaCircleImg = 2131296770;
    public static final int outer_circle = 2131296771;
    public static final int params_set_layout = 2131296776;
    public static final int phone_number_et = 2131296786;
    public static final int phone_number_tv = 2131296787;
    public static final int pink_rb = 2131296789;
    public static final int positionTv = 2131296791;
    public static final int position_layout = 2131296792;
    public static final int position_sb = 2131296793;
    public static final int position_tv = 2131296794;
    public static final int privacy = 2131296796;
    public static final int product_serial_number_tv = 2131296797;
    /**
     * progress (2131296798) is a view ID, and progress_iv sits three above it; R$drawable.progress
     * is an image with another value.
     */
    public static final int progress = 2131296798;
    public static final int progress_iv = 2131296801;
    public static final int purchase_store_et = 2131296802;
    public static final int purchase_store_tv = 2131296803;
    public static final int purple_rb = 2131296804;
    public static final int pwd = 2131296805;
    public static final int pwd_edit_text = 2131296806;
    public static final int radio_group = 2131296808;
    public static final int rear_wash_iv = 2131296810;
    public static final int rear_wash_layout = 2131296811;
    public static final int rear_wash_tv = 2131296812;
    /**
     * recyclerView and recycler_view are adjacent, distinct IDs, 2131296814 and 2131296815.
     */
    public static final int recyclerView = 2131296814;
    public static final int recycler_view = 2131296815;
    public static final int red_rb = 2131296816;
    public static final int register = 2131296817;
    public static final int registerBtn = 2131296818;
    public static final int register_layout = 2131296819;
    public static final int remark = 2131296820;
    public static final int rename = 2131296821;
    public static final int replace_fragment = 2131296822;
    public static final int restore_default = 2131296823;
    public static final int right_divider_iv = 2131296827;
    public static final int scanQrCode = 2131296837;
    public static final int seat_temp_iv = 2131296870;
    public static final int seat_temp_layout = 2131296871;
    public static final int seat_temp_tv = 2131296872;
    public static final int seekbar = 2131296873;
    public static final int seekbar_layout = 2131296874;
    public static final int seekbar_text = 2131296875;
    public static final int selected_iv = 2131296879;
    public static final int sensor_distance_layout = 2131296881;
    public static final int serviceTv = 2131296882;
    public static final int set_layout = 2131296883;
    public static final int shape_rectangle1 = 2131296884;
    public static final int shape_rectangle2 = 2131296885;
    public static final int show_bg_layout = 2131296890;
    public static final int softwareCodeTv = 2131296898;
    public static final int software_update = 2131296899;
    public static final int software_update_layout = 2131296900;
    public static final int splash_video_view = 2131296904;
    public static final int state_lv = 2131296918;
    public static final int status_bar_background = 2131296921;
    public static final int step_title = 2131296922;
    public static final int stop_iv = 2131296924;
    public static final int stop_layout = 2131296925;
    public static final int stop_tv = 2131296926;
    public static final int sub_background = 2131296928;
    public static final int sub_iv = 2131296929;
    public static final int sub_layout = 2131296930;
    public static final int survey_info_iv = 2131296935;
    public static final int sysc_app = 2131296937;
    public static final int sysc_remote = 2131296938;
    public static final int textView1 = 2131296964;
    public static final int textView2 = 2131296965;
    public static final int timeTv = 2131296976;
    public static final int time_layout = 2131296977;
    public static final int time_sb = 2131296978;
    public static final int time_tv = 2131296979;
    public static final int tips = 2131296980;
    public static final int tips_tv = 2131296981;
    /**
     * title, titleText, titleTx, title_image, title_text and titlebar are all distinct; titleText
     * (2131296984) and title_text (2131296990) differ only by case and separator.
     */
    public static final int title = 2131296982;
    public static final int titleText = 2131296984;
    public static final int titleTx = 2131296985;
    public static final int title_image = 2131296986;
    public static final int title_text = 2131296990;
    public static final int titlebar = 2131296991;
    public static final int topLayout = 2131296995;
    public static final int two_view_layout = 2131297006;
    /**
     * updateBtn and update_progress are adjacent; software_update and software_update_layout
     * earlier form another pair.
     */
    public static final int updateBtn = 2131297011;
    public static final int update_progress = 2131297012;
    public static final int urial = 2131297013;
    public static final int urial_layout = 2131297014;
    public static final int useDesTv = 2131297015;
    public static final int user_address_tv = 2131297017;
    public static final int user_agreement = 2131297018;
    public static final int user_agreement_tv = 2131297019;
    public static final int version = 2131297020;
    public static final int version_tv = 2131297021;
    public static final int voice_switch = 2131297029;
    public static final int volume_layout = 2131297030;
    public static final int volume_progress = 2131297031;
    public static final int wash_layout = 2131297032;
    public static final int wash_left_iv = 2131297033;
    public static final int wash_left_layout = 2131297034;
    public static final int wash_left_tv = 2131297035;
    public static final int wash_rb = 2131297036;
    public static final int wash_right_iv = 2131297037;
    public static final int wash_right_layout = 2131297038;
    public static final int wash_right_tv = 2131297039;
    public static final int wash_set = 2131297040;
    /**
     * The water group holds look-alike names with different values: waterTv is 2131297043 and
     * water_tv 2131297053, while watertempTv, watertemp_tv and water_temp_tv are 2131297054,
     * 2131297056 and 2131297052.
     */
    public static final int waterCtlLayout = 2131297041;
    public static final int waterTemp_sb = 2131297042;
    public static final int waterTv = 2131297043;
    public static final int water_iv = 2131297044;
    public static final int water_layout = 2131297045;
    public static final int water_pos_iv = 2131297046;
    public static final int water_pos_layout = 2131297047;
    public static final int water_pos_tv = 2131297048;
    public static final int water_sb = 2131297049;
    public static final int water_temp_iv = 2131297050;
    public static final int water_temp_layout = 2131297051;
    public static final int water_temp_tv = 2131297052;
    public static final int water_tv = 2131297053;
    public static final int watertempTv = 2131297054;
    public static final int watertemp_layout = 2131297055;
    public static final int watertemp_tv = 2131297056;
    public static final int webView = 2131297057;
    public static final int web_layout = 2131297058;
    /**
     * wind_pos_* and wind_temp_* are six consecutive IDs in _iv, _layout, _tv order, so
     * wind_temp_x = wind_pos_x + 3.
     */
    public static final int wind_pos_iv = 2131297059;
    public static final int wind_pos_layout = 2131297060;
    public static final int wind_pos_tv = 2131297061;
    public static final int wind_temp_iv = 2131297062;
    public static final int wind_temp_layout = 2131297063;
    public static final int wind_temp_tv = 2131297064;
    public static final int yellow_rb = 2131297069;
    /**
     * zxing_barcode_scanner is the highest view ID here, entry 815 (0x32F).
     */
    public static final int zxing_barcode_scanner = 2131297071;
}
