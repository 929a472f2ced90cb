/*
 * Two XML resource IDs of type byte 0x13, consecutive entries 0 and 1.
 */
package com.elvenia.controller.activity;

public final class R$xml {
    public static final int about_setting = 2131951616;
    public static final int filepath = 2131951617;
}
