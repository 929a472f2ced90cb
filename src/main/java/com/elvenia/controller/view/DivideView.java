/*
 * Separator view that inflates item_divide into itself and keeps a handle on its R.id.img image.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvenia.controller.R;

/**
 * 圆点分隔控件
 */
public class DivideView extends LinearLayout {

    public Context context    = null;
    public ImageView imageView = null;
    public LayoutInflater inflater = null;

    public DivideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is stored before initView because initView reads this field to get the
        // inflater; both constructors keep that order.
        this.context = context;
        this.initView();
    }

    public DivideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    // 初始化
    public final void initView() {
        //加载布局资源
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this, so the lookup searches
        // the newly added children.
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.item_divide, this);
        imageView = (ImageView)rootView.findViewById(R.id.img);
    }
}
