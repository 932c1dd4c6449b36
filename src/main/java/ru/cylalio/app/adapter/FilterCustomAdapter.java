/*
 * Lists filter attributes as an accordion. Each Attribute is a group row showing its name and a
 * summary of its selection, and its items are checkable child rows. A child is checked when its
 * name is in the attribute's selection or is a key of the static FilterDialogFragment.filterParams
 * map. onGroupExpanded collapses the previously expanded group, so opening one attribute closes
 * the last one opened.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.category.filter.Attribute;
import ru.cylalio.app.dialog.FilterDialogFragment;

public class FilterCustomAdapter extends BaseExpandableListAdapter {

    private ExpandableListView accordion;
    private LayoutInflater inflater;
    private List<Attribute> attributes;
    private int lastExpandedGroupPosition;

    public FilterCustomAdapter(Context context, List<Attribute> attributes, ExpandableListView accordion) {
        this.attributes = attributes;
        this.inflater = LayoutInflater.from(context);
        this.accordion = accordion;
    }

    @Override
    public int getGroupCount() {
        return attributes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // One child row per item of the attribute.
        return attributes.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return attributes.get(groupPosition).getName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return attributes.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_custom_list_item_parent, parent, false);
        }
        convertView.setTag(getGroup(groupPosition).toString());

        TextView tv = convertView.findViewById(R.id.list_item_text_view);
        tv.setText(getGroup(groupPosition).toString());

        TextView tvSubscriptions = convertView.findViewById(R.id.list_item_text_subscriptions);
        // A non-empty selection is shown through its toString. For a standard list of "Red" and
        // "Blue" that reads "[Red, Blue]".
        if ( this.attributes.get(groupPosition).selection.size() > 0) {
            tvSubscriptions.setText(this.attributes.get(groupPosition).getSelection().toString());
        } else {
            // Cleared explicitly because a recycled group view may still hold another attribute's
            // summary.
            tvSubscriptions.setText("");
        }


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_custom_list_item_child, parent, false);
        }

        CheckedTextView tv = convertView.findViewById(R.id.list_item_text_child);
        tv.setText(this.attributes.get(groupPosition).getItems().get(childPosition).getName());
        // Matching is by displayed name, not by id, so items with equal names are checked
        // together.
        if (this.attributes.get(groupPosition).selection.contains(tv.getText().toString())) {
            tv.setChecked(true);
        } else {
            tv.setChecked(false);
        }

        // This pass can only turn a check on, never off. Any item whose name is a key in
        // filterParams shows checked even when it is absent from the attribute's selection.
        for (Map.Entry<String, String> entry : FilterDialogFragment.filterParams.entrySet()) {
            if (entry.getKey().equals(tv.getText().toString())) {
                tv.setChecked(true);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Collapses the last expanded group before recording the new one. Since the field starts
        // at 0, the first expansion of any other group collapses group 0.
        if (groupPosition != lastExpandedGroupPosition) {
            accordion.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedGroupPosition = groupPosition;
    }
}
