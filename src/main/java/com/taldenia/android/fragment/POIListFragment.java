/*
 * Shows the parks that match the wanted features as a list that can be ordered by name, with a
 * letter header before each initial, or by distance to the user. Both orderings are built from one
 * park list: the name order is copied into a list with header entries, then the park list is
 * re-sorted by distance and each position is mapped to a park id. The adapter inflates every row
 * once up front, and its getView picks a stored row either by position in the header list or, for
 * distance order, through the position-to-id and id-to-row maps. The radio group and
 * viewWillAppear switch which list the adapter counts and which lookup getView uses.
 */
package com.taldenia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.manager.POIsManager;
import com.taldenia.android.poi.Park;
import com.taldenia.android.support.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.lanroro.DNVParks.R;

public class POIListFragment extends ListFragment {

    private PoiListViewAdapter listAdapter;
    private ListView poiListView;
    /**
     * Matching parks without headers; after setupDistanceList it is in distance order and backs
     * the adapter when sorting by distance.
     */
    private ArrayList<Park> poisList;
    /**
     * Parks in name order with a "SEPARATOR" header park before each initial letter; backs the
     * adapter when sorting by name.
     */
    private ArrayList<Park> poisListFiltered;
    public FragmentTabsActivity context;
    /**
     * Distance to the user for each park id, filled by recalculateDistances and read by the
     * distance comparator.
     */
    public HashMap<String,Double> parkIdDistanceHash;
    /**
     * Chooses the getView lookup: true reads rows by position from the header list, false goes
     * through positionParkId and parkIdViewHashMap.
     */
    private Boolean sortAlpha = true;
    /**
     * Row position in distance order mapped to park id; keys are overwritten on each rebuild, and
     * stale higher keys are never reached because getCount limits positions to the current list
     * size.
     */
    public HashMap<Integer, String> positionParkId = new HashMap<Integer, String>();
    /**
     * Park id mapped to its inflated row, filled by createAllCells so distance order can reuse the
     * same row objects.
     */
    private HashMap<String, View> parkIdViewHashMap;
    private Park clickedPOI = null;
    public Boolean newFilters = false;
    private View layout;
    private RadioGroup radioGroup;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The fragment instance survives configuration changes, but onCreateView still runs again
        // and rebuilds every list and row from scratch.
        this.setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MAPLIFE", "LIST - onResume");
        Log.i("ORIENTATION","LIST - onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG", "POIListFragment - onCreateView");
        
        parkIdDistanceHash = new HashMap<String,Double>();
        parkIdViewHashMap = new HashMap<String, View>();
        poisList = new ArrayList<Park>();
        poisListFiltered = new ArrayList<Park>();
        layout = inflater.inflate(R.layout.poi_list, container, false);
        poiListView = (ListView) layout.findViewById(android.R.id.list);

        // Keep only the parks that have all the wanted features
        for (Park currentPark : POIsManager.getInstance().getPOIs())
            if (POIsManager.getInstance().doesParkContainsAllFeaturesWanted(currentPark))
                poisList.add(currentPark);       
        
        // Run before the adapter exists, so it only toggles the filter notice and does not depend
        // on list contents.
        refreshFilterAlert(poisList.size());     
        // Must run before setupDistanceList: recalculateDistances walks poisListFiltered, which is
        // empty until this fills it, and the distance comparator would then unbox a missing map
        // value and throw.
        setupAlphaList();        
        setupDistanceList();  

        poiListView.setFastScrollEnabled(true);
        listAdapter = new PoiListViewAdapter(getActivity().getBaseContext(), poisListFiltered);
        // Rows are built while the adapter holds the header list, so every park and every letter
        // header gets a row.
        listAdapter.createAllCells();
        poiListView.setAdapter(listAdapter);
        context = (FragmentTabsActivity) getActivity();
        poiListView.setDrawSelectorOnTop(true);
        addListenerOnRadioButton();

