/*
 * Builds in code a vertical button with an image above a single-line label, both inside this
 * LinearLayout, which takes clicks and focus itself. initView runs from the constructor, so
 * imageView and textView exist before any setter can be called. Each setter just forwards to one
 * of the two children.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class CustomImageButton extends LinearLayout {
    public ImageView imageView = null;
    public TextView textView = null;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public final void initView(Context context){
        setGravity(Gravity.CENTER_HORIZONTAL);

        //ImageView
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.background_transparent);
        // The view is added before its layout params are read, because addView gives it default
        // params and getLayoutParams would otherwise return null.
        addView(imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        DimensionHelper dimension = new DimensionHelper(getContext());
        // A fixed 130 by 40 box is passed through DimensionHelper.dpToPx; FIT_CENTER below scales
        // the image inside it and keeps its aspect ratio.
        layoutParams.width = dimension.dpToPx(130.0F);
        layoutParams.height = dimension.dpToPx(40.0F);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // These padding values and the label's padding are raw pixels, unlike the size above.
        imageView.setPadding(0, 20, 0, 20);

        //TextView
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, 10, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.text_btn));
        // setTextSize without a unit is in scaled pixels.
        textView.setTextSize(16);

        //Layout
        setClickable(true);
        // The children get no listeners, so clicks set on this button land on the layout itself.
        setFocusable(true);
        setOrientation(LinearLayout.VERTICAL);
        addView(textView);
    }

    //Image
    public void setImageResource(int resId){
        imageView.setImageResource(resId);
    }
    public Drawable getImageBackground(){
        return imageView.getBackground();
    }
    public void setImageBackground(Drawable drawable){
        imageView.setBackground(drawable);
    }
    public void setImageColorFilter(int color){
        imageView.setColorFilter(color);
    }
    /**
     * The image's size, scaled from the 720-pixel-wide design (LayoutUtil.setViewSize).
     */
    public void setImageSize(Activity activity, int width, int height){
        LayoutUtil.setViewSize(activity, imageView, width, height);
    }

    //Text
    public void setText(int resId){
        textView.setText(resId);
    }
    public void setText(String text){
        textView.setText(text);
    }
    public void setTextColor(int color){
        textView.setTextColor(color);
    }
}
