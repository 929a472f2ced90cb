/*
 * Preference category whose layout holds a scanning text and a progress bar that are shown or
 * hidden together. setLoading stores the flag and calls notifyChanged so the row is bound again,
 * and onBindView applies the flag on every bind.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.elvenia.controller.R;

public class ProgressCategory extends PreferenceCategory {
	private boolean mProgressVisible = false;
	
	public ProgressCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_progress_category);
	}

	public void setLoading(boolean loading) {
		mProgressVisible = loading;
		notifyChanged();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		final View textView = view.findViewById(R.id.scanning_text);
		final View progressBar = view.findViewById(R.id.scanning_progress);
		// INVISIBLE rather than GONE keeps the space reserved, so the row does not shift.
		final int visibility = mProgressVisible ? View.VISIBLE : View.INVISIBLE;
		textView.setVisibility(visibility);
		progressBar.setVisibility(visibility);
	}
}
