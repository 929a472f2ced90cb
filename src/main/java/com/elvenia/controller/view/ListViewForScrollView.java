package com.elvenia.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ScrollView: it measures itself at the full height of all its rows, so
 * the outer ScrollView does the scrolling. isMeasuring is true while it measures; adapters read it
 * (FunctionListAdapter.getView) to hand back rows without binding them during that pass.
 */
public class ListViewForScrollView extends ListView {
    public boolean isMeasuring = false;

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes ListView add up every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        isMeasuring = true;
        super.onMeasure(widthMeasureSpec, expandSpec);
        isMeasuring = false;
    }

    /**
     * Called after the adapter's rows changed: measures and lays the list out again so its height
     * follows the new row count.
     */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Same as updateLayout.
     */
    public void refresh() {
        updateLayout();
    }
}
