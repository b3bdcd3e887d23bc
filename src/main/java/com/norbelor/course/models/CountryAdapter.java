/*
 * An ArrayAdapter for a country picker whose list mixes header rows, marked by ID -1, with
 * selectable country rows. getView reuses row views through a ViewHolder, styles header rows,
 * highlights the country whose ID equals BaseActivity.countryID_selected and sends taps to the
 * CountryListener. A reused view keeps the icon, colours and listeners of the row it last showed,
 * so each branch sets them again.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryObj> {

    public Context context;
    public CountryAdapter.CountryListener listener;
    /**
     * A separate copy filled by setListData; getItem and getCount come from ArrayAdapter and read
     * the list handed to super, so changing this copy alone does not change what the list shows.
     */
    public ArrayList<CountryObj> items = new ArrayList<CountryObj>();
    private int resource;
    private LayoutInflater li;

    public CountryAdapter(Context _context, int _resource, List<CountryObj> _items, CountryAdapter.CountryListener _listener) {
        super(_context, _resource, _items);
        setListData(_items);
        this.resource = _resource;
        this.context = _context;
        this.listener = _listener;
        // Got once here so getView does not look the inflater up for every row.
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListData(List<CountryObj> aItem) {

        items.clear();
        items.addAll(aItem);
    }

    public abstract static class CountryListener {

        public abstract void click_item(CountryObj item, int position);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        RelativeLayout layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CountryObj item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            // The holder keeps the looked-up child views in the row's tag, so a reused row skips
            // the findViewById calls.
            convertView = li.inflate(resource, parent, false);
            holder = new CountryAdapter.ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.item_country_name);
            holder.name.setTypeface(BaseActivity.font);

            holder.icon = (ImageView) convertView.findViewById(R.id.item_country_icon);

            holder.layout = (RelativeLayout)convertView.findViewById(R.id.item_country_layout);

            convertView.setTag(holder);
        } else {
            holder = (CountryAdapter.ViewHolder) convertView.getTag();
        }

        if (item != null) {

            holder.name.setText(item.name);

            if (item.appIcon != null) {

                holder.icon.setImageBitmap(item.appIcon);

            } else {
                // Clearing the bitmap stops a reused row from still showing the icon of the
                // country it showed before.
                holder.icon.setImageBitmap(null);
            }

            // ID -1 marks a header row
            if (item.ID == -1) {
                holder.icon.setVisibility(View.GONE);

                holder.layout.setBackgroundColor(Color.parseColor("#F8F3EF"));
                holder.name.setTextColor(Color.parseColor("#033855"));
                holder.name.setTextSize(15);
                holder.name.setTypeface(BaseActivity.fontBold);
            } else {
                holder.icon.setVisibility(View.VISIBLE);

                // Only the country whose ID equals the shared selected id gets the highlight;
                // every other country row is reset to white.
                if (item.ID == BaseActivity.countryID_selected) {
                    holder.layout.setBackgroundColor(Color.parseColor("#5BAEAC"));

                } else {
                    holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

                }

                holder.name.setTextColor(Color.parseColor("#000000"));
                holder.name.setTextSize(15);
                holder.name.setTypeface(BaseActivity.fontBold);
            }

        }

        // Header rows get no click listeners, and drop those of a recycled country row (its icon
        // is hidden). The icon, the name and the whole row call the same callback, so a tap
        // anywhere on a country row selects it.
        if (item.ID != -1) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item and position are the ones bound when the row was drawn, and the
                    // callback gets them as they were at that moment.
                    listener.click_item(item, position);
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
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
            holder.name.setOnClickListener(null);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        CountryObj item = getItem(position);
        // The country's ID serves as the row id, so every header row returns -1.
        return item.ID;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list that the ids from getItemId stay with their items when the data changes.
        return true;
    }

}
