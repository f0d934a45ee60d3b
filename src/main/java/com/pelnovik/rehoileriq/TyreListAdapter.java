/*
 * Feeds rim-size groups and their tyres to an expandable list: a group position picks a rim from
 * the header list, and that rim keys the map of tyre lists. Group rows show the rim with an inch
 * mark, or a localized GNSS label for rim 0. Child rows show the name, the circumference in mm and
 * a radio button. Clicking a radio button makes that tyre the current item, unchecks the one
 * clicked before it and redraws, so the buttons act as one choice across all groups.
 * getSelectedItem hands that choice to the caller.
 */
package com.pelnovik.rehoileriq;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class TyreListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<Integer> _listDataHeader;
    private HashMap<Integer, List<TyreDimension>> _listDataChild;
    /**
     * This is the tyre clicked before, kept so its checked flag can be cleared when another tyre
     * is clicked.
     */
    private TyreDimension lastItem = null;
    private TyreDimension currentItem = null;

    public TyreListAdapter(Context context, List<Integer> listDataHeader, HashMap<Integer, List<TyreDimension>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    public TyreDimension getSelectedItem() { return currentItem; }

    /**
     * Every rim in the header list needs an entry in the child map, or the chained get fails.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TyreDimension tyreDimension = (TyreDimension) getChild(groupPosition, childPosition);
        // Rows are recycled, so a layout is inflated only when no view is offered, and every field
        // below must be set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_tyre, null);
        }
        TextView txtListChild = convertView.findViewById(R.id.lblListItem);
        String name = tyreDimension.getName();
        if (name.equals("GNSS")) {
            name = _context.getString(R.string.text_GNSS);
        }
        txtListChild.setText(name);

        txtListChild = convertView.findViewById(R.id.lblListCircumference);
        txtListChild.setText(Integer.toString(tyreDimension.getCircumference()) + "mm");

        RadioButton chkListChild = convertView.findViewById(R.id.chkListItem);
        // The checked state comes from the model, not the view, because a recycled radio button
        // may still hold another row's state.
        chkListChild.setChecked(tyreDimension.isChecked());
        // A new listener is attached on each bind. It captures this row's tyre and replaces the
        // one the recycled view carried.
        chkListChild.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentItem = tyreDimension;
                currentItem.setChecked(true);
                // Identity comparison means clicking the already chosen tyre leaves it checked.
                if(lastItem != null && lastItem != currentItem) {
                    lastItem.setChecked(false);
                }
                lastItem = currentItem;
                // Redrawing makes the previously checked row show its button cleared.
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).toString() + "\"";
        // Example: rim 17 reads 17", while rim 0 gives "0\"" and is replaced by the GNSS text.
        if (headerTitle.equals("0\"")) headerTitle = _context.getString(R.string.text_GNSS);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_felge, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    /**
     * Ids are positions rather than values tied to the data, so they are not stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
