/*
 * Binds LessonObj rows to list items, drawing each one from a reused ViewHolder and showing that
 * lesson's playback state. The playback fields statusPlay, playPercel and timePlay live on each
 * LessonObj, and the adapter only reads them, so whoever owns the lessons changes them and
 * refreshes the list to redraw. Taps on the title, description or whole row go to
 * LessonListener.click_item, and taps on the play area, seek bar or play button go to
 * click_play_audio, each with the item and its position.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter extends ArrayAdapter<LessonObj> {

    private LayoutInflater li;
    private int resource;
    /**
     * Separate copy filled by setListData; getItem, and so getView, read from the list passed to
     * the superclass.
     */
    public ArrayList<LessonObj> items = null;
    public Context context;
    /**
     * Called directly from every click handler, so it must be non-null.
     */
    private LessonListener listener = null;

    public LessonAdapter(Context _context, int _resource,
                         List<LessonObj> _items, LessonListener listener) {
        super(_context, _resource, _items);
        this.items = new ArrayList<>();
        this.setListData(_items);
        this.resource = _resource;
        this.context = _context;
        this.listener = listener;
        this.li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears and refills only the copy in items; the superclass list is not changed and no redraw
     * is requested here.
     */
    public void setListData(List<LessonObj> _items) {
        this.items.clear();
        this.items.addAll(_items);
    }

    /**
     * Caches the view lookups for an inflated row, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView desc;
        TextView title;
        ImageView imgThumb;
        TextView duration;
        ImageButton iconPlay;
        SeekBar seekbar;
        RelativeLayout viewPlay;
        ProgressBar progress;
    }

    /**
     * The lesson Id serves as the row id; because hasStableIds returns true, two lessons must
     * never share an Id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).Id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View _convertView, ViewGroup parent) {
        ViewHolder holder;
        final LessonObj item = getItem(position);
        // Inflates and looks up views only when there is no recycled view; otherwise it reuses the
        // holder stored in the view's tag.
        if (_convertView == null) {
            _convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();

            // thumbnail area keeps a 16:9 ratio of the screen width
            RelativeLayout rl_thumb = (RelativeLayout) _convertView.findViewById(R.id.view1);
            ViewGroup.LayoutParams params  = rl_thumb.getLayoutParams();
            // Multiplies before dividing to keep precision: a width of 1080 gives 9720 / 16 = 607,
            // with the .5 truncated.
            params.height = BaseActivity.SCREEN_WIDTH*9/16;

            holder.title = (TextView) _convertView
                    .findViewById(R.id.lesson_title);
            holder.title.setTypeface(BaseActivity.fontBold);

            holder.desc = (TextView) _convertView
                    .findViewById(R.id.lesson_desc);
            holder.desc.setTypeface(BaseActivity.fontThink);

            holder.duration = (TextView) _convertView
                    .findViewById(R.id.lesson_duration);
            holder.duration.setTypeface(BaseActivity.fontBold);

            holder.imgThumb = (ImageView) _convertView
                    .findViewById(R.id.lesson_thumb);

            holder.viewPlay = (RelativeLayout) _convertView
                    .findViewById(R.id.view_play);

            holder.iconPlay = (ImageButton) _convertView
                    .findViewById(R.id.icon_play);

            holder.seekbar = (SeekBar) _convertView.findViewById(R.id.seekbar);

            holder.progress = (ProgressBar) _convertView
                    .findViewById(R.id.progress);

            _convertView.setTag(holder);
        } else {
            holder = (ViewHolder) _convertView.getTag();
        }
        if (item != null) {
            holder.title.setText(item.title);
            holder.desc.setText(item.rdate);
            // States 0 and 1 show the full duration; states 2 and 3 replace it with the time
            // remaining.
            int play_text = item.duration;

            // The image is cleared when there is no thumbnail, so a recycled row doesn't keep
            // showing the previous lesson's picture.
            if (item.bmThumb != null) {
                holder.imgThumb.setImageBitmap(item.bmThumb);
            } else {
                holder.imgThumb.setImageBitmap(null);
            }

            // 0 shows only the play button, 1 only the progress spinner, 2 and 3 the seek bar and
            // the button, selected in 2 and not in 3. Any other value leaves the visibility the
            // recycled row already had.
            switch (item.statusPlay) {
                case 0:
                    holder.seekbar.setVisibility(View.GONE);
                    holder.iconPlay.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    holder.iconPlay.setSelected(false);
                    break;
                case 1:
                    holder.seekbar.setVisibility(View.GONE);
                    holder.iconPlay.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.iconPlay.setSelected(false);
                    break;
                case 2:
                    holder.seekbar.setVisibility(View.VISIBLE);
                    holder.iconPlay.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    holder.iconPlay.setSelected(true);
                    holder.seekbar.setProgress(item.playPercel);
                    // With a duration of 360 and timePlay of 100, 260 is passed to
                    // getStringforTime.
                    play_text = item.duration - item.timePlay;
                    break;
                case 3:
                    holder.seekbar.setVisibility(View.VISIBLE);
                    holder.iconPlay.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    holder.iconPlay.setSelected(false);
                    holder.seekbar.setProgress(item.playPercel);
                    play_text = item.duration - item.timePlay;
                    break;
            }
            holder.duration.setText(StringUtil.getStringforTime(play_text));
        }

        // The listeners are rebound on every call so they capture this row's item and position,
        // since a recycled view last served another row.
        holder.title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.click_item(item, position);
            }
        });

        holder.desc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.click_item(item, position);
            }
        });

        _convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.click_item(item, position);
            }
        });

        holder.viewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_play_audio(item, position);
            }
        });

        holder.seekbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_play_audio(item, position);
            }
        });

        holder.iconPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click_play_audio(item, position);
            }
        });

        return _convertView;
    }

    /**
     * Implemented by the list's owner to receive row taps and playback taps.
     */
    public static abstract class LessonListener {

        public abstract void click_item(LessonObj _item, int position);

        public abstract void click_play_audio(LessonObj _item, int position);

    }

}
