/*
 * Horizontal pager container that lays its visible children side by side, each at its measured
 * width. It shows one screen at a time by scrolling itself sideways by screen index times its own
 * width. The starting screen comes from the defaultScreen attribute and is applied in onMeasure.
 * setToScreen starts a Scroller that computeScroll then follows frame by frame.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.elvenia.controller.R;

public class BigDragableLuncher extends ViewGroup {
	private int scrollX = 0;
	private int currentScreen = 0;
	public int touchSlop = 0;

	private Scroller scroller;

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the Scroller finishes. Each postInvalidate leads to
		// another draw, which calls computeScroll again.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			scrollTo(scrollX, 0);
			postInvalidate();
		}
	}



	public int getCurrentScreen() {
		return currentScreen;
	}

	public BigDragableLuncher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scroller = new Scroller(context);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		// Width wraps content and height fills the parent. These are set in the constructor, and a
		// parent may later replace them.
		LayoutParams params = new android.view.ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
		TypedArray attrribute=context.obtainStyledAttributes(attrs, R.styleable.DragableLuncher);
		this.currentScreen=attrribute.getInteger(R.styleable.DragableLuncher_defaultScreen, 0);
		attrribute.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int childLeft = 0;

		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// GONE children take no space, so the children after them move left.
			if (childView.getVisibility() != View.GONE) {
				int childWidth = childView.getMeasuredWidth();  
				childView.layout(childLeft, 0, childLeft + childWidth,  
						childView.getMeasuredHeight());  
				childLeft += childWidth;
			}
			
		}

	}

	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) 
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);  
		// Example: width 720 and currentScreen 2 scroll to x 1440, showing the third child if
		// every child is 720 wide.
		this.scrollTo(this.currentScreen * width, 0);

	}

	public void setToScreen(int screen) {
		this.currentScreen = screen;
		int maxScreen = getWidth() * screen;
		// A zero dx over 10 ms jumps straight to width × screen. Before the first layout
		// getWidth() is 0, but the next onMeasure scrolls to the right offset.
		scroller.startScroll(maxScreen, 0, 0, 0, 10);
		invalidate();
	}
}
