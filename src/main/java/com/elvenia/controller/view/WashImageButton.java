/*
 * Vertical LinearLayout that holds one ImageView and acts as a clickable, focusable button,
 * centered horizontally below a 15 dp top padding. Every constructor runs initView, which creates
 * the image, shows washbg and sizes it to 65 by 71. The width-and-height constructor then resizes
 * the image to its arguments. setImageResource swaps the picture on that same image view.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class WashImageButton extends LinearLayout {
	private ImageView imageView = null;
	private Context context = null;

	public WashImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WashImageButton(Context context, int width, int height) {
		super(context);
		initView(context);
		// Runs after initView, so these sizes replace the default 65 by 71.
		LayoutUtil.setViewSize((Activity) context, imageView, width, height);
	}

	public WashImageButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(0, new DimensionHelper(context).dpToPx(15), 0, 0);
		imageView = new ImageView(this.context);
		// Must follow the creation of imageView, because setImageResource forwards to it.
		setImageResource(R.drawable.washbg);
		setClickable(true);
		setFocusable(true);
		super.setOrientation(LinearLayout.VERTICAL);
		addView(imageView);
		// The cast requires the context to be an Activity.
		LayoutUtil.setViewSize((Activity) context,imageView , 65, 71);
	}

	private int getDeviceWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) context;
		// Fills the metrics from the activity's default display and returns its width in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	public void setImageResource(int resId) {
		this.imageView.setImageResource(resId);
	}
}
