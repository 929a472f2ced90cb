/*
 * Builds a vertical, centred pair of single-line white labels: a title above a count or value.
 * init creates both TextViews and adds them, title first. Their text sizes come from dimension
 * resources multiplied by MyApplication.scale and passed through LayoutUtil.scaleWidth. The
 * context must therefore be an Activity whose Application is MyApplication. The public setters
 * update both labels together.
 */
package com.elvenia.controller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.activity.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.bluetooth.LayoutUtil;

public class ErrorCountView extends LinearLayout {

	private MyApplication app;// 取全局变量放网格缩放比

   /**
    * 显示项的名称
    */
  private TextView titleView = null;

  /**
    * 显示项的值
    */
  private TextView countView = null;

/**
 * 从XML定义中调用,确保这里有第2个参数
 * 
 * @param context
 * @param attrs
 */
public ErrorCountView(Context context,AttributeSet attrs)
{
	super(context,attrs);
	//调用自己独立的初始化函数
	init(context);

}
 
  public ErrorCountView(Context context)
  {
	 super(context);

	 //调用自己独立的初始化函数
	 init(context);
  }

  public ErrorCountView(Context context, int width, int height)
  {
	 super(context);

	 init(context);
  }

  /**
    * 专门的初始化函数
    * @param context
    */
  private void init(Context context)
  {
	  app = (MyApplication)((Activity)context).getApplication();

	  setGravity(Gravity.CENTER);
	  // A 20 dp top padding moves both lines down within the view.
	  setPadding(0, new DimensionHelper(context).dpToPx(20), 0, 0);

	  titleView = new TextView(context);
	  // The one-argument setTextSize takes sp, so the scaled number is applied as sp, not pixels.
	  titleView.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small) * app.scale)));
	  titleView.setSingleLine(true);
	  titleView.setPadding(0, 0, 0, 0);
	  titleView.setGravity(Gravity.CENTER);
	  titleView.setTextColor(context.getResources().getColor(R.color.White));

	  countView = new TextView(context);
	  countView.setPadding(0, 0, 0, 0);
	  countView.setTextSize(LayoutUtil.scaleWidth(context, (int) (context.getResources().getDimension(R.dimen.dimen_font_small_small) * app.scale)));
	  countView.setSingleLine(true);
	  countView.setGravity(Gravity.CENTER);
	  countView.setTextColor(context.getResources().getColor(R.color.White));

	  //控件可点击
	  setClickable(true);
	  //控件可获得焦点
	  setFocusable(true);
	  //竖直排列
	  setOrientation(LinearLayout.VERTICAL);

	  addView(this.titleView);
	  addView(this.countView);

  }

  /**
    * 设定项目的名称,及初始值
    * @param title
    * @param count
    */
  public void setTitleAndCount(String title , int count)
  {
	  titleView.setText(title);
	  // Concatenation turns the count into its decimal text, for example 7 becomes "7".
	  countView.setText(""+count);
  }

  public void setTitleAndValue(String title ,String value)
  {
	  titleView.setText(title);
	  countView.setText(value);
  }

  @Override
  protected void onDraw(Canvas canvas)  
  {  
	  super.onDraw(canvas);
  }

  /**
    * 设定文字的颜色
    * @param textColor
    */
  public void setTextColor(int textColor)
  {
	  titleView.setTextColor(textColor);
	  countView.setTextColor(textColor);
  }

  /**
    * 设定文字的大小
    * @param textSize
    */
  public void setTextSize(int textSize)
  {
	  // Replaces the scaled sizes set in init with one size for both labels, again in sp.
	  titleView.setTextSize(textSize);
	  countView.setTextSize(textSize);
  }
}
