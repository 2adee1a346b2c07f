/*
 * Shows a checkable list of activity filters and reports every check change to the hosting
 * FragmentTabsActivity by calling setFilter(index, checked) and then changeFilterTitle(). The list
 * is built from two parallel resource arrays, one of names and one of icons. Tapping a row toggles
 * its Filter directly. Tapping the checkbox updates the Filter and then goes through a static
 * Handler that makes the same two activity calls. The Filter array is kept across configuration
 * changes, while the static context and filterList are reassigned on every onCreateView, which
 * must run before clearAllFilters can use them.
 */
package com.taldenia.android.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldenia.android.activity.FragmentTabsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lanroro.DNVParks.R;

public class FilterListFragment extends ListFragment {
	
	private static final int MSG_FILTER_CHANGED = 1;
	/**
	 * Static so the static messageHandler, which has no fragment instance, can reach the activity;
	 * it is set in onCreateView.
	 */
	public static FragmentTabsActivity context;
	/**
	 * A fresh list on each onCreateView, but it holds the same Filter objects as filters, so
	 * checking a row changes those objects.
	 */
	public static ArrayList<Filter> filterList;
	private ListView filterListView;
	/**
	 * Created only once per retained instance, so checked states survive view recreation.
	 */
	private Filter[] filters;
	private ArrayAdapter<Filter> listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps this instance, and with it filters, when the activity is recreated.
	    setRetainInstance(true);	    
	}
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Resets every filter in the activity to unchecked; this needs listAdapter, filterListView
		// and context, which are set only in onCreateView.
		clearAllFilters();
		FragmentTabsActivity.newFiltersList = false;
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("DEBUG", "FilterListFragment - onCreateView2");		
	
		View layout = inflater.inflate(R.layout.filter_list,
				container, false);
		
		// The host activity has to be a FragmentTabsActivity, or this cast throws.
		context = (FragmentTabsActivity) getActivity();
		
		String[] filterNames = getResources().getStringArray(R.array.activities_name);
		TypedArray activitiesIcon = getResources().obtainTypedArray(R.array.activities_icon);
		
		filterListView = (ListView)layout.findViewById(android.R.id.list);		
				
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View item, 
	                                int position, long id) {
	        	                
	            Filter filter = listAdapter.getItem(position);
	            // Toggles the model first, then mirrors it onto the row's checkbox through the
	            // holder that getView stored as the row tag.
	            filter.toggleChecked();
	            FilterViewHolder viewHolder = (FilterViewHolder) item.getTag();
	            viewHolder.getCheckBox().setChecked(filter.isChecked());	            
	            context.setFilter(filter.filterPosition, filter.isChecked());
	            context.changeFilterTitle();
	        }
	    });
		
		// Index i serves as both the icon index and filterPosition, so the name at index 2 gets
		// icon 2 and reports activity filter 2. The icon array needs at least as many entries as
		// the name array.
		if (filters == null){
			filters = new Filter[filterNames.length];
			for (int i = 0; i < filterNames.length; i++){
				filters[i] = new Filter(filterNames[i], i, activitiesIcon.getDrawable(i), false);
			}		
		}	
		// Recycled only after every drawable has been fetched.
		activitiesIcon.recycle();
	
		filterList = new ArrayList<Filter>();
		filterList.addAll(Arrays.asList(filters));
		
		listAdapter = new FilterArrayAdapter(getActivity().getBaseContext(), filterList);

		filterListView.setAdapter(listAdapter);
		
		Button clearFilters = (Button)layout.findViewById(R.id.clear_filter_button);
		clearFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAllFilters();
			}
		});
		context.changeFilterTitle();		
		return layout;
	}
	
	public void clearAllFilters() {
		// Uses the loop index as the activity filter index; it equals filterPosition because the
		// list keeps creation order.
		for(int i = 0; i < listAdapter.getCount(); i++){
			listAdapter.getItem(i).checked = false;
			context.setFilter(i, false);
		}
		context.changeFilterTitle();
		// Setting the adapter again makes the visible rows rebind, so their checkboxes show the
		// cleared state.
		filterListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Makes the activity calls later, when the queued message is handled, rather than inside the
	 * checkbox click.
	 */
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FILTER_CHANGED:
				Filter filterRecieved = (Filter) msg.obj;
				
				context.setFilter(filterRecieved.filterPosition, filterRecieved.isChecked());
				context.changeFilterTitle();
				break;
			default:
				break;
			}
		}
	};
	
	private static class FilterArrayAdapter extends ArrayAdapter<Filter>{
		
		private LayoutInflater inflater;

		public FilterArrayAdapter(Context context, List<Filter> filterList) {
			// The base class gets the item layout and name view, but getView below does its own
			// inflation and binding.
			super(context, R.layout.filter_list_item, R.id.filter_name, filterList);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			CheckBox chkbox;
			TextView textView;
			ImageView imgView;
			Filter filter = getItem(position);
			// A new row looks up its child views once, caches them in a holder tag and gets one
			// click listener. A recycled row reuses all of these.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.filter_list_item, null);
				
				textView = (TextView)convertView.findViewById(R.id.filter_name);
				chkbox = (CheckBox)convertView.findViewById(R.id.filter_checkbox);
				imgView = (ImageView)convertView.findViewById(R.id.poi_icon);
				convertView.setTag(new FilterViewHolder(textView, chkbox, imgView));
				
				chkbox.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						CheckBox cb = (CheckBox) v;
						Filter cbFilter = (Filter) cb.getTag();
						cbFilter.setChecked(cb.isChecked());
						
						Message msg = new Message();
						msg.what = MSG_FILTER_CHANGED;
						msg.obj = cbFilter;
						messageHandler.sendMessage(msg);
					}
				});				
			} else {
				FilterViewHolder viewHolder =
						(FilterViewHolder) convertView.getTag();
					chkbox = viewHolder.getCheckBox();					
					textView = viewHolder.getTextView();
					imgView = viewHolder.getIconImgView();
			}			
			// Rebinds the tag on every call so a recycled checkbox reports the item it now shows.
			chkbox.setTag(filter);
			chkbox.setChecked(filter.isChecked());
			textView.setText(filter.getName());
			imgView.setImageDrawable(filter.getIcon());
			return convertView;
		}

	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class FilterViewHolder {
		private CheckBox checkBox;
		private TextView textView;
		private ImageView imgvIcon;
		public FilterViewHolder(){}
		public FilterViewHolder(TextView tv, CheckBox cb, ImageView icon) {
			this.checkBox = cb;
			this.textView = tv;
			this.imgvIcon = icon;
		}
		public CheckBox getCheckBox() {
			return checkBox;
		}
		public ImageView getIconImgView() {
			return imgvIcon;
		}
		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}
		public TextView getTextView() {
			return textView;
		}
		public void setTextView(TextView textView) {
			this.textView = textView;
		}	
	}

	/**
	 * Only name and checked go into a Parcel; a Filter rebuilt from one has a null icon and
	 * filterPosition 0.
	 */
	private static class Filter implements Parcelable{
		private String name = "";
		private boolean checked = false;
		private Drawable icon;
		private int filterPosition;
		public Filter(){}	
		
		/**
		 * Reads the fields in the same order writeToParcel writes them.
		 */
		private Filter(Parcel in) {
			this.name = in.readString();
			this.checked = in.readInt() != 0;
		}
		public Filter(String name, int position, Drawable icon, boolean checked) {
			super();
			this.name = name;
			this.checked = checked;
			this.setIcon(icon);
			this.filterPosition = position;
		}	
		public Filter(String name, Drawable icon) {
			this.name = name;
			this.setIcon(icon);
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		/**
		 * Returns the name, which is the text ArrayAdapter's default binding would show.
		 */
		public String toString() {
			return name;
		};
		public void toggleChecked() {
			checked = !checked;			
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(getName());
			// Parcel has no boolean write here, so checked is stored as 1 or 0 and read back as !=
			// 0.
			dest.writeInt(isChecked() ? 1 : 0);
		}
		public Drawable getIcon() {
			return icon;
		}
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		public final static Parcelable.Creator<Filter> CREATOR =
		  		new Parcelable.Creator<Filter>() {
				@Override
			    public Filter createFromParcel(Parcel source) {
			      return new Filter(source);
			    }
				@Override
			    public Filter[] newArray(int size) {
			      return new Filter[size];
			    }	  
		  };	  	
	}

}
