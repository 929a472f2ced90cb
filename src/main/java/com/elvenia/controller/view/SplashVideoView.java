/*
 * A VideoView that ignores the video's own size and takes exactly the size the parent's measure
 * specs give, so the video is stretched to fill that area.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * 按父布局给定的尺寸铺满显示
 */
public class SplashVideoView extends VideoView{

	public SplashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SplashVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With a minimum of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0
		// for UNSPECIFIED; this replaces the size super.onMeasure set from the video.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
