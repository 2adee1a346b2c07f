/*
 * Shows one park's details in a list. onCreateView looks up the park named by the "OID" argument
 * and fills a custom adapter with a "Park Information" section (description, distance, hours,
 * location, notes) and, when the park has activities, a "Park Features" section with one iconed
 * row per activity. Rows live in the adapter's mData while the fragment's types list holds each
 * row's view type at the same index, so the two lists must be appended in step. Each section gets
 * one separator type followed by top, middle and bottom types, or one centre type for a lone row,
 * and getView inflates and fills a matching layout per type, reusing recycled rows through view
 * holders. The close button hands back to the host activity, and the locate button passes the park
 * to a listener kept in a static field by registerLocatePOIListener.
 */
package com.taldenia.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.manager.POIsManager;
import com.taldenia.android.poi.Park;
import com.taldenia.android.poi.ParkActivity;
import com.taldenia.android.support.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanroro.DNVParks.R;

public class DetailsFragment extends Fragment
{
	private MyCustomAdapter mAdapter;
	/**
	 * View type of each adapter row, read by getItemViewType by position; entry i must describe
	 * mData entry i, so CreateParkDetailsLayout fills it alongside the rows.
	 */
	private List<Integer> types = new ArrayList<Integer>();
	/**
	 * The host activity, set in onCreateView; getView reads the font from its assets and the close
	 * button calls back into it, so both need onCreateView to have run first.
	 */
	public FragmentTabsActivity context;
	/**
	 * Static, so one listener is shared by every instance of the fragment and the latest
	 * registration replaces the earlier one; the locate button calls it.
	 */
	private static LocatePOIListener locatePOIListener = null;
	
	/**
	 * One list row: text is the row title or separator label, detailText the second line, and
	 * iconSrc a drawable resource id that only activity rows set and getView passes to
	 * setImageResource.
	 */
	private class DetailStructure
	{
		public String text;
		public String detailText;
		public int iconSrc;
	}
	
	/**
	 * Holder for separator rows, which show one bold label.
	 */
	public static class ViewHolder
	{
		public TextView textView;
	}
	
	/**
	 * Holder cached in the tag of info rows (square, top, bottom and centre), which show a name
	 * and a details line.
	 */
	private class PoiViewHolder1
	{
		public TextView txtvName;
		public TextView txtvDetails;
	}
	
	/**
	 * Holder for activity rows, which add an icon and show their details in the font loaded from
	 * assets.
	 */
	private class PoiViewHolder2
	{
		public TextView txtvName;
		public TextView txtvDetails;
		public ImageView imgvIcon;
	}
	
	/**
	 * Adapter over mData that reports one of TYPE_MAX_COUNT view types per row from the fragment's
	 * types list, so ListView recycles a row only into a position of the same type and the getTag
	 * casts in getView match.
	 */
	private class MyCustomAdapter extends BaseAdapter 
	{ 
		private ArrayList<DetailStructure> mData = new ArrayList<DetailStructure>();
		private LayoutInflater mInflater;
		
