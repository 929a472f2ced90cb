/*
 * Summary row with a tinted icon, a title, an optional right text and an optional divider,
 * inflated from item_summary. It shares the itemLayoutAttrs attribute set with ItemLayout, so the
 * same XML flags drive both. The constructor only reads those flags, and onFinishInflate inflates
 * the layout and applies them. The views are null before that, and only the right-text getter and
 * setter check for it.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

/**
 * 摘要项: [(Icon)title(,right text)]
 */
public class ItemSummaryLayout extends LinearLayout {

    public TextView    titleText   = null;
    public TextView    rightText   = null;
    public ImageView   icon        = null;
    public LinearLayout rootView   = null;
    public LayoutInflater inflater = null;
    public Context context = null;
    public DivideView  divider     = null;

    //Attributes
    public String  title       = "";
    public boolean hideIcon    = false;
    public boolean showRightText = false;
    public boolean showDivider = false;

    public ItemSummaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public ItemSummaryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        // Without attributes every flag keeps its default and title stays empty.
        if(attrs == null){
            return;
        }
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.itemLayoutAttrs);
        title = typeArray.getString(R.styleable.itemLayoutAttrs_title);                         //标题
        hideIcon = typeArray.getBoolean(R.styleable.itemLayoutAttrs_hideIcon, false);        //隐藏图标
        showRightText = typeArray.getBoolean(R.styleable.itemLayoutAttrs_showRightText, false); //显示右侧文字
        showDivider = typeArray.getBoolean(R.styleable.itemLayoutAttrs_showDivider, false);        //显示分隔符
        typeArray.recycle();
    }

    public final void initView(){
        //加载布局资源
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(R.layout.item_summary, this);

        MyApplication myApp = MyApplication.getInstance();

        //title
        titleText = (TextView) rootView.findViewById(R.id.txt0);
        titleText.setText(title);

        //right value
        rightText = (TextView) rootView.findViewById(R.id.txt1);
        // A false showRightText or showDivider keeps the visibility item_summary declares; only
        // hideIcon actively hides a view.
        if(showRightText){
            rightText.setVisibility(View.VISIBLE);
        }

        //Icon
        icon = (ImageView) rootView.findViewById(R.id.icon);
        if(hideIcon){
            icon.setVisibility(View.GONE);
        }
        // The icon drawable must exist in the layout. viewState 1 tints it with
        // light_MainTextColor and any other value with dark_MainTextColor, using SRC_ATOP so
        // transparent areas stay clear. This runs even when hideIcon is set.
        Drawable drawable = icon.getDrawable();
        drawable.setColorFilter(context.getColor(
                myApp.viewState == 1 ? R.color.light_MainTextColor : R.color.dark_MainTextColor
        ), PorterDuff.Mode.SRC_ATOP);

        icon.setImageDrawable(drawable);

        //Divider

        divider = (DivideView) rootView.findViewById(R.id.item_divider);
        if(showDivider){
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.initView();
    }

    /**
     * Getter and Setter
     */
    public String getRightText(){
        if(rightText == null){
            return "";
        }
        // Returns an empty string before inflation instead of throwing.
        return rightText.getText().toString();
    }

    public void setRightText(String value){
        if(rightText == null){
            return;
        }
        // The text is shown on every set, whatever showRightText said.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(value);
    }

    public void setItemLayoutBackground(Drawable background){
        // Unlike the right-text methods, this setter has no null check, so it must run after
        // inflation.
        rootView.setBackground(background);
    }

    public void setLeftTextColor(int value){
        titleText.setTextColor(value);
    }

    public void setHeight(int height){
        // rootView is this view, so these are its parent's params, and the cast needs a
        // LinearLayout parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rootView.getLayoutParams();
        params.height = height;
        rootView.setLayoutParams(params);
    }
}
