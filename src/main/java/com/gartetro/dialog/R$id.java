/*
 * Constant integer IDs of views declared in layouts, used with findViewById to find widgets after
 * a layout is inflated. An ID only finds a view when the inflated tree holds a view with that ID;
 * otherwise the lookup returns null, and the calling code must handle that. Every value in this
 * class is distinct, so no two names share a number.
 */
package com.gartetro.dialog;

public final class R$id {
   public static final int background = 2131296373;
   public static final int cancel_btn = 2131296407;
   public static final int center_btn = 2131296410;
   public static final int dialog_summary = 2131296486;
   public static final int dialog_title = 2131296489;
   public static final int divider = 2131296501;
   public static final int divider_iv = 2131296505;
   public static final int divider_iv_1 = 2131296506;
   public static final int edit_text = 2131296524;
   public static final int finish_btn = 2131296543;
   public static final int item_divide = 2131296622;
   public static final int item_image = 2131296623;
   public static final int item_right_text = 2131296624;
   public static final int item_text = 2131296627;
   public static final int iv_ing = 2131296631;
   public static final int listview = 2131296648;
   public static final int ll_body = 2131296653;
   public static final int ok_btn = 2131296765;
   public static final int progress = 2131296798;
   public static final int pwd_edit_text = 2131296806;
   public static final int radio_group = 2131296808;
   public static final int scrollView = 2131296858;
   public static final int summary = 2131296933;
   public static final int textView1 = 2131296964;
   public static final int textView2 = 2131296965;
   public static final int tips = 2131296980;
   public static final int title = 2131296982;
   public static final int topDivider = 2131296994;
   public static final int update_progress = 2131297012;
}
