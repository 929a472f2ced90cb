/*
 * Forwards each Drawable feature straight to the platform Drawable method of the same name, with
 * no version checks. wrap returns its argument unchanged. unwrap removes one layer only when the
 * drawable implements the androidx WrappedDrawable interface.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.WrappedDrawable;

/**
 * Helper for accessing features in {@link Drawable}.
 */
public abstract class DrawableCompat {

    public static boolean isAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void setHotspotBounds(Drawable drawable,
        int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static void setTint(Drawable drawable, int tintColor) {
        drawable.setTint(tintColor);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    public static void clearColorFilter(Drawable drawable) {
        drawable.clearColorFilter();
    }

    public static int getLayoutDirection(Drawable drawable) {
        return drawable.getLayoutDirection();
    }

    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        return drawable.setLayoutDirection(layoutDirection);
    }

    public static Drawable wrap(Drawable drawable) {
        // No wrapper is created, so tinting through setTint and related methods acts on the
        // drawable passed in.
        return drawable;
    }

    public static Drawable unwrap(Drawable drawable) {
        // Only one level is removed, so a drawable wrapped twice comes back still wrapped once;
        // anything else is returned as given.
        if (drawable instanceof WrappedDrawable) {
            return ((WrappedDrawable) drawable).getWrappedDrawable();
        }

        return drawable;
    }
}
