/*
 * Two-text row for showing a version, inflated from ota_version_item: a title from the otaTitle
 * XML attribute and a right-hand value set in code. The constructor reads the attributes and
 * onFinishInflate inflates the layout, so titleText and rightText are null until inflation
 * finishes. Only getRightText and setRightText check for that.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

public class ItemOtaVersionLayout extends LinearLayout {

    public TextView    titleText   = null;
    public TextView    rightText   = null;
    public LinearLayout rootView    = null;
    public LayoutInflater inflater = null;
    public Context context = null;

    //Attributes
    public String  title       = "";

    public ItemOtaVersionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public ItemOtaVersionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        if(attrs == null){
            return;
        }
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.itemOtaVersionLayoutAttrs);
        // Null when otaTitle is absent, since TypedArray.getString returns null for an undefined
        // attribute.
        title = typeArray.getString(R.styleable.itemOtaVersionLayoutAttrs_otaTitle);                         //标题
        typeArray.recycle();
    }

    public final void initView(){
        //加载布局资源
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached with this as root, so rootView is this view itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.ota_version_item, this);

        MyApplication.getInstance();

        //title
        titleText = (TextView) rootView.findViewById(R.id.txt0);
        titleText.setText(title);

        //right value
        rightText = (TextView) rootView.findViewById(R.id.txt1);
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
        // Before inflation this returns an empty string instead of failing.
        return rightText.getText().toString();
    }

    public void setRightText(String value){
        if(rightText == null){
            return;
        }
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(value);
    }

    public void setItemLayoutBackground(Drawable background){
        rootView.setBackground(background);
    }

    public void setLeftTextColor(int value){
        titleText.setTextColor(value);
    }

    public void setHeight(int height){
        // This view is a LinearLayout, but its params come from its parent, so the cast needs that
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
        params.height = height;
        rootView.setLayoutParams(params);
    }
}
