package resources;

import com.elvenia.controller.R;

/**
 * Layout ids of com.gartetro.common.view.
 */
public abstract class LayoutIds {
    public static final int divideView = R.layout.divide_view;
}
