/*
 * Constant integer IDs of layout resources, passed to a LayoutInflater or setContentView, where
 * the number chooses which layout is built.
 */
package com.gartetro.dialog;

public final class R$layout {
   public static final int dialog_hand_update = 2131492944;
   public static final int dialog_list_bottom = 2131492946;
   public static final int dialog_loading = 2131492948;
   public static final int dialog_progress = 2131492951;
   public static final int dialog_radio_button = 2131492952;
   public static final int dialog_tips = 2131492955;
   public static final int dialog_tips_bottom = 2131492956;
   public static final int dialog_with_two_edittext = 2131492959;
   public static final int item_layout = 2131492972;
}
