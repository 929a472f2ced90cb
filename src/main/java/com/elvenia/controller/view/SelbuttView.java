/*
 * Compound view that steps through a string array with decrease and increase buttons, keeps the
 * current index and reports each new index to a listener. The constructor inflates the layout,
 * wires clicks and sizes buttons and text. It casts the context to Activity and the application to
 * MyApplication, so it must be created from such an activity. setArray must come before any click
 * or setCurrentIndex, since both read items. A click only moves the index; the edit text changes
 * through setArray, setCurrentIndex or setEtAmount.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class SelbuttView extends LinearLayout implements TextWatcher,
		View.OnClickListener {
	private Button decreaseButton;
	private Button increaseButton;
	private EditText amountEdit;
	private TextView titleView;
	private String[] items;
	private int currentIndex = 0;
	private OnArrayChangeListener listener;
	private Context context;

	public SelbuttView(Context context) {
		this(context, null);
		this.context = context;
	}

	public SelbuttView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.seekbuttl_layout, this);

		titleView = (TextView) findViewById(R.id.seek_title);
		amountEdit = (EditText) findViewById(R.id.seek_amount);

		decreaseButton = (Button) findViewById(R.id.decrease_button);
		increaseButton = (Button) findViewById(R.id.increase_button);

		// A title click also reaches onClick but matches neither button id, so it only clears
		// focus and reports the unchanged index.
		titleView.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		Activity activity = (Activity) context;
		LayoutUtil.setViewSize(activity, decreaseButton, 100, 42);
		LayoutUtil.setViewSize(activity, increaseButton, 100, 42);
		MyApplication myApplication = (MyApplication) activity
				.getApplication();
		float textsize = context.getResources().getDimension(R.dimen.font20);
		// The font20 dimension is multiplied by the application scale and truncated, then passed
		// through scaleHeight.
		int scaledTextSize = (int) (textsize * myApplication.scale);
		titleView.setTextSize(LayoutUtil.scaleHeight(context, scaledTextSize));
		amountEdit.setTextSize(LayoutUtil.scaleHeight(context, scaledTextSize));
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Editable getEtAmount() {
		return amountEdit.getText();
	}

	public String getTitleText() {
		return (String) titleView.getText();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.decrease_button) {
			// step back, wrapping to the last item
			currentIndex = currentIndex > 0 ? currentIndex : items.length;
			currentIndex--;
		} else if (viewId == R.id.increase_button) {
			// step forward, wrapping to the first item
			currentIndex = currentIndex < (items.length - 1) ? (currentIndex + 1)
					: 0;
		}
		amountEdit.clearFocus();
		// The listener is optional; without one the index still changes.
		if (listener != null) {
			listener.onArrayChanged(this, currentIndex);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void setArray(String[] temp) {
		this.items = temp;
		// Shows the first item without resetting currentIndex; temp must hold at least one
		// element.
		amountEdit.setText(temp[0]);
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		// The index is not range-checked, so it must lie within items.
		amountEdit.setText(items[currentIndex]);
	}

	public void setDecreaseText(String s) {
		decreaseButton.setText(s);
	}

	public void setEtAmount(String n) {
		amountEdit.setText(n);
		invalidate();
	}

	public void setIncreaseText(String s) {
		increaseButton.setText(s);
	}

	public void setOnArrayChangeListener(OnArrayChangeListener l) {
		listener = l;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		invalidate();
	}

	public interface OnArrayChangeListener {
		/**
		 * position is the index after the click has been applied.
		 */
		public void onArrayChanged(View view, int position);
	}
}
