/*
 * Draws a circular progress ring: a full background circle, then an arc starting at twelve o'clock
 * whose sweep is value/max of 360 degrees. In mode 1, when showPercent is set, it also writes a
 * bold percent label and puts an arrow bitmap on the ring at the arc's end. Mode 3 instead draws a
 * bitmap sized from the screen. Colours, text sizes, stroke width and mode are read once from
 * styled attributes in the constructor. max starts at 0, so setMax must run before setValue, which
 * clamps against it and schedules a redraw that rebuilds everything from value and max.
 */
package com.elvenia.controller.ota;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.bluetooth.DimensionHelper;

/**
 *
 * 自定义圆环进度条
 *
 * 显示圆环进度，自己根据参数调节大小
 * */
public class RoundProgressBar extends View {

    private Paint progressPaint; // 画圆环的画笔
    private Paint textPaint; // 写文字的画笔

    /**
     * Output of computePoint. onDraw reads it right after the call and shifts it by half the
     * bitmap size.
     */
    private int pointX=0 ,pointY=0;

    private Context context;

    private int max;   //最大值
    private int value; //当前值
    private int backgroundColor; //底色
    private int progressColor;   //进度条颜色
    private int textColor;       //字体颜色
    private float textSize;         //字体大小
    private float percentTextSize;    //百分比的字体大小
    /**
     * Vertical nudge for the label: the number is moved down by it and the percent sign up.
     * Example: textSize 30 px gives 12.
     */
    private int textOffset;        //百分比的字体偏移量
    private float strokeWidth;   //画笔宽度
    private int mode;          //显示模式

    private Paint.Style paintStyle; //画笔类型
    /**
     * Recomputed on every onDraw. It also serves as the angle where the arrow bitmap is placed.
     */
    private int sweepAngle; //扫过的角度
    private boolean showPercent = false;
    /**
     * Canvas angles run clockwise from three o'clock, so -90 makes the arc start at the top.
     */
    private int startAngle = -90;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    // 自定义属性的方式
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint = new Paint(); // 初始化
        textPaint = new Paint(); // 初始化

        this.context=context;
        // Each colour falls back to opaque white when the attribute is absent. The array has to be
        // recycled once every value is read, which happens after the last read below.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //底色
        backgroundColor = array.getColor(R.styleable.RoundProgressBar_backgroundColor, 0xFFFFFFFF);
        //进度条颜色
        progressColor = array.getColor(R.styleable.RoundProgressBar_progressColor, 0xFFFFFFFF);
        //字体颜色
        textColor = array.getColor(R.styleable.RoundProgressBar_textColor, 0xFFFFFFFF);
        textSize = array.getDimension(R.styleable.RoundProgressBar_textSize, getResources().getDimensionPixelSize(R.dimen.font_small));
        // Reads the same attribute as textSize, so only the fallback differs. When the attribute
        // is set, both sizes are equal.
        percentTextSize = array.getDimension(R.styleable.RoundProgressBar_textSize, getResources().getDimensionPixelSize(R.dimen.font_middle));
        textOffset=(int) (textSize*0.4f);

        strokeWidth = array.getDimension(R.styleable.RoundProgressBar_strokeWidth, getResources().getDimensionPixelSize(R.dimen.diamiter_progress_stroke));

        // onDraw handles only modes 1 and 3. Any other value draws just the ring and arc.
        mode = array.getInteger(R.styleable.RoundProgressBar_mode, 1);


        paintStyle = Paint.Style.STROKE;

