/*
 * Shows a list of strings as single-choice rows, each with a label, a divider and a check mark.
 * The caller passes the list in, sets the chosen index with setSelectedPosition and refreshes the
 * list view. getView reads selectedPosition on every bind, so only the row at that index shows the
 * tinted check. Row views are recycled through a DividedItemHolder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.view.DivideView;

import java.util.List;

public class DividedSelectAdapter extends BaseAdapter {
    public static final String TAG = "g";
    /**
     * Raw list whose elements are cast to CharSequence in getView, so an element of any other type
     * throws ClassCastException when its row is drawn.
     */
    public List items;
    public Context context;
    /**
     * Starts at 0, so the first row is checked until told otherwise; an index outside 0..size-1
     * leaves every row unchecked.
     */
    public int selectedPosition = 0;

    public static class DividedItemHolder {
        public ImageView check;
        public DivideView divider;
        public TextView label;

        public DividedItemHolder() {
        }
    }

    public DividedSelectAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the index; rows already on screen keep their old check until the adapter is
     * notified and getView runs again.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        DividedItemHolder dividedItemHolder;
        // A null view means no row is available for reuse, so the layout is inflated and its
        // children cached in the tag once; later binds skip findViewById.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_divided_select_item, viewGroup, false);
            dividedItemHolder = new DividedItemHolder();
            dividedItemHolder.divider = (DivideView) view.findViewById(R.id.divider);
            dividedItemHolder.label = (TextView) view.findViewById(R.id.divided_label);
            dividedItemHolder.check = (ImageView) view.findViewById(R.id.divided_check);
            view.setTag(dividedItemHolder);
        } else {
            dividedItemHolder = (DividedItemHolder) view.getTag();
        }
        AppLogger.log(TAG, "position=" + position + ", size=" + this.items.size());
        // The last row hides its divider, so with 3 items rows 0 and 1 show one and row 2 does
        // not. Both branches set visibility because a reused view may carry the other state.
        if (position == this.items.size() - 1) {
            dividedItemHolder.divider.setVisibility(View.GONE);
        } else {
            dividedItemHolder.divider.setVisibility(View.VISIBLE);
        }
        dividedItemHolder.label.setText((CharSequence) this.items.get(position));
        if (this.selectedPosition == position) {
            dividedItemHolder.check.setVisibility(View.VISIBLE);
            dividedItemHolder.check.setColorFilter(MyApplication.getInstance().themeColor);
        } else {
            dividedItemHolder.check.setVisibility(View.GONE);
        }
        return view;
    }
}
