package com.elvenia.controller.data;

/**
 * The alarm settings the older application keeps (MyApplication.alarmConfig). No screen of that
 * version sets an alarm, so it holds nothing yet.
 */
public class AlarmConfig {
}
