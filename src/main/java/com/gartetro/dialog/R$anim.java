/*
 * Integer resource IDs for a dialog's enter and exit animations.
 */
package com.gartetro.dialog;

public final class R$anim {
   public static final int dialog_in_anim = 2130771996;
   public static final int dialog_out_anim = 2130771997;
}
