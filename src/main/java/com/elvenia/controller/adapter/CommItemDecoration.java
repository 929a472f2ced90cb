/*
 * Draws solid-colour dividers for a list laid out by a LinearLayoutManager. getItemOffsets
 * reserves dividerSize pixels after every item, below it for a vertical list and to its right
 * otherwise, and onDraw paints a rectangle into each of those gaps. Any orientation value other
 * than VERTICAL is handled as horizontal. One Rect and one Paint are reused for all dividers, so
 * drawing allocates nothing per item.
 */
package com.elvenia.controller.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView.ItemDecoration
 * ItemDecoration作用就是给View增加像素的偏移，然后在偏移的区域画一些图像。
 * onDraw()主要是画出偏移区域。它在被RecyclerView调用绘制到Canvas时会在item绘制之前把内容画出来，所以很多时候需要将图像画到offset区域内。
 * getItemOffsets()就是给item View增加偏移量。
 */

public class CommItemDecoration extends RecyclerView.ItemDecoration {

    //偏移量，divider size
    private int dividerSize = 1;
    //item 绘制矩形
    private Rect dividerRect = new Rect(0, 0, 0, 0);
    //item 画笔
    private Paint dividerPaint = new Paint();
    //列表类型   //linearlayoutmanager
    private int orientation;


    /**
     * A dividerSize of zero or less keeps the default of 1 pixel; e.g. passing 0 still yields a
     * 1-pixel divider.
     */
    public CommItemDecoration(Context context, int orientation, @ColorInt int dividerColor, int dividerSize) {
        this.orientation = orientation;
        if (dividerSize > 0) {
            this.dividerSize = dividerSize;
        }
        dividerPaint.setColor(dividerColor);

    }


    // draw dividers below the items of a vertical list
    public void drawVertical(Canvas canvas, RecyclerView parent) {

        // The divider spans the list's content width, inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // Every attached child gets a divider, including the last visible one.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin; e.g. a child bottom at 200 with a
            // 4-pixel margin and size 2 fills 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerSize;
            dividerRect.set(left, top, right, bottom);
            canvas.drawRect(dividerRect, dividerPaint);
        }
    }

    // draw dividers to the right of the items of a horizontal list
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement as the vertical case, on the x axis after the child's right margin.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            dividerRect.set(left, top, right, bottom);
            canvas.drawRect(dividerRect, dividerPaint);
        }
    }

    /**
     * 计算相应item的偏移量：
     * 垂直列表在item下方留出分割线的空间，水平列表在item右侧留出分割线的空间。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Applied to every item, so the end of the list also carries a gap of dividerSize.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * 实际上绘制分割线在这里完成的。
     * 在这里Canvas是整个RecyclerView的，所以绘制后会显示在item View的后面，
     * 当item View是透明的时会显示内容，否则就被挡住了。
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the item views are drawn, so dividers lie beneath them.
        super.onDraw(canvas, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }
}
