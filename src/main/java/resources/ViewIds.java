package resources;

import com.elvenia.controller.R;

/**
 * View ids of com.gartetro.common.view.
 */
public abstract class ViewIds {
    public static final int divideImage = R.id.divideImg;
}
