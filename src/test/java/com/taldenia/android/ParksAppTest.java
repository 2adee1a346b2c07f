/*
 * Robolectric tests that drive the app through its own UI against a local stub server: each test
 * clears the app's statics, starts the server with stubs/parks.json, then opens the app and works
 * it with taps, tab clicks, GPS positions and network changes. Private helpers turn map points
 * into screen touches, play gestures with set timings, and read rows back as text through
 * AppHarness. The checks treat map layer 1 as the park icons, layer 2 as the park outlines and
 * layer 3 as the user's position.
 */
package com.taldenia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.manager.POIsManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanroro.DNVParks.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each job of the app, done as a user does it on the app that Robolectric starts, against the
 * stand-in server of stubs/ and its data.
 */
@RunWith(RobolectricTestRunner.class)
public class ParksAppTest {
	/**
	 * A point in the map's coordinates that the tests tap to hit Mahon Park and offset to place
	 * GPS positions.
	 */
	private static final Point MAHON = new Point(497100, 5462400);
	private ActivityController<FragmentTabsActivity> controller;
	private FragmentTabsActivity activity;

	@Before
	public void setUp() throws Exception {
		// Robolectric runs every test in one JVM, so the statics left by the previous test are
		// cleared first.
		AppHarness.resetApp();
		AppHarness.startServer("stubs/parks.json");
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	private void open() {
		controller = AppHarness.launch();
		activity = controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MapView map() {
		return AppHarness.mapView(activity);
	}

	private GraphicsLayer layer(int index) {
		return (GraphicsLayer) map().getLayers()[index];
	}

	private ListView list(String tab) {
		// Fragments are looked up by the tags "map", "list" and "filter", the same strings the tab
		// host uses as tab tags.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(android.R.id.list);
	}

	private void showTab(int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	private String tabTitle(int index) {
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		return ((TextView) tabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_title)).getText().toString();
	}

	private void touch(int action, long downTime, long time, float x, float y) {
		// The event is recycled after dispatch because MotionEvent.obtain takes it from a shared
		// pool.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		map().dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(Point mapPoint) {
		// Converts the map point to screen pixels at the current extent, so the tap lands on the
		// same place at any zoom.
		Point screen = map().toScreenPoint(mapPoint);
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, (float) screen.getX(), (float) screen.getY());
		touch(MotionEvent.ACTION_UP, now, now + 50, (float) screen.getX(), (float) screen.getY());
		// Idling 500 ms lets the single-tap timeout pass, so the tap is confirmed rather than held
		// as a possible double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void doubleTap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, x, y);
		touch(MotionEvent.ACTION_UP, now, now + 50, x, y);
		// The second press follows the first by 120 ms, inside the double-tap window, which the
		// map treats as a zoom in.
		touch(MotionEvent.ACTION_DOWN, now + 120, now + 120, x, y);
		touch(MotionEvent.ACTION_UP, now + 120, now + 170, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void drag(float x, float y, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, x, y);
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, now, now + 20 * i, x + dx * i / 5, y + dy * i / 5);
		touch(MotionEvent.ACTION_UP, now, now + 120, x + dx, y + dy);
		idle();
	}

	private Callout callout() {
		return map().getCallout();
	}

	private void gpsFix(double x, double y) {
		// Location takes latitude and longitude, so the point is projected first; the projected y
		// is passed as latitude and x as longitude.
		Point wgs84 = (Point) GeometryEngine.project(new Point(x, y), SpatialReference.create(26910), SpatialReference.create(4326));
		gpsFixWgs84(wgs84.getY(), wgs84.getX());
	}

	private void gpsFixWgs84(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation reaches the listeners registered on this manager, here the activity's
		// onLocationChanged.
		shadowOf(activity.locationManager).simulateLocation(fix);
		idle();
	}

	private String[] details() {
		return AppHarness.rows((ListView) activity.findViewById(R.id.details_list));
	}

	@Test
	public void startDownloadsSavesAndDrawsTheParks() {
		open();
		// The downloaded parks are saved in the MyPrefsFile preferences under parkData, which the
		// offline test then starts from.
		String saved = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("parkData", "");
		assertTrue(saved.contains("LARSON WOODS PARK"));
		assertEquals(6, POIsManager.getInstance().getTotalPoi());
		assertEquals("map", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals(4, map().getLayers().length);
		// The park whose id holds a quote gets its outline too
		assertEquals(6, layer(1).getNumberOfGraphics());
		assertEquals(6, layer(2).getNumberOfGraphics());
		assertNotNull(POIsManager.getInstance().getParkbyOID("P'06").getGraphic());
		// Zoomed out the icons show; zoomed in, the outlines
		assertTrue(layer(1).isVisibleAtScale(map().getScale()) && !layer(2).isVisibleAtScale(map().getScale()));
		Point screen = map().toScreenPoint(MAHON);
		// Three double taps zoom in far enough to pass the scale at which icons and outlines swap.
		for (int i = 0; i < 3; i++)
			doubleTap((float) screen.getX(), (float) screen.getY());
		assertTrue(!layer(1).isVisibleAtScale(map().getScale()) && layer(2).isVisibleAtScale(map().getScale()));
	}

	@Test
	public void offlineUsesTheSavedParksAndAsksTheGeometryWhenTheNetworkIsBack() throws Exception {
		open();
		// The first run is closed and the statics cleared, so the second start acts as a new
		// process with only the saved preferences left.
		controller.pause().stop().destroy();
		AppHarness.resetApp();
		AppHarness.stopServer();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the earlier NetworkInfo is kept
		// to restore it later.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		controller = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
		activity = controller.get();
		// 11 rows are the six saved parks plus five letter separators; no layers are drawn yet
		// without the network.
		AppHarness.waitFor(() -> list("list").getAdapter().getCount() == 11);
		assertEquals(0, map().getLayers().length);

		AppHarness.startServer("stubs/parks.json");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Bringing the network back makes the app fetch the map data and draw all six icons
		// without a restart.
		AppHarness.waitFor(() -> AppHarness.mapLayerGraphics(activity, 1) == 6);
	}

	@Test
	public void aFirstStartOfflineWithNothingSavedShowsNoParksAndTheMapWhenTheNetworkIsBack() throws Exception {
		AppHarness.stopServer();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		controller = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
		activity = controller.get();
		idle();
		// Nothing was downloaded and nothing was saved, so the manager holds no parks.
		assertEquals(0, POIsManager.getInstance().getTotalPoi());
		assertEquals(0, map().getLayers().length);

		AppHarness.startServer("stubs/parks.json");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		AppHarness.waitFor(() -> map().getLayers().length == 4);
	}

	@Test
	public void mapTapsShowTheCalloutOpenTheDetailsAndHideIt() {
		open();
		tap(MAHON);
		assertTrue(callout().isShowing());
		// The callout joins the name, the distance, unknown before any GPS position, and the
		// hours.
		assertEquals("Mahon Park | Unknown distance | 6 am - 10 pm", AppHarness.texts(callout().getContent()));

		// Opening the details from the callout also hides the callout.
		callout().getContent().findViewById(R.id.poi_info).performClick();
		idle();
		assertEquals("Mahon Park", ((TextView) activity.findViewById(R.id.details_poi_name)).getText().toString());
		assertFalse(callout().isShowing());
		activity.findViewById(R.id.details_close_button).performClick();
		idle();

		// A point clear of every park: a tap there shows no callout, and the next tap there closes
		// an open one.
		tap(new Point(499000, 5461300));
		assertFalse(callout().isShowing());
		tap(MAHON);
		tap(new Point(499000, 5461300));
		assertFalse(callout().isShowing());

		// Zoomed in, a tap inside the outline shows the callout too
		Point screen = map().toScreenPoint(MAHON);
		for (int i = 0; i < 3; i++)
			doubleTap((float) screen.getX(), (float) screen.getY());
		// At this zoom only the outline layer shows, so a point off MAHON still inside the outline
		// hits the park.
		tap(new Point(MAHON.getX() + 40, MAHON.getY() + 30));
		assertEquals("Mahon Park | Unknown distance | 6 am - 10 pm", AppHarness.texts(callout().getContent()));
	}

	@Test
	public void mapScaleStaysInItsLimitsAndTheExtentOutlivesTheActivity() {
		open();
		// Nine double taps would zoom further, but the scale stops at 500, the closest the map
		// allows.
		for (int i = 0; i < 9; i++)
			doubleTap(100, 100);
		assertEquals(500, map().getScale(), 0.5);

		drag(100, 100, 60, -40);
		Point center = map().getCenter();
		double scale = map().getScale();
		// recreate restarts the activity as a configuration change; the centre and scale must come
		// back to within 0.01.
		controller.recreate();
		activity = controller.get();
		AppHarness.waitFor(() -> AppHarness.mapLayerGraphics(activity, 1) == 6);
		assertEquals(center.getX(), map().getCenter().getX(), 0.01);
		assertEquals(center.getY(), map().getCenter().getY(), 0.01);
		assertEquals(scale, map().getScale(), 0.01);
	}

	@Test
	public void gpsFixInsideShowsTheDotAndTheLocateButtonOutsideHidesIt() {
		open();
		View locate = activity.findViewById(R.id.zoom_user_layout);
		// The locate button stays gone until a GPS position arrives.
		assertEquals(View.GONE, locate.getVisibility());
		Point fix = new Point(MAHON.getX() + 300, MAHON.getY());
		gpsFix(fix.getX(), fix.getY());
		assertEquals(View.VISIBLE, locate.getVisibility());
		// The user's dot is found on layer 3 by a hit test at the position's screen point with a
		// 2-pixel tolerance.
		assertNotNull(layer(3).getGraphic(layer(3).getGraphicIDs((float) map().toScreenPoint(fix).getX(),
				(float) map().toScreenPoint(fix).getY(), 2)[0]));

		// The map is dragged away first, so centering on the user shows up as a change of centre.
		drag(100, 100, 80, 80);
		activity.findViewById(R.id.locate_user_button).performClick();
		assertEquals(fix.getX(), map().getCenter().getX(), 1);
		assertEquals(fix.getY(), map().getCenter().getY(), 1);

		tap(MAHON);
		// The position is 300 units east of MAHON, and the callout shows a distance from 290 to
		// 299 m.
		assertTrue(((TextView) callout().getContent().findViewById(R.id.poi_distance)).getText().toString().matches("29\\d m"));

		// The app asks for a fix every 5 s at the most
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// A position well away from the parks hides the locate button again.
		gpsFixWgs84(45.5, -73.6);
		assertEquals(View.GONE, locate.getVisibility());
	}

	@Test
	public void listShowsParksAtoZWithSeparatorsOrNearestFirst() {
		open();
		showTab(1);
		// Parks come in name order with a letter row before each new initial; names are in proper
		// case, and a park with no hours shows only its distance.
		assertArrayEquals(new String[] { "B", "Beacon Park | Unknown distance, Dawn to dusk", "C", "Cedar Grove Park | Unknown distance",
				"K", "Kings Mill Park | Unknown distance, 7 am - 9 pm", "L", "Larson Woods Park | Unknown distance, 6 am - 11 pm",
				"M", "Mahon Park | Unknown distance, 6 am - 10 pm", "Moodyville Park | Unknown distance, 6 am - 10 pm" },
				AppHarness.rows(list("list")));

		gpsFix(MAHON.getX() + 300, MAHON.getY());
		// Sorting by distance after the GPS position puts the nearest park first in metres and the
		// rest in km, never decreasing.
		activity.findViewById(R.id.radioDistance).performClick();
		idle();
		String[] rows = AppHarness.rows(list("list"));
		assertEquals(6, rows.length);
		assertTrue(rows[0], rows[0].matches("Mahon Park \\| 29\\d m, 6 am - 10 pm"));
		double previous = 0;
		for (int i = 1; i < rows.length; i++) {
			assertTrue(rows[i], rows[i].matches(".* \\| \\d+\\.\\d km.*"));
			double km = Double.parseDouble(rows[i].replaceAll(".* \\| (\\d+\\.\\d) km.*", "$1"));
			assertTrue(km >= previous);
			previous = km;
		}

		// The first row is now Mahon Park, and clicking it opens its details.
		list("list").getAdapter().getView(0, null, list("list")).performClick();
		idle();
		assertEquals("Mahon Park", ((TextView) activity.findViewById(R.id.details_poi_name)).getText().toString());
	}

	@Test
	public void detailsShowTheParkRowsShapedByPlaceAndLocateIt() {
		open();
		showTab(1);
		// Row 10 is the last of the 11 rows, Moodyville Park in name order.
		list("list").getAdapter().getView(10, null, list("list")).performClick();
		idle();
		assertArrayEquals(new String[] { "Park Information",
				"Description | A quiet park on the slope above the waterfront with tennis courts.",
				"Distance | Unknown distance", "Hours | 6 am - 10 pm", "Location | 3rd St E & Moody Ave",
				"Notes | Courts are first come, first served.", "Park Features", "Playground", "Washrooms", "Tennis | 2 Courts" },
				details());
		ListView rows = activity.findViewById(R.id.details_list);
		int[] types = new int[rows.getAdapter().getCount()];
		for (int i = 0; i < types.length; i++)
			types[i] = rows.getAdapter().getItemViewType(i);
		// Each row's view type: the two section headers share type 1 and the distance, hours and
		// location rows share type 0.
		assertArrayEquals(new int[] { 1, 2, 0, 0, 0, 3, 1, 6, 5, 7 }, types);
		ImageView icon = rows.getAdapter().getView(7, null, rows).findViewById(R.id.poi_icon);
		assertNotNull(icon.getDrawable());

		activity.findViewById(R.id.details_locate_button).performClick();
		idle();
		// Locate closes the details, switches to the map tab and centres on the park within 150
		// units, at a scale from 500 to under 10000.
		assertNull(activity.findViewById(R.id.details_list));
		assertEquals("map", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		Point park = new Point(498500, 5461700);
		assertEquals(park.getX(), map().getCenter().getX(), 150);
		assertEquals(park.getY(), map().getCenter().getY(), 150);
		assertTrue(map().getScale() >= 500 && map().getScale() < 10000);
	}

	@Test
	public void detailsLeaveOutEmptyRowsAndCloseWithTheBackKey() {
		open();
		activity.DisplayDetailsFragment("P01", true);
		idle();
		ListView cells = activity.findViewById(R.id.details_list);
		// Row 7 of P01 is a playground with no details, so only its name shows; the view is kept
		// to be recycled further down.
		View playgroundWithoutDetails = cells.getAdapter().getView(7, null, cells);
		assertEquals("Playground", AppHarness.texts(playgroundWithoutDetails));
		activity.onBackPressed();
		idle();

		activity.DisplayDetailsFragment("P04", true);
		idle();
		String[] rows = details();
		assertEquals("Park Information", rows[0]);
		// P04 has no notes and no features, so only the header and four more rows remain.
		assertEquals(5, rows.length);
		assertFalse(String.join(",", rows).contains("Notes") || String.join(",", rows).contains("Park Features"));
		activity.onBackPressed();
		idle();
		assertNull(activity.findViewById(R.id.details_list));

		activity.DisplayDetailsFragment("P03", true);
		idle();
		// P03 has no hours, so that row is left out.
		assertFalse(String.join(",", details()).contains("Hours"));
		// A recycled row that hid its empty details shows the next row's details
		cells = activity.findViewById(R.id.details_list);
		assertEquals("Playground | Ages 2-12", AppHarness.texts(cells.getAdapter().getView(6, playgroundWithoutDetails, cells)));
		activity.findViewById(R.id.details_close_button).performClick();
		idle();
		// The close button removes the details just as the back key does.
		assertNull(activity.findViewById(R.id.details_list));
	}

	@Test
	public void filterKeepsParksWithAllCheckedActivitiesOnMapAndList() {
		open();
		showTab(2);
		ListView filters = list("filter");
		// 26 rows, one per activity; row 18 is Playground.
		assertEquals(26, filters.getAdapter().getCount());
		View playground = filters.getAdapter().getView(18, null, filters);
		assertEquals("Playground", ((TextView) playground.findViewById(R.id.filter_name)).getText().toString());
		assertNotNull(((ImageView) playground.findViewById(R.id.poi_icon)).getDrawable());
		playground.findViewById(R.id.filter_checkbox).performClick();
		idle();
		// The tab title counts the checked filters.
		assertEquals("Filter (1)", tabTitle(2));

		showTab(0);
		assertEquals(3, layer(1).getNumberOfGraphics());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewFilterActiveMap).getVisibility());
		showTab(1);
		// Only parks with a playground stay: 3 of the 6 icons on the map, and 5 list rows, which
		// are those 3 parks plus their letter separators.
		assertEquals(5, list("list").getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewFilterActive).getVisibility());

		showTab(2);
		filters.getAdapter().getView(24, null, filters).findViewById(R.id.filter_checkbox).performClick();
		idle();
		assertEquals("Filter (2)", tabTitle(2));
		showTab(1);
		// With two boxes checked a park needs both activities, leaving 3 rows, separators
		// included.
		assertEquals(3, list("list").getAdapter().getCount());

		showTab(2);
		// Clearing unchecks every box, resets the title and brings all six icons back.
		activity.findViewById(R.id.clear_filter_button).performClick();
		idle();
		assertEquals("Filter", tabTitle(2));
		assertFalse(((CheckBox) filters.getAdapter().getView(18, null, filters).findViewById(R.id.filter_checkbox)).isChecked());
		showTab(0);
		assertEquals(6, layer(1).getNumberOfGraphics());
		assertEquals(View.GONE, activity.findViewById(R.id.textViewFilterActiveMap).getVisibility());
	}

	@Test
	public void aParkEntryWithAMissingFieldIsSkipped() throws Exception {
		// Serves a copy of the data in which the first park lacks its Notes field.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/parks.json").toPath()), "UTF-8"));
		JSONArray parks = data.getJSONArray("parks");
		parks.getJSONObject(0).remove("Notes");
		File broken = File.createTempFile("parks", ".json");
		broken.deleteOnExit();
		Files.write(broken.toPath(), data.toString().getBytes("UTF-8"));
		AppHarness.startServer(broken.getPath());
		open();
		// That park, P01, is dropped while the other five load and are drawn.
		assertEquals(5, POIsManager.getInstance().getTotalPoi());
		assertNull(POIsManager.getInstance().getParkbyOID("P01"));
		assertEquals(5, layer(1).getNumberOfGraphics());
	}
}
