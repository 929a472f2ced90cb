/*
 * A ScrollView whose height is capped at half the display height. onMeasure swaps the parent's
 * height spec for an AT_MOST spec before it delegates, so content shorter than the cap keeps its
 * own height and taller content scrolls.
 */
package com.gartetro.dialog.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {

    public Context context;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The cast needs the view's context to be an Activity; with any other context it throws,
        // the error is printed and the original spec is kept, so no cap applies.
        try {
            //获取到窗口显示的高度
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // For example, a 1920-pixel-high display gives an AT_MOST limit of 960 pixels,
            // whatever height the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dm.heightPixels / 2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
