/*
 * Test helpers that run the app under Robolectric against a local HTTP stub server on a fixed
 * port, clear the statics the app keeps between starts, and read back what the map and the lists
 * show. Tests call resetApp and startServer before launch, and stopServer afterwards. waitFor
 * pumps the main looper so results posted from background downloads get delivered.
 */
package com.taldenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.sun.net.httpserver.HttpServer;
import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.fragment.MapFragment;
import com.taldenia.android.manager.POIsManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.lanroro.DNVParks.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the app as a user does, against the stand-in server of stubs/ on this machine.
 */
public class AppHarness {
	public static final int PORT = 8765;
	static HttpServer server;

	public static void startServer(String dataFile) {
		// Stops any earlier server first, so a test can switch the data file on the same port
		// without a bind failure.
		stopServer();
		try {
			server = StubServer.start(PORT, dataFile);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void stopServer() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/**
	 * The app keeps its state in statics, as a process does: a new start begins without them.
	 */
	public static void resetApp() throws Exception {
		// Private statics are set through reflection; the two filter statics are public and set
		// directly below.
		setStatic(POIsManager.class, "instance", null);
		setStatic(POIsManager.class, "parksHashMap", null);
		setStatic(Class.forName("com.taldenia.android.manager.ParksExtractor"), "layerNumber", "-1");
		setStatic(MapFragment.class, "savedEnvelope", null);
		FragmentTabsActivity.filtersList = null;
		FragmentTabsActivity.newFiltersList = false;
		Application app = RuntimeEnvironment.getApplication();
		// Granting the permission up front makes onCreate start GPS updates at once instead of
		// asking.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Opens the app and waits until the map draws the parks' icons.
	 */
	public static ActivityController<FragmentTabsActivity> launch() {
		// setup drives the activity through create, start and resume; a nonzero graphic count on
		// layer 1 means the parks were downloaded and drawn.
		ActivityController<FragmentTabsActivity> controller = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
		waitFor(() -> mapLayerGraphics(controller.get(), 1) > 0);
		return controller;
	}

	public static void waitFor(BooleanSupplier condition) {
		// Polls for up to 20 s, running due main-looper tasks before each check and sleeping 20 ms
		// between checks, so work posted from other threads gets its turn; on timeout it throws
		// AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static MapView mapView(FragmentTabsActivity activity) {
		return (MapView) activity.findViewById(R.id.map_view);
	}

	/**
	 * The number of graphics of the map's layer at that index, 0 when it has none.
	 */
	public static int mapLayerGraphics(FragmentTabsActivity activity, int index) {
		MapView map = mapView(activity);
		// Returns 0 both before the map view exists and before it has that many layers.
		if (map == null || map.getLayers().length <= index)
			return 0;
		return ((com.esri.android.map.GraphicsLayer) map.getLayers()[index]).getNumberOfGraphics();
	}

	/**
	 * The texts of each row of a list, its TextViews' texts joined by " | ".
	 */
	public static String[] rows(ListView list) {
		// Each row is built with no view to recycle, so its text comes from that position alone.
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = texts(list.getAdapter().getView(i, null, list));
		return rows;
	}

	public static String texts(View view) {
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		StringBuilder joined = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					joined.append(joined.length() == 0 ? "" : " | ").append(text);
			}
		return joined.toString();
	}
}
