/*
 * A LinearLayout that inflates a divider layout into itself and keeps its image view so that
 * callers can recolour it. Both constructors store the context before they call initView, which
 * needs it to get the inflater. setImgColor depends on initView having found the image, because it
 * uses imageView directly.
 */
package com.gartetro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import resources.LayoutIds;
import resources.ViewIds;

public class DivideView extends LinearLayout {
    public LayoutInflater inflater;
    public ImageView imageView;
    public Context context;
    public DivideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DivideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

    }

    public final void initView() {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated children under it, which is why
        // findViewById on the next line can reach the image.
        inflater.inflate(LayoutIds.divideView, this);
        imageView = findViewById(ViewIds.divideImage);

    }

    public void setImgColor(int color) {
        imageView.setBackgroundColor(color);
    }
}
