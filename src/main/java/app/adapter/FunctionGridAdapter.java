/*
 * Lays out a grid of function tiles, sizing each cell from the screen width and the grid's current
 * height and tinting each icon by its selection. The constructor reads the display width once and
 * derives a base icon size for three columns. Each bind then resizes the cell and icon through
 * updateItemLayout, which uses two columns and a 1.2 times larger icon when there are exactly 4 or
 * 6 tiles. The tile background depends on the application's viewState and is read only when a cell
 * is first inflated. The context must be an Activity, since the application and the display are
 * both reached through it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.data.FunctionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: adapter for function grid view
 */

public class FunctionGridAdapter extends BaseAdapter {
    public static final String TAG = "d";

    public Context context;
    public List<FunctionInfo> functions = new ArrayList<>();

    public int screenHeight = 0;
    public int screenWidth = 0;
    public int itemSize = 0;
    public int itemHeight = 0;
    public int columnCount;
    public MyApplication app;

    public FunctionGridAdapter(List items, Context context) {
        super();
        AppLogger.log(TAG, "FunctionViewAdapter");
        functions = items;
        this.context = context;
        // Any context that is not an Activity fails this cast with a ClassCastException.
        app = (MyApplication) ((Activity)context).getApplication();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppLogger.log(TAG,"screen width:" + dm.widthPixels + ",height:" + dm.heightPixels);
        screenWidth = dm.widthPixels;

        columnCount = 3;
        // Base icon edge, using integer division: on a 1080 px wide screen, (1080 - 3 * 4) / 3 / 2
        // = 1068 / 3 / 2 = 178 px.
        itemSize = (screenWidth - 3 * (columnCount + 1)) / columnCount / 2 ;
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gridview_item, parent, false);
            holder = new FunctionViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.deleteIcon);
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            // The background is chosen only on inflation, so a recycled cell keeps the one picked
            // when it was created. viewState 0 gives view_border1; any other value gives
            // view_border2.
            int bgId = R.drawable.view_border2;
            if(app.viewState == 0){
                bgId = R.drawable.view_border1;
            } else if(app.viewState == 1){
                bgId = R.drawable.view_border2;
            }
            convertView.setBackgroundResource(bgId);
            convertView.setTag(holder);
        } else {
            holder = (FunctionViewHolder) convertView.getTag();
        }

        // Sizing runs on every bind, because the item count and the parent height can differ from
        // the last time this view was laid out.
        updateItemLayout(holder, convertView, parent);

        holder.iconView.setImageResource(functions.get(position).imageId);
        int color;
        boolean isSelected = functions.get(position).getIsSelected();
        // Selected tiles use the app theme colour. Other tiles resolve the iconColor attribute
        // from the current theme and use its data field as the colour.
        if (isSelected) {
            color = app.themeColor;
        } else {
            TypedValue tmp = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.iconColor, tmp, true);
            color = tmp.data;
        }
        holder.iconView.setColorFilter(color);
        int labelId = functions.get(position).getTextId();
        holder.labelView.setText(context.getResources().getString(labelId));
        Log.d(TAG, "getView: " + context.getResources().getString(labelId) + ", " + isSelected);

        return convertView;
    }

    public final void updateItemLayout (FunctionViewHolder holder, View view, ViewGroup parent) {
        int size = itemSize;
        // The defaults give a 3 by 3 grid. 4 items give 2 by 2 and 6 items give 2 columns by 3
        // rows, both with the icon at 1.2 times itemSize: 178 becomes 213 after truncation.
        int columnCount = 3;
        int rowCount = 3;
        // 4 or 6 items are shown in two columns with larger icons
        if((functions.size() == 4) || (functions.size() == 6)) {
            if(functions.size() == 4){
                columnCount = 2;
                rowCount = 2;
            } else {
                columnCount = 2;
            }
            size = (int) (itemSize * 1.2);
        }
        // Width subtracts 4 px for each of the field's three columns before dividing by the local
        // column count. Height subtracts 3 px for each of them before dividing by the row count.
        // On a 1080 px screen with 6 items a cell is (1080 - 12) / 2 = 534 px wide, and a 900 px
        // tall grid gives cells (900 - 9) / 3 = 297 px high.
        view.setLayoutParams(new AbsListView.LayoutParams((screenWidth - this.columnCount * 4) / columnCount, (parent.getHeight() - 3 * this.columnCount) / rowCount));
        // The cast requires the icon's parent in gridview_item to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        holder.iconView.setLayoutParams(layoutParams);
    }

    public static class FunctionViewHolder {
        public ImageView iconView;
        public TextView labelView;
    }
}
