/*
 * CheckBoxPreference that resizes its title and summary text each time its row view is bound. The
 * size is a dimension resource multiplied by MyApplication.scale and passed through
 * LayoutUtil.scaleWidth. The bound row must have a ViewGroup as its second child, holding the
 * title at index 0 and the summary at index 1. The context must be an Activity whose Application
 * is MyApplication.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class MyCheckBoxPreference extends CheckBoxPreference {

	Context context;
	MyApplication app;

	public MyCheckBoxPreference(Context context) {
		super(context);
	}

	public MyCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		context = getContext();
		app = (MyApplication) ((Activity) context).getApplication();
		
		ViewGroup group = (ViewGroup) view;
		// The lookup is by position only. A row layout arranged differently fails the casts or
		// yields null.
		ViewGroup subGroup = (ViewGroup)group.getChildAt(1);
		TextView summary = (TextView)subGroup.getChildAt(1);
		TextView title = (TextView)subGroup.getChildAt(0);

		// Runs on every bind, so recycled rows get the scaled sizes again. setTextSize treats the
		// value as sp.
		title.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small_small) * app.scale)));
		summary.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small) * app.scale)));
	}

}
