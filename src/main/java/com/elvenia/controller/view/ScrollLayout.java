/*
 * A horizontal pager that lays its children side by side and moves between them by scrolling
 * itself in multiples of its own width. During a drag the view scrolls by the finger's movement.
 * On release, a fling faster than 600 px/s moves one screen; otherwise the view snaps to the
 * screen nearest the current scroll position. The snap is animated by a Scroller that
 * computeScroll drives frame by frame. Each snap or jump updates currentScreen and lastScreen and
 * marks the indicator child at currentScreen as selected. onInterceptTouchEvent takes the gesture
 * away from the children once horizontal movement passes the touch slop, or at once if a down
 * event lands while an animation is still running.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup
{
	// 滑动变量和滑动开始和结束的变量。
	public Scroller scroller;
	public LinearLayout indicatorLayout;
	public Drawable indicators;
	public int indicatorCount;

	public float downX;
	public float downY;
	public int touchSlop;
	public int touchState = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;  //表示已经开始滚动界面了，拦截事件交由onTouchEvent处理
	private static final int TOUCH_STATE_RESTING = 0; //当前处于静止状态
	public VelocityTracker velocityTracker;
	/**
	 * Copied to currentScreen only in the constructor, so changing it later has no effect.
	 */
	public int initialScreen = 0;

	//当前在第几屏，默认在第一屏
	public int currentScreen;
	
	//上一次所在的屏
	public int lastScreen = 1;
	
	public int getLastScreen()
	{
		return lastScreen;
	}

	public Context context = null;

	public ScrollLayout(Context context, AttributeSet attr)
	{
		this(context, attr, 0);
	}

	public ScrollLayout(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		// 第一步，初始化会滚动的类的Scroller的对象。
		scroller = new Scroller(context);
		this.context = context;
		currentScreen = initialScreen;
		
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public void bindIndicators(LinearLayout layout, int count)
	{
		indicatorLayout = layout;
		indicatorCount = count;
		refreshIndicators();
	}

	public void snapToDestination()
	{
		final int screenWidth = getWidth();
		// Adding half a width rounds to the nearest screen: with width 1080, scrollX 600 gives
		// (600+540)/1080 = 1, and scrollX 500 gives 1040/1080 = 0.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen)
	{
		// Clamps to a valid child index: with 3 children, a request for 5 becomes 2 and a request
		// for -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()-1));
		// When the view already sits exactly on the target, nothing happens, and currentScreen,
		// lastScreen and the indicators stay unchanged.
		if (getScrollX() != (whichScreen * getWidth()))
		{
			final int delta = whichScreen * getWidth() - getScrollX();
			// The scroll runs from the current x by delta with the Scroller's default duration;
			// the view moves only as computeScroll applies each step.
			scroller.startScroll(getScrollX(), 0, delta, 0);
			lastScreen = currentScreen;
			currentScreen = whichScreen;
			refreshIndicators();
			// Invalidating starts the draw pass that calls computeScroll, which keeps the
			// animation going.
			invalidate(); // Redraw the layout
		}
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			// 第二步,让view滚动到scroller指定的位置。
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Asking for another frame on each step keeps computeScroll running until
			// computeScrollOffset reports that the animation has finished.
			postInvalidate();
		}
	}

	public final void refreshIndicators()
	{
		// When bound, indicatorLayout must hold at least indicatorCount children, and
		// currentScreen must index one of them.
		if (indicatorLayout == null)
		{
			return;
		}
		for(int i=0; i<indicatorCount; i++)
		{
			indicatorLayout.getChildAt(i).setSelected(false);;
		}
		indicatorLayout.getChildAt(currentScreen).setSelected(true);
	}

	public int getCurScreen()
	{
		return currentScreen;
	}
	
	public void setIndicators(Drawable indicators)
	{
		this.indicators = indicators;
		// The drawable's level is set only here and is not updated by later snaps.
		indicators.setLevel(currentScreen);
	}

	public void setLastScreen(int lastScreen)
	{
		this.lastScreen = lastScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Once a drag has been taken over, each later move event is intercepted without checking
		// the slop again.
		if((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_RESTING))
		{
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// 如果按在屏幕上的时候停止其他变化的话，那么设置当前屏幕为"正在被触碰的状态"
			touchState = scroller.isFinished() ? TOUCH_STATE_RESTING : TOUCH_STATE_SCROLLING;
			break;
			// 如果手指在屏幕上移动
		case MotionEvent.ACTION_MOVE:
			// Only horizontal travel counts; vertical movement alone never makes the layout
			// intercept.
			final int xDiff = (int) Math.abs(downX - x);
			if (xDiff > touchSlop)
			{
				// 如果移动过程大于一个阈值，那么表示要拉动screen了，设置为"正被拉动的状态"
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;
			// 如果手指已经离开屏幕或者是取消掉此次操作
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// 手指抬起，那么一般都会结束掉正被拉动的状态
			touchState = TOUCH_STATE_RESTING;
			break;
		}
		return touchState != TOUCH_STATE_RESTING;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = 0;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			View childView = getChildAt(i);
			childView.setDrawingCacheEnabled(true);
			childView.buildDrawingCache(true);

			// A GONE child takes no width, so the children after it move left into its place.
			if (childView.getVisibility() != View.GONE)
			{
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// onMeasure函数是会在onLayout函数之前执行的，当然也会在onDraw函数之前执行的。
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applying the scroll keeps the current screen in view after a size change: on screen 2
		// with width 1080, scrollX becomes 2160.
		scrollTo(currentScreen * width, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained when a gesture starts and released on ACTION_UP, so each gesture
		// measures its own velocity.
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// 如果手指按下的时候scroller还没有停止，那么马上终止scroller的动画。
			if (!scroller.isFinished())
			{
				scroller.abortAnimation();
			}
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// downX is first set in onInterceptTouchEvent when a child took the down event. A
			// finger moving left gives a positive delta, which scrolls toward the next screen.
			// Resetting downX after each move makes every scroll step relative to the previous
			// event.
			final int deltaX = (int) (downX - x);
			downX = x;
			// 第一步，让view滚动。
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			// 第二步，当手指起来的时候，判断滚动是否向右滚动或者已经超过了屏幕的一半。
			// 如果向右滚动了或者已经超过了一半，那么滑动到下一屏显示。
			velocityTracker.computeCurrentVelocity(1000);
			final int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > 600 && currentScreen > 0)
			{
				// Fling enough to move left
				snapToScreen(currentScreen - 1);
			}
			else if (velocityX < -600
					&& currentScreen < getChildCount() - 1)
			{
				// Fling enough to move right
				snapToScreen(currentScreen + 1);
			}
			else
			{
				snapToDestination();
			}

			if (velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}

			touchState = TOUCH_STATE_RESTING;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_RESTING;
			break;
		}

		return true;
	}

	/**
	 * Jumps straight to the screen without animation, still clamped and still recording
	 * lastScreen.
	 */
	public void setToScreen(int whichScreen)
	{
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount()-1));
		lastScreen = currentScreen;
		currentScreen = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
		refreshIndicators();
	}

	/**
	 * Tab-host mode: tab buttons (setTabButtons) name the screens, instead of an indicator row.
	 */
	public boolean tabHost;

	public void setTabhost(boolean tabHost)
	{
		this.tabHost = tabHost;
	}

	/**
	 * One button per screen, in screen order; in tab-host mode the current screen's button is
	 * shown selected.
	 */
	public void setTabButtons(View... buttons)
	{
		// Selection is set only when this method is called. When tabHost is false, all buttons end
		// up unselected.
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setSelected(tabHost && i == currentScreen);
		}
	}

	public boolean isScrollFinished()
	{
		return scroller.isFinished();
	}
}
