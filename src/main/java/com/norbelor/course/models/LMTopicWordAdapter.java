/*
 * Binds LMTopicWordObj rows to a list: each row shows the word and its type in two styles, plus an
 * audio control whose look follows the item's statusPlay. Clicks on the row, the title and the
 * audio button go to an LMTopicWordListener with the item and its position. items keeps the full
 * set, while the rows on screen are the list given to the ArrayAdapter constructor. ComplexFilter
 * searches items by word prefix and refills the shown rows with the matches.
 */
package com.norbelor.course.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;

import java.util.ArrayList;
import java.util.List;

public class LMTopicWordAdapter extends ArrayAdapter<LMTopicWordObj> {
	
	/**
	 * The full set that every filter pass searches; it stays whole while the shown rows shrink to
	 * the matches.
	 */
	public ArrayList<LMTopicWordObj> items = null;
	
	private int resource;
	private LayoutInflater li;
	private int bmAnimation;
	
	private LMTopicWordListener listener;
	public int indexSelected = -1;
	
	public Context context;
	/**
	 * Filter function
	 */
	private Filter filter;
	private ArrayList<LMTopicWordObj> filtered = null;
	
	public LMTopicWordAdapter(Context _context, int _resource,
			List<LMTopicWordObj> _items, LMTopicWordListener listener) {
		// ArrayAdapter keeps _items itself as the shown rows, so clear and add in publishResults
		// change that list; items and filtered are separate copies.
		super(_context, _resource, _items);
		items = new ArrayList<LMTopicWordObj>();
		filtered = new ArrayList<LMTopicWordObj>();
		setListData(_items);
		
		this.context = _context;
		this.resource = _resource;

		this.bmAnimation = R.drawable.wave_animation;
		this.listener = listener;
		li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
	 /**
	  * Replaces only the full and filtered lists; the shown rows stay as they are and nothing is
	  * notified until a filter pass runs.
	  */
	 public void setListData(List<LMTopicWordObj> _items) {
		items.clear();
		filtered.clear();
		items.addAll(_items);
		filtered.addAll(items);
    }
	 
	 @Override
	    public View getView(final int position, View v, ViewGroup parent) {
	        View view;
	        final ViewHolder holder;
	        final LMTopicWordObj item = getItem(position);
	        // Finds the child views once, when a row is inflated, and keeps them in the tag, so
	        // recycled rows skip findViewById.
	        if (v == null) {
	            view = li.inflate(resource, parent, false);
	            holder = new ViewHolder();
	            holder.title = (TextView) view.findViewById(R.id.word_title);
	            holder.bgRight = (RelativeLayout) view.findViewById(R.id.bg_right);
	            
	            holder.bgRight.setVisibility(View.VISIBLE);
	            holder.btnAudio = (ImageButton) view.findViewById(R.id.btnAudio);
	            holder.image_animation = (ImageView) view.findViewById(R.id.image_animation);
	            holder.loading = (ProgressBar) view.findViewById(R.id.loading);
	            view.setTag(holder);
	        } else {
	            view = v;
	            holder = (ViewHolder) view.getTag();
	        }
	        
	        if (item != null) {
	        	String text = item.word;
	            
				// With word "run" and type "verb" the text is "run   (verb)": characters 0 to 3
				// get the larger size and the first colour, and 3 to 12 get the second colour.
				// With no type the second span is empty.
				if (item.type != null && item.type.length() > 0)
					text += "   (" + item.type + ")";
				
				SpannableString str = new SpannableString(text);
				str.setSpan(new RelativeSizeSpan(1.2f), 0, item.word.length(), 0);
				str.setSpan(new ForegroundColorSpan(0xFF033855), 0, item.word.length(), 0);
				str.setSpan(new ForegroundColorSpan(0xFF33AEAD), item.word.length(), text.length(), 0);
	        	holder.title.setText(str);
	        	
	        	// The audio button is enabled only when the item has a non-empty audio path.
	        	if (item.audio != null && item.audio.length() > 0) {
	        		holder.btnAudio.setEnabled(true);
	        	}
	        	else {
	        		holder.btnAudio.setEnabled(false);
	        	}
	        }
	        
	        // The background is set again on each bind so that mAnimation is this row's drawable.
	        // statusPlay 0 shows the button, 1 the progress bar and 2 the running animation; any
	        // other value leaves the visibilities from the view's last bind.
	        holder.image_animation.setBackgroundResource(bmAnimation);
	        AnimationDrawable mAnimation = (AnimationDrawable) holder.image_animation.getBackground();
	        switch (item.statusPlay) {
	        	case 0:
	        		holder.btnAudio.setVisibility(View.VISIBLE);
	        		holder.image_animation.setVisibility(View.GONE);
	        		holder.loading.setVisibility(View.GONE);
	        		mAnimation.stop();
	        		break;
	        	case 1: //loading
	        		holder.btnAudio.setVisibility(View.GONE);
	        		holder.image_animation.setVisibility(View.GONE);
	        		holder.loading.setVisibility(View.VISIBLE);
	        		mAnimation.stop();
	        		break;
	        	case 2: //playing
	        		holder.btnAudio.setVisibility(View.GONE);
	        		holder.image_animation.setVisibility(View.VISIBLE);
	        		holder.loading.setVisibility(View.GONE);
	        		mAnimation.start();
	        		break;
	        }
	        // Listeners are set again on each bind because a recycled view must report its current
	        // item and position, not the ones it was bound with before.
	        holder.btnAudio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.click_playaudio(item, position);
				}
			});
	        	        
	        holder.title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.click_Item(item, position);
				}
			});
	    
	    view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.click_Item(item, position);
				}
			});
	    
	    return view;
	 }
	 
	 /**
	 * @return the Id of the item at position
	 */
	public long getItemId(int position)  {
        // Uses the model Id as the row id, in line with hasStableIds, so a row keeps its id when a
        // filter moves it.
        return getItem(position).Id;
	}
	
	/**
	 * @return the implemented Filter 
	 */
    @Override
	public Filter getFilter() {
    	if (filter == null) {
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
		protected FilterResults performFiltering(CharSequence s) {
			FilterResults filterResults = new FilterResults();
			final ArrayList<LMTopicWordObj> results = new ArrayList<LMTopicWordObj>();
			
			if (s != null && s.toString().length() > 0) {
				String filterSeq = s.toString().toUpperCase();
				for (int i = 0; i < items.size(); i++) {
					LMTopicWordObj item = items.get(i);
					if (item.word.toUpperCase().startsWith(filterSeq)) {
						results.add(item);
					}
				}
				
				filterResults.count = results.size();
				filterResults.values = results;
			} else {
				synchronized (this) {
					filterResults.values = new ArrayList<LMTopicWordObj>(items);
					filterResults.count = items.size();
				}
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// On an empty query results.values is a copy of items, so filtered never refers to
			// the same list as items.
			filtered = (ArrayList<LMTopicWordObj>) results.values;
			notifyDataSetChanged();
			// Empties the shown rows and refills them with the matches, then invalidates the list
			// so it redraws.
			clear();
			
			for (int i = 0, l = filtered.size(); i < l; i++) {
				add(filtered.get(i));
			}
			
			notifyDataSetInvalidated();
		}
	}
	
	private static class ViewHolder {
	    TextView title;
	    RelativeLayout bgRight;
	    ImageButton btnAudio;
	    ImageView image_animation;
	    ProgressBar loading;
	}
	
	/**
	 * Row callbacks: click_Item fires for the row or its title, click_playaudio for the audio
	 * button; position is the one the row was bound with.
	 */
	public static abstract class LMTopicWordListener {
		public abstract void click_Item(LMTopicWordObj item, int position);
		
		public abstract void click_playaudio(LMTopicWordObj item, int position);
	}
}
