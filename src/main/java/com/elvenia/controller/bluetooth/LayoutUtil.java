/*
 * Scales sizes laid out for a 720 by 1280 pixel reference screen to the current device. Heights
 * are scaled by the screen's real height, read through reflection with a fallback, and widths by
 * the width from getMetrics. Both scaling helpers first unwrap the given Context to its Activity
 * with getActivity, so they need a Context that is or wraps an Activity.
 */
package com.elvenia.controller.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.elvenia.controller.MyApplication;

import java.lang.reflect.Method;

public abstract class LayoutUtil {
    /**
     * 高度尺寸转换
     */
    public static int scaleHeight(Context context, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        // A context that wraps no Activity yields null here, and the next line then throws a
        // NullPointerException.
        Activity activity = getActivity(context);
        MyApplication application = (MyApplication) activity.getApplication();

        // Scale is real height over 1280, truncated on return: on a 1920-pixel-tall screen the
        // scale is 1.5, so 100 becomes 150.
        int ScreenRealHeight = getRealScreenHeight(activity);
        AppLogger.log("LayoutUtil","ScreentRealHeight:"+ScreenRealHeight);
        float scale = ScreenRealHeight / 1280f;
        AppLogger.log("LayoutUtil", "scale:" + scale);
        return (int) (height * scale);
    }

    /**
     * 宽度尺寸转换
     */
    public static int scaleWidth(Context context, int width) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity(context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width ratio against 720: on a 1080-pixel-wide display, 360 becomes 540, and the int cast
        // drops any fraction.
        return (int) (width * (dm.widthPixels / 720f));
    }

    // 获取真实屏幕高度
    public static int getRealScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Fallback value, kept when looking up or invoking getRealSize below fails for any reason.
        int windowHeight = dm.heightPixels;
        try {
            // 反射获取屏幕真实可用高度。
            Class system = Display.class;
            Method method = system.getMethod("getRealSize", new Class[]{Point.class});
            Point point = new Point();
            method.invoke(display, new Object[]{point});
            windowHeight = point.y;
        } catch (Exception ignored) {
        }

        return windowHeight;

    }

    /**
     * Walks the chain of base contexts until it finds an Activity; returns null for null input or
     * for a chain with no Activity.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }


    /**
     * 设置view的尺寸
     * @param width 宽度
     * @param height 高度，-1 时不修改
     */
    public static void setViewSize(Activity activity, View view, int width, int height){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Height is also passed through scaleWidth, so both sides get the same width ratio and the
        // view keeps its designed proportions. Passing -1 leaves the height as it was, which is
        // WRAP_CONTENT for a view that had no params.
        layoutParams.width = LayoutUtil.scaleWidth(activity, width);
        if (height != -1){
            layoutParams.height = LayoutUtil.scaleWidth(activity, height);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Pixels to sp, for setTextSize: divides by the font scale of the display (scaledDensity).
     */
    public static float pxToSp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The bitmap drawn at width by height pixels (filtered).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
