/*
 * Constant integer IDs of dimension resources, gathered in one final class so other code can refer
 * to them by name. The values are references, not sizes: resolving one through the platform
 * resources gives the actual measure. They are compile-time constants, so code that uses them
 * copies the numbers in, and a change here reaches only the callers that are recompiled.
 */
package com.gartetro.dialog;

public final class R$dimen {
   public static final int ble_item_height = 2131165267;
   public static final int custom_titlebar_height = 2131165279;
   public static final int dimens_general = 2131165328;
   public static final int factory_textsize = 2131165332;
   public static final int indicator_txt_margin_top = 2131165343;
   public static final int item_height = 2131165344;
   public static final int item_textsize = 2131165345;
   public static final int item_title_textsize = 2131165346;
   public static final int mainbottom_icon_height = 2131165350;
   public static final int mainicon_height = 2131165351;
   public static final int mainicon_width = 2131165352;
   public static final int ota_button_height = 2131165598;
   public static final int round_progress_border_width = 2131165604;
   public static final int round_progress_p_text_size = 2131165605;
   public static final int round_progress_text_size = 2131165606;
   public static final int space_12 = 2131165607;
   public static final int textsize_large = 2131165620;
   public static final int textsize_nomal = 2131165621;
   public static final int textsize_small = 2131165622;
   public static final int textsize_xlarge = 2131165623;
   public static final int textsize_xxlarge = 2131165624;
}
