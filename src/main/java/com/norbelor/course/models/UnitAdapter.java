/*
 * Shows Unit rows in a list, marks the row whose Id equals BaseActivity.unit_id as selected, and
 * reports taps to a UnitListener. getView inflates a row once and keeps its views in a ViewHolder
 * tag. On each call it fills the number, title and subtitle, sets the selected state, and rebinds
 * or clears the click listeners. Row data comes from the list handed to ArrayAdapter; items is a
 * separate copy kept by setListData.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends ArrayAdapter<Unit> {
    public ArrayList<Unit> items = null;
     public Context context;
    private int resource;
    private LayoutInflater li;
    /**
     * Must be non-null for rows whose Id is not -1, since their click handlers call it without a
     * check.
     */
    private UnitListener listener = null;


    public UnitAdapter(Context context, int resource, List<Unit> objects, UnitListener listener) {
        super(context, resource, objects);
        this.items = new ArrayList<>();
        this.setListData(objects);
        this.resource = resource;
        this.context = context;
        this.listener = listener;

        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setListData(List<Unit> objects){
        this.items.clear();
        this.items.addAll(objects);
     }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Unit item = getItem(position);

        ViewHolder holder = null;
        // Only new rows are inflated and styled. The number and title use the bold font, and the
        // subtitle uses the regular one.
        if(convertView == null) {
            // inflate the layout
            convertView = li.inflate(resource, parent, false);
            // well set up the ViewHolder
            holder = new ViewHolder();

            holder.number = (TextView) convertView.findViewById(R.id.item_unit_number);
            holder.number.setTypeface(BaseActivity.fontBold);

            holder.title = (TextView) convertView.findViewById(R.id.item_unit_title);
            holder.title.setTypeface(BaseActivity.fontBold);

             holder.subtitle = (TextView)convertView.findViewById(R.id.item_unit_subtitle);
            holder.subtitle.setTypeface(BaseActivity.font);

             holder.line= convertView.findViewById(R.id.item_unit_line);


             // store the holder with the view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(item != null){
            // The unit's Id is shown as its number, so unit 4 reads "4".
            holder.number.setText(String.valueOf(item.Id));
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);

            // Both branches set the selected state on all four views, so a recycled row drops the
            // highlight of its previous unit. With BaseActivity.unit_id 4, only the row with Id 4
            // is selected.
            if(item.Id == BaseActivity.unit_id){
                holder.number.setSelected(true);
                holder.title.setSelected(true);
                holder.subtitle.setSelected(true);
                holder.line.setSelected(true);

            }
            else{
                holder.number.setSelected(false);
                holder.title.setSelected(false);
                holder.subtitle.setSelected(false);
                holder.line.setSelected(false);
            }
        }



        // Rows with Id -1 get no listeners here, and drop those a recycled view had for its
        // previous item.
        if(item.Id != -1){
            // The number, title, subtitle and whole row send the same click with the current item
            // and position. The line view gets no listener.
            holder.number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                listener.click_item(item, position);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                listener.click_item(item, position);
                }
            });

            holder.subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                listener.click_item(item, position);
                }
            });



            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                listener.click_item(item, position);
                }
            });

        } else {
            holder.number.setOnClickListener(null);
            holder.title.setOnClickListener(null);
            holder.subtitle.setOnClickListener(null);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The unit Id doubles as the list item id; hasStableIds returning true relies on it
        // staying the same for a given row.
        return getItem(position).Id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public static abstract class UnitListener{
        public abstract void click_item(Unit item, int position);
    }

    private static class ViewHolder {
        TextView number;
        TextView title;
        TextView subtitle;
         View line;
    }

}
