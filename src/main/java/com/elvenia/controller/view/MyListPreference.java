/*
 * ListPreference that rescales its title and summary text on every bind. It reads a dimension
 * resource, multiplies it by MyApplication.scale and passes the result through
 * LayoutUtil.scaleWidth. It expects a ViewGroup at child index 1 of the row, holding the title and
 * summary, and an Activity context whose Application is MyApplication.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class MyListPreference extends ListPreference {
	
	Context context;
	MyApplication app;

	public MyListPreference(Context context) {
		super(context);
	}
	
	public MyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		context = getContext();
		app = (MyApplication) ((Activity) context).getApplication();

		ViewGroup group = (ViewGroup) view;
		// The lookup is by position only, so a row layout arranged differently fails the casts or
		// yields null.
		ViewGroup subGroup = (ViewGroup)group.getChildAt(1);
		TextView title = (TextView)subGroup.getChildAt(0);
		TextView summary = (TextView)subGroup.getChildAt(1);
		
		// Applied on each bind so recycled rows keep the scaled sizes. The value is taken as sp.
		title.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small_small) * app.scale)));
		summary.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small) * app.scale)));
	}
	


}