		public MyCustomAdapter() 
		{ 
			// Needs the fragment attached, since it asks getActivity() for the inflater.
			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Appends a row and notifies the list, which lets rows added after setAdapter, such as the
		 * activity rows, still appear.
		 */
		public void addItem(final DetailStructure item) 
		{ 
			mData.add(item);
			notifyDataSetChanged(); 
		}
		
		/**
		 * Throws if types has no entry at this position, so a row and its type must both be added
		 * before the list asks for it.
		 */
		public int getItemViewType(int position) 
		{ 
			return types.get(position);
		}
		
		/**
		 * ListView needs every value from getItemViewType to be below this count; the types run
		 * from 0 to 8, so the count is nine.
		 */
		public int getViewTypeCount() 
		{
			return TYPE_MAX_COUNT; 
		}
		
		public int getCount() 
		{
			return mData.size();
		} 
		
		public DetailStructure getItem(int position) 
		{
			return mData.get(position); 
		} 
		
		public long getItemId(int position) 
		{
			return position; 
		}
		
		/**
		 * Works in three steps: with no recycled view it inflates the layout for the row's type
		 * and caches a new holder in the view's tag, otherwise it takes the holder from the
		 * recycled view's tag, and then it fills that holder from mData.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{ 
			ViewHolder holder = null;
			PoiViewHolder1 holderParkInfo = null;
			PoiViewHolder2 holderParkActivity = null;

			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			
			if (convertView == null) 
			{

				// The font is loaded each time a new row view is inflated and is applied only to
				// the details text of activity rows.
				Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/dejavu.ttf"); 
				
				switch (type) 
				{
				// The info row shapes differ only in the layout inflated; the loops in
				// CreateParkDetailsLayout pick top for the first row of a section, bottom for the
				// last, square between, and centre for a lone row.
				case TYPE_ITEM_SQUARE: 
					holderParkInfo = new PoiViewHolder1();
					convertView = mInflater.inflate(R.layout.cellcenter, null);
					holderParkInfo.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkInfo.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					convertView.setTag(holderParkInfo);
					break;
				case TYPE_ITEM_SQUARE_ACTIVITY: 
					holderParkActivity = new PoiViewHolder2();
					convertView = mInflater.inflate(R.layout.cellcenteractivity, null);
					holderParkActivity.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkActivity.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					holderParkActivity.txtvDetails.setTypeface(face);
					holderParkActivity.imgvIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
					convertView.setTag(holderParkActivity);
					break;
				case TYPE_TOP: 
					holderParkInfo = new PoiViewHolder1();
					convertView = mInflater.inflate(R.layout.celltop, null);
					holderParkInfo.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkInfo.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					convertView.setTag(holderParkInfo);
					break;
				case TYPE_TOP_ACTIVITY: 
					holderParkActivity = new PoiViewHolder2();
					convertView = mInflater.inflate(R.layout.celltopactivity, null);
					holderParkActivity.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkActivity.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					holderParkActivity.txtvDetails.setTypeface(face);
					holderParkActivity.imgvIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
					convertView.setTag(holderParkActivity);
					break;
				case TYPE_BOTTOM: 
					holderParkInfo = new PoiViewHolder1();
					convertView = mInflater.inflate(R.layout.cellbottom, null);
					holderParkInfo.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkInfo.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					convertView.setTag(holderParkInfo);
					break;
				case TYPE_BOTTOM_ACTIVITY: 
					holderParkActivity = new PoiViewHolder2();
					convertView = mInflater.inflate(R.layout.cellbottomactivity, null);
					holderParkActivity.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkActivity.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					holderParkActivity.txtvDetails.setTypeface(face);
					holderParkActivity.imgvIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
					convertView.setTag(holderParkActivity);
					break;
				case TYPE_ITEM_CENTER: 
					holderParkInfo = new PoiViewHolder1();
					convertView = mInflater.inflate(R.layout.cellroundcenter, null);
					holderParkInfo.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkInfo.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					convertView.setTag(holderParkInfo);
					break;
				case TYPE_ITEM_CENTER_ACTIVITY: 
					holderParkActivity = new PoiViewHolder2();
					convertView = mInflater.inflate(R.layout.cellroundcenteractivity, null);
					holderParkActivity.txtvName = (TextView) convertView.findViewById(R.id.text);
					holderParkActivity.txtvDetails = (TextView) convertView.findViewById(R.id.poi_details);
					holderParkActivity.txtvDetails.setTypeface(face);
					holderParkActivity.imgvIcon = (ImageView) convertView.findViewById(R.id.poi_icon);
					convertView.setTag(holderParkActivity);
					break;
				// Separator labels get size 18 and bold in code, on top of what the separator
				// layout sets.
				case TYPE_SEPARATOR: 
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.separator, null);
					holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
					holder.textView.setTextSize(18);
					holder.textView.setTypeface(null, Typeface.BOLD);
					convertView.setTag(holder);
					break;
				}
			} 
			else 
			{ 
				// A recycled view comes from a row of the same type, so its tag holds the holder
				// class that was made for that type.
				switch (type) 
				{
				case TYPE_ITEM_SQUARE: 
					holderParkInfo = (PoiViewHolder1) convertView.getTag();
					break;
				case TYPE_ITEM_SQUARE_ACTIVITY: 
					holderParkActivity = (PoiViewHolder2) convertView.getTag();
					break;
				case TYPE_TOP: 
					holderParkInfo = (PoiViewHolder1) convertView.getTag();
					break;
				case TYPE_TOP_ACTIVITY: 
					holderParkActivity = (PoiViewHolder2) convertView.getTag();
					break;
				case TYPE_BOTTOM: 
					holderParkInfo = (PoiViewHolder1) convertView.getTag();
					break;
				case TYPE_BOTTOM_ACTIVITY: 
					holderParkActivity = (PoiViewHolder2) convertView.getTag();
					break;
				case TYPE_ITEM_CENTER: 
					holderParkInfo = (PoiViewHolder1) convertView.getTag();
					break;
				case TYPE_ITEM_CENTER_ACTIVITY: 
					holderParkActivity = (PoiViewHolder2) convertView.getTag();
					break;
				case TYPE_SEPARATOR: 
					holder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			
			// Each row sets its texts again, because a recycled view still shows the previous
			// row's content.
			switch (type) 
			{
			case TYPE_ITEM_SQUARE:
				holderParkInfo.txtvName.setText(mData.get(position).text);
				holderParkInfo.txtvDetails.setText(mData.get(position).detailText);
				break;
			case TYPE_ITEM_SQUARE_ACTIVITY:
				holderParkActivity.txtvName.setText(mData.get(position).text);
				// An empty details text hides the details view and lets the name fill the cell,
				// centred vertically. A recycled row gets both views back as laid out otherwise.
				if(mData.get(position).detailText.length() == 0 || mData.get(position).detailText == null)
				{
					holderParkActivity.txtvDetails.setVisibility(View.GONE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
					holderParkActivity.txtvDetails.setWillNotDraw(true);
				}
				else
				{
					holderParkActivity.txtvDetails.setText(mData.get(position).detailText);
					holderParkActivity.txtvDetails.setVisibility(View.VISIBLE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					holderParkActivity.txtvDetails.setWillNotDraw(false);
				}
				// The activity's icon resource id, taken from getIcon() when the row was built.
				holderParkActivity.imgvIcon.setImageResource(mData.get(position).iconSrc);
				break;
			case TYPE_TOP:
				holderParkInfo.txtvName.setText(mData.get(position).text);
				holderParkInfo.txtvDetails.setText(mData.get(position).detailText);
				break;
			case TYPE_TOP_ACTIVITY:
				holderParkActivity.txtvName.setText(mData.get(position).text);
				if(mData.get(position).detailText.length() == 0 || mData.get(position).detailText == null)
				{
					holderParkActivity.txtvDetails.setVisibility(View.GONE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
					holderParkActivity.txtvDetails.setWillNotDraw(true);
				}
				else
				{
					holderParkActivity.txtvDetails.setText(mData.get(position).detailText);
					holderParkActivity.txtvDetails.setVisibility(View.VISIBLE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					holderParkActivity.txtvDetails.setWillNotDraw(false);
				}
				holderParkActivity.imgvIcon.setImageResource(mData.get(position).iconSrc);
				break;
			case TYPE_BOTTOM:
				holderParkInfo.txtvName.setText(mData.get(position).text);
				holderParkInfo.txtvDetails.setText(mData.get(position).detailText);
				break;
			case TYPE_BOTTOM_ACTIVITY:
				holderParkActivity.txtvName.setText(mData.get(position).text);
				if(mData.get(position).detailText.length() == 0 || mData.get(position).detailText == null)
				{
					holderParkActivity.txtvDetails.setVisibility(View.GONE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
					holderParkActivity.txtvDetails.setWillNotDraw(true);
				}
				else
				{
					holderParkActivity.txtvDetails.setText(mData.get(position).detailText);
					holderParkActivity.txtvDetails.setVisibility(View.VISIBLE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					holderParkActivity.txtvDetails.setWillNotDraw(false);
				}
				holderParkActivity.imgvIcon.setImageResource(mData.get(position).iconSrc);
				break;
			case TYPE_ITEM_CENTER:
				holderParkInfo.txtvName.setText(mData.get(position).text);
				holderParkInfo.txtvDetails.setText(mData.get(position).detailText);
				break;
			case TYPE_ITEM_CENTER_ACTIVITY:
				holderParkActivity.txtvName.setText(mData.get(position).text);
				if(mData.get(position).detailText.length() == 0 || mData.get(position).detailText == null)
				{
					holderParkActivity.txtvDetails.setVisibility(View.GONE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
					holderParkActivity.txtvDetails.setWillNotDraw(true);
				}
				else
				{
					holderParkActivity.txtvDetails.setText(mData.get(position).detailText);
					holderParkActivity.txtvDetails.setVisibility(View.VISIBLE);
					holderParkActivity.txtvName.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
					holderParkActivity.txtvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					holderParkActivity.txtvDetails.setWillNotDraw(false);
				}
				holderParkActivity.imgvIcon.setImageResource(mData.get(position).iconSrc);
				break;
			// Separators show only their text; their detailText is never set.
			case TYPE_SEPARATOR:
				holder.textView.setText(mData.get(position).text);
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * View types in the range 0 to TYPE_MAX_COUNT - 1; the activity variants add an icon and hide
	 * empty details.
	 */
	private static final int TYPE_ITEM_SQUARE = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_TOP = 2;
	private static final int TYPE_BOTTOM = 3;
	private static final int TYPE_ITEM_CENTER = 4;
	private static final int TYPE_ITEM_SQUARE_ACTIVITY = 5;
	private static final int TYPE_TOP_ACTIVITY = 6;
	private static final int TYPE_BOTTOM_ACTIVITY = 7;
	private static final int TYPE_ITEM_CENTER_ACTIVITY = 8;
	/**
	 * Relies on TYPE_ITEM_CENTER_ACTIVITY being the largest constant; a new type above it needs
	 * this changed.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_ITEM_CENTER_ACTIVITY + 1;
	
	/**
	 * Receives the park on screen when the locate button is pressed.
	 */
	public interface LocatePOIListener
	{
		public void onLocatePOI(Park park);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keeps this fragment object across re-creation of the activity, so its fields outlive the
		// view, while onCreateView still runs for each new view.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The cast fails unless the host activity is a FragmentTabsActivity.
		context = (FragmentTabsActivity)getActivity();
		Log.i("DEBUG", "DetailsFragment - onCreateView");
		return CreateParkDetailsLayout(inflater, container);
	}

	@SuppressLint("DefaultLocale")
	private LinearLayout CreateParkDetailsLayout(LayoutInflater inflater, ViewGroup container)
	{
		Log.i("DEBUG", "DetailsFragment - CreateParkDetailsLayout");
		// With attachToRoot false the caller attaches the returned view to container; the cast at
		// the end needs park_details to have a LinearLayout root.
		View layout = inflater.inflate(R.layout.park_details, container, false);
		
		ListView detailList = (ListView)layout.findViewById(R.id.details_list);
		detailList.setSelector(R.drawable.transparent);
		// The adapter constructor calls getActivity(), which is set here because onCreateView runs
		// while the fragment is attached.
		mAdapter = new MyCustomAdapter();   
		// The park is found by the OID string in the fragment's arguments; every row below reads
		// it, so the lookup must yield a park.
		String parkOID = getArguments().getString("OID");
		final Park park = POIsManager.getInstance().getParkbyOID(parkOID);
		
		Button closeButton = (Button)layout.findViewById(R.id.details_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				context.RemoveDetailsFragment();
			}
		});
		
