/*
 * Shows a list of videos in a ListView. Position 0 gets its own header layout with like, download
 * and share buttons; every other position gets a regular row with thumbnail, duration and
 * counters. Each click is passed to a VideoSmallListener together with the item and its position.
 * Rows come from the ArrayAdapter superclass list, while items keeps a separate full copy.
 * ComplexFilter matches titles against that copy and then rewrites the superclass list with the
 * matches.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoSmallAdapter extends ArrayAdapter<VideoObj> {

    /**
     * Context used to get the LayoutInflater in the constructor.
     */
    public Context context;
    /**
     * Full unfiltered copy that ComplexFilter searches; it is set only through setListData.
     */
    public ArrayList<VideoObj> items = null;
    private LayoutInflater li;
    private int resource;
    // Filter
    private ArrayList<VideoObj> filtered = null;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;
    /**
     * Click callbacks that getView wires to the row views, each given the bound item and its
     * adapter position.
     */
    public abstract static class VideoSmallListener{
        public abstract void click_startAds(VideoObj item, int position);
        public abstract void click_item(VideoObj item,int position);
        public abstract void  click_down(VideoObj item, int position);
        public abstract void  click_like(VideoObj item, int position);
        public abstract void  click_share(VideoObj item, int position);
    };
    /**
     * Every bound click handler calls this, so it must be non-null by the time a row is tapped.
     */
    public VideoSmallListener listener;

    /**
     * The superclass keeps videos as its display list, so getItem reads from it. items and
     * filtered only receive copies.
     */
    public VideoSmallAdapter(Context context, int resource, List<VideoObj> videos, VideoSmallListener listener) {
        super(context, resource, videos);
        items = new ArrayList<>();
        filtered = new ArrayList<>();
        setListData(videos);
        this.resource = resource;
        this.context = context;
        this.listener = listener;
        li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces both copies with the contents of listData but leaves the superclass list alone and
     * sends no change notice, so the shown rows stay the same until a filter result is published.
     */
    public void setListData(List<VideoObj> listData) {
        items.clear();
        filtered.clear();
        items.addAll(listData);
        filtered.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        final VideoObj item = getItem(position);
        // The findViewById lookups and typefaces are done only once per inflated view; recycled
        // views keep them through the holder stored with setTag.
        if (view == null) {
            view = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.item_video_layout = (RelativeLayout) view.findViewById(R.id.video_small_layout);
            holder.title = (TextView) view.findViewById(R.id.item_video_name);
            holder.title.setTypeface(BaseActivity.fontBold);
            holder.duration = (TextView) view.findViewById(R.id.video_duration);
            holder.duration.setTypeface(BaseActivity.font);
            holder.txtCompleted = (TextView) view.findViewById(R.id.video_completed);
            holder.txtCompleted.setTypeface(BaseActivity.fontThink);
            holder.imgThumb = (ImageView) view.findViewById(R.id.item_video_imgthumb);
            holder.btnLike = (Button) view.findViewById(R.id.item_video_btnLike);
            holder.btnView = (Button) view.findViewById(R.id.item_video_btnView);
            holder.item_0_layout = (RelativeLayout) view.findViewById(R.id.video_small_index0);
            holder.startAd_layout = (RelativeLayout) view.findViewById(R.id.startAd_Layout);
            holder.startAdIcon = (ImageView) view.findViewById(R.id.startAd_icon);
            holder.startAdName = (TextView) view.findViewById(R.id.startAd_name);

            holder.name0 = (TextView) view.findViewById(R.id.name0);
            holder.view0 = (Button) view.findViewById(R.id.view0);
            holder.like0 = (ImageButton) view.findViewById(R.id.like0);
            holder.share0 = (ImageButton) view.findViewById(R.id.share0);
            holder.down0 = (ImageButton) view.findViewById(R.id.down0);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // For a null item the view is returned as it is, so a recycled view would keep its old
        // content.
        if (item != null) {
            // Position 0 is always drawn with the header layout, whatever video sits there.
            if(position == 0){
                holder.item_video_layout.setVisibility(View.GONE);
                holder.item_0_layout.setVisibility(View.VISIBLE);
                // The ad block is hidden, yet the click handlers below are still attached to it.
                holder.startAd_layout.setVisibility(View.GONE);

                holder.name0.setText(item.title);
                holder.view0.setText(" " + item.num_view);
                holder.like0.setSelected(item.isLiked ==1?true:false);
                // The download button is shown only when mp4 is a non-empty string; INVISIBLE
                // keeps its space in the layout. A null mp4 would throw here.
                holder.down0.setVisibility(item.mp4.length() > 0? View.VISIBLE: View.INVISIBLE);
                holder.down0.setSelected(item.isDownloaded);

                // Handlers are set again on every bind so that each closure holds this row's item
                // and position, not those from an earlier use of the recycled view.
                holder.startAd_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_startAds(item, position);
                    }
                });
                holder.startAdIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_startAds(item, position);
                    }
                });
                holder.startAdName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_startAds(item, position);
                    }
                });
                holder.like0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_like(item, position);
                    }
                });
                holder.down0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_down(item, position);
                    }
                });
                holder.share0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_share(item, position);
                    }
                });
            }else {
                // Both layouts get their visibility set in each branch because a recycled view may
                // last have been bound as the header.
                holder.item_video_layout.setVisibility(View.VISIBLE);
                holder.item_0_layout.setVisibility(View.GONE);
                holder.title.setText(item.title);
                // Set on every bind so that a recycled row does not keep another video's completed
                // label.
                holder.txtCompleted.setVisibility((item.isCompleted == 1) ? View.VISIBLE : View.GONE);
                holder.duration.setText(StringUtil.getStringforTime(item.time));
                holder.btnView.setText(" " + item.num_view);
                holder.btnLike.setText(" " + item.num_like);
                holder.btnLike.setSelected((item.isLiked == 1) ? true : false);
                if (item.videoThumb != null) {
                    holder.imgThumb.setImageBitmap(item.videoThumb);
                } else {
                    // Clears the bitmap left by the previous use of a recycled view when this
                    // video has no thumbnail yet.
                    holder.imgThumb.setImageBitmap(null);
                }
                // The whole row, the title and the thumbnail all report the same click_item event.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_item(item, position);
                    }
                });
                holder.btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_like(item, position);
                    }
                });
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_item(item, position);
                    }
                });
                holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_item(item, position);
                    }
                });

            }
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        VideoObj item = getItem(position);
        return item.Id;
    }

    private static class ViewHolder {
        TextView name0, title, duration, txtCompleted, startAdName;
        Button view0, btnLike, btnView;
        ImageButton like0, share0, down0;
        ImageView imgThumb, startAdIcon;
        RelativeLayout item_video_layout, item_0_layout, startAd_layout;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Case-insensitive title filter. Filter runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    private class ComplexFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Example: the constraint "eng" becomes "ENG", and a title "English Talk" becomes
            // "ENGLISH TALK", which contains it, so that video is kept. A null or empty constraint
            // returns every video.
            if (constraint != null && constraint.toString().length() > 0) {
                String constraintString = constraint.toString().toUpperCase();
                ArrayList<VideoObj> matches = new ArrayList<>();
                // It searches items, not the last result, so each new constraint starts again from
                // the full list.
                for (int i = 0; i < items.size(); i++) {
                    VideoObj item = items.get(i);
                    if (item.title.toUpperCase().contains(constraintString))
                        matches.add(item);
                }
                filterResults.count = matches.size();
                filterResults.values = matches;
            } else {
                synchronized (this) {
                    // Returns a copy so that later changes to items do not change the published
                    // result.
                    filterResults.values = new ArrayList<>(items);
                    filterResults.count = items.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast holds because performFiltering always stores an ArrayList in
            // values.
            filtered = (ArrayList<VideoObj>) results.values;
            notifyDataSetChanged();
            // clear and add change the superclass list, which is the list passed to the
            // constructor, so the caller's list ends up holding only the matches; items keeps the
            // full set for the next filter.
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            notifyDataSetInvalidated();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ComplexFilter();
        }
        return filter;
    }

}
