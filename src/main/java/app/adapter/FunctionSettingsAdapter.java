/*
 * Shows FunctionSettingInfo entries as rows with a title, a divider and an indicator image that is
 * visible only when the entry's state is true. Rows are recycled through a FunctionItemHolder kept
 * in the view tag. The title's layout is replaced in code when a row is first inflated, and reused
 * rows keep it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.data.FunctionSettingInfo;
import com.elvenia.controller.view.DivideView;

import java.util.List;

public class FunctionSettingsAdapter extends BaseAdapter {
    public Context context;
    /**
     * Raw list; every element is cast to FunctionSettingInfo in getView, so other element types
     * throw ClassCastException when their row is drawn.
     */
    public List functions;

    public static class FunctionItemHolder {
        public DivideView divider;
        public ImageView state;
        public TextView title;

        public FunctionItemHolder() {
        }
    }

    public FunctionSettingsAdapter(Context context, List functions) {
        this.context = context;
        this.functions = functions;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.functions.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.functions.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        FunctionItemHolder functionItemHolder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_function_item, viewGroup, false);
            functionItemHolder = new FunctionItemHolder();
            functionItemHolder.divider = (DivideView) view.findViewById(R.id.divider);
            functionItemHolder.title = (TextView) view.findViewById(R.id.divided_label);
            // New RelativeLayout params replace those from the layout file, so any alignment rules
            // given there for the title are dropped; the title gets a fixed height of 50 dp and 20
            // dp margins on the left and right, each converted with DimensionHelper.dpToPx.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            DimensionHelper dimensionHelper = new DimensionHelper(this.context);
            layoutParams.height = dimensionHelper.dpToPx(50.0F);
            layoutParams.setMargins(dimensionHelper.dpToPx(20.0F), 0, dimensionHelper.dpToPx(20.0F), 0);
            functionItemHolder.title.setLayoutParams(layoutParams);
            functionItemHolder.state = (ImageView) view.findViewById(R.id.divided_check);
            view.setTag(functionItemHolder);
        } else {
            functionItemHolder = (FunctionItemHolder) view.getTag();
        }
        // The last row hides its divider, so with 4 entries only row 3 has none. Both branches set
        // visibility because a reused view may hold the other state.
        if (position == this.functions.size() - 1) {
            functionItemHolder.divider.setVisibility(View.GONE);
        } else {
            functionItemHolder.divider.setVisibility(View.VISIBLE);
        }
        functionItemHolder.title.setText(((FunctionSettingInfo) this.functions.get(position)).getTitle());
        // The entry's state controls only whether the image is shown; the image itself comes from
        // the layout, so a false state leaves the row with the title alone.
        if (!((FunctionSettingInfo) this.functions.get(position)).getState()) {
            functionItemHolder.state.setVisibility(View.GONE);
        } else {
            functionItemHolder.state.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
