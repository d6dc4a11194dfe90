/*
 * Shows a list of AccountProfile entries as an expandable list. Each entry is one group: its
 * header shows the entry's title, and its children are the strings in its value list. Group and
 * child positions index straight into the list passed to the constructor and into each entry's
 * value list, and the ids are those positions. The adapter keeps a reference to the caller's list
 * rather than a copy, so changes to that list show up in later calls.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garrorex.api.AccountProfile;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

/**
 * MemberProfileAdapter
 *
 * @see BaseExpandableListAdapter
 */
public class MemberProfileAdapter extends BaseExpandableListAdapter {
    private ArrayList<AccountProfile> profile;
    private LayoutInflater inflater;

    /**
     * Replaces the inflater that both getChildView and getGroupView use. Only rows inflated after
     * this call are affected; rows already built and reused through convertView keep their layout.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public MemberProfileAdapter(Context context, ArrayList<AccountProfile> profile) {
        super();
        this.profile = profile;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AccountProfile item = profile.get(groupPosition);
        return item.getListofValues().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index within the group. As a result, the same child index in two
        // different groups gets the same id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AccountProfile item = profile.get(groupPosition);
        ArrayList<String> list = item.getListofValues();

        if (convertView == null) {
            // The child row is inflated without a parent, while group rows are inflated with the
            // parent and attachToRoot set to false.
            convertView = inflater.inflate(R.layout.membership_fragment_listchild, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView_SearchClubDetailChild);
        // A childPosition at or past the size of the value list throws IndexOutOfBoundsException.
        // The list view normally asks only for positions below getChildrenCount.
        textView.setText(list.get(childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        AccountProfile item = profile.get(groupPosition);
        return item.getListofValues().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        AccountProfile item = profile.get(groupPosition);
        return item.getTitle();
    }

    @Override
    public int getGroupCount() {
        return profile.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_fragment_listparent, parent, false);
        }

        AccountProfile item = profile.get(groupPosition);
        TextView textView = (TextView) convertView.findViewById(R.id.textView_SearchClubParent);
        textView.setText(item.getTitle());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row can be selected, so the children only display values.
        return false;
    }
}
