/*
 * Lists video channels by name with a 1-based number and lets a text filter narrow the list. items
 * keeps the full channel list, while getView shows the list handed to ArrayAdapter. ComplexFilter
 * searches items on a worker thread, and publishResults clears the adapter and refills it with the
 * matches. ArrayAdapter.clear empties the adapter's own list, so items must stay a separate copy;
 * otherwise a later filter would have nothing to restore.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoChannelAdapter extends ArrayAdapter<VideoChannelObj> {
    public ArrayList<VideoChannelObj> items = null;
    /**
     * Holds the latest filter result; setListData resets it to the whole list.
     */
    private ArrayList<VideoChannelObj> filtered = null;
    public Context context;
    private int resource;
    private LayoutInflater li;
    private Filter filter;


    public  VideoChannelAdapter (Context context, int resource, List<VideoChannelObj> objects) {
        super(context, resource, objects);
        this.items = new ArrayList<>();
        this.filtered = new ArrayList<>();
        this.setListData(objects);
        this.resource = resource;
        this.context = context;

        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }

    /**
     * Replaces items and filtered but not the rows the adapter shows. Those change only through
     * the filter or ArrayAdapter's own methods.
     */
    public void setListData(List<VideoChannelObj> objects){
        this.items.clear();
        this.filtered.clear();
        this.items.addAll(objects);
        this.filtered.addAll(this.items);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoChannelObj item = getItem(position);

        ViewHolder holder = null;
        if(convertView == null) {
            // inflate the layout
            convertView = li.inflate(resource, parent, false);
            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.channel_name);
            holder.txtName.setTypeface(BaseActivity.font);

            holder.txtNumber = (TextView) convertView.findViewById(R.id.channel_number);
            holder.txtNumber.setTypeface(BaseActivity.font);


            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }


        if(item != null){
            holder.txtName.setText(item.name);
            // The number is the row's position, not the channel Id, so after filtering the matches
            // are renumbered 1, 2, 3.
            holder.txtNumber.setText(String.valueOf(position+1));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).Id;
    }

    private static class ViewHolder {
        TextView txtName;
        TextView txtNumber;

    }


    /**
     * Creates the filter on first use and returns the same instance afterwards.
     */
    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new ComplexFilter();
        }
        return filter;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class ComplexFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            // A null or empty constraint returns a copy of the whole items list unfiltered.
            if (constraint != null && constraint.toString().length() > 0) {

                // Matching ignores case because both sides are upper-cased. Constraint "news"
                // becomes "NEWS", which is found in "WORLD NEWS", the upper-cased form of a
                // channel named "World News".
                String filterString = constraint.toString().toUpperCase();

                ArrayList<VideoChannelObj> filters = new ArrayList<VideoChannelObj>();

                for (int i = 0; i < items.size(); i++) {
                    VideoChannelObj f = items.get(i);
                    if (f.name.toUpperCase().contains(filterString)) {
                        filters.add(f);
                    }
                }
                results.count = filters.size();
                results.values = filters;
            }
            else {
                // Copies items instead of passing the list itself, since publishResults adds each
                // value back into the adapter after clearing it.
                synchronized (this) {
                    results.values = new ArrayList<VideoChannelObj>(items);
                    results.count = items.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. For an empty constraint, results.values is a copy of items, so
            // filtered then holds the full list.
            filtered = (ArrayList<VideoChannelObj>) results.values;
            // The adapter's rows are rebuilt from filtered with clear and add.
            // notifyDataSetInvalidated afterwards makes the list redraw from the new rows.
            VideoChannelAdapter.this.notifyDataSetChanged();
            VideoChannelAdapter.this.clear();
            for (int i = 0, l = filtered.size(); i < l; i++){
                VideoChannelAdapter.this.add(filtered.get(i));
            }
            VideoChannelAdapter.this.notifyDataSetInvalidated();
        }
    }


}
