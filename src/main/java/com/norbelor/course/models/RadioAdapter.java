/*
 * Binds radio channels to list rows and sends taps to a RadioListener. Each row layout holds a
 * left and a right channel view, and getView shows only one: odd IDs use the left half, even IDs
 * the right. The channel whose ID equals BaseActivity.radio_id_selected is drawn expanded, with
 * the wave animation in its thumbnail, play and volume controls that follow statusPlay and
 * BaseActivity.isMute, and per-control click handlers. Other channels show their icon with the
 * play area hidden, and a tap anywhere on a row calls click_item.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends ArrayAdapter<RadioObj> {
    /**
     * Data items
     **/
    public ArrayList<RadioObj> items = null;
    /**
     * Holds the drawable resource id set in the constructor and used as the selected row's
     * thumbnail background. It must inflate to an AnimationDrawable, or the cast in getView throws
     * ClassCastException.
     */
    private int bmAnimation;

    /**
     * Listener for UI object in List view
     **/
    public static abstract class RadioListener {
        /**
         * Called with the channel and its position for taps on the row, and on the selected
         * channel's play button, name, thumbnail or play area.
         */
        public abstract void click_item(RadioObj obj, int position);

        /**
         * Called only from the selected channel's volume button.
         */
        public abstract void click_mute(RadioObj obj, int position);
    }

    /**
     * =============================================================================================
     * private class
     * =============================================================================================
     */
    private static class ViewHolder {
        /**
         * Both halves are cached, because a recycled view may next show a channel of either
         * parity.
         */
        RelativeLayout viewLeft, viewRight;
        RelativeLayout viewLeftThumb, viewRightThumb;
        /**
         * A single divider view shared by both halves. Its selected state follows whichever
         * channel the row shows.
         */
        View line;
        TextView nameLeft, nameRight;
        ImageView imgThumbLeft, imgThumbRight;
        ImageButton btnPlayLeft, btnPlayRight;
        ImageButton btnVolumeLeft, btnVolumeRight;
        RelativeLayout viewPlayLeft, viewPlayRight;
        ProgressBar progressLeft, progressRight;
    }

    /**
     * Must be non-null before any tap, because the click handlers call it without a check.
     */
    private RadioListener listener = null;

    /**
     * Constructor
     *
     * @param $context: The context from Activity
     **/
    public RadioAdapter(Context context, int textViewResourceId, List<RadioObj> objects, RadioListener listener) {
        // The superclass keeps objects for getCount and getItem, so items is a separate copy.
        super(context, textViewResourceId, objects);
        this.items = new ArrayList<RadioObj>();
        setListData(objects);
        this.resource = textViewResourceId;
        this.context = context;
        this.listener = listener;
        bmAnimation = R.drawable.wave_animation;
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Change ArrayList of data
     *
     * @param $list: The list data array
     * @return Nothing
     **/
    public void setListData(List<RadioObj> list) {
        // Clearing first makes each call replace items with a copy of list instead of appending to
        // it.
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
        final RadioObj item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflates only when no view is offered for reuse, looks up all seventeen children
            // once and keeps them in the tag.
            convertView = li.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.viewLeft = (RelativeLayout) convertView.findViewById(R.id.channel_left);
            holder.viewLeftThumb = (RelativeLayout) convertView.findViewById(R.id.channel_left_thumb_layout);
            holder.viewRight = (RelativeLayout) convertView.findViewById(R.id.channel_right);
            holder.viewRightThumb = (RelativeLayout) convertView.findViewById(R.id.channel_right_thumb_layout);
            holder.line = (View) convertView.findViewById(R.id.channel_line);
            holder.viewPlayLeft = (RelativeLayout) convertView.findViewById(R.id.channel_left_view_play);
            holder.btnPlayLeft = (ImageButton) convertView.findViewById(R.id.channel_left_btn_play);
            holder.btnVolumeLeft = (ImageButton) convertView.findViewById(R.id.channel_left_btn_volume);
            holder.imgThumbLeft = (ImageView) convertView.findViewById(R.id.channel_left_thumb);
            holder.nameLeft = (TextView) convertView.findViewById(R.id.channel_left_name);
            holder.progressLeft = (ProgressBar) convertView.findViewById(R.id.channel_left_progress);
            holder.viewPlayRight = (RelativeLayout) convertView.findViewById(R.id.channel_right_view_play);
            holder.btnPlayRight = (ImageButton) convertView.findViewById(R.id.channel_right_btn_play);
            holder.btnVolumeRight = (ImageButton) convertView.findViewById(R.id.channel_right_btn_volume);
            holder.imgThumbRight = (ImageView) convertView.findViewById(R.id.channel_right_thumb);
            holder.nameRight = (TextView) convertView.findViewById(R.id.channel_right_name);
            holder.progressRight = (ProgressBar) convertView.findViewById(R.id.channel_right_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Odd IDs are shown on the left, even IDs on the right
        if ((item.ID.intValue() % 2) != 0) {
            // The other half is hidden first, because a recycled row may have shown it. For a
            // negative odd ID such as -3, -3 % 2 is -1, which is non-zero, so that channel also
            // lands here.
            holder.viewRight.setVisibility(View.GONE);
            holder.viewLeft.setVisibility(View.VISIBLE);
            holder.nameLeft.setText(item.name);
            // Only the channel equal to BaseActivity.radio_id_selected gets the expanded layout.
            if (item.ID.intValue() == BaseActivity.radio_id_selected) {
                holder.nameLeft.setSelected(true);
                holder.viewLeftThumb.setSelected(true);
                // The shared line is set in each branch, so it always reflects the half being
                // shown.
                holder.line.setSelected(true);
                holder.viewPlayLeft.setVisibility(View.VISIBLE);
                // 0x55272727 is dark gray at alpha 0x55, about one third opacity. The unselected
                // colour 0x272727 has alpha 0 and is fully transparent.
                holder.viewLeft.setBackgroundColor(0x55272727);
                // The volume button's selected state mirrors BaseActivity.isMute on every bind.
                holder.btnVolumeLeft.setSelected(BaseActivity.isMute);
                // The channel icon is cleared so that the animated background behind it shows.
                holder.imgThumbLeft.setImageBitmap(null);
                holder.imgThumbLeft.setBackgroundResource(bmAnimation);
                // getBackground returns the drawable just set from bmAnimation, and the start and
                // stop calls below run or halt its frames.
                AnimationDrawable animation = (AnimationDrawable) holder.imgThumbLeft.getBackground();
                // statusPlay picks the controls. 0 and 3 show the unselected play button with the
                // wave stopped, 1 swaps the button for the progress spinner with the wave running,
                // and 2 shows the button selected with the wave running. Any other value leaves
                // the button and spinner as the recycled view had them.
                switch (item.statusPlay) {
                    case 0:
                        holder.btnPlayLeft.setVisibility(View.VISIBLE);
                        holder.progressLeft.setVisibility(View.GONE);
                        holder.btnPlayLeft.setSelected(false);
                        animation.stop();
                        break;
                    case 1:
                        holder.btnPlayLeft.setVisibility(View.GONE);
                        holder.progressLeft.setVisibility(View.VISIBLE);
                        holder.btnPlayLeft.setSelected(false);
                        animation.start();
                        break;
                    case 2:
                        holder.btnPlayLeft.setVisibility(View.VISIBLE);
                        holder.progressLeft.setVisibility(View.GONE);
                        holder.btnPlayLeft.setSelected(true);
                        animation.start();
                        break;
                    case 3:
                        holder.btnPlayLeft.setVisibility(View.VISIBLE);
                        holder.progressLeft.setVisibility(View.GONE);
                        holder.btnPlayLeft.setSelected(false);
                        animation.stop();
                        break;
                }

                // New handlers are set on every bind, so they capture this row's item and position
                // rather than those of the channel the view showed before.
                holder.btnPlayLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                holder.nameLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                holder.imgThumbLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_item(item, position);
                    }
                });

                holder.viewPlayLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                // The volume button is the only control that reports click_mute.
                holder.btnVolumeLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_mute(item, position);
                    }
                });
            } else {
                holder.nameLeft.setSelected(false);
                holder.viewLeftThumb.setSelected(false);
                holder.line.setSelected(false);
                holder.viewPlayLeft.setVisibility(View.GONE);
                holder.viewLeft.setBackgroundColor(0x272727);
                // Unselected rows show the channel's own icon and hide the play area. They get no
                // per-control handlers, so a recycled row drops the wave and the handlers it had,
                // and a tap on the name or icon reaches the row.
                holder.imgThumbLeft.setImageBitmap(item.appIcon);
                holder.imgThumbLeft.setBackgroundResource(0);
                holder.nameLeft.setOnClickListener(null);
                // Passing null to setOnClickListener does not clear the clickable flag that an
                // earlier listener turned on, so the flag is cleared here explicitly.
                holder.nameLeft.setClickable(false);
                holder.imgThumbLeft.setOnClickListener(null);
                holder.imgThumbLeft.setClickable(false);
            }
        } else {
            // Mirrors the left branch with the right-hand views; the shared line, the colours and
            // the statusPlay mapping behave the same way.
            holder.viewLeft.setVisibility(View.GONE);
            holder.viewRight.setVisibility(View.VISIBLE);
            holder.nameRight.setText(item.name);
            if (item.ID.intValue() == BaseActivity.radio_id_selected) {
                holder.nameRight.setSelected(true);
                holder.viewRightThumb.setSelected(true);
                holder.line.setSelected(true);
                holder.viewPlayRight.setVisibility(View.VISIBLE);
                holder.viewRight.setBackgroundColor(0x55272727);
                holder.btnVolumeRight.setSelected(BaseActivity.isMute);
                holder.imgThumbRight.setImageBitmap(null);
                holder.imgThumbRight.setBackgroundResource(bmAnimation);
                AnimationDrawable animation = (AnimationDrawable) holder.imgThumbRight.getBackground();
                // Uses the same statusPlay mapping as the left half.
                switch (item.statusPlay) {
                    case 0:
                        holder.btnPlayRight.setVisibility(View.VISIBLE);
                        holder.progressRight.setVisibility(View.GONE);
                        holder.btnPlayRight.setSelected(false);
                        animation.stop();
                        break;
                    case 1:
                        holder.btnPlayRight.setVisibility(View.GONE);
                        holder.progressRight.setVisibility(View.VISIBLE);
                        holder.btnPlayRight.setSelected(false);
                        animation.start();
                        break;
                    case 2:
                        holder.btnPlayRight.setVisibility(View.VISIBLE);
                        holder.progressRight.setVisibility(View.GONE);
                        holder.btnPlayRight.setSelected(true);
                        animation.start();
                        break;
                    case 3:
                        holder.btnPlayRight.setVisibility(View.VISIBLE);
                        holder.progressRight.setVisibility(View.GONE);
                        holder.btnPlayRight.setSelected(false);
                        animation.stop();
                        break;
                }

                holder.btnPlayRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                holder.nameRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                holder.imgThumbRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_item(item, position);
                    }
                });

                holder.viewPlayRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        listener.click_item(item, position);
                    }
                });

                holder.btnVolumeRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.click_mute(item, position);
                    }
                });
            } else {
                holder.nameRight.setSelected(false);
                holder.viewRightThumb.setSelected(false);
                holder.line.setSelected(false);
                holder.viewPlayRight.setVisibility(View.GONE);
                // With alpha 0, 0x272727 leaves the unselected right half transparent.
                holder.viewRight.setBackgroundColor(0x272727);
                holder.imgThumbRight.setImageBitmap(item.appIcon);
                holder.imgThumbRight.setBackgroundResource(0);
                holder.nameRight.setOnClickListener(null);
                holder.nameRight.setClickable(false);
                holder.imgThumbRight.setOnClickListener(null);
                holder.imgThumbRight.setClickable(false);
            }
        }

        // The row itself always calls click_item, so an unselected channel is chosen by tapping
        // anywhere on it. Selected rows get this handler alongside their per-control ones.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                listener.click_item(item, position);
            }
        });

        return convertView;
    }

    /**
     * Returns the ID of the radio item at the given position
     **/
    @Override
    public long getItemId(int position) {
        // ID is an Integer, unboxed here and widened to long.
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