        array.recycle();
    }

    /**
     * Places a point on the circle with angle measured clockwise from twelve o'clock. Sine gives
     * x; cosine is subtracted for y because screen y grows downward. Angle 0 gives (cx, cy -
     * radius), the top of the ring.
     */
    public void computePoint(int cx,int cy,int radius, int angle){
        double pi=3.14;
        //点的坐标
        int x,y;
        x=cx+(int)(radius*Math.sin(angle*pi/180f));
        y=cy-(int)(radius*Math.cos(angle*pi/180f));
        pointX=x;
        pointY=y;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //中心点坐标
        int centre_x=(int)(getWidth()*0.5f);
        int centre_y=getHeight()/2;
        //圆半径
        int radius = LayoutUtil.scaleWidth(context, 0xD8) ;
        progressPaint.setColor(backgroundColor);  // 设置底色
        progressPaint.setStyle(Paint.Style.STROKE);  // 设置空心

        progressPaint.setStrokeWidth(strokeWidth); // 设置画笔的宽度，看上去像是圆环的厚度
        progressPaint.setAntiAlias(true);  // 消除锯齿

        // The background circle is drawn first so the progress arc, using the same radius and
        // stroke, paints over it.
        canvas.drawCircle(centre_x, centre_y, radius, progressPaint); // 画底色

        // Integer percent with truncation: value 1 of max 3 gives 33. With max 0, setValue has
        // clamped value to 0, so the float division is 0/0, a NaN that casts to 0.
        int value_percent=(int)((float)value*100.0f/max);


        // Outside 1..100 no arc is drawn, and sweepAngle is reset so the arrow sits at the top.
        if (value_percent > 0&&value_percent<=100) {
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(progressColor);

            RectF oval = new RectF(centre_x - radius, (float) (centre_y - radius + 0), centre_x + radius, (float) (centre_y + radius + 0));
            // Example: 25 percent gives a 90 degree sweep, a quarter ring.
            sweepAngle = (int) ((value_percent * 360) / 100.0f);
            progressPaint.setStyle(Paint.Style.STROKE);
            // useCenter false leaves the arc open instead of closing it to the centre like a pie
            // slice.
            canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);

        } else {
            sweepAngle = 0;
        }

        //中间文字
        if (mode == 1) {
            // progressPaint is reused for the number. Zero stroke and FILL stop the ring's stroke
            // width from outlining the glyphs.
            progressPaint.setStrokeWidth(0);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setColor(textColor);
            progressPaint.setTextSize(textSize);
            progressPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setStrokeWidth(0);
            textPaint.setColor(textColor);
            textPaint.setTextSize(percentTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            String text = Integer.toString(value_percent);
            // Half the number's width. The number starts this far left of centre so it is centred,
            // and the percent sign starts right after it. Both are raised by a quarter of
            // centre_y.
            float textwidth = progressPaint.measureText(text) * 0.5f;

            if (showPercent) {
                //带数字和百分号
                canvas.drawText(text, centre_x - textwidth, centre_y + textOffset - (int) (0.25f * centre_y), progressPaint);
                canvas.drawText("%", centre_x + textwidth, centre_y - textOffset - (int) (0.25f * centre_y), textPaint);

                // The bitmap is decoded on every draw.
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_arrow);
                computePoint(centre_x, centre_y, radius, sweepAngle);
                // Subtracting half the bitmap size centres it on the ring point instead of hanging
                // it from its top-left corner.
                pointX -= bitmap.getWidth() / 2;
                pointY -= bitmap.getHeight() / 2;
                canvas.drawBitmap(bitmap, pointX, pointY, progressPaint);
            }

        } else if (mode == 3)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_seek_bar);

            // The cast needs the view's context to be an Activity. Example: on a 1080 px wide
            // screen the bitmap is scaled to 464 px and drawn from centre_x - 232, so it is
            // centred horizontally. The 0.08 height and 0.04 offset centre it vertically.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            canvas.drawBitmap(
                    LayoutUtil.scaleBitmap(bitmap
                            ,(int)(dm.widthPixels*0.43)
                            ,(int)(dm.heightPixels*0.08))
                    , centre_x - (int) (dm.widthPixels*0.215)
                    , centre_y + 0 - (int) (dm.heightPixels*0.04)
                    , progressPaint);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Defaults to false, in which case mode 1 draws neither the label nor the arrow.
     */
    public void setShowPercent(boolean showPercent) {this.showPercent = showPercent;}

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setValue(int value) {
        // Clamps into 0..max. Example: with max 50, setValue(80) stores 50 and setValue(-3) stores
        // 0.
        if (value < 0) {
            value = 0;
        }

        if (value > max) {
            value = max;
        }

        this.value = value;
        // postInvalidate only queues a redraw on the UI thread, which is why this setter can be
        // called from a worker thread.
        postInvalidate();

    }

}
