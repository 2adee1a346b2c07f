/*
 * Hosts the app's three tab pages by keeping the map, list and filter fragments added to one
 * container and showing only the chosen one, while a details fragment goes on the back stack in
 * its own container. onCreate adds the fragments only on a fresh start, builds the tabs, then
 * either starts the shared POIsManager or, when it already holds a context, points it at this
 * activity and lets the map rebuild from the parks already loaded. Filters live in two statics
 * that setFilter writes and onTabChanged reads to filter the map or the list again. GPS updates
 * and the manager's extraction callbacks both end in the list being rebuilt.
 */
package com.taldenia.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldenia.android.fragment.DetailsFragment;
import com.taldenia.android.fragment.FilterListFragment;
import com.taldenia.android.fragment.MapFragment;
import com.taldenia.android.fragment.POIListFragment;
import com.taldenia.android.manager.POIsManager;

import org.lanroro.DNVParks.R;

/**
 * Launcher activity: the map, list and filter tabs, with the park details shown over them.
 */
public class FragmentTabsActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
		LocationListener, POIsManager.POIsExtractedListener, POIsManager.ReprojectionThreadOverListener {
	/**
	 * Index i is on when the activity activities_id[i] is wanted.
	 */
	public static boolean[] filtersList;
	/**
	 * Set when a filter changes, so the map and the list filter again when shown.
	 */
	public static boolean newFiltersList = false;
	/**
	 * Read from outside this class, as the tests do to simulate GPS positions; onDestroy removes
	 * this activity's updates from it.
	 */
	public LocationManager locationManager;
	private TabHost tabHost;
	private MapFragment mapFragment;
	private POIListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// filtersList is static, so it outlives a recreated activity and is sized here only when
		// no earlier instance made it.
		if (filtersList == null)
			initFilters();

		FragmentManager fm = getSupportFragmentManager();
		// After a rotation the fragment manager restores the three fragments itself, so adding
		// them again would put duplicates under the same tags.
		if (savedInstanceState == null) {
			fm.beginTransaction()
				.add(R.id.realtabcontent, new MapFragment(), getString(R.string.map_tab_id))
				.add(R.id.realtabcontent, new POIListFragment(), getString(R.string.list_tab_id))
				.add(R.id.realtabcontent, new FilterListFragment(), getString(R.string.filter_tab_id))
				.commit();
			// Runs the commit at once so the lookups by tag just below find the fragments.
			fm.executePendingTransactions();
		}
		mapFragment = (MapFragment) fm.findFragmentByTag(getString(R.string.map_tab_id));
		listFragment = (POIListFragment) fm.findFragmentByTag(getString(R.string.list_tab_id));

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab(R.string.map_tab_id, R.string.map_tab_title, R.drawable.map_tab_icon);
		addTab(R.string.list_tab_id, R.string.list_tab_title, R.drawable.park_tab_icon);
		addTab(R.string.filter_tab_id, R.string.filter_tab_title, R.drawable.filter_tab_icon);
		tabHost.setOnTabChangedListener(this);
		// Only a fresh start needs the map shown and the others hidden here; restored fragments
		// come back with their saved shown or hidden state.
		if (savedInstanceState == null)
			onTabChanged(getString(R.string.map_tab_id));

		POIsManager manager = POIsManager.getInstance();
		// A null context means the manager has not been started in this process yet, so it loads
		// the parks through init.
		if (manager.context == null) {
			manager.init(this);
		} else {
			// The parks are already loaded: the map is rebuilt from them in MapFragment.onResume
			mapFragment.mapRecoveredFromRotationOrApplicationClose = true;
			// Points the shared manager at the new activity, as the earlier one it held is gone
			// after a rotation.
			manager.context = this;
		}
		manager.registerPOIsExtractedListener(this);
		manager.registerReprojectionThreadOverListener(this);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When permission is not yet granted, the user's answer arrives in
		// onRequestPermissionsResult, which starts the updates then.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			requestGpsUpdates();
		else
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}

	/**
	 * Each tab gets an inflated icon and title view; its content is an empty View, since the
	 * fragments in realtabcontent draw the page and not the tab host.
	 */
	private void addTab(int tagId, int titleId, int iconId) {
		View indicator = getLayoutInflater().inflate(R.layout.tab, tabHost.getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(iconId);
		((TextView) indicator.findViewById(R.id.tab_title)).setText(titleId);
		tabHost.addTab(tabHost.newTabSpec(getString(tagId)).setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return new View(FragmentTabsActivity.this);
					}
				}));
	}

	/**
	 * Shows the fragment of the chosen tab over the others, filtering again the map or the list
	 * when the filters changed.
	 */
	@Override
	public void onTabChanged(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// All three tags are visited so the two tabs not chosen are hidden in the same transaction
		// that shows the chosen one.
		for (int tagId : new int[] { R.string.map_tab_id, R.string.list_tab_id, R.string.filter_tab_id }) {
			Fragment fragment = fm.findFragmentByTag(getString(tagId));
			if (getString(tagId).equals(tabId))
				ft.show(fragment);
			else
				ft.hide(fragment);
		}
		ft.commit();
		// This method leaves newFiltersList set, so after a filter change each visit to the map or
		// the list tab filters again.
		if (newFiltersList && tabId.equals(getString(R.string.map_tab_id)))
			mapFragment.applyFilter();
		if (newFiltersList && tabId.equals(getString(R.string.list_tab_id)))
			listFragment.viewWillAppear();
	}

	public void setActiveTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	public void initFilters() {
		// One flag per entry of the activities_id resource, all off at first, so setFilter's index
		// is that entry's position.
		filtersList = new boolean[getResources().getIntArray(R.array.activities_id).length];
	}

	/**
	 * index must be below filtersList.length, or the write throws.
	 */
	public void setFilter(int index, boolean isChecked) {
		filtersList[index] = isChecked;
		newFiltersList = true;
	}

	/**
	 * The filter tab's title tells how many filters are on.
	 */
	public void changeFilterTitle() {
		// With flags {true, false, true} the count is 2 and the title becomes the base title
		// followed by " (2)"; with none on, the plain title comes back.
		int count = 0;
		for (boolean filterOn : filtersList)
			if (filterOn)
				count++;
		// getChildTabViewAt(2) relies on the filter tab being the third one added in onCreate.
		String title = getString(R.string.filter_tab_title);
		((TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_title))
				.setText(count == 0 ? title : title + " (" + count + ")");
	}

	/**
	 * The park id reaches the fragment through its arguments under the key "OID"; replace drops
	 * any details already shown in the container.
	 */
	public void DisplayDetailsFragment(String parkId, boolean fromList) {
		DetailsFragment details = new DetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("OID", parkId);
		details.setArguments(arguments);
		// On the back stack, so that the back key removes it too
		getSupportFragmentManager().beginTransaction().replace(R.id.details_container, details)
				.addToBackStack(null).commit();
	}

	/**
	 * Pops the newest back stack entry, which is the details transaction when one is showing.
	 */
	public void RemoveDetailsFragment() {
		getSupportFragmentManager().popBackStack();
	}

	private void requestGpsUpdates() {
		// Asks GPS for an update at most every 5000 ms and after a move of 5 m, delivered to
		// onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is asked for, so the first result decides; a denial leaves the app
		// without GPS updates.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			requestGpsUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {
		mapFragment.locationChanged(location);
		// The list is rebuilt too, as its distances depend on the user's position.
		listFragment.viewWillAppear();
	}

	@Override
	public void onPOIsExtracted(boolean isExtracted) {
		// Both manager callbacks refresh the list the same way through refreshList.
		refreshList();
	}

	@Override
	public void onReprojectionThreadOver() {
		refreshList();
	}

	/**
	 * The extraction events come from background threads: the list is rebuilt on the UI thread.
	 */
	private void refreshList() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The list fragment may not be attached yet when extraction ends, and the refresh
				// is skipped then.
				if (listFragment.isAdded())
					listFragment.viewWillAppear();
			}
		});
	}
}
