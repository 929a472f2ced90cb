package com.elvenia.controller.data;

/**
 * Settings of the older data-communication screen: whether typed data is sent as hexadecimal.
 */
public class DataSettings {
    public static boolean hexMode;
}
