/*
 * Two animation resource IDs, consecutive entries 0x7F01001C and 0x7F01001D of type byte 0x01.
 */
package com.elvenia.controller.activity;

public final class R$anim {
    public static final int dialog_in_anim = 2130771996;
    public static final int dialog_out_anim = 2130771997;
}
