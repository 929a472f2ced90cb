/*
 * Vertical stepped slider with max + 1 numbered stops, from index 0 at the bottom to max at the
 * top. updatePositions turns the view height into a y value for each stop and places the thumb
 * bitmap. onDraw paints the track, the filled part up to progress, a circle and a number per stop,
 * and the thumb. Touches flow down → hitThumb, move → moveThumb, up → releaseThumb. Releasing
 * after a drag, a tap on a stop, or cancelling after a drag calls the listener without a null
 * check, so setOnSeekBarChangeListener must come first. max must be positive, as it is used as a
 * divisor.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class CircleIndexSeekBar extends View {

	private Bitmap thumbBitmap = null;
	private int lineWidth = 14;
	private int thumbRadius = 40;
	private int max = 5;
	/**
	 * Top-left corner of the thumb bitmap in view coordinates.
	 */
	private float[] thumbOrigin = { 0, 0 };
	private Boolean pressed = false;

	/**
	 * Placeholders. init calls updatePositions before layout, when getHeight() is 0, and onLayout
	 * recomputes with the real size.
	 */
	private int seekbarHeight = 765;
	private int seekbarWidth = 240;

	/**
	 * -1 means no stop was tapped. Otherwise it holds the stop found by hitThumb, waiting for
	 * releaseThumb.
	 */
	private int pressedIndex = -1;
	
	private int percent; //进度百分比
			

	private Context context;

	/**
	 * init also runs in the three-argument constructor this one reaches, so it runs more than
	 * once.
	 */
	public CircleIndexSeekBar(Context context) {
		this(context, null);
		init(context);
	}

	public CircleIndexSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
		init(context);
	}

	public CircleIndexSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void updatePositions() {
		seekbarHeight = getHeight();
		seekbarWidth = getWidth();

		trackLength = seekbarHeight - thumbBitmap.getHeight();
		centerX = seekbarWidth / 2;

		thumbPositions = new float[max + 1];

		for (int i = 0; i <= max; i++) {
			// Evenly spaced stops, inset by half the thumb height. Example: height 800, thumb 100
			// and max 5 give trackLength 700. Stop 0 is at 750, stop 1 at 610 (700 × 1 / 5 = 140)
			// and stop 5 at 50.
			int top = seekbarHeight - thumbBitmap.getHeight() / 2 - trackLength
					* i / max;
			thumbPositions[i] = top;
		}

		thumbOrigin[0] = centerX - thumbBitmap.getWidth() / 2;
		// progress must lie in 0..max here, or the index goes out of range.
		thumbOrigin[1] = thumbPositions[progress] - thumbBitmap.getHeight() / 2;
	}

	private void init(Context context) {
		this.context = context;
		setThumbImage(false);
		lineWidth = LayoutUtil.scaleWidth(context, 14);
		thumbRadius = LayoutUtil.scaleWidth(context, 35);

		updatePositions();
	}

	/**
	 * Scans from the top stop down and returns the first one the touch is no more than thumbRadius
	 * below; x is ignored. With the stops above and radius 35, y 600 passes stops 5 to 2 and
	 * matches stop 1 (610 + 35 ≥ 600). A touch below every stop gives 0.
	 */
	private int positionAt(float x, float y) {
		int position = 0;

		for (int i = thumbPositions.length - 1; i >= 0; i--) {
			if (y <= thumbPositions[i] + thumbRadius) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * 设置滑块图片
	 * 
	 * @param pressed
	 *            当前是否为按下状态
	 */
	private void setThumbImage(boolean pressed) {
		// 根据是否已按压，设置不同的滑块图片
		if (pressed) {
			thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_slider_on);
		} else {
			thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_slider);
		}
		
		// Both images are scaled to the same size, so switching between pressed and released does
		// not move the thumb's geometry.
		thumbBitmap=LayoutUtil.scaleBitmap(thumbBitmap, LayoutUtil.scaleWidth(this.getContext(), 100)
				, LayoutUtil.scaleWidth(this.getContext(), 100));
	}

	public void moveThumb(float x, float y, Boolean pressed) {
		if (pressed) {
			
			float top = thumbPositions[thumbPositions.length - 1];
			float bottom = thumbPositions[0];
			// The thumb follows the finger only strictly between the top and bottom stop centres.
			// Outside that band it stays where it was.
			if (y > top && y < bottom) {
				thumbOrigin[1] = y - thumbBitmap.getHeight() / 2;
				progress = positionAt(x, y);
				thumbY = y;
				invalidate();
			}
		}
	}

	public boolean hitThumb(float x, float y) {
		// Returns true only for a touch on the thumb bitmap, which starts a drag. Otherwise it
		// records any stop whose thumb-sized box contains the touch in pressedIndex and returns
		// false.
		if (!(x >= thumbOrigin[0]
				&& x <= thumbOrigin[0] + thumbBitmap.getWidth()
				&& y >= thumbOrigin[1] && y <= thumbOrigin[1]
				+ thumbBitmap.getHeight())) {
			for (int index = 0; index < thumbPositions.length; ++index) {
				if (x >= centerX - thumbBitmap.getWidth() / 2
						&& x <= centerX + thumbBitmap.getWidth() / 2
						&& y >= thumbPositions[index] - thumbBitmap.getHeight()
						/ 2
						&& y <= thumbPositions[index] + thumbBitmap.getHeight()
						/ 2) {
					pressedIndex = index;
					break;
				}
			}

		} else {
			return true;
		}

		return false;
	}

	/**
	 * 放开滑块
	 * 
	 * @param x
	 * @param y
	 * @param pressed
	 */
	public void releaseThumb(float x, float y, Boolean pressed) {
		int position = -1;
		if (pressed) {
			// After a drag the thumb snaps to the stop chosen by positionAt.
			progress = position = positionAt(x, y);

			thumbOrigin[1] = thumbPositions[position] - thumbBitmap.getHeight()
					/ 2;
			this.pressed = false;
			changeListener.onProgressChanged(this, this.getProgress());

		} else // 未滑动
		{
			// Without a drag, only a stop recorded by hitThumb on the down event moves the thumb.
			// A release elsewhere changes nothing.
			if (pressedIndex != -1) {
				position = pressedIndex;
				thumbOrigin[1] = thumbPositions[position]
						- thumbBitmap.getHeight() / 2;
				pressedIndex = -1;
				if (position != -1)
				{	
					progress = position;
					changeListener.onProgressChanged(this, this.getProgress());

				}
			}
		}

		invalidate();
	}
	
	public int getMax() {
		return max;
	}
	
	public int getProgress() {
		return progress;
	}

	public OnProgressChangeListener getSeekBarChangeListener() {
		return changeListener;
	}

	public int getSeekbarHeight() {
		return seekbarHeight;
	}

	public int getSeekbarWidth() {
		return seekbarWidth;
	}

	int trackLength;
	int centerX;
	float progressY;
	float thumbY;
	private float[] thumbPositions;
	private OnProgressChangeListener changeListener;
	private int progress=2;

	int thumbMargin = 16;
	int trackMargin = 25;

	final int whiteColor = 0xffffffff;
	final int grayColor = 0xffa09288;
	final int lightGrayColor = 0xffcbcbcb;

	int activeColor = whiteColor;
	int inactiveColor = grayColor;
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (thumbBitmap == null)
			return;
		
		// Integer percent: progress 2 of max 5 gives 40. Truncation can leave the fill slightly
		// short of a stop, for example progress 1 of max 3 gives 33 instead of a third.
		percent=progress*100/max;
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(inactiveColor);

		float startY = seekbarHeight - thumbBitmap.getHeight() / 2.0f;

		float endY = thumbBitmap.getHeight() / 2.0f;

		canvas.drawLine(centerX, startY, centerX, endY, paint);

		paint.setColor(activeColor);

		trackLength = seekbarHeight - thumbBitmap.getHeight();

		progressY = startY - trackLength * percent / 100;

		float start = progressY;
		// During a drag the filled line ends at the finger rather than at the snapped stop.
		if (pressed)
			start = thumbY;
		float end = seekbarHeight - thumbBitmap.getHeight() / 2.0f;

		canvas.drawLine(centerX, start, centerX, end, paint);
		paint.setColor(inactiveColor);
		//画矩形
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawRect(centerX-lineWidth/2, start, centerX+lineWidth/2, end, paint);//绘制矩形 
		
		Paint p = new Paint();
		for (int i = 0; i <= max; i++) {
			if (i <= progress) {
				p.setColor(activeColor);
				p.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX, thumbPositions[i], thumbRadius, p);
				
				p.setColor(inactiveColor);
				p.setStrokeWidth(5);
				p.setStyle(Paint.Style.STROKE);
				p.setAntiAlias(true);
				//绘制中间一圈
				RectF oval2 = new RectF(centerX - thumbRadius, thumbPositions[i]-thumbRadius, centerX + thumbRadius, thumbPositions[i]+thumbRadius);
				// The two arcs leave gaps at the top (260–280) and bottom (80–100), where the
				// track passes through. Stop 0 sweeps backwards from 260 to 280, leaving only the
				// top gap.
				if(i!=0){
					canvas.drawArc(oval2, 100, 160 ,false, p);

					canvas.drawArc(oval2, 280 ,160, false, p);
				}else{
					canvas.drawArc(oval2, 260 ,-340, false, p);
				}
			}
			else
			{
				//未到达的刻度
				p.setStyle(Paint.Style.FILL);
				p.setColor(inactiveColor);
				canvas.drawCircle(centerX, thumbPositions[i], thumbRadius, p);
				
			}
		}
		
		// When idle, the thumb is drawn before the numbers, so the numbers appear over it.
		if (!pressed && enabled) {
			canvas.drawBitmap(thumbBitmap, thumbOrigin[0], thumbOrigin[1], p);
		}
		
		Paint orderPaint = new Paint();
		orderPaint.setColor(Color.BLACK);
		// The context must be an Activity whose Application is MyApplication, which supplies the
		// scale factor.
		float factor = ((MyApplication) ((Activity) context).getApplication()).scale;
		orderPaint
				.setTextSize(LayoutUtil.scaleWidth(context, (int) (100*factor)));

		for (int i = 0; i <= max; ++i)
		{
			String order = String.valueOf(i);
			// Labels run 0..5 when max is 5, and 1..max+1 for any other max.
			if (max!=5)
				order= String.valueOf(i+1);
			//测量字体的大小 

			 int  textHeight=0;
			Rect bound = new Rect(); 
			orderPaint.getTextBounds(order, 0, order.length(), bound); 
			textHeight=bound.height();
			
			canvas.drawText(order, centerX - orderPaint.measureText(order) / 2
					, thumbPositions[i]+(textHeight/2), orderPaint);
		}

		if (pressed && enabled) // 在所有文字后面画，防止文字被按钮遮住
		{
			canvas.drawBitmap(thumbBitmap, thumbOrigin[0], thumbOrigin[1], p);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes the stops once the real size is known.
		updatePositions();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar still consumes every touch but ignores it.
		if (!enabled) {
			return true;
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			pressed = hitThumb(x, y);

			if (pressed) {
				setThumbImage(true);
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			moveThumb(x, y, pressed);
			break;
		}

		case MotionEvent.ACTION_UP: {
			releaseThumb(x, y, pressed);
			// pressed is cleared only after releaseThumb, which needs the old value to tell a drag
			// from a tap.
			pressed = false;
			setThumbImage(false);

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			// A cancelled drag snaps the thumb back to the current progress.
			if (pressed) {
				thumbOrigin[1] = thumbPositions[progress]
						- thumbBitmap.getHeight() / 2;
				changeListener.onProgressChanged(this, this.getProgress());
			}
			pressedIndex = -1;
			pressed = false;
			setThumbImage(false);
			invalidate();

			break;
		}
		}
		return true;
	}

	private boolean enabled = true;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		this.enabled = enabled;
		if (enabled) {
			activeColor = whiteColor;
			inactiveColor = grayColor;
			setThumbImage(false);
		} else {
			// Disabled, both colours turn light gray, and onDraw skips the thumb entirely.
			activeColor = lightGrayColor;
			inactiveColor = lightGrayColor;
		}
	}

	public void setMax(int max) {
		this.max = max;
		// Rebuilds the stop array for the new count. The current progress must not exceed the new
		// max.
		updatePositions();
	}

	public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
		changeListener = listener;
	}

	public void setProgress(int progress) {
		// Only stores the value. Stop colours use it on the next draw, but the thumb position is
		// recomputed only by updatePositions, as on the next layout.
		if (this.progress != progress) {
			this.progress = progress;
		}
	}

	public void setSeekbarHeight(int seekbarHeight) {
		// Overwritten by updatePositions on the next layout.
		this.seekbarHeight = seekbarHeight;
	}

	public void setSeekbarWidth(int seekbarWidth) {
		this.seekbarWidth = seekbarWidth;
	}
	
	public interface OnProgressChangeListener {
		void onProgressChanged(CircleIndexSeekBar seekBar, int prgress);
	}
}
