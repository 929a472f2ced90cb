/*
 * List row with a title, an optional right-hand text, a tinted icon and an optional divider, built
 * on item_list. The constructor reads the XML flags into fields, and onFinishInflate later
 * inflates the layout and applies them. The flags must therefore be read before initView, and the
 * child views exist only once inflation finishes. Until then rightText is null; the right-text
 * getter and setter guard against that, but the other setters do not.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

/**
 * 列表项: [(Icon)left title(,right text)]
 */
public class ItemLayout extends RelativeLayout {

    public TextView    titleText   = null;
    public TextView    rightText   = null;
    public ImageView   icon        = null;
    public RelativeLayout rootView    = null;
    public LayoutInflater inflater = null;
    public Context context = null;
    public DivideView divider = null;

    //Attributes
    public String  title       = "";
    public boolean hideIcon    = false;
    public boolean showRightText = false;
    public boolean showDivider = false;

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        // Without attributes the row keeps its defaults: the icon is shown, and the right text and
        // divider keep the visibility the layout gives them.
        if(attrs == null){
            return;
        }
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.itemLayoutAttrs);
        title = typeArray.getString(R.styleable.itemLayoutAttrs_title);                         //标题
        hideIcon = typeArray.getBoolean(R.styleable.itemLayoutAttrs_hideIcon, false);           //隐藏图标
        showRightText = typeArray.getBoolean(R.styleable.itemLayoutAttrs_showRightText, false); //显示右侧文字
        showDivider = typeArray.getBoolean(R.styleable.itemLayoutAttrs_showDivider, false);     //显示分隔符
        // Recycling releases the typed array; its values are already copied into fields.
        typeArray.recycle();
    }

    public final void initView(){
        //加载布局资源
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout) inflater.inflate(R.layout.item_list, this);

        MyApplication myApp = MyApplication.getInstance();

        //title
        titleText = (TextView) rootView.findViewById(R.id.txt0);
        titleText.setText(title);
        RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams)titleText.getLayoutParams();
        // Both texts are forced to wrap their content, whatever width the layout gives them.
        lpTitle.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleText.setLayoutParams(lpTitle);

        //right value
        rightText = (TextView) rootView.findViewById(R.id.txt1);
        RelativeLayout.LayoutParams lptxt1 = (RelativeLayout.LayoutParams)rightText.getLayoutParams();
        lptxt1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightText.setLayoutParams(lptxt1);
        // showRightText and showDivider can only make a view visible, so a false flag keeps the
        // visibility item_list declares.
        if(showRightText){
            rightText.setVisibility(View.VISIBLE);
        }

        //Icon
        icon = (ImageView) rootView.findViewById(R.id.icon);
        if(hideIcon){
            icon.setVisibility(View.GONE);
        }
        // The layout must give the icon a drawable. The tint follows myApp.viewState: 1 picks
        // light_MainTextColor and any other value picks dark_MainTextColor. SRC_ATOP recolors only
        // the drawable's opaque pixels, and the tint is applied even when the icon is hidden.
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
        return rightText.getText().toString();
    }

    public void setRightText(String value){
        if(rightText == null){
            return;
        }
        // Setting a value always shows the text, even when showRightText was false.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(value);
        RelativeLayout.LayoutParams lptxt1 = (RelativeLayout.LayoutParams)rightText.getLayoutParams();
        lptxt1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightText.setLayoutParams(lptxt1);
    }

    public void setItemLayoutBackground(Drawable background){
        rootView.setBackground(background);
    }

    public void setLeftTextColor(int value){
        titleText.setTextColor(value);
    }

    public void setHeight(int height){
        // rootView is this view, so these are the params its parent assigned, and the cast needs
        // that parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
        params.height = height;
        rootView.setLayoutParams(params);
    }
}
