/*
 * Draws a radio button as a checked or unchecked image centered near the top, with the button's
 * text centered below it; onDraw never calls super.onDraw, so the default drawing is not shown.
 * Both constructors set the base width to 144 before initView sizes the view, and setmWidth can
 * later replace that base. onDraw picks the bitmap from isChecked each time it runs.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.bluetooth.DimensionHelper;

public class MyRadioButton extends RadioButton {
	private Context context;
	private int width = 0;
	
	public MyRadioButton(Context context) {
		super(context);
		// Set before initView because initView reads width; the field initializer has already run
		// and left it at 0.
		width = 144;
		initView(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = 144;
		initView(context);
	}

	private void initView(Context context){
		this.context = context;
		int heightTemp = LayoutUtil.scaleHeight(this.context, 200);
		int widthTemp = LayoutUtil.scaleWidth(this.context, width);
		// Height is half of scaled 200 plus scaled 20; if scaling returned its input unchanged
		// this would be 100 + 20 = 120.
		setHeight(heightTemp / 2 + LayoutUtil.scaleHeight(this.context, 20));
		setWidth(widthTemp);
	}
	
	public int getmWidth() {
		return width;
	}

	@Override
	public boolean isChecked() {
		return super.isChecked();
	}

	@Override
	protected void onDraw(Canvas c) {
		int resid = 0;
		if (isChecked()) {
			resid = R.drawable.s4;
		} else {
			resid = R.drawable.r4;
		}
		
		Bitmap bt = BitmapFactory.decodeResource(context.getResources(),resid);
		
		// A failed decode draws nothing at all, not even the text.
		if (bt != null) {
			bt = LayoutUtil.scaleBitmap(bt , new DimensionHelper(this.context).dpToPx(30), new DimensionHelper(this.context).dpToPx(30));
			Paint p = new Paint();
			p.setARGB(255, 66, 66, 66);
			p.setAntiAlias(true);
			// Centers the bitmap horizontally: a view 144 wide with a 30-wide bitmap gives (144 -
			// 30) / 2 = 57.
			c.drawBitmap(bt, (getWidth() - bt.getWidth()) / 2,LayoutUtil.scaleHeight(this.context, 5), p);
			float textSize = context.getResources().getDimension(R.dimen.font20);
			int textSizeAll = (int)textSize;
			p.setColor(Color.BLACK);
			p.setTextSize(LayoutUtil.scaleHeight(getContext(), textSizeAll));
			String str = getText().toString();
			float fontLength = p.measureText(str);
			// The cast applies before the division: for width 144 and text 40.5 wide, 103.5
			// becomes 103, then 103 / 2 = 51.
			int centerIndex = (int) (getWidth() - fontLength) / 2;
			int text_height = LayoutUtil.scaleHeight(this.context, 45);
			// The baseline is scaled 45 plus the bitmap height, which keeps the text below the
			// image.
			c.drawText(str, centerIndex, text_height + bt.getHeight(), p);
		}
	}

	@Override
	public void setButtonDrawable(int id) {
		super.setButtonDrawable(id);
	}

	/**
	 * Stores the unscaled value, which getmWidth returns, but applies the scaled width to the
	 * view.
	 */
	public void setmWidth(int width) {
		this.width = width;
		int widthTemp = LayoutUtil.scaleWidth(this.context, width);
		setWidth(widthTemp);
	}
}
