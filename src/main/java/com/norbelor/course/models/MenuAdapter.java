/*
 * Binds menu entries to list rows and forwards taps to a MenuListener. getView inflates the row
 * layout only when no view is offered for reuse, caches its child views in a ViewHolder stored as
 * the view's tag, then styles the row. An entry with ID -1 becomes a divider line; any other entry
 * shows its icon, name and arrow, and entries 1 to 3 are highlighted when BaseActivity.coure_type
 * names the matching course. Rows read their entry through getItem, from the list handed to the
 * ArrayAdapter constructor.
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

public class MenuAdapter extends ArrayAdapter<MenuObj> {
    /**
     * Data items
     **/
    public ArrayList<MenuObj> items = null;

    /**
     * Listener for UI object in List view
     **/
    public static abstract class MenuListener {
        /**
         * Receives the entry bound to the tapped row and that row's position in the adapter.
         */
        public abstract void click_item(MenuObj obj, int position);
    }

    /**
     * =============================================================================================
     * private class
     * =============================================================================================
     */
    private static class ViewHolder {
        TextView name;
        ImageView imgMenu;
        ImageView imgNext;
        RelativeLayout layout;
        View line;
    }

    /**
     * Must be non-null by the time a row is tapped, because every click handler in getView calls
     * it without a check.
     */
    private MenuListener listener = null;

    /**
     * Constructor
     *
     * @param $context: The context from Activity
     **/
    public MenuAdapter(Context context, int textViewResourceId, List<MenuObj> objects, MenuListener listener) {
        // The superclass keeps objects as the list behind getCount and getItem, so items is a
        // separate copy and is not what getView reads.
        super(context, textViewResourceId, objects);
        this.items = new ArrayList<MenuObj>();
        setListData(objects);
        this.resource = textViewResourceId;
        this.context = context;
        this.listener = listener;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Change ArrayList of data
     *
     * @param $list: The list data array
     * @return Nothing
     **/
    public void setListData(List<MenuObj> list) {
        // Clearing first makes each call replace the contents instead of appending, and the
        // entries of list are copied into items, so later adds or removes on list do not reach
        // items.
        items.clear();
        items.addAll(list);
    }

    private int resource;
    private LayoutInflater li;
    public Context context;

    /**
     * Override getView method to update screen with object
     **/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MenuObj item = getItem(position);
        ViewHolder holder;
        // A null convertView means no row is available for reuse. Inflating with attachToRoot
        // false lets the ListView attach the row itself, and each child is looked up once here.
        if (convertView == null) {
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_menu_name);
            holder.name.setTypeface(BaseActivity.font);
            holder.imgMenu = (ImageView) convertView.findViewById(R.id.item_menu_icon);
            holder.imgNext = (ImageView) convertView.findViewById(R.id.item_menu_next);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
            holder.line = (View) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder built in the branch above, so no lookup is
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.name.setText(item.name);
            // Setting null explicitly stops a recycled row from keeping the previous entry's icon.
            if (item.bitmap != null)
                holder.imgMenu.setImageBitmap(item.bitmap);
            else
                holder.imgMenu.setImageBitmap(null);
            // ID -1 marks a divider, so only the line view is shown.
            if (item.ID == -1) {
                holder.imgMenu.setVisibility(View.GONE);
                holder.imgNext.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // Every property that a divider binding or the highlight below may have changed is
                // reset here, because the view may be recycled from either kind of row.
                holder.imgMenu.setVisibility(View.VISIBLE);
                holder.imgNext.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                // setTextSize(float) takes scaled pixels, so 17 means 17sp.
                holder.name.setTextSize(17);
                holder.name.setTypeface(BaseActivity.font);
                holder.layout.setBackgroundColor(Color.TRANSPARENT);


                // Highlights the entry whose ID matches the course named in
                // BaseActivity.coure_type, compared ignoring case: ID 1 with coure1, 2 with coure2
                // and 3 with coure3. 0x33000000 is black at alpha 0x33, about 20 percent opacity.
                if (item.ID == 1 && BaseActivity.coure_type.equalsIgnoreCase("coure1")) {
                    holder.layout.setBackgroundColor(0x33000000);
                   holder.name.setTextColor(Color.parseColor("#FF4081"));
                }

                if (item.ID == 2 && BaseActivity.coure_type.equalsIgnoreCase("coure2")) {
                    holder.layout.setBackgroundColor(0x33000000);
                   holder.name.setTextColor(Color.parseColor("#FF4081"));
                }
                if (item.ID == 3 && BaseActivity.coure_type.equalsIgnoreCase("coure3")) {
                    holder.layout.setBackgroundColor(0x33000000);
                   holder.name.setTextColor(Color.parseColor("#FF4081"));
                }
            }
        }

        // Divider rows get no click handlers, and drop those of a recycled item row (its icon and
        // name are hidden). The row, icon and name all report the same item and position.
        if (item.ID != -1) {
            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.click_item(item, position);
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.click_item(item, position);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.click_item(item, position);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Returns the ID of the menu item at the given position
     **/
    @Override
    public long getItemId(int position) {
        // Returns the entry's int ID widened to long, so divider rows report -1.
        return getItem(position).ID;
    }

    /**
     * Reports that item IDs are stable
     **/
    @Override
    public boolean hasStableIds() {
        return true;
    }

}
