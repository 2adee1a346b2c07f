package com.taldenia.android.manager;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FillSymbol;
import com.esri.core.symbol.LineSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.taldenia.android.activity.FragmentTabsActivity;
import com.taldenia.android.poi.Park;
import com.taldenia.android.poi.ParkActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lanroro.DNVParks.R;

/**
 * Class responsible of all the POIs object. This class use the POIs extractor to extract data from different source and on the other
 * hand, registers to a POIs Extractor events
 *
 */
public class POIsManager implements POIsExtractor.ExtractionCompletedListener, POIsExtractor.ReprojectionThreadOverListener{
	/**
	 * Listener lists are created on first registration, and a listener registered twice is
	 * notified twice.
	 */
	public interface POIsExtractedListener{
		public void onPOIsExtracted(boolean isExtracted);
	}
	
	public interface ReprojectionThreadOverListener{
		public void onReprojectionThreadOver();
	}
	
	private ParksExtractor parksExtractor;
	private static POIsManager instance;
	private static Map<String, Park> parksHashMap;
	private GraphicsLayer graphicLayerIcon;
	private GraphicsLayer graphicLayerPolygon;
	private ArcGISFeatureLayer parkFeatLayer;
	private ArrayList<POIsExtractedListener> poisExtractedListeners = null;
	private ArrayList<ReprojectionThreadOverListener> threadOverListeners = null;
	public FragmentTabsActivity context;
	public Map<String, Graphic> graphicArrayExtracted;

	
	/**
	 * Private constructor, the instance is obtained through getInstance
	 */
	private POIsManager(){}
	
	
	/**
	 * Must run before extractPOIs or getParkGeomFromServer, because the extractor is created here
	 * and starts downloading park details right away.
	 */
	public void init(FragmentTabsActivity c) {
		this.context = c;
		this.parksExtractor = new ParksExtractor(c);
		this.parksExtractor.registerExtractionCompletedListener(this);
		this.parksExtractor.registerReprojectionThreadOverListener(this);
	}

	/**
	 * Get the current instance. Method used for the Singleton
	 * @return
	 */
	public static POIsManager getInstance(){
		// Lazily created on first call; the parks map is static, so it is shared by every caller.
		if(instance == null)
			instance = new POIsManager();
		return instance;
	}
	
	/**
	 * This method returns the value contains in the POI's HashMap. The data can already be loaded if the ExtractPOIs method was called before. If not, an empty hashmap will be return, but populated later
	 * @return
	 */
	public Collection<Park> getPOIs(){
		// Returns a live view of the map's values, so it follows later changes until the map is
		// replaced by the next extraction.
		if(parksHashMap == null)
			parksHashMap = new HashMap<String, Park>();
		return parksHashMap.values();
	}
	/**
	 * Returns number of Parks after filter is applied
	 * @return
	 */
	public int getCountNonFilteredPoi(){
		int countNonFilteredPark = 0;
		for(Park currentPark : getPOIs()){
			if(doesParkContainsAllFeaturesWanted(currentPark))
				countNonFilteredPark++;
		}
		return countNonFilteredPark;
	}
	/**
	 * Returns total number of parks
	 * @return
	 */
	public int getTotalPoi(){
		return getPOIs().size();
	}
	/**
	 * Returns park id of park given the park object
	 * @param poi
	 * @return
	 */
	public String getParkId(Park poi){
		// Linear scan by object equality; returns null when no entry matches, and the last
		// matching key if several do.
		String id = null;
		for (Map.Entry<String, Park> entry : parksHashMap.entrySet()) {
			if(poi.equals(entry.getValue())){
				id = entry.getKey();
			}
		}
		return id;
	}
	
