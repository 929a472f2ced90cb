/*
 * Names array resources as int IDs for lookup through Android's Resources. Each field is a
 * compile-time constant, so its value is copied into every class that reads it, and a changed ID
 * takes effect there only after that class is recompiled. All 34 IDs share type byte 0x03 and run
 * without gaps from entry 0 to entry 33.
 */
package com.elvenia.controller.activity;

public final class R$array {
    /**
     * Entry 0 is 2130903040 = 0x7F030000, so each field equals this base plus its position in the
     * list; water_pressure_options, the 34th, is 2130903040 + 33 = 2130903073.
     */
    public static final int auto_close_flush_cover_action_options = 2130903040;
    public static final int auto_close_flush_mode_options = 2130903041;
    public static final int auto_flip_options = 2130903042;
    public static final int auto_flush_time_set_options = 2130903043;
    public static final int auto_flush_time_three_set_options = 2130903044;
    public static final int auto_foam_shield_set_options = 2130903045;
    /**
     * colors_key (entry 6) and colors_value (entry 7) are separate arrays; nothing here keeps
     * their lengths or order in step.
     */
    public static final int colors_key = 2130903046;
    public static final int colors_value = 2130903047;
    public static final int device_info_set_options = 2130903048;
    public static final int five_set_options_values = 2130903049;
    public static final int foot_func_set = 2130903050;
    public static final int foot_func_set_open_lid = 2130903051;
    public static final int foot_func_set_smart = 2130903052;
    public static final int foot_func_set_smart_no_normal = 2130903053;
    public static final int foot_func_set_user_choice = 2130903054;
    public static final int knob_light_brightness_options = 2130903055;
    public static final int knob_light_color_options = 2130903056;
    public static final int leave_seat_auto_flush_time_set_options = 2130903057;
    public static final int nightlight_more_set_options = 2130903058;
    public static final int nightlight_people_sensor_set_options = 2130903059;
    public static final int nightlight_sensor_set_options = 2130903060;
    public static final int nightlight_set_options = 2130903061;
    public static final int oem_device_info_set_options = 2130903062;
    public static final int one_eco_options = 2130903063;
    public static final int people_leave_set_options = 2130903064;
    public static final int power_saving_options = 2130903065;
    /**
     * reply_entries and reply_values, entries 26 and 27, are likewise two independent arrays, each
     * resolved on its own.
     */
    public static final int reply_entries = 2130903066;
    public static final int reply_values = 2130903067;
    public static final int ring_light_brightness = 2130903068;
    public static final int sensor_distance_options = 2130903069;
    public static final int three_set_options_values = 2130903070;
    public static final int two_set_options_values = 2130903071;
    public static final int urination_auto_flush_time_set_options = 2130903072;
    public static final int water_pressure_options = 2130903073;
}
