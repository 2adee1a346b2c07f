/*
 * Runs the app once under Robolectric with native graphics against a local stub server, then
 * prints what a user would see: each tab's text, the map scale and layers, and the rows of the
 * list and filter tabs. It then draws the whole window into a bitmap and saves it as a PNG. The
 * helpers come from AppHarness, and the server is stopped at the end.
 */
package com.taldenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.taldenia.android.activity.FragmentTabsActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanroro.DNVParks.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens the app as a user does, with the stand-in server of stubs/,
 * prints what each tab shows and writes a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHarness.resetApp();
		AppHarness.startServer("stubs/parks.json");
		FragmentTabsActivity activity = AppHarness.launch().get();
		// Runs any tasks still queued after the parks are drawn, so the lists are filled before
		// printing.
		shadowOf(Looper.getMainLooper()).idle();

		TabWidget tabs = activity.findViewById(android.R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("Tab: " + AppHarness.texts(tabs.getChildTabViewAt(i)));
		MapView map = AppHarness.mapView(activity);
		System.out.println("Map scale 1:" + Math.round(map.getScale()));
		for (Layer layer : map.getLayers()) {
			// The tiled basemap is reported by its service URL; every other layer is taken as a
			// GraphicsLayer and reported with its graphic count and whether it shows at the
			// current scale.
			if (layer instanceof ArcGISTiledMapServiceLayer)
				System.out.println("Map layer: basemap " + ((ArcGISTiledMapServiceLayer) layer).getUrl());
			else
				System.out.println("Map layer: " + ((GraphicsLayer) layer).getNumberOfGraphics() + " graphics"
						+ (layer.isVisibleAtScale(map.getScale()) ? ", shown" : ", hidden at this scale"));
		}
		View list = activity.getSupportFragmentManager().findFragmentByTag("list").getView();
		for (String row : AppHarness.rows((ListView) list.findViewById(android.R.id.list)))
			System.out.println("List: " + row);
		View filters = activity.getSupportFragmentManager().findFragmentByTag("filter").getView();
		for (String row : AppHarness.rows((ListView) filters.findViewById(android.R.id.list)))
			System.out.println("Filter: " + row);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
		// class is what makes drawing give real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
		AppHarness.stopServer();
	}
}
