package app.res;

import com.elvenia.controller.R;

/**
 * The two attributes ThemeUtils reads: the theme overlay a view may name (appcompat's theme
 * attribute) and the style overlay its style may carry (materialThemeOverlay).
 */
public abstract class ThemeAttrs {
    public static final int OVERLAY_ATTR = R.attr.theme;
    public static final int STYLE_ATTR = R.attr.materialThemeOverlay;
}
