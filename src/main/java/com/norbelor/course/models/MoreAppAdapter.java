package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of apps that can be narrowed by a name filter.
 */
public class MoreAppAdapter extends ArrayAdapter<AppObj> {
    /**
     * Data items
     **/
    public ArrayList<AppObj> items = null;
    /**
     * Holds the latest filter result. After an empty constraint it is a copy of items.
     */
    private ArrayList<AppObj> filtered = null;
    public int indexSelected = -1;
    private Filter filter;

    /**
     * =============================================================================================
     * private class
     * =============================================================================================
     */
    private static class ViewHolder {
        TextView name;
        ImageView icon;
    }

    /**
     * Constructor
     *
     * @param $context: The context from Activity
     **/
    public MoreAppAdapter(Context context, int textViewResourceId, List<AppObj> objects) {
        super(context, textViewResourceId, objects);
        this.items = new ArrayList<AppObj>();
        this.filtered = new ArrayList<AppObj>();
        setListData(objects);
        this.resource = textViewResourceId;
        this.context = context;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Change ArrayList of data
     *
     * @param $list: The list data array
     * @return Nothing
     **/
    public void setListData(List<AppObj> list) {
        // items keeps the full set, so every filter pass starts from all apps rather than from the
        // last result.
        items.clear();
        filtered.clear();
        items.addAll(list);
        this.filtered.addAll(items);
    }

    private int resource;
    private LayoutInflater li;
    public Context context;

    /**
     * Override getView method to update screen with object
     **/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppObj item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_app_name);
            holder.name.setTypeface(BaseActivity.font);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.name.setText(item.appName);
            if (item.appIcon != null)
                holder.icon.setImageBitmap(item.appIcon);
            else
                holder.icon.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * Returns the ID of the app at the given position
     **/
    @Override
    public long getItemId(int position) {
        // getItem reads the filtered adapter list, so this is the ID of the visible row.
        return getItem(position).appID.intValue();
    }

    /**
     * Override getFilter method to returns a filter that can be used to constrain data with a filtering pattern
     **/
    @Override
    public Filter getFilter() {
        // Created lazily and then reused for every filter request.
        if (filter == null) {
            filter = new ComplexFilter();
        }
        return filter;
    }

    /*
     * The class filters lists
     */
    private class ComplexFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                String pattern = constraint.toString().toUpperCase();
                ArrayList<AppObj> result = new ArrayList<AppObj>();
                for (int i = 0; i < items.size(); i++) {
                    AppObj item = items.get(i);
                    if (item.appName.toUpperCase().contains(pattern)) {
                        result.add(item);
                    }
                }
                oReturn.count = result.size();
                oReturn.values = result;
            } else {// add all objects
                synchronized (this) {
                    // A null or empty constraint returns a copy of the full list, so that
                    // filtered is never items itself.
                    oReturn.values = new ArrayList<AppObj>(items);
                    oReturn.count = items.size();
                }
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The adapter's own list is cleared and refilled with the
            // matches, then the list is redrawn.
            filtered = (ArrayList<AppObj>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            notifyDataSetInvalidated();
        }
    }

    /**
     * Reports that item IDs are stable
     **/
    @Override
    public boolean hasStableIds() {
        return true;
    }

}
