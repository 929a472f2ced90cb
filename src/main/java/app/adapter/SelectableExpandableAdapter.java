/*
 * Shows a two-level list of string groups with string children, marking one group and one child
 * within it with a tinted check. Group and child rows inflate the same layout: group rows show the
 * arrow icon and title and drop the child label, while child rows hide icon and title and show
 * only the label. The selection lives in selectedGroup and selectedChild, set by the two setters
 * and read on every bind, so the list must be refreshed after changing them. children is indexed
 * in step with groups, so it needs at least as many entries as groups.
 */
package app.adapter;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;

import java.util.List;

public class SelectableExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * List of lists: element i holds the children of group i. Each inner element is cast to List
     * and its items to CharSequence, and an empty inner list gives a group with no arrow.
     */
    public List children;
    public Context context;
    public List groups;
    /**
     * Defaults select group 1 and its child 0; with fewer than two groups no row shows a check
     * until setSelectedGroup is called.
     */
    public int selectedGroup = 1;
    public int selectedChild = 0;

    public class ExpandableViewHolder {
        public ImageView check;
        public ImageView icon;
        public TextView label;
        public TextView title;

        public ExpandableViewHolder() {
        }
    }

    public SelectableExpandableAdapter(Context context, List groups, List children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * The index counts within selectedGroup, so after setSelectedGroup(2) and setSelectedChild(0)
     * only the first child of group 2 is checked.
     */
    public void setSelectedChild(int childPosition) {
        this.selectedChild = childPosition;
    }

    public void setSelectedGroup(int groupPosition) {
        this.selectedGroup = groupPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) this.children.get(groupPosition)).get(childPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ExpandableViewHolder expandableViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.view_expandable_list_item, viewGroup, false);
            expandableViewHolder = new ExpandableViewHolder();
            expandableViewHolder.icon = (ImageView) view.findViewById(R.id.expandable_group_icon);
            expandableViewHolder.title = (TextView) view.findViewById(R.id.expandable_group_title);
            expandableViewHolder.label = (TextView) view.findViewById(R.id.expandable_child_item);
            expandableViewHolder.check = (ImageView) view.findViewById(R.id.expandable_group_item_check);
            view.setTag(expandableViewHolder);
        } else {
            expandableViewHolder = (ExpandableViewHolder) view.getTag();
        }
        // Child rows reuse the group layout. Icon and title are made INVISIBLE rather than
        // GONE, so they keep their space and the label stays indented under the title.
        expandableViewHolder.icon.setVisibility(View.INVISIBLE);
        expandableViewHolder.title.setVisibility(View.INVISIBLE);
        expandableViewHolder.label.setText((CharSequence) ((List) this.children.get(groupPosition)).get(childPosition));
        // Both indices must match, so with the defaults child 0 of group 0 is unchecked while
        // child 0 of group 1 is checked.
        if (groupPosition == this.selectedGroup && childPosition == this.selectedChild) {
            expandableViewHolder.check.setVisibility(View.VISIBLE);
            expandableViewHolder.check.setColorFilter(MyApplication.getInstance().themeColor);
        } else {
            expandableViewHolder.check.setVisibility(View.GONE);
        }
        return view;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        return ((List) this.children.get(groupPosition)).size();
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ExpandableViewHolder expandableViewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.view_expandable_list_item, viewGroup, false);
            expandableViewHolder = new ExpandableViewHolder();
            expandableViewHolder.icon = (ImageView) view.findViewById(R.id.expandable_group_icon);
            expandableViewHolder.title = (TextView) view.findViewById(R.id.expandable_group_title);
            expandableViewHolder.label = (TextView) view.findViewById(R.id.expandable_child_item);
            expandableViewHolder.check = (ImageView) view.findViewById(R.id.expandable_group_item_check);
            view.setTag(expandableViewHolder);
        } else {
            expandableViewHolder = (ExpandableViewHolder) view.getTag();
        }
        // The arrow shows only for groups that have children, pointing down when expanded and to
        // the next side when collapsed. A group with an empty child list keeps the icon's space
        // but shows nothing there.
        if (((List) this.children.get(groupPosition)).size() > 0) {
            expandableViewHolder.icon.setVisibility(View.VISIBLE);
            if (isExpanded) {
                expandableViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_down));
            } else {
                expandableViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_next));
            }
        } else {
            expandableViewHolder.icon.setVisibility(View.INVISIBLE);
        }
        expandableViewHolder.title.setText((CharSequence) this.groups.get(groupPosition));
        // Group rows drop the child label entirely (GONE), so the row collapses to the title.
        expandableViewHolder.label.setVisibility(View.GONE);
        // The group check depends only on selectedGroup, so the selected group stays marked
        // whether it is expanded or collapsed, and even when selectedChild is out of range.
        if (groupPosition == this.selectedGroup) {
            expandableViewHolder.check.setVisibility(View.VISIBLE);
            expandableViewHolder.check.setColorFilter(MyApplication.getInstance().themeColor);
        } else {
            expandableViewHolder.check.setVisibility(View.GONE);
        }
        return view;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        // Ids here are plain positions, so they are reported as not stable across changes to the
        // lists.
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true for every pair lets the list deliver clicks for all child rows, which is
        // how a child can be picked.
        return true;
    }
}
