/*
 * Shows FAQ entries as an accordion: each QA becomes one group row with its question and exactly
 * one child row with its answer rendered from HTML. Through the ExpandableListView passed to the
 * constructor, onGroupExpanded collapses the previously expanded question. Opening one question
 * therefore closes the one opened before it.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.QA;

public class FAQCustomAdapter extends BaseExpandableListAdapter {

    private ExpandableListView accordion;
    private LayoutInflater inflater;
    private List<QA> questions;
    /**
     * Starts at 0. Expanding group 0 first collapses nothing, while expanding any other group
     * first calls collapseGroup(0) on a group that is closed.
     */
    private int lastExpandedGroupPosition;

    public FAQCustomAdapter(Context context, List<QA> questions, ExpandableListView accordion) {
        this.questions = questions;
        this.inflater = LayoutInflater.from(context);
        this.accordion = accordion;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Each question has exactly one child, its answer.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition).getQuestion();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questions.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Child ids are always 0 here, since every group has one child.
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
            convertView = inflater.inflate(R.layout.faq_custom_list_item_parent, parent, false);
        }
        // The tag is rewritten on every bind, so a recycled row's tag always matches the question
        // it now shows.
        convertView.setTag(getGroup(groupPosition).toString());

        TextView tv = convertView.findViewById(R.id.list_item_text_view);
        tv.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.faq_custom_list_item_child, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.list_item_text_child);

        // Html.fromHtml with a flags argument exists from API 24 (N). Older versions use the
        // one-argument form, and FROM_HTML_MODE_LEGACY matches its behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(this.questions.get(groupPosition).getAnswer(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(this.questions.get(groupPosition).getAnswer()));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The previous group is collapsed before the base call and before the new position is
        // recorded. Otherwise the next expansion would compare against the wrong group.
        if (groupPosition != lastExpandedGroupPosition) {
            accordion.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedGroupPosition = groupPosition;
    }
}
