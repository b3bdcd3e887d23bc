/*
 * Shows VideoObj rows in a list view and forwards row clicks to a VideoListener. getView inflates
 * a row once, keeps its child views in a ViewHolder on the view's tag, and rebinds them each time
 * the row is reused. The adapter keeps items as the full list to search and filtered as the latest
 * result. ComplexFilter searches items by title, then clears and refills the ArrayAdapter's own
 * list, which is the list given to the constructor. setListData only replaces items and filtered,
 * so the rows shown change once a filter result is published.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoObjAdapter extends ArrayAdapter<VideoObj> {

	private int resource;
	private LayoutInflater li;
	/**
	 * The full list that ComplexFilter searches; it is a separate list from the one ArrayAdapter
	 * displays.
	 */
	public ArrayList<VideoObj> items = null;
	/**
	 * Replaced by each published filter result.
	 */
	private ArrayList<VideoObj> filtered = null;
	private Filter filter;

	public Context context;
	public VideoListener listener;

	/**
	 * Each callback gets the row's VideoObj and its position; click_item is fired by the title,
	 * the thumbnail, the play button and the row itself.
	 */
	public abstract static class VideoListener {
		public abstract void click_like(VideoObj obj, int position);

		public abstract void click_down(VideoObj obj, int position);

		public abstract void click_avatar(VideoObj obj, int position);

		public abstract void click_item(VideoObj obj, int position);
	}

	public VideoObjAdapter(Context _context, int _resource, List<VideoObj> _items,
			VideoListener listener) {
		super(_context, _resource, _items);
		this.items = new ArrayList<VideoObj>();
		this.filtered = new ArrayList<VideoObj>();

		// Called before the other fields are set; it needs only the two lists created above.
		setListData(_items);

		resource = _resource;
		this.context = _context;
		this.listener = listener;
		li = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both lists are filled with copies of result, so later changes to result do not reach them.
	 */
	public void setListData(List<VideoObj> result) {
		this.items.clear();
		this.filtered.clear();

		this.items.addAll(result);
		this.filtered.addAll(this.items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final VideoObj item = getItem(position);
		ViewHolder holder;
		// New rows are inflated and set up once; recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = li.inflate(resource, parent, false);

			holder = new ViewHolder();

			// Thumbnail area keeps a 16:9 aspect ratio at full screen width
			RelativeLayout lay = (RelativeLayout) convertView
					.findViewById(R.id.item_video_layout_thumb);
			ViewGroup.LayoutParams lp = lay.getLayoutParams();
			// The thumbnail height is 9/16 of the screen width with integer division, e.g. a width
			// of 1080 gives 607.
			lp.height = BaseActivity.SCREEN_WIDTH * 9 / 16;

			holder.title = (TextView) convertView
					.findViewById(R.id.item_video_name);
			holder.title.setTypeface(BaseActivity.fontBold);
			
			holder.duration = (TextView) convertView
					.findViewById(R.id.video_duration);
			holder.duration.setTypeface(BaseActivity.font);

			holder.txtCompleted = (TextView) convertView
					.findViewById(R.id.video_completed);
			holder.txtCompleted.setTypeface(BaseActivity.fontThink);

			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.item_video_imgthumb);
			holder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.video_avatar);

			holder.btnLike = (Button) convertView
					.findViewById(R.id.item_video_btnLike);
			holder.btnView = (Button) convertView
					.findViewById(R.id.item_video_btnView);
			holder.btnDown = (Button) convertView
					.findViewById(R.id.video_btnDown);
			holder.btnPlay = (ImageButton) convertView
					.findViewById(R.id.item_video_btnPlay);

			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.video_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For a null item the recycled view keeps its previous texts and images.
		if (item != null) {
			holder.title.setText(item.title);
			holder.txtCompleted
					.setVisibility((item.isCompleted == 1 ? View.VISIBLE
							: View.GONE));

			// INVISIBLE rather than GONE keeps the button's space, so rows without an mp4 keep the
			// same layout.
			holder.btnDown
					.setVisibility((item.mp4.length() > 0 ? View.VISIBLE
							: View.INVISIBLE));
			// Selected marks a video for which getLocalFile found a local file.
			holder.btnDown.setSelected(item.isDownloaded);

			holder.duration.setText(StringUtil.getStringforTime(item.time));
			holder.btnView.setText(" " + item.num_view);
			holder.btnLike.setText(" " + item.num_like);
			holder.btnLike.setSelected((item.isLiked == 1 ? true : false));

			// Clearing the bitmap stops a recycled row from showing the previous video's
			// thumbnail.
			if (item.videoThumb != null) {
				holder.imgThumb.setImageBitmap(item.videoThumb);
			} else {
				holder.imgThumb.setImageBitmap(null);
			}
		}

		// Listeners are set again on every bind so that they capture this item and position, not
		// those of the row the view was first made for.
		holder.btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_like(item, position);
			}
		});

		holder.btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_down(item, position);
			}
		});

		holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.click_avatar(item, position);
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
		holder.btnPlay.setOnClickListener(new View.OnClickListener() {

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

	private static class ViewHolder {
		TextView title;
		TextView duration;
		TextView txtCompleted;
		ImageView imgThumb;
		ImageView imgAvatar;
		Button btnLike;
		Button btnView;
		Button btnDown;
		ImageButton btnPlay;
		ProgressBar progress;
	}

	/**
	 * Uses the video's Id; hasStableIds returning true depends on each Id being unique in the
	 * list.
	 */
	@Override
	public long getItemId(int position) {
		VideoObj item = getItem(position);
		return item.Id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and the same instance reused afterwards.
		if (filter == null) {
			filter = new ComplexFilter();
		}
		return filter;
	}

	private class ComplexFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Case-insensitive substring match on title, always run over the full items list
			// rather than the current results. A null or empty constraint returns a copy of items.
			if (constraint != null && constraint.toString().length() > 0) {
				// Both sides are upper-cased, e.g. "abc" matches the title "Lesson ABC".
				String pattern = constraint.toString().toUpperCase();
				ArrayList<VideoObj> found = new ArrayList<VideoObj>();
				for (int index = 0; index < items.size(); index++) {
					VideoObj video = items.get(index);
					if (video.title.toUpperCase().contains(pattern)) {
						found.add(video);
					}
				}

				results.count = found.size();
				results.values = found;
			} else {
				synchronized (this) {
					results.values = new ArrayList<VideoObj>(items);
					results.count = items.size();
				}
			}
			return results;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// clear() and add() change the list passed to the constructor, and by default each
			// call notifies observers. When the constraint was empty, filtered is a copy of the
			// items list.
			filtered = (ArrayList<VideoObj>) results.values;

			notifyDataSetChanged();
			clear();

			// Reads the size once, since add changes the adapter's list and not filtered.
			int length = filtered.size();
			for (int i = 0; i < length; i++) {
				add(filtered.get(i));
			}

			// Invalidating after the refill makes attached views rebuild from the new contents.
			notifyDataSetInvalidated();
		}

	}

}
