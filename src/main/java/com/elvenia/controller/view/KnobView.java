package com.elvenia.controller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Rotary gear knob (KnobOperateNewFragment). The gears sit evenly on a 270 degree arc that opens
 * at the bottom, the lowest gear bottom-left and the highest bottom-right. The outer ring shows
 * one segment per gear, lit up to the current gear. Dragging around the centre moves to the
 * nearest gear and reports it once when the finger lifts (onGearChanged); a tap reports the gear
 * under the finger, or the current gear while rotation is off (onGearClick). A special knob
 * (gear types 1 and 3: temperatures and flush times) starts at gear 0, which means off; the
 * others start at gear 1.
 */
public class KnobView extends View {

    public interface OnGearChangeListener {
        void onGearChanged(int gear);
    }

    public interface OnGearClickListener {
        void onGearClick(int gear);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private Drawable knobDrawable;
    private Drawable knobPressedDrawable;
    private int outRingColor = Color.LTGRAY;
    private int outRingSelectedColor = Color.BLUE;

    private int minGear = 1;
    private int maxGear = 5;
    private int curGear = 1;
    private boolean canRotate = true;

    private boolean pressed = false;
    private boolean moved = false;
    private int touchGear = 1;
    private float downX;
    private float downY;

    private OnGearChangeListener gearChangeListener;
    private OnGearClickListener gearClickListener;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public KnobView(Context context) {
        super(context);
        init();
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KnobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        pointerPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /** The knob face, and the face shown while a finger is on the knob. */
    public void setKnobDrawables(int knobRes, int knobPressedRes) {
        knobDrawable = getContext().getDrawable(knobRes);
        knobPressedDrawable = getContext().getDrawable(knobPressedRes);
        invalidate();
    }

    public void setOutRingColor(int color) {
        outRingColor = color;
        invalidate();
    }

    public void setOutRingSelectedColor(int color) {
        outRingSelectedColor = color;
        invalidate();
    }

    /**
     * Sets the gear range and the shown gear. A gear outside the range is pulled into it.
     */
    public void initGears(int maxGear, int curGear, boolean isSpecialGear) {
        this.minGear = isSpecialGear ? 0 : 1;
        this.maxGear = Math.max(maxGear, this.minGear + 1);
        this.curGear = clamp(curGear);
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    /** Moves the knob to a gear without reporting it. */
    public void setCurGear(int gear) {
        curGear = clamp(gear);
        invalidate();
    }

    public void setOnGearChangeListener(OnGearChangeListener listener) {
        gearChangeListener = listener;
    }

    public void setOnClickListener(OnGearClickListener listener) {
        gearClickListener = listener;
    }

    private int clamp(int gear) {
        return Math.max(minGear, Math.min(maxGear, gear));
    }

    private float gearAngle(int gear) {
        return START_ANGLE + SWEEP_ANGLE * (gear - minGear) / (maxGear - minGear);
    }

    /** Nearest gear to a touch point; a touch in the bottom gap goes to the nearer end. */
    private int gearAt(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        double deg = Math.toDegrees(Math.atan2(y - cy, x - cx));
        if (deg < 0) {
            deg += 360;
        }
        // Angle from the arc start, clockwise, in 0..360.
        double fromStart = deg - START_ANGLE;
        if (fromStart < 0) {
            fromStart += 360;
        }
        if (fromStart > SWEEP_ANGLE) {
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        int steps = maxGear - minGear;
        return minGear + (int) Math.round(fromStart / SWEEP_ANGLE * steps);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                touchGear = curGear;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                if (moved && canRotate) {
                    int gear = gearAt(event.getX(), event.getY());
                    if (gear != curGear) {
                        curGear = gear;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                pressed = false;
                if (!moved) {
                    if (canRotate) {
                        curGear = gearAt(event.getX(), event.getY());
                    }
                    invalidate();
                    if (gearClickListener != null) {
                        gearClickListener.onGearClick(curGear);
                    }
                    performClick();
                } else {
                    invalidate();
                    if (canRotate && curGear != touchGear && gearChangeListener != null) {
                        gearChangeListener.onGearChanged(curGear);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                if (canRotate) {
                    curGear = touchGear;
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defSize = (int) (220 * getResources().getDisplayMetrics().density);
        int w = resolveSize(defSize, widthMeasureSpec);
        int h = resolveSize(defSize, heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 16f;
        float radius = size / 2f - stroke;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(stroke);

        // One segment per gear step, with a small gap between neighbours. Segment i ends at gear
        // minGear + i + 1 and is lit when the current gear has reached it.
        int steps = maxGear - minGear;
        float step = SWEEP_ANGLE / steps;
        float gap = Math.min(4f, step / 4f);
        for (int i = 0; i < steps; i++) {
            ringPaint.setColor(minGear + i + 1 <= curGear ? outRingSelectedColor : outRingColor);
            canvas.drawArc(ringRect, START_ANGLE + i * step + gap / 2, step - gap, false, ringPaint);
        }

        // Knob face inside the ring.
        Drawable face = pressed && knobPressedDrawable != null ? knobPressedDrawable : knobDrawable;
        float faceRadius = radius - stroke * 1.5f;
        if (face != null) {
            face.setBounds((int) (cx - faceRadius), (int) (cy - faceRadius),
                    (int) (cx + faceRadius), (int) (cy + faceRadius));
            face.draw(canvas);
        }

        // Pointer dot at the current gear's angle, near the edge of the face.
        double rad = Math.toRadians(gearAngle(curGear));
        float pr = faceRadius * 0.75f;
        pointerPaint.setColor(curGear > minGear || minGear > 0 ? outRingSelectedColor : outRingColor);
        canvas.drawCircle(cx + (float) (pr * Math.cos(rad)), cy + (float) (pr * Math.sin(rad)),
                stroke * 0.8f, pointerPaint);
    }
}
