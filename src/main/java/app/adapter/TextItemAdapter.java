/*
 * Shows a list of strings as fixed-height text rows with a divider under every row and no icon.
 * Rows are inflated once with a 50 dp height and a label sized to its content, then reused through
 * a view holder. The first row is drawn in a muted colour when its text equals the add_vpn_tip
 * string. Every other row takes its colour from the dark or night mode state reported by
 * ThemeUtil.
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

import theme.ThemeUtil;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.DimensionHelper;
import com.elvenia.controller.view.DivideView;

import java.util.List;

public class TextItemAdapter extends BaseAdapter {
    public Context context;
    /**
     * Entries must be Strings: getView casts them to CharSequence for display and to String for
     * the tip comparison.
     */
    public List items;

    public TextItemAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_text1, parent, false);
            DimensionHelper dimensionHelper = new DimensionHelper(context);
            // Inflating with the parent and attachToRoot false gives the row layout params to
            // change. The 50 dp height is set only here, and reused rows keep it.
            convertView.getLayoutParams().height = dimensionHelper.dpToPx(50.0F);
            holder = new TextViewHolder();
            holder.divider = (DivideView) convertView.findViewById(R.id.divideView);
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.deleteIcon);
            // The cast requires the label's parent in list_item_text1 to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.labelView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            holder.labelView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }


        holder.labelView.setText((CharSequence) items.get(position));

        // The tip colour applies only at position 0; the same text further down the list gets the
        // normal colour.
        if((position == 0) && (((String) items.get(position)).equals(context.getResources().getString(R.string.add_vpn_tip)))) {
            holder.labelView.setTextColor(context.getColor(R.color.rgb88));
        } else {
            // Set on every bind, because a recycled row may still carry the tip colour.
            holder.labelView.setTextColor(context.getColor((ThemeUtil.isDarkMode() || ThemeUtil.isNightMode())?R.color.divideColor:R.color.rgb33));
        }
        holder.iconView.setVisibility(View.GONE);
        // The divider is shown on the last row too, unlike in the other list adapters here.
        holder.divider.setVisibility(View.VISIBLE);
        return convertView;
    }

    public static class TextViewHolder {
        public DivideView divider;
        public ImageView iconView;
        public TextView labelView;
    }

}
