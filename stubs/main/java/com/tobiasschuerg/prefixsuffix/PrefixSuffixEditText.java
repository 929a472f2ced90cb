package com.tobiasschuerg.prefixsuffix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Small stand-in for the PrefixSuffixEditText library class (served by JitPack only, not by the
 * registries this build uses). It is an EditText that shows a fixed prefix text before what the
 * user types; the prefix is drawn, not part of getText(). Only the member this app calls,
 * setPrefix, is here.
 */
public class PrefixSuffixEditText extends EditText {

    private String prefix = "";

    public PrefixSuffixEditText(Context context) {
        super(context);
    }

    public PrefixSuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixSuffixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(new PrefixDrawable(), drawables[1], drawables[2], drawables[3]);
    }

    /** Draws the prefix in the field's own text paint, on the text's baseline. */
    private class PrefixDrawable extends Drawable {
        PrefixDrawable() {
            setBounds(0, 0, (int) getPaint().measureText(prefix), (int) getTextSize());
        }

        @Override
        public void draw(Canvas canvas) {
            getPaint().setColor(getCurrentTextColor());
            int lineBaseline = getLineBounds(0, null);
            int top = getCompoundPaddingTop();
            int centerOffset = (getHeight() - top - getCompoundPaddingBottom() - getBounds().height()) / 2;
            canvas.drawText(prefix, 0, lineBaseline - top - centerOffset, getPaint());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
