package com.taldenia.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.CalloutStyle;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.manager.POIsManager;
import com.taldenia.android.poi.Park;
import com.taldenia.android.support.StringHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.lanroro.DNVParks.R;

@SuppressLint("DefaultLocale")
public class MapFragment extends Fragment implements POIsManager.POIsExtractedListener,
		DetailsFragment.LocatePOIListener {
	/**
	 * Layout principal de ce fragment.
	 */
	private View layout;

	/**
	 * Contenu principal de la fenêtre.
	 */
	private MapView mapView;

	/**
	 * These are scale denominators that checkScale keeps the view within. 500 is the closest zoom
	 * and 75000 the widest.
	 */
	private final double MAP_MIN_SCALE = 500;
	private final double MAP_MAX_SCALE = 75000;
	private final double MAP_GRAPHICS_SCALE = 10000;

	/**
	 * These are WGS84 degree bounds, used only to decide whether a GPS fix is shown. Comparisons
	 * are strict, so a fix exactly on an edge counts as outside.
	 */
	private final double MAP_MIN_X = -123.60; // longitude
	private final double MAP_MIN_Y = 49.0; // latitude
	private final double MAP_MAX_X = -121.97;
	private final double MAP_MAX_Y = 49.69;

	/**
	 * These are projected metres in the same coordinate system GPS fixes are converted into in
	 * locationChanged, not degrees like the bounds above.
	 */
	private final Envelope MAP_START_ENVELOPE = new Envelope(495761, 5461267, 499114, 5464050);

	/**
	 * This is static, so the last extent outlives this fragment instance and is reapplied by
	 * initMap instead of the start envelope.
	 */
	private static Geometry savedEnvelope;
	private Park selectedPOI = null;

	private Callout callout;
	private GraphicsLayer gpsLayer;

	private Point latestLocationUTM = null;

	public Boolean loadedFirstTime=false;
	public Boolean mapRecoveredFromRotationOrApplicationClose=false;
	private Boolean isInternetHasBeenOnOnce;
	
	/**
	 * Constructeur vide requis.
	 */
	public MapFragment() {
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
        	Log.i("ORIENTATION", "MAP - onCreate, Bundle savedInstanceState: NULL");
        	
        } else {
        	Log.i("ORIENTATION", "MAP - onCreate, Bundle savedInstanceState: NOT null");
        }
        
        super.onCreate(savedInstanceState);

		// Ces fragments doivent survivre aux changements de configuration
		setRetainInstance(true);

		// Enregistrement pour être notifié de l'évènement indiquant que le parc
		// a été chargé
		POIsManager.getInstance().registerPOIsExtractedListener(this);
		DetailsFragment.registerLocatePOIListener(this);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v("MAPLIFE", "MapFragment - onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("map_state", mapView.retainState());
	}

	@Override
	public void onPause() {
		Log.i("ORIENTATION", "MapFragment - onPause");
		Log.v("MAPLIFE", "MapFragment - onPause");
		super.onPause();
		// The map is paused and unpaused along with the fragment; unpause is called from both
		// onStart and onResume.
		mapView.pause();
	}

	@Override
	public void onStart() {
		Log.v("MAPLIFE", "MapFragment - onStart");
		super.onStart();
		mapView.unpause();
	}

	@Override
	public void onResume() {
		Log.v("MAPLIFE", "MapFragment - onResume");
		
		
		Log.i("ORIENTATION", "MapFragment - onResume");
		super.onResume();

		mapView.unpause();
		// This flag is set from outside this class. Here the map is rebuilt if a network was seen,
		// and polling starts when offline.
		if (mapRecoveredFromRotationOrApplicationClose) {
			if(isInternetHasBeenOnOnce){
			try{
			initMap();
			refreshGraphicLayers();
			}catch(Exception e){
				e.printStackTrace();
			}}
			if (!isNetworkAvailable()) {
				onParkLoaded(false);
			}
			
			if(POIsManager.getInstance().getTotalPoi()==0){
				applyFilter();
			}
			
			if(isInternetHasBeenOnOnce){
				applyFilter();
			}
			mapRecoveredFromRotationOrApplicationClose=false;
		}
		
		checkScale();
    }
	
	
	private void initMap() {
		Log.i("ORIENTATION", "MAP - initMap()");
		Log.i("TIMETEST", "MapFragment - onCreateView");
		
		// fond gris en attendant que la carte soit chargée
		mapView.setMapBackground(Color.GRAY, Color.GRAY, 0, 0);
		if (mapView.getLayers().length == 0) {
			// chargement du fond de carte
			mapView.addLayer(new ArcGISTiledMapServiceLayer(getString(R.string.url_basemap_northvancouver)));
		}

		mapView.setOnSingleTapListener(new OnPOISingleTapListener());

		mapView.setHapticFeedbackEnabled(true);
		mapView.setOnZoomListener(new onZoomListener());
		mapView.setOnPanListener(new onPanListener());
		// zoom sur la zone par défaut ou sur la dernière étendue sauvegardée
		if (savedEnvelope == null)
			mapView.setExtent(MAP_START_ENVELOPE);
		else
			mapView.setExtent(savedEnvelope);

		// définit l'échelle maximale
		mapView.setMaxScale(750);
		// A restored extent may lie outside the allowed scale range, so it is clamped right after
		// being applied.
		checkScale();

		// ajout de l'événement onClick sur le bouton pour localiser
		// l'utilisateur
		Button locateButton = (Button) layout.findViewById(R.id.locate_user_button);
		locateButton.setOnClickListener(new View.OnClickListener() {
			/*
			 * Opérations à réaliser lors de la sélection du bouton.
			 */
			public void onClick(View v) {
				// si la localisation actuelle est connue => on centre la carte
				// sur la position de l'utilisateur
				if (latestLocationUTM != null) {
					// This recentres on the user while keeping the current scale. It does nothing
					// until a fix inside the bounds has been received.
					mapView.zoomToScale(latestLocationUTM, mapView.getScale());
				}
			}
		});
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.map, container, false);
		mapView = (MapView) layout.findViewById(R.id.map_view);
		
		// This is re-read on every view creation. The map is set up only on the first creation and
		// only when online; otherwise onResume or onParkLoaded do it later.
		isInternetHasBeenOnOnce=isNetworkAvailable();
		if(!loadedFirstTime){
			loadedFirstTime=true;
			if(isInternetHasBeenOnOnce){
		initMap();}}
		

		return layout;
	}

	@Override
	public void onPOIsExtracted(final boolean poisGraphicsLoadedFromServer) {
		onParkLoaded(poisGraphicsLoadedFromServer);

	}

	/**
	 * When true, the map and layers are rebuilt, and a NullPointerException leads to a new
	 * geometry request if online. When false, connectivity is polled until a network appears.
	 */
	public void onParkLoaded(Boolean poisGraphicsLoadedFromServer) {
		Log.i("TIMETEST", "MapFragment - onPOIsExtracted");
		Log.i("ORIENTATION", "MAP - onParkLoaded: " + poisGraphicsLoadedFromServer.toString());

		// Le parc a été initialisé => on peut mettre à jour les couches
		// graphiques
		if(poisGraphicsLoadedFromServer){
			Log.i("ORIENTATION", "MAP - onParkLoaded, poisLoaded=true, initMap()+refreshGraphicLayers()");
			initMap();
			try{
		refreshGraphicLayers();
			}catch(NullPointerException e){
				if(isNetworkAvailable()){
						Log.i("ORIENTATION", "EXCEPTION!!!!");
						POIsManager.getInstance().getParkGeomFromServer();
					
				}
			}
		}
		else {
			Log.i("ORIENTATION", "MAP - onParkLoaded: poisLoaded=false");
				/*
				 * on vérifie si la connexion est revenue toutes les 5 secondes
				 * IMPORTANT la boucle doit s'arreter dès que la connexion est
				 * rétablie
				 */
				// 1) création de la TimerTask
			Timer timer = new Timer();
			// run() executes on the Timer's own thread, not the UI thread, every 5 seconds
			// starting at once. It cancels its timer at the first check that finds a network, and
			// asks for the park geometry only if no network had been seen since the view was
			// created.
			TimerTask checkInternetConnectionTimer = new TimerTask() {
				@Override
				public void run() {
					Log.i("ORIENTATION", "IS NETWORK AVAILABLE");
					if (isNetworkAvailable()) {
						if(!isInternetHasBeenOnOnce){
						Log.i("ORIENTATION", "MAP - INTERNET BACK");
						isInternetHasBeenOnOnce=true;
						POIsManager.getInstance().getParkGeomFromServer();
						}
						timer.cancel();
					}
				}
			};
			// 2) lancement du timer qui va lancer le TimerTask toutes les 5
			// secondes
			timer.schedule(checkInternetConnectionTimer, 0, 5000);
		}
	}

	private boolean isNetworkAvailable() {
		boolean available = false;
		try {
			// This returns false on any exception, including when the fragment is detached and
			// getActivity() is null.
			ConnectivityManager connMgr = (ConnectivityManager) getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			available = networkInfo != null ? networkInfo.isConnected() : false;
		} catch (Exception e) {
		}
		return available;
	}

	public void applyFilter() {
		// Nothing happens unless all three layers already exist. Their graphics are cleared and
		// the layers removed before being rebuilt.
		if (POIsManager.getInstance().getGraphicLayerIcon() != null
				&& POIsManager.getInstance().getGraphicLayerPolygon() != null && gpsLayer != null) {
			POIsManager.getInstance().getGraphicLayerIcon().removeAll();
			POIsManager.getInstance().getGraphicLayerPolygon().removeAll();
			try {
				mapView.removeLayer(POIsManager.getInstance().getGraphicLayerIcon());
				mapView.removeLayer(POIsManager.getInstance().getGraphicLayerPolygon());
				mapView.removeLayer(gpsLayer);
			} catch (Exception e) {

			}
			try {
				refreshGraphicLayers();
				refreshFilterAlert(POIsManager.getInstance().getGraphicLayerIcon().getNumberOfGraphics());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void refreshFilterAlert(int actualNumberPark) {
		TextView filterAlert = (TextView) layout.findViewById(R.id.textViewFilterActiveMap);
		// The alert shows when the drawn icon count differs from the total number of POIs, i.e. a
		// filter hides some parks.
		if (POIsManager.getInstance().getTotalPoi() != actualNumberPark) {
			filterAlert.setVisibility(TextView.VISIBLE);
		} else
			filterAlert.setVisibility(TextView.GONE);
	}

	/**
	 * Mise à jour des couches graphiques.
	 */
	public void refreshGraphicLayers() {
		Log.i("ORIENTATION", "MAP - refreshGraphicLayers");
		Log.i("TIMETEST", "MapFragment - Refresh Graphic Layers - START");
		POIsManager.getInstance().createPOIsGraphicLayers();

		// Index 0 is kept because initMap adds the basemap only when the map has no layers, so the
		// basemap is always the first layer.
		for (int i = mapView.getLayers().length - 1; i > 0; i--) {
			mapView.removeLayer(i);
		}

		GraphicsLayer gLayer = POIsManager.getInstance().getGraphicLayerIcon();
		GraphicsLayer gLayerPoly = POIsManager.getInstance().getGraphicLayerPolygon();
		// The GPS layer is recreated and added last, so the user's position draws above icons and
		// polygons.
		gpsLayer = new GraphicsLayer();

		mapView.addLayer(gLayer);
		// Scales are denominators, so icons show only at 1:10000 or wider and polygons only at
		// 1:10000 or closer. At 1:25000 only icons are drawn; at 1:5000 only polygons.
		gLayer.setMaxScale(MAP_GRAPHICS_SCALE);
		gLayer.setVisible(true);

		mapView.addLayer(gLayerPoly);
		gLayerPoly.setMinScale(MAP_GRAPHICS_SCALE);
		gLayerPoly.setVisible(true);

		mapView.addLayer(gpsLayer);
		mapView.forceLayout();

		refreshGPS();
	}

	public void removeCallout() {
		if (callout != null)
			callout.hide();
	}

	private void refreshGPS() {
		gpsLayer.removeAll();
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(
				getActivity().getBaseContext().getResources().getDrawable(R.drawable.gps_blue_dot_small));

		// This redraws the last in-bounds fix, since the new GPS layer starts empty.
		Graphic userLocation = new Graphic(latestLocationUTM, symbol);
		gpsLayer.addGraphic(userLocation);
	}

	/**
	 * Vérifie l'échelle et modifie la vue si besoin.
	 */
	private void checkScale() {
		// A smaller denominator means closer. At 1:300 the map zooms out to 1:500, and at 1:90000
		// it zooms in to 1:75000.
		if (mapView.getScale() < MAP_MIN_SCALE)
			mapView.zoomToScale(mapView.getCenter(), MAP_MIN_SCALE);

		if (mapView.getScale() > MAP_MAX_SCALE)
			mapView.zoomToScale(mapView.getCenter(), MAP_MAX_SCALE);
	}

	/**
	 * Sauvegarde l'étendue courante de la carte
	 */
	private void saveMapExtent() {
		savedEnvelope = mapView.getExtent();
	}

	private void displayPOICallout(Point mapPoint) {
		if (selectedPOI != null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.poi_callout, null);

			TextView poiName = (TextView) view.findViewById(R.id.poi_name);
			// processes the name so that its first letter of every word is
			// capitalized
			poiName.setText(StringHelper.toProperCase(selectedPOI.getName()));

			TextView poiDistance = (TextView) view.findViewById(R.id.poi_distance);
			TextView poiHours = (TextView) view.findViewById(R.id.poi_hours);
			String distanceFormatted = "";
			double distance = POIsManager.getInstance().getDistanceToUser(selectedPOI);
			// For example, 1534 m gives "1.5 km" and 850 m gives "850 m".
			if (distance >= 1000) {
				distance = distance / 1000;
				distanceFormatted = String.format("%,.1f", distance);
				distanceFormatted = distanceFormatted.replace(',', '.');
				distanceFormatted += " km";
			} else {
				distanceFormatted = String.format("%,.0f", distance);
				distanceFormatted = distanceFormatted.replace(',', '.');
				distanceFormatted += " m";
			}
			
			// The -1 "unknown" value is below 1000, so it is never divided and still equals -1
			// here. This check must stay after the formatting or its text would be overwritten.
			if(distance == -1){
				distanceFormatted = getString(R.string.park_unknown_distance);
			}

			// On affiche l'heure du parc si elle est connue
			if (!selectedPOI.getHours().equals("")) {
				poiHours.setVisibility(View.VISIBLE);
				poiHours.setText(selectedPOI.getHours());
			} else {
				poiHours.setVisibility(View.GONE);
			}
			poiDistance.setText(distanceFormatted);

			LinearLayout poiInfo = (LinearLayout) view.findViewById(R.id.poi_info);
			poiInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();
					activity.DisplayDetailsFragment(POIsManager.getInstance().getParkId(selectedPOI),false);
					removeCallout();
				}
			});

			callout = mapView.getCallout();

			callout.setStyle(R.xml.callout);

			CalloutStyle newStyle = callout.getStyle();
			newStyle.setMaxHeight(600);
			newStyle.setMaxWidth(1200);
			// calcule où se trouve le mapPoint par rapport à l'étendue affichée

			Envelope mapEnvelope = new Envelope();
			this.mapView.getExtent().queryEnvelope(mapEnvelope);
			// compare la position relative du parc

			double percentX = (mapPoint.getX() - mapEnvelope.getXMin()) / (mapEnvelope.getXMax() - mapEnvelope.getXMin());
			double percentY = (mapPoint.getY() - mapEnvelope.getYMin()) / (mapEnvelope.getYMax() - mapEnvelope.getYMin());

			// choisit l'ancrage de la bulle selon la zone (grille 3x3) où se
			// trouve le point
			newStyle.setAnchor(5);

			if (percentX < 0.33 && percentY < 0.33) {
				newStyle.setAnchor(6);
			}
			if (percentX >= 0.33 && percentX < 0.66 && percentY < 0.33) {
				newStyle.setAnchor(5);
			}

			if (percentX >= 0.66 && percentY < 0.33) {
				newStyle.setAnchor(4);
			}
			if (percentX < 0.33 && percentY >= 0.33 && percentY < 0.66) {
				newStyle.setAnchor(7);
			}
			if (percentX >= 0.33 && percentX < 0.66 && percentY >= 0.33 && percentY < 0.66) {
				newStyle.setAnchor(5);
			}

			if (percentX > 0.66 && percentY >= 0.33 && percentY < 0.66) {
				newStyle.setAnchor(3);
			}
			if (percentX < 0.33 && percentY >= 0.66) {
				newStyle.setAnchor(0);
			}
			if (percentX >= 0.33 && percentX < 0.66 && percentY >= 0.66) {
				newStyle.setAnchor(1);
			}
			
			if (percentX >= 0.66 && percentY >= 0.66) {
				newStyle.setAnchor(2);
			}

			// Common stuff
			callout.setStyle(newStyle);
			callout.setContent(view);
			callout.show(mapPoint);
		}
	}

	@Override
	public void onLocatePOI(Park poiToLocate) {
		
		// Without a network the request is ignored entirely: no tab switch, no zoom, no selection.
		if(isNetworkAvailable()){
		Log.v("DEBUG", "MapFragment - onLocatePOI");
		FragmentTabsActivity activity = (FragmentTabsActivity) getActivity();
		activity.setActiveTab(getString(R.string.map_tab_id));
		activity.RemoveDetailsFragment();
		
		Point mapPoint = new Point(poiToLocate.getCentroidX(), poiToLocate.getCentroidY());
		
		 Envelope poiEnvelope= new Envelope();
		 if(poiToLocate.getGraphic() != null){
		 poiToLocate.getGraphic().getGeometry().queryEnvelope(poiEnvelope);
		 // This fits the park's outline with 5 pixels of padding, then checkScale clamps the
		 // result; parks without a graphic are only centred.
		 mapView.setExtent(poiEnvelope, 5);
		 }else{
				mapView.centerAt(mapPoint, false);
		 }
		 checkScale();
		selectedPOI = poiToLocate;
		
		}
	}

	/* Listener for map zoom */
	private class onZoomListener implements OnZoomListener {
		private static final long serialVersionUID = 1L;

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnZoomListener#postAction(float, float, double)
		 */
		public void postAction(float arg0, float arg1, double arg2) {
			checkScale();
			saveMapExtent();
		}

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnZoomListener#preAction(float, float, double)
		 */
		public void preAction(float arg0, float arg1, double arg2) {

		}
	}

	/* Listener for map pan */
	private class onPanListener implements OnPanListener {
		private static final long serialVersionUID = 1L;

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnPanListener#postPointerMove(float, float, float, float)
		 */
		public void postPointerMove(float arg0, float arg1, float arg2, float arg3) {

		}

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnPanListener#postPointerUp(float, float, float, float)
		 */
		public void postPointerUp(float arg0, float arg1, float arg2, float arg3) {
			saveMapExtent();
		}

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnPanListener#prePointerMove(float, float, float, float)
		 */
		public void prePointerMove(float arg0, float arg1, float arg2, float arg3) {
		}

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnPanListener#prePointerUp(float, float, float, float)
		 */
		public void prePointerUp(float arg0, float arg1, float arg2, float arg3) {
		}
	}

	private class OnPOISingleTapListener implements OnSingleTapListener {
		private static final long serialVersionUID = 1L;

		/* (non-Javadoc)
		 * @see com.esri.android.map.event.OnSingleTapListener#onSingleTap(float, float)
		 */
		public void onSingleTap(float x, float y) {
			if (mapView.isLoaded()) {
				try {

					GraphicsLayer gLayer;
					// check which layer to click with in [points or polygons]
					if (mapView.getScale() > MAP_GRAPHICS_SCALE) {
						gLayer = POIsManager.getInstance().getGraphicLayerIcon();
					} else {
						gLayer = POIsManager.getInstance().getGraphicLayerPolygon();
					}

					// get the pixel tolerance based on device density
					int tolerance; 
				   	// The hit tolerance is in pixels and grows with screen density; densities
				   	// above high use 15.
				   	switch(getResources().getDisplayMetrics().densityDpi) {
				    case DisplayMetrics.DENSITY_LOW:
				        tolerance = 2;
				        break;
				    case DisplayMetrics.DENSITY_MEDIUM:
				        tolerance = 7;
				        break;
				    case DisplayMetrics.DENSITY_HIGH:
				    	tolerance = 10;
				        break;
				    default:
				    	tolerance = 15;
				    	break;
				    }

					int[] uids = gLayer.getGraphicIDs(x, y, tolerance);
					// When several graphics overlap the tap, only the first returned is used.
					if (uids != null && uids.length > 0) {
						// get the int value of the first touched graphic
						int targetId = uids[0];

						// get the Graphic with the id
						Graphic gr = gLayer.getGraphic(targetId);
						// get park id attribute for the graphic
						String parkId = ((String) gr.getAttributeValue(
								getActivity().getBaseContext().getString(R.string.field_park_Asset_Id)));

						// Find the respective park
						selectedPOI = POIsManager.getInstance().getParkbyOID(parkId);

						Point mapPoint;

						// Point graphics anchor the bubble on the icon itself; polygons anchor it
						// where the user tapped.
						if (gr.getGeometry().getType() == Geometry.Type.POINT) {
							mapPoint = (Point) gr.getGeometry();
						} else {
							// if polygon, set point to touch coordinate
							mapPoint = mapView.toMapPoint(new Point(x, y));
						}

						displayPOICallout(mapPoint);
					}
					// If clicking in between any location popup bubble is displayed => hide callout if it is present
					else {
						if (callout != null) {
							if (callout.isShowing()) {
								callout.hide();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public void locationChanged(Location location) {
		Log.i("TIMETEST", "MAP : LAT: " + location.getLatitude() + "  LON: " + location.getLongitude());

		double lat = location.getLatitude();
		double lon = location.getLongitude();
		if (gpsLayer == null) {
			gpsLayer = new GraphicsLayer();
		}
		gpsLayer.removeAll();

		// Only an in-bounds fix updates latestLocationUTM. Outside the bounds the marker is
		// cleared and the locate control hidden, but the previous position is kept.
		if (lon < MAP_MAX_X && lon > MAP_MIN_X && lat > MAP_MIN_Y && lat < MAP_MAX_Y) {
			// on projette les données GPS WGS84 en UTM pour les afficher sur
			// la carte
			Point currentPointWGS84 = new Point(lon, lat);
			// This converts EPSG 4326 longitude/latitude into EPSG 26910 metres; x is longitude,
			// as the Point above is built.
			Point currentPointUTM = (Point) GeometryEngine.project(currentPointWGS84,
					SpatialReference.create(4326), SpatialReference.create(26910));
			
			latestLocationUTM = new Point (currentPointUTM.getX(), currentPointUTM.getY());

			PictureMarkerSymbol symbol = new PictureMarkerSymbol(
					getActivity().getBaseContext().getResources().getDrawable(R.drawable.gps_blue_dot_small));
			Graphic userLocation = new Graphic(currentPointUTM, symbol);
			gpsLayer.addGraphic(userLocation);
			
			layout.findViewById(R.id.zoom_user_layout).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.zoom_user_layout).setVisibility(View.GONE);
		}
	}
}