		Button locateButton = (Button)layout.findViewById(R.id.details_locate_button);
		locateButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Goes through the static listener, so registerLocatePOIListener must have been
				// called before the button is pressed.
				locatePOIListener.onLocatePOI(park);
			}
		});
		
		// Counts the info rows added after the header; it decides whether the section gets a
		// separator type and how many position types the loop below appends.
		int countInfoFeature = 0;	
		
		// The header row is always mData index 0; its separator type is appended only after all
		// info rows are counted.
		DetailStructure tempStructure = new DetailStructure();
		tempStructure.text = "Park Information";
		mAdapter.addItem(tempStructure);  
		// A description needs at least two characters, while hours, location and notes need only
		// one.
		if ((park.getParkDescription().length() > 1) && (park.getParkDescription() != null)) 
		{
			countInfoFeature++;
			DetailStructure tempStructure1 = new DetailStructure();
			tempStructure1.text = "Description";
			tempStructure1.detailText = park.getParkDescription();
			mAdapter.addItem(tempStructure1);
		}

			DetailStructure tempStructure2 = new DetailStructure();
			tempStructure2.text = "Distance";
			// Distance from POIsManager in metres, with -1.0 meaning it is not known.
			double distance = POIsManager.getInstance().getDistanceToUser(park);
			String distanceFormatted;
			
			// Example: 12345.6 becomes 12.3456 and formats as "12.3 km"; 850.4 takes the else
			// branch and becomes "850 m".
			if (distance >= 1000.0)
			{
				distance = distance / 1000;
				distanceFormatted = String.format("%,.1f", distance);
				// String.format uses the default locale; swapping commas for dots turns a comma
				// decimal mark ("12,3") and a comma grouping mark ("1,234") into dots.
				distanceFormatted = distanceFormatted.replace( ',', '.' ); 
				distanceFormatted += " km";
			}
			else
			{
				distanceFormatted = String.format("%,.0f", distance);
				distanceFormatted = distanceFormatted.replace( ',', '.' ); 
				distanceFormatted += " m";
			}
			
			// Checked after formatting: -1.0 goes through the metre branch as "-1 m", and that
			// text is then replaced by the unknown-distance string.
			if (distance == -1.0)
				distanceFormatted = getString(R.string.park_unknown_distance); 
			
			tempStructure2.detailText =	distanceFormatted;
			mAdapter.addItem(tempStructure2);
			// The distance row is added in every case, so from here on countInfoFeature is at
			// least one.
			countInfoFeature++;
		
		// Each optional row raises countInfoFeature so that the loop below gives it a type.
		if ((park.getHours().length() > 0) && (park.getHours() != null)) 
		{
			if (countInfoFeature == 0)
			{
				DetailStructure tempStructure3 = new DetailStructure();
				tempStructure3.text = "Park Information";
				mAdapter.addItem(tempStructure2);
			}
			countInfoFeature++;
			DetailStructure tempStructure4 = new DetailStructure();
			tempStructure4.text = "Hours";
			tempStructure4.detailText = park.getHours();
			mAdapter.addItem(tempStructure4);	
		}
		
		if ((park.getLocation().length() > 0) && (park.getLocation() != null)) 
		{
			if (countInfoFeature == 0)
			{
				DetailStructure tempStructure5 = new DetailStructure();
				tempStructure5.text = "Park Information";
				mAdapter.addItem(tempStructure5);
			}
			countInfoFeature++;
			DetailStructure tempStructure6 = new DetailStructure();
			tempStructure6.text = "Location";
			tempStructure6.detailText = park.getLocation();
			mAdapter.addItem(tempStructure6);
		}
		
		if ((park.getNotes().length() > 0) && (park.getNotes() != null)) 
		{
			if (countInfoFeature == 0)
			{
				DetailStructure tempStructure7 = new DetailStructure();
				tempStructure7.text = "Park Information";
				mAdapter.addItem(tempStructure7);
			}
			countInfoFeature++;
			DetailStructure tempStructure8 = new DetailStructure();
			tempStructure8.text = "Notes";
			tempStructure8.detailText = park.getNotes();
			mAdapter.addItem(tempStructure8);	
		}
		
		// This separator type belongs to the header row at mData index 0.
		if (countInfoFeature > 0)
			types.add(TYPE_SEPARATOR);
		// Gives each info row a shape by its place in the section. Example with three rows: j=0
		// gives TYPE_TOP, j=1 TYPE_ITEM_SQUARE and j=2 TYPE_BOTTOM; with one row, j=0 is both
		// first and last and gets TYPE_ITEM_CENTER. The four conditions exclude each other, so
		// exactly one type is added per row.
		for (int j = 0; j < countInfoFeature; j++)
		{
			if ((j == 0) && (j == (countInfoFeature - 1)))
			{
				types.add(TYPE_ITEM_CENTER);
			}
			if ((j == 0) && (j != (countInfoFeature - 1)))
			{
				types.add(TYPE_TOP);
			}
			if ((j != 0) && (j != (countInfoFeature - 1)))
			{
				types.add(TYPE_ITEM_SQUARE);
			}
			if ((j != 0) && (j == (countInfoFeature - 1)))
			{
				types.add(TYPE_BOTTOM);
			}
		}
			
		// The adapter is attached before the activity rows are added; notifyDataSetChanged in
		// addItem brings those rows into the list.
		detailList.setAdapter(mAdapter);	
		
		TextView tv = (TextView)layout.findViewById(R.id.details_poi_name);
		tv.setText(StringHelper.toProperCase(park.getName()));
		
		int countActivities = 0;
		// The header and its separator type are added together, only before the first activity, so
		// a park with no activities gets no features section. The activity rows' types are
		// appended after the loop, which keeps types aligned with mData because the header's type
		// comes first.
		for (ParkActivity activity : park.getActivities())
		{
			if (countActivities == 0)
			{
				DetailStructure tempStructure9 = new DetailStructure();
				tempStructure9.text = "Park Features";
				mAdapter.addItem(tempStructure9); 
				types.add(TYPE_SEPARATOR);
			}
			
			countActivities++;
			DetailStructure tempStructure10 = new DetailStructure();
			tempStructure10.text = activity.getName();
			// The details are passed through toProperCase, while the activity name is shown as
			// returned.
			tempStructure10.detailText = StringHelper.toProperCase(activity.getDetails());
			tempStructure10.iconSrc = activity.getIcon();
			
			mAdapter.addItem(tempStructure10);	
		}
		
		// The same first, middle, last and lone rule as the info loop, using the activity
		// variants; for example, two activities give TYPE_TOP_ACTIVITY and then
		// TYPE_BOTTOM_ACTIVITY.
		for (int k = 0; k < countActivities; k++)
		{
			if ((k == 0) && (k == (countActivities - 1)))
			{
				types.add(TYPE_ITEM_CENTER_ACTIVITY);
			}
			if ((k == 0) && (k != (countActivities - 1)))
			{
				types.add(TYPE_TOP_ACTIVITY);
			}
			if ((k != 0) && (k != (countActivities - 1)))
			{
				types.add(TYPE_ITEM_SQUARE_ACTIVITY);
			}
			if ((k != 0) && (k == (countActivities - 1)))
			{
				types.add(TYPE_BOTTOM_ACTIVITY);
			}
		}
		
		return (LinearLayout)layout;
	}
	
	/**
	 * Stores the listener in the static field, replacing any earlier one, for every instance of
	 * the fragment.
	 */
	public static void registerLocatePOIListener(LocatePOIListener listener)	
	{
		locatePOIListener = listener;
	}
}
