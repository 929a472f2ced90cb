package com.elvenia.controller.activity;

/**
 * Style IDs have type byte 0x11: AppTheme is 0x7F110008, entry 8. Dots in a style name become
 * underscores in its field name, so Theme_ElveniaRemoteUser is the field for Theme.ElveniaRemoteUser.
 */
public final class R$style {
    public static final int AppTheme = 2131820552;
    public static final int ContentOverlay = 2131820777;
    public static final int DialogTheme = 2131820778;
    public static final int GcStartPager = 2131820780;
    public static final int SpinnerDropDownItem = 2131820875;
    public static final int SpinnerItem = 2131820876;
    public static final int StartPager = 2131820877;
    public static final int StartPagerOEM = 2131820878;
    public static final int Theme_ElveniaRemoteUser = 2131820996;
    public static final int activity_theme_default = 2131821307;
    public static final int darkListViewStyle = 2131821308;
    public static final int item_divide = 2131821309;
    public static final int item_title = 2131821310;
    public static final int lightListViewStyle = 2131821311;
    public static final int main_menu_animStyle = 2131821312;
    /**
     * myDarkTheme, myLightTheme and myOemTheme are entries 769, 770 and 771. A theme set on an
     * activity affects only views inflated after it is applied.
     */
    public static final int myDarkTheme = 2131821313;
    public static final int myLightTheme = 2131821314;
    public static final int myOemTheme = 2131821315;
}