	/**
	 * Checks if Park contains all the activities that are being filtered
	 * @return true if contains all
	 */
	public Boolean doesParkContainsAllFeaturesWanted(Park currentPark){
    	// filtersList is indexed in parallel with activities_id: when filter i is on, the park
    	// needs an activity whose feature id equals filterInt[i]. With no filter on, every park
    	// passes; with any filter on, a park with no activities fails.
    	int []filterInt = this.context.getResources().getIntArray(R.array.activities_id);

    	if(FragmentTabsActivity.filtersList == null)
    		this.context.initFilters();

    	for(int i = 0; i < filterInt.length; ++i){
    		if(FragmentTabsActivity.filtersList[i] == true){
	    		Boolean containsCurrentFeature = false;
	    		for(ParkActivity currentActivity : currentPark.getActivities()){
	    			if(currentActivity.getFeatureId() == filterInt[i] ){
	    				containsCurrentFeature = true;
	    			}
	    		}
	    		if(containsCurrentFeature == false){
	    			return false;
	    		}
    		}
    	}	
    	
    	return true;
	}
	/**
	 * Computes the distance from the park and the user's current location.
	 * @param currentPark
	 * @return distance to user in meters.
	 */
	@SuppressWarnings("deprecation")
	public double getDistanceToUser(Park currentPark){
		// Only the last GPS fix is used, so the result can be stale or unavailable.
		Location userLocation = this.context.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		Point currentParkUTM = new Point(currentPark.getCentroidX(),currentPark.getCentroidY());
		Point currentParkWGS84;
		
		double maxDistance = 0.0;
		// A zero WGS84 coordinate means "not projected yet". The centroid is projected once and
		// cached on the park.
		if(currentPark.getCentroidXWGS84() == 0.0 ||
		   currentPark.getCentroidYWGS84() == 0.0 ){
			
			currentParkWGS84 = (Point) GeometryEngine.project(
					currentParkUTM,SpatialReference.create(26910),
					SpatialReference.create(4326));
		    currentPark.setCentroidXWGS84(currentParkWGS84.getX());
		    currentPark.setCentroidYWGS84(currentParkWGS84.getY());
		}
		
		// X holds the longitude and Y the latitude, as the Haversine code below reads them.
		currentParkWGS84 = new Point(currentPark.getCentroidXWGS84(), currentPark.getCentroidYWGS84());
		
		//Compute Haversine formula between points
		if(userLocation != null){
			// Mean Earth radius in metres. A one-degree latitude difference at the same longitude
			// gives about 6371000 * pi/180, roughly 111195 m.
			double R = 6371000; //m
			double dInfLat = (userLocation.getLatitude() - currentParkWGS84.getY()) * Math.PI / 180;
			double dInfLon = (userLocation.getLongitude() - currentParkWGS84.getX()) * Math.PI / 180;

			double infLat1 = currentParkWGS84.getY() * Math.PI / 180;
			double infLat2 = userLocation.getLatitude() * Math.PI / 180;

			double a = Math.sin(dInfLat / 2) * Math.sin(dInfLat / 2) +
			        Math.sin(dInfLon / 2) * Math.sin(dInfLon / 2) * Math.cos(infLat1) * Math.cos(infLat2); 
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)); 
			double d = R * c; //m
			maxDistance = d;
		}else
			maxDistance = -1.0;
		
		return maxDistance;
	}
	/**
	 * This method return the Park Object using the OID provided.
	 * @param oid
	 * @return
	 */
	public Park getParkbyOID(String oid){
		return parksHashMap.get(oid);
	}
	/**
	 * Returns the Feature Layer 
	 * @return
	 */
	public ArcGISFeatureLayer getParksFeatureLayer(){
		return this.parkFeatLayer;
	}

	/**
	 * Return the graphiclayer Icon used to display the parks' icons
	 * @return
	 */
	public GraphicsLayer getGraphicLayerIcon(){
		return graphicLayerIcon;
	}
	/**
	 * Return the graphiclayer Polygon used to display the parks' polygons
	 * @return
	 */
	public GraphicsLayer getGraphicLayerPolygon(){
		return graphicLayerPolygon;
	}
	/**
	 * Starts the extraction of the parks' geometries from the server.
	 */
	public void extractPOIs(){
		Log.i("TIMETEST", "POIsManager - ExtractPOIs");
		parksExtractor.findParkLayerNumber();
	}
	
	/**
	 * Each call builds fresh layers and replaces the previous ones. Only parks passing the current
	 * filters get graphics.
	 */
	@SuppressWarnings("deprecation")
	public void createPOIsGraphicLayers(){
		Log.i("TIMETEST", "POIsManager - createPOIsGraphicLayer");
		graphicLayerIcon = new GraphicsLayer();
		graphicLayerPolygon = new GraphicsLayer();
		
		if(parksHashMap == null)
			parksHashMap = new HashMap<String, Park>();
		
		for (Map.Entry<String, Park> entry : parksHashMap.entrySet()) {
			Park poi = entry.getValue();
			Graphic poiGraphicPoly;
			if(doesParkContainsAllFeaturesWanted(poi)){
				Point point = new Point(poi.getCentroidX(), poi.getCentroidY());
				PictureMarkerSymbol symbol = new PictureMarkerSymbol(this.context.getResources().getDrawable(R.drawable.park_big));
				// Offsets the marker by half its height so the icon is positioned relative to the
				// point rather than centred on it.
				symbol.setOffsetY(symbol.getHeight()/2);
				Graphic poiGraphic = new Graphic(point, symbol);
				int lastUID = graphicLayerIcon.addGraphic(poiGraphic);
				// The Asset_Id attribute is added after the graphic is placed, so it has to be
				// written back with updateGraphic. The same attributes go on the polygon, so both
				// graphics map to the same park.
				Map<String, Object> attr = poiGraphic.getAttributes();
				attr.put("Asset_Id", poi.getParkId());
				graphicLayerIcon.updateGraphic(lastUID, attr);
			
				// Alpha 0 leaves the polygon interior transparent, so only the green outline is
				// drawn.
				FillSymbol parkSymbol = new SimpleFillSymbol(Color.argb(0, 0, 255, 0));
				LineSymbol outline = new SimpleLineSymbol(Color.argb(255, 33, 138, 33), 2,
		              SimpleLineSymbol.STYLE.SOLID);
				parkSymbol.setOutline(outline);
				// When the park has no graphic of its own, the geometry is looked up by park id in
				// the graphics from the last successful extraction.
				if(poi.getGraphic() == null){
					Log.i("ORIENTATION", "ALTERNATE");
					poiGraphicPoly = new Graphic(graphicArrayExtracted.get(poi.getParkId()).getGeometry(), parkSymbol);
				}else{
					poiGraphicPoly = new Graphic(poi.getGraphic().getGeometry(), parkSymbol);
				}
				lastUID = graphicLayerPolygon.addGraphic(poiGraphicPoly);
				graphicLayerPolygon.updateGraphic(lastUID, attr);
			}
		}
		
		Log.i("TIMETEST", "POIsManager - createPOIsGraphicLayer END");
	}
	
	public void getParkGeomFromServer(){
		parksExtractor.findParkLayerNumber();
	}
	
	public void registerPOIsExtractedListener(POIsExtractedListener listener) {
		if(poisExtractedListeners == null){
			poisExtractedListeners = new ArrayList<POIsExtractedListener>();
		}
		poisExtractedListeners.add(listener);
	}
	
	public void registerReprojectionThreadOverListener(ReprojectionThreadOverListener listener) {
		if(threadOverListeners == null){
			threadOverListeners = new ArrayList<ReprojectionThreadOverListener>();
		}
		threadOverListeners.add(listener);
	}

	@Override
	public void onExtractionCompleted(boolean isExtracted,
			HashMap<String, Park> extractedPOIs, ArrayList<Graphic> graphicArray) {
		// Graphics are rebuilt only on a successful extraction. On failure the previously
		// extracted graphics stay available.
		if(graphicArrayExtracted == null){
			graphicArrayExtracted = new HashMap<String, Graphic>();
		}
		
		if(isExtracted){
			Log.i("TIMETEST", "POIsManager - onExtractionCompleted");
			graphicArrayExtracted.clear();
			for(Graphic currentGraphic: graphicArray){
				graphicArrayExtracted.put(currentGraphic.getAttributeValue("Asset_Id").toString(), currentGraphic);
			}
		}
		// The parks map is replaced on every completion, including a failed one. Listeners are
		// notified only when a park map was supplied.
		parksHashMap = new HashMap<String, Park>();
		
		if(extractedPOIs != null){

			Iterator<Map.Entry<String, Park>> it = extractedPOIs.entrySet().iterator();
			//Copy extracted data into this HashMap (easier for the activity to use)
			while (it.hasNext()) {
				Map.Entry<String, Park> currentPoi = it.next();
				parksHashMap.put(currentPoi.getKey(), currentPoi.getValue());
			}
	
			if(poisExtractedListeners != null && !poisExtractedListeners.isEmpty()){
				for (POIsExtractedListener listener : poisExtractedListeners) {
					
			        listener.onPOIsExtracted(isExtracted);
			        
			    }
			}
		}
		
	}

	/**
	 * Relays the extractor's reprojection event to every registered listener.
	 */
	@Override
	public void onReprojectionThreadOver() {
		//Call the registered listeners if there are any
		if(threadOverListeners != null && !threadOverListeners.isEmpty()){
			for (ReprojectionThreadOverListener listener : threadOverListeners) {
				listener.onReprojectionThreadOver();	        
			}
		}
		
	}

	
}
