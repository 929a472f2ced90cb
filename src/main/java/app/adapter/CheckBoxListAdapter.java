/*
 * Binds a list of labels to rows that each carry a check box, and keeps each row's checked flag in
 * a parallel list that the caller owns and can read back. getView reuses inflated rows through a
 * view holder and hides the divider on the last row. It installs click handlers on both the box
 * and the whole row, so either tap flips the same list entry. Entries of items must be
 * CharSequence and entries of checkedStates non-null Boolean, index for index.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvenia.controller.R;
import com.elvenia.controller.view.DivideView;

import java.util.List;

public class CheckBoxListAdapter extends BaseAdapter {
    public Context context;
    public List items;
    /**
     * Changed in place on each tap and never copied, so the caller sees the current selection
     * through its own reference.
     */
    public List checkedStates;
    public int textColor = Color.BLACK;
    /**
     * Stays 0 until setCheckTint is called; getView applies whatever value it holds as the box's
     * tint list on every bind.
     */
    public int checkTint;

    public CheckBoxListAdapter(Context context, List items, List checkedStates) {
        super();
        this.context = context;
        this.items = items;
        this.checkedStates = checkedStates;
        // Read once here; setDividerColor replaces the value later.
        this.dividerColor = context.getColor(R.color.divideColor);
    }

    public void setCheckTint(int color) {
        checkTint = color;
    }

    public int dividerColor;

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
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
        CheckBoxViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_checkbox, parent, false);
            holder = new CheckBoxViewHolder();
            holder.divider = (DivideView) convertView.findViewById(R.id.divideView);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (CheckBoxViewHolder) convertView.getTag();
        }

        // Only the last row loses its divider. Every other row shows it again, because a recycled
        // view may come from a former last row.
        if (position == (items.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText((CharSequence) items.get(position));
        holder.checkBox.setChecked((Boolean) checkedStates.get(position));
        // Handlers are replaced on every bind, since the view may be recycled from another
        // position; each closure captures the position being bound now.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list, not the widget, holds the state: the entry is flipped and the box is
                // then set from it. A tap on a box showing false makes the entry true, and the box
                // shows true.
                checkedStates.set(position, !((Boolean) checkedStates.get(position)));
                holder.checkBox.setChecked((Boolean) checkedStates.get(position));
            }
        });
        holder.checkBox.setButtonTintList(ColorStateList.valueOf(checkTint));
        // A tap anywhere on the row does the same flip, which keeps the row and the box in step.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedStates.set(position, !((Boolean) checkedStates.get(position)));
                holder.checkBox.setChecked((Boolean) checkedStates.get(position));
            }
        });
        return convertView;
    }

    public static class CheckBoxViewHolder {
        public DivideView divider;
        public TextView titleView;
        public CheckBox checkBox;
    }
}
