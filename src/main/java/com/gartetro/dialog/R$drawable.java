/*
 * Constant integer IDs of drawable resources. Each is a compile-time constant, so any class that
 * uses one copies the number into its own code; changing a value here without recompiling those
 * classes leaves them with the old number.
 */
package com.gartetro.dialog;

public final class R$drawable {
   public static final int dialog_bg_bottom = 2131230881;
   public static final int dialog_bg_bottom_light = 2131230882;
   public static final int dialog_bg_tips = 2131230883;
   public static final int item_background = 2131230914;
   public static final int item_background_light = 2131230915;
   public static final int list_item_selector = 2131230924;
   public static final int list_item_selector_light = 2131230925;
   public static final int loading = 2131230926;
   public static final int next = 2131230962;
   public static final int progress_bg = 2131230996;
   public static final int radiobutton = 2131230999;
   public static final int radiobutton_sel = 2131231000;
   public static final int radiobutton_selector = 2131231001;
   public static final int shape_btn = 2131231037;
}
