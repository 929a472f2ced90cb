/*
 * Resolves which style and theme a view's attributes ask for and builds a context that applies
 * them. createThemedContext reads the style attribute and wraps the context in a
 * ContextThemeWrapper with that style. It skips this when the style is 0 or the context is already
 * such a wrapper with that theme. It then layers android:theme over the style, or the overlay
 * attribute when android:theme is unset.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.res.ThemeAttrs;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Utils for theme attribute retrieval.
 */
public abstract class ThemeUtils {
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme,
        ThemeAttrs.OVERLAY_ATTR};
    public static final int[] STYLE_ATTRS = new int[]{ThemeAttrs.STYLE_ATTR};

    public static int getThemeResourceId(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        // index 0: android:theme, index 1: overlay attribute; 0 means not set
        int theme = typedArray.getResourceId(0, 0);
        int overlay = typedArray.getResourceId(1, 0);
        typedArray.recycle();

        // A set android:theme wins over the overlay; when both are 0 the result is 0.
        return theme != 0 ? theme : overlay;
    }

    public static int getStyleResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes supply the value when the attributes do not set the style
        // attribute; 0 means none was found.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int style = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        return style;
    }

    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int style = getStyleResourceId(context, attrs, defStyleAttr, defStyleRes);
        // Prevents wrapping a context that already carries this exact style a second time.
        boolean hasThemeOverlay = context instanceof ContextThemeWrapper &&
            ((ContextThemeWrapper) context).getThemeResId() == style;

        Context themedContext = context;
        if (style != 0 && !hasThemeOverlay) {
            themedContext = new ContextThemeWrapper(context, style);
            final int theme = getThemeResourceId(context, attrs);
            if (theme != 0) {
                // force true lets the theme's values override those the style already set.
                themedContext.getTheme().applyStyle(theme, true);
            }
        }

        return themedContext;
    }
}