        return layout;
    }

    public void addListenerOnRadioButton() {

        radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // arg1 is the id of the selected RadioButton
                if (arg1==R.id.radioAlpha) {
                    sortAlpha = true;
                    // Header list and name-order rows; getCount now includes the header entries.
                    listAdapter.poisList = poisListFiltered;
                } else {
                    sortAlpha = false;
                    // Plain distance-sorted list; its size equals the number of parks, matching
                    // positionParkId's keys.
                    listAdapter.poisList = poisList;
                }
                listAdapter.notifyDataSetChanged();
                // Setting the adapter again makes the list discard its current rows and request
                // them anew through getView.
                poiListView.setAdapter(listAdapter);
            }

        });
    }

    /**
     * Rebuilds both orderings from the current park data and filters, for example when filters or
     * the user's location change, while keeping the chosen sort mode.
     */
    public void viewWillAppear() {

        poisList = new ArrayList<Park>();
        poisListFiltered = new ArrayList<Park>();
        
        for (Park currentPark : POIsManager.getInstance().getPOIs())
            if (POIsManager.getInstance().doesParkContainsAllFeaturesWanted(currentPark))
                poisList.add(currentPark);         

        setupAlphaList();
        setupDistanceList();

        // Creates the adapter or list view only if they are missing, so this also works when it is
        // called before onCreateView has run.
        if (listAdapter==null)
            listAdapter = new PoiListViewAdapter(getActivity().getBaseContext(), poisListFiltered);

        if (poiListView==null)
            poiListView = (ListView) layout.findViewById(android.R.id.list);


        // Sorting is required to sort by distance the parks (when distance to user changes)
        // The list with separators is the one shown by default so we assign it to the adapter then create all cells
        listAdapter.poisList = poisListFiltered;
        listAdapter.createAllCells();
        // After rows are built from the header list, the adapter is pointed back at the distance
        // list when that mode is active.
        if (!sortAlpha)
            listAdapter.poisList = poisList;
        listAdapter.notifyDataSetChanged();
        poiListView.setAdapter(listAdapter);

        refreshFilterAlert(poisList.size());
    }

    private void setupDistanceList() {
        // Distances come from poisListFiltered, so headers are skipped and every real park gets a
        // map entry before the sort reads it.
        recalculateDistances();

        // Sort the list
        Collections.sort(poisList, new Comparator<Park>() {
            public int compare(Park p1, Park p2)  {
                // Ascending by distance; two parks at equal distance keep their name order because
                // Collections.sort is stable.
                return Double.compare(parkIdDistanceHash.get(p1.getParkId()), parkIdDistanceHash.get(p2.getParkId()));
            }
        });

        // Create a hashtable for sorted parks by distance
        // This is required to get the properly view at the right location when user decide to sort the list by distance.
        int parkCount = 0;
        // Example: distances Oak 200 and Elm 50 give positions 0 to Elm's id and 1 to Oak's id.
        for (Park currentPark : poisList){
            positionParkId.put(parkCount, currentPark.getParkId());
            parkCount++;
        }
    }

    private void setupAlphaList() {
        // Sort the list
        Collections.sort(poisList, new Comparator<Park>() {
            public int compare(Park p1, Park p2)  {
                // Case-insensitive name order, which also groups parks by first letter, as
                // addSeparators needs.
                return p1.getName().compareToIgnoreCase(p2.getName()); 
            }
        });

        // Create a Separator list
        poisListFiltered.addAll(poisList);
        // The copy and header insertion happen on a freshly cleared list; calling this twice
        // without clearing poisListFiltered would duplicate parks.
        poisListFiltered = addSeparators(poisListFiltered);
    }
    
    private void refreshFilterAlert(int actualNumberPark) {
     // Show filter active text  
        TextView filterAlert = (TextView) layout.findViewById(R.id.textViewFilterActive);
        // Any difference from the full park count means filters hide some parks, so the notice is
        // shown.
        if (POIsManager.getInstance().getTotalPoi()!=actualNumberPark)
            filterAlert.setVisibility(View.VISIBLE);
        else
            filterAlert.setVisibility(View.GONE);
    }

    private void recalculateDistances() {
        // Calculate Distances
        for (Park currentPark : poisListFiltered){
            // Header parks carry no location, so they get no distance.
            if (currentPark.getName()!="SEPARATOR") {
                double distance = POIsManager.getInstance().getDistanceToUser(currentPark);
                currentPark.setParkDistance(distance);
                if (parkIdDistanceHash==null)
                    parkIdDistanceHash = new HashMap<String, Double>();
                parkIdDistanceHash.put(currentPark.getParkId(), distance);
            }
        }
    }

    /**
     * Expects the input already sorted by name, because counts per letter are used to step through
     * it consecutively. Example: Alder, Ash, Birch gives counts A=2 and B=1 and the result header
     * A, Alder, Ash, header B, Birch.
     */
    private ArrayList<Park> addSeparators(ArrayList<Park> currentPoisListFiltered) {
        ArrayList<Park> currentPoisListFilteredWithSeparators = new ArrayList<Park>();
        int[] numberParkEachLetter = new int[26];

        // Get the number of park for each letters
        for (Park currentPark : currentPoisListFiltered){
            String parkName = currentPark.getName();
            char firstLetter = parkName.charAt(0);
            // The name must start with an uppercase letter A to Z; any other first character falls
            // outside indices 0 to 25 and the access throws, and an empty name throws from charAt.
            numberParkEachLetter[firstLetter-65] += 1;
        }

        int parkCount = 0;
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < numberParkEachLetter[i]; j++) {
                if (j==0) {  // Add separator
                    // The header's letter travels in the field that createAllCells reads with
                    // getNotes.
                    Park newSeparator = new Park("SEPARATOR", "", "", "", "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i+1), "", 0, 0, 0, 0, null);
                    currentPoisListFilteredWithSeparators.add(newSeparator);
                }
                // Add the park after the separator
                currentPoisListFilteredWithSeparators.add(currentPoisListFiltered.get(parkCount));
                parkCount += 1;
            }
        }
        return currentPoisListFilteredWithSeparators;
    }

    public void refreshList() {
        listAdapter.notifyDataSetChanged();
        poiListView.setAdapter(listAdapter);
    }

    //----------------------------- POI ARRAY ADAPTER ----------------------------------------//
    
    private class PoiListViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public ArrayList<Park> poisList;
        // To keep generated cells
        public ArrayList<View> cellViewArrayWithSeparators;


        public PoiListViewAdapter(Context context, ArrayList<Park> poisList) {	
            inflater = LayoutInflater.from(context);	
            this.poisList = poisList;
            if (this.cellViewArrayWithSeparators==null)
                cellViewArrayWithSeparators = new ArrayList<View>();
        }

        /**
         * Inflates a row for every entry in the adapter's current list, giving headers and parks
         * different layouts, and records each park row by id for distance order.
         */
        public void createAllCells() {
            cellViewArrayWithSeparators = new ArrayList<View>();
            for (Park currentPark : poisList){
                View convertView;
                if (currentPark.getName()=="SEPARATOR") {
                    convertView = inflater.inflate(R.layout.separator_list_view, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.textSeparator);
                    convertView.setTag(new SeparatorViewHolder(textView));
                    textView.setText(currentPark.getNotes());
                    cellViewArrayWithSeparators.add(convertView);
                }
                else {
                    convertView = inflater.inflate(R.layout.poi_list_item, null);
                    // Find the views of the cell
                    TextView textView = (TextView) convertView.findViewById(R.id.poi_name);
                    ImageView  imgView = (ImageView) convertView.findViewById(R.id.poi_icon);
                    TextView distanceText = (TextView) convertView.findViewById(R.id.poi_distance);
                    PoiViewHolder viewHolder = new PoiViewHolder(textView, distanceText, imgView);
                    convertView.setTag(viewHolder);
                    imgView.setImageDrawable(getResources().getDrawable(R.drawable.parkmappin));

                    textView.setText(StringHelper.toProperCase(currentPark.getName()));
                    // Set distance Text
                    double distance = currentPark.getParkDistance();
                    String distanceFormatted = "";
                    // Example: 1534 m becomes 1.534 and is shown as "1.5 km"; 850.4 stays in
                    // meters and shows as "850 m". The comma-to-dot replacement changes the
                    // grouping or decimal mark that the default locale puts in.
                    if (distance>=1000) {
                        distance = distance/1000;
                        distanceFormatted = String.format("%,.1f", distance).replace(',', '.');
                        distanceFormatted = distanceFormatted + " km";
                    } else {
                        distanceFormatted = String.format("%,.0f", distance).replace(',', '.');
                        distanceFormatted = distanceFormatted + " m";
                    }
                    // -1 marks an unknown distance; it is below 1000 so it was never divided, and
                    // the formatted text is replaced.
                    if (distance == -1) // -1 = UnKnown !
                        distanceFormatted = getString(R.string.park_unknown_distance);
                    // Opening hours, when present, follow the distance in the same text.
                    if (!(currentPark.getHours().equals("")))
                        distanceFormatted = distanceFormatted + ", " + currentPark.getHours();
                    distanceText.setText(distanceFormatted);

                    convertView.setOnClickListener(new OnItemClickListener(POIsManager.getInstance().getParkId(currentPark)));
                    cellViewArrayWithSeparators.add(convertView);
                    
                    // Save park view to look it up by park id when sorting by distance
                    if (parkIdViewHashMap==null)
                        parkIdViewHashMap = new HashMap<String, View>();
                    parkIdViewHashMap.put(currentPark.getParkId(), convertView);
                }
            }
        }

        /**
         * Ignores convertView and always returns a row built in createAllCells, so rows are never
         * recycled between positions.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View cellView;            
            if (sortAlpha) {
                // poisFiltered has Separators
                cellView = cellViewArrayWithSeparators.get(position);
            } else {
                // We only need the parkId and we will get the fresh view in the hashtable
                String currentParkId = positionParkId.get(position);
                // Row comes through the park id at this distance position rather than the position
                // itself, because rows were built in header-list order.
                cellView = parkIdViewHashMap.get(currentParkId);
            }
            
            return cellView;
        }

        public int getCount() {
            // Counts whichever list is assigned, so the count includes headers only in name order.
            return poisList.size();
        }

        public Park getItem(int position) {
            return poisList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private class OnItemClickListener implements View.OnClickListener {
            private String mId;

            OnItemClickListener(String id) {
                mId = id;
            }

            /**
             * Stores the tapped park and asks the hosting activity to show its details screen by
             * id.
             */
            public void onClick(View arg0) {          
                FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();  
                clickedPOI = POIsManager.getInstance().getParkbyOID(mId);
                activity.DisplayDetailsFragment(mId, true);                
            }
        }
    }

    //----------------------------- VIEW HOLDERS ----------------------------------------//

    private class PoiViewHolder {
        /**
         * Holds a park row's name, icon and distance views, attached to the row as its tag.
         */
        private TextView txtvName;
        private ImageView imgvIcon;
        private TextView distanceTextView;

        public PoiViewHolder(TextView textView, TextView distanceTextView, ImageView imageView ) {
            txtvName = textView;
            imgvIcon = imageView;
            this.distanceTextView = distanceTextView;
        }

        public ImageView getIconImgView() {
            return imgvIcon;
        }   

        public TextView getNameTextView() {
            return txtvName;
        }      
        
        public TextView getDistanceTextView() {
            return distanceTextView;
        }   
    }
    
    /**
     * Holds the letter text view of a header row, attached as that row's tag.
     */
    private class SeparatorViewHolder {
        private TextView txtvName;

        public SeparatorViewHolder(TextView textView ) {
            txtvName = textView;
        }
        public TextView getNameTextView() {
            return txtvName;
        }      
    }
}
