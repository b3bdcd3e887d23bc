/*
 * Shows Session rows in a list with a view-holder layout and reports taps to a SessonListener.
 * getView inflates a row once and stores its views in a ViewHolder tag. On each call it fills the
 * texts and thumbnail from getItem and rebinds the click listeners to the current item and
 * position. Row data comes from the list handed to ArrayAdapter; items is a separate copy that
 * setListData refreshes.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SessonAdapter extends ArrayAdapter<Session> {
    /**
     * Independent copy of the rows. getView and getItemId read through getItem, so changing items
     * alone does not change what is shown.
     */
    public ArrayList<Session> items = null;
    public Context context;
    private int resource;
    private LayoutInflater li;
    /**
     * Must be non-null once rows can be tapped, since every click handler calls it without a
     * check.
     */
    private SessonListener listener = null;


    public SessonAdapter(Context context, int resource, List<Session> objects, SessonListener listener) {
        super(context, resource, objects);
        this.items = new ArrayList<>();
        this.setListData(objects);
        this.resource = resource;
        this.context = context;
        this.listener = listener;

        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setListData(List<Session> objects){
        this.items.clear();
        this.items.addAll(objects);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Session item = getItem(position);

        ViewHolder holder = null;
        // Only a new row is inflated and given typefaces. A recycled convertView already has them,
        // so its holder is read back from the tag.
        if(convertView == null) {
            // inflate the layout
            convertView = li.inflate(resource, parent, false);
            // well set up the ViewHolder
            holder = new ViewHolder();

            holder.session_num = (TextView) convertView.findViewById(R.id.session_num);
            holder.session_num.setTypeface(BaseActivity.fontBold);

            holder.title = (TextView) convertView.findViewById(R.id.session_title);
            holder.title.setTypeface(BaseActivity.font);

             holder.subtitle = (TextView)convertView.findViewById(R.id.session_subtitle);
            holder.subtitle.setTypeface(BaseActivity.font);

             holder.actitivy = (TextView) convertView.findViewById(R.id.session_activity);
            holder.actitivy.setTypeface(BaseActivity.font);

             holder.imgThumb = (ImageView) convertView.findViewById(R.id.session_thumb);

             // store the holder with the view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(item != null){
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);

            // session_id 3 shows "SESSION 3".
            holder.session_num.setText("SESSION " +String.valueOf(item.session_id));

            // Only counts above 1 take the plural: 3 gives "3 Activities", while 1 gives "1
            // activity" and 0 gives "0 activity".
            holder.actitivy.setText(String.valueOf(item.activity) + (item.activity > 1 ? " Activities" : " activity") );
            // With a null thumbnail the ImageView is cleared, so a recycled row does not keep the
            // bitmap it showed before.
            if(item.bmThumb != null){
                holder.imgThumb.setImageBitmap(item.bmThumb);
            } else {
                holder.imgThumb.setImageBitmap(null);
            }
        }



        // Listeners are set on every call, not only on inflation, because a recycled row must
        // report the item and position it now shows. Each text view and the row itself send the
        // same click.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_item(item, position);
            }
        });

        holder.session_num.setOnClickListener(new View.OnClickListener() {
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

        holder.actitivy.setOnClickListener(new View.OnClickListener() {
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

           return convertView;
    }

    /**
     * Uses the row's Id column as the list id; with hasStableIds returning true, Ids are expected
     * to be unique within the list.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).Id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    public static abstract class SessonListener{
        public abstract void click_item(Session item, int position);
    }


    /**
     * Caches the row's child views so that findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        TextView session_num;
         TextView title;
         TextView subtitle;
         TextView actitivy;

         ImageView imgThumb;

    }

}
