/*
 * Draws a round border with a thumb at the stored angle, and turns touches into angles around the
 * view's centre. onTouchEvent converts each touch point with angleAt. moveThumb then moves the
 * thumb only outside the gear type's dead band, but reports every angle to the listener. onDraw
 * places the thumb from angle on a radius that leaves room for the thumb and border, and
 * setPosition moves it from code.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvenia.controller.R;

/**
 * Circular slider with one thumb on a round border (KnobOperationFragment). Angles are in degrees,
 * counter-clockwise from the right-hand side: 0 right, 90 top, 180 left. While a finger drags, the
 * listener gets each angle with isUp false and isPressed true; when it lifts, the last angle with
 * isUp true and isPressed false. Angles in the dead band at the bottom of the current gear type
 * are not taken by the thumb.
 * Attributes (CircularSlider): angle and start_angle (degrees), border_color,
 * border_gradient_colors (integer array of colours), border_thickness, thumb_color, thumb_image,
 * thumb_size.
 */
public class CircularSlider extends View {

    public interface OnSliderMovedListener {
        void onSliderTouched();

        void onSliderMoved(double degrees, boolean isUp, boolean isPressed);
    }

    /**
     * Thumb angle in degrees; setPosition normalizes it into [0, 360), but the constructor takes
     * the attribute value as given.
     */
    private double angle = 90;
    private int borderColor = Color.LTGRAY;
    /**
     * Null unless the gradient attribute names an array; onDraw uses it only when it holds at
     * least two colours.
     */
    private int[] borderGradientColors;
    private int borderThickness;
    private int thumbColor = Color.BLUE;
    private Drawable thumbImage;
    private int thumbSize;

    /**
     * Selects the dead band in inDeadBand; values outside 1..4 have none, so every angle moves the
     * thumb.
     */
    private int gearType = 1;
    /**
     * When true, onTouchEvent returns false, so the thumb ignores touches.
     */
    private boolean disableRotate = false;
    private OnSliderMovedListener listener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are set in pixels before the attributes are read, so they act only as
        // fallbacks: at density 3, the border is 12 px and the thumb 72 px.
        float density = getResources().getDisplayMetrics().density;
        borderThickness = (int) (4 * density);
        thumbSize = (int) (24 * density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSlider, defStyleAttr, 0);
        // The angle attribute falls back to start_angle, which in turn falls back to 90 (top).
        double startAngle = a.getFloat(R.styleable.CircularSlider_start_angle, 90f);
        angle = a.getFloat(R.styleable.CircularSlider_angle, (float) startAngle);
        borderColor = a.getColor(R.styleable.CircularSlider_border_color, borderColor);
        // A resource id of 0 means the attribute is absent, which leaves borderGradientColors null
        // and the plain border colour in use.
        int gradientRes = a.getResourceId(R.styleable.CircularSlider_border_gradient_colors, 0);
        if (gradientRes != 0) {
            borderGradientColors = getResources().getIntArray(gradientRes);
        }
        borderThickness = a.getDimensionPixelSize(R.styleable.CircularSlider_border_thickness, borderThickness);
        thumbColor = a.getColor(R.styleable.CircularSlider_thumb_color, thumbColor);
        thumbImage = a.getDrawable(R.styleable.CircularSlider_thumb_image);
        thumbSize = a.getDimensionPixelSize(R.styleable.CircularSlider_thumb_size, thumbSize);
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.listener = listener;
    }

    /** Gear type 1 to 4, as in KnobOperationFragment; it picks the bottom dead band. */
    public void setGearType(int gearType) {
        this.gearType = gearType;
    }

    public void setDisableRotate(boolean disableRotate) {
        this.disableRotate = disableRotate;
    }

    /** Puts the thumb at an angle in degrees, without telling the listener. */
    public void setPosition(double degrees) {
        angle = normalize(degrees);
        invalidate();
    }

    private static double normalize(double degrees) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and needs the +360 to give
        // 330; 450 gives 90.
        double d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }

    private boolean inDeadBand(double degrees) {
        switch (gearType) {
            case 1:
                // Bands are open intervals: for gear 1, exactly 240 or 330 still moves the thumb,
                // while 241 to 329 does not.
                return degrees > 240 && degrees < 330;
            case 2:
                return degrees > 205 && degrees < 330;
            case 3:
                return degrees > 240 && degrees < 350;
            case 4:
                return degrees > 190 && degrees < 350;
            default:
                return false;
        }
    }

    /**
     * Angles are measured from the view centre, not from the drawn circle, so a touch anywhere in
     * the view counts. On a 200x200 view, a touch at (100, 0) gives atan2(100, 0), which is 90
     * (top).
     */
    private double angleAt(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Screen y grows downwards, so it is negated for a counter-clockwise angle.
        return normalize(Math.toDegrees(Math.atan2(cy - y, x - cx)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no later events of that gesture.
        if (disableRotate || !isEnabled()) {
            return false;
        }
        double degrees = angleAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once the finger moves.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onSliderTouched();
                }
                // The down point moves the thumb too, so a tap jumps it straight to the touched
                // angle.
                moveThumb(degrees, false, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(degrees, false, true);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(degrees, true, false);
                // Calling performClick on lift keeps click listeners and accessibility in step
                // with the custom touch handling.
                performClick();
                return true;
            // A cancelled gesture leaves the thumb at its last angle and sends no isUp call, so
            // the listener never sees a lift.
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveThumb(double degrees, boolean isUp, boolean isPressed) {
        // Inside the dead band the thumb keeps its previous angle, yet the listener still gets the
        // raw angle, so it can see angles the thumb never shows.
        if (!inDeadBand(degrees)) {
            angle = degrees;
            invalidate();
        }
        if (listener != null) {
            listener.onSliderMoved(degrees, isUp, isPressed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the larger of half the thumb and the border. For example, a
        // 300x200 view with a 72 px thumb and a 12 px border gives 100 - 36 = 64.
        float radius = Math.min(getWidth(), getHeight()) / 2f - Math.max(thumbSize / 2f, borderThickness);
        // A view too small to hold the thumb draws nothing at all.
        if (radius <= 0) {
            return;
        }
        borderPaint.setStrokeWidth(borderThickness);
        if (borderGradientColors != null && borderGradientColors.length > 1) {
            // SweepGradient spreads the colours evenly around the centre, starting at the
            // right-hand side.
            borderPaint.setShader(new SweepGradient(cx, cy, borderGradientColors, null));
        } else {
            // The shader is cleared so that the single colour applies even if a gradient was set
            // on an earlier draw.
            borderPaint.setShader(null);
            borderPaint.setColor(borderColor);
        }
        canvas.drawCircle(cx, cy, radius, borderPaint);

        double rad = Math.toRadians(angle);
        float tx = cx + (float) (radius * Math.cos(rad));
        // Subtracting the sine turns the counter-clockwise angle back into screen y, mirroring
        // angleAt: at 90 degrees the thumb sits one radius above the centre.
        float ty = cy - (float) (radius * Math.sin(rad));
        if (thumbImage != null) {
            int half = thumbSize / 2;
            // The image is centred on the thumb point and scaled into a square thumbSize wide,
            // whatever its own size.
            thumbImage.setBounds((int) tx - half, (int) ty - half, (int) tx + half, (int) ty + half);
            thumbImage.draw(canvas);
        } else {
            thumbPaint.setColor(thumbColor);
            canvas.drawCircle(tx, ty, thumbSize / 2f, thumbPaint);
        }
    }
}
