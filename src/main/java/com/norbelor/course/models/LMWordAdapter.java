/*
 * Lists LMWordObj items: getView shows the word with its type in two styles, sets the audio
 * control from statusPlay and sends clicks to an LMWordListener. The audio button depends on
 * title_audio. items holds the full set, while the rows on screen are the list given to the
 * ArrayAdapter constructor. ComplexFilter matches words by prefix against items and rewrites the
 * shown rows with the result.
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

public class LMWordAdapter extends ArrayAdapter<LMWordObj> {
	
	/**
	 * The source for every filter pass; it keeps all words while the shown rows narrow to the
	 * matches.
	 */
	public ArrayList<LMWordObj> items = null;
	
	private int resource;
	private LayoutInflater li;
	private int bmAnimation;
	
	private LMWordListener listener;
	public int indexSelected = -1;
	
	public Context context;
	/**
	 * Filter function
	 */
	private Filter filter;
	private ArrayList<LMWordObj> filtered = null;
	
	public LMWordAdapter(Context _context, int _resource,
			List<LMWordObj> _items, LMWordListener listener) {
		// The list passed here becomes the adapter's shown rows, which the filter later clears and
		// refills; items and filtered hold their own copies.
		super(_context, _resource, _items);
		items = new ArrayList<LMWordObj>();
		filtered = new ArrayList<LMWordObj>();
		setListData(_items);
		
		this.context = _context;
		this.resource = _resource;

		this.bmAnimation = R.drawable.wave_animation;
		this.listener = listener;
		li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
	 /**
	  * Replaces only the full and filtered lists; the rows on screen change only after the next
	  * filter pass.
	  */
	 public void setListData(List<LMWordObj> _items) {
		items.clear();
		filtered.clear();
		items.addAll(_items);
		filtered.addAll(items);
    }
	 
	 @Override
	    public View getView(final int position, View v, ViewGroup parent) {
	        View view;
	        final ViewHolder holder;
	        final LMWordObj item = getItem(position);
	        // A new row is inflated only when there is no view to recycle; its child views are
	        // cached in a ViewHolder set as the tag.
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
	            
				// For word "go" and type "verb" the text is "go   (verb)": characters 0 to 2 are
				// enlarged and take the first colour, and 2 to 11 take the second colour. Without
				// a type the second span has zero length.
				if (item.type != null && item.type.length() > 0)
					text += "   (" + item.type + ")";
				
				SpannableString str = new SpannableString(text);
				str.setSpan(new RelativeSizeSpan(1.2f), 0, item.word.length(), 0);
				str.setSpan(new ForegroundColorSpan(0xFF033855), 0, item.word.length(), 0);
				str.setSpan(new ForegroundColorSpan(0xFF33AEAD), item.word.length(), text.length(), 0);
	        	holder.title.setText(str);
	        	
	        	// Audio can be requested only when title_audio is non-empty.
	        	if (item.title_audio != null && item.title_audio.length() > 0) {
	        		holder.btnAudio.setEnabled(true);
	        	}
	        	else {
	        		holder.btnAudio.setEnabled(false);
	        	}
	        }
	        
	        // Setting the background on each bind makes mAnimation belong to this row. statusPlay
	        // 0 shows the button, 1 the spinner and 2 the playing animation; other values keep
	        // whatever visibilities the recycled view last had.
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
	        // Rebinding the listeners each time keeps a recycled view from reporting the item and
	        // position it showed earlier.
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
        // The model Id serves as the row id, which is what hasStableIds promises across filter
        // changes.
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
			final ArrayList<LMWordObj> results = new ArrayList<LMWordObj>();
			
			if (s != null && s.toString().length() > 0) {
				String filterSeq = s.toString().toUpperCase();
				for (int i = 0; i < items.size(); i++) {
					LMWordObj item = items.get(i);
					if (item.word.toUpperCase().startsWith(filterSeq)) {
						results.add(item);
					}
				}
				
				filterResults.count = results.size();
				filterResults.values = results;
			} else {
				synchronized (this) {
					filterResults.values = new ArrayList<LMWordObj>(items);
					filterResults.count = items.size();
				}
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// An empty query makes filtered a copy of items. Then clear and add refill the shown
			// list.
			filtered = (ArrayList<LMWordObj>) results.values;
			notifyDataSetChanged();
			// After the shown rows are rebuilt, notifyDataSetInvalidated makes the list redraw
			// from them.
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
	 * Row callbacks: click_Item comes from the row or its title, click_playaudio from the audio
	 * button, each with the position the row was bound at.
	 */
	public static abstract class LMWordListener {
		public abstract void click_Item(LMWordObj item, int position);
		
		public abstract void click_playaudio(LMWordObj item, int position);
	}
}
