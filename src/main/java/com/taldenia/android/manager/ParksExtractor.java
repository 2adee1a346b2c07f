/*
 * Loads park details from a JSON web service, falling back to the copy cached in shared
 * preferences, and builds Park objects with their activities. It then fetches each park's geometry
 * from an ArcGIS feature layer. The chain starts in the superclass constructor through
 * initDetailsQuery. processFinish then parses the parks, starts a background reprojection of their
 * centroids and builds the geometry query. findParkLayerNumber finds and caches the layer id on a
 * worker thread before querying, and setGraphics attaches the results to the shared parks map and
 * notifies the extraction listener.
 */
package com.taldenia.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.Log;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.taldenia.android.poi.Park;
import com.taldenia.android.poi.ParkActivity;
import com.taldenia.android.support.ParseJSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.lanroro.DNVParks.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete class that define how to extract POIs from the TaldeNia server's JSON file
 */
class ParksExtractor extends POIsExtractor implements AsyncResponse {

	CallbackListener<FeatureSet> detailsCallback;
	/**
	 * Set together by initExtractQuery and read by queryParkGraphics for each geometry query.
	 */
	String []extractQueryOutputFields;
	String extractQueryWhereClause;
	CallbackListener<FeatureSet> extractCallback;
	ArcGISFeatureLayer featureLayer;
	ParseJSON asyncTask = new ParseJSON();
	/**
	 * Parks keyed by ParkID, filled by extractActivities and updated in place by the reprojection
	 * thread and setGraphics. This same map object is handed to the extraction listener.
	 */
	private HashMap<String, Park> parks = new HashMap<String, Park>();
	private ArrayList<Graphic> graphicArray = new ArrayList<Graphic>();
	/**
	 * Static, so a layer id found once is reused by every later extractor. "-1" means not found
	 * yet, and it stays "-1" after a failed lookup so the next call tries again.
	 */
	static String layerNumber = "-1";
	public static final String PREFS_NAME = "MyPrefsFile";
	
	ParksExtractor(Context c) {
		super(c);
	}
	
	/**
	 * Called from the superclass constructor, so it runs before this class's field initializers
	 * and can rely only on context; the result arrives later through processFinish.
	 */
	@Override
	void initDetailsQuery() {
		Log.v("TIMETEST", "ParksExtractor - initDetailsQuery");
		try{
			asyncTask = new  ParseJSON();
			asyncTask.delegate = this;
			asyncTask.execute(context.getString(R.string.url_get_all_parks_json));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void processFinish(JSONArray parkDetailsJSON) {
		Boolean loadFromFile = false;
		//If the server cannot be reached, it will load the last info saved in the sharedPreferences.
		if(parkDetailsJSON == null){
			loadFromFile = true;
			Log.w("WARNING","LOAD JSON FROM PREFERENCES");
			parkDetailsJSON = loadParkDataFromSharedPreferences();
		}
		
		// Only fresh server data is written back, under the key parkData that
		// loadParkDataFromSharedPreferences reads, so the cache holds the last successful
		// download.
		if(!loadFromFile){
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("parkData", parkDetailsJSON.toString());
			editor.commit();

			Log.v("TIMETEST", "Data Loaded from Web");

		}
		
		// Order matters: parks must be filled before the reprojection thread and the where clause
		// read it. The reprojection then runs alongside the query set-up and the geometry request.
		this.extractActivities(parkDetailsJSON);
		this.launchParkReprojectionThread();
		this.initExtractQuery();
		
	}

	/**
	 * Extracts the activities in the JSONArray
	 * @param parkDetailsJSON
	 */
	@SuppressLint("Recycle")
	private void extractActivities(JSONArray parkDetailsJSON){
		String []activitiesFieldName=this.context.getResources().getStringArray(R.array.activities_name);
		int [] activitiesFeatureIds = this.context.getResources().getIntArray(R.array.activities_id);
		TypedArray activitiesIcon = this.context.getResources().obtainTypedArray(R.array.activities_icon);
    	
		// A JSONException skips the whole park, because the try wraps its entire object, features
		// included.
		for (int i = 0; i < parkDetailsJSON.length(); i++) {
			Log.v("TIMETEST", "START");
		    try {
		        JSONObject jsonObject = parkDetailsJSON.getJSONObject(i);
		        String hours = (String) jsonObject.get("Hours");
		        String parkDescription = (String) jsonObject.get("Description");
		        String location = (String) jsonObject.get("Location");
		        String notes = (String) jsonObject.get("Notes");
		        String name = (String) jsonObject.get("Name");
		        String parkId = (String) jsonObject.get("ParkID");
		        double centroidX = Double.valueOf(jsonObject.get("X").toString());
		        double centroidY = Double.valueOf(jsonObject.get("Y").toString());
		        JSONArray parkFeaturesArray = (JSONArray)jsonObject.get("Features");
		        ArrayList<ParkActivity> parkActivities = new ArrayList<ParkActivity>();
		        Log.v("TIMETEST", "ALLOC END");
		        
		        for(int j = 0; j < parkFeaturesArray.length(); ++j){
		        	JSONObject jsonObjectParkFeature = parkFeaturesArray.getJSONObject(j);
		        	String details = (String) jsonObjectParkFeature.get("Details");
		        	int featureId = Integer.parseInt(jsonObjectParkFeature.get("FeatureId").toString());
		        	String featureName = (String) jsonObjectParkFeature.get("Name");
			        // Linear search for featureId in activitiesFeatureIds; the index stops at the
			        // match, or at the array length when none matches. E.g. ids {3,7,9} with
			        // featureId 7 give index 1, so the name and icon come from position 1 of the
			        // parallel arrays; featureId 5 gives 3 and takes the fallback branch.
			        int activitiesFeatureIdsIndex=0;
	                
			        //Map activitiesFeatureId to activitiesFieldName
	                //If not in the reference array, activity is kept with its own name and without resourceDrawable
	                for(int k:activitiesFeatureIds){
	                	if(k==featureId){
	                		break;
	                	}
	                	activitiesFeatureIdsIndex++;
	                }
	                if(activitiesFeatureIdsIndex>=activitiesFeatureIds.length)
	                {
	                	// Unknown feature: keep the server's name and use 0 as the icon resource
	                	// id.
	                	ParkActivity currentActivity = new ParkActivity(featureName,details,featureId,0);
	                	parkActivities.add(currentActivity);
	                }
	                else{
	                	ParkActivity currentActivity = new ParkActivity(activitiesFieldName[activitiesFeatureIdsIndex],details,featureId,activitiesIcon.getResourceId(activitiesFeatureIdsIndex, 0));
	                	parkActivities.add(currentActivity);
	                }
	    
		        }
		        Log.v("TIMETEST", "ACTIVITIES END");
		        // The WGS84 centroid starts at 0.0, 0.0 and is filled by the reprojection thread.
		        // POIsManager.getDistanceToUser projects on demand while either value is still
		        // 0.0.
		        Park currentPark = new Park(name, hours,
							parkDescription,
							location, notes,
							parkId, centroidX, centroidY,0.0,0.0, parkActivities);
					parks.put(parkId, currentPark);
		        Log.v("TIMETEST", "END");
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
		
	}
	
	/**
	 * Proceed with the reprojection on a thread in order to no block the UI thread.
	 * Once the parks are extracted, all their geometry(x,y) are reprojected into an WGS84 coordinates
	 * system in order to work properly with the Map.
	 */
	private void launchParkReprojectionThread(){
		// Runs off the calling thread, and the listener callback at the end is invoked on this
		// worker thread too.
		Thread thread = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	Log.v("TIMETEST", "THREAD REPROJECT START");
		    	for(Park currentPark: parks.values()){
					Point currentParkUTM = new Point(currentPark.getCentroidX(),currentPark.getCentroidY());
					// Converts the stored X/Y from spatial reference 26910 to 4326, the system the
					// WGS84 fields hold.
					Point currentParkWGS84 = (Point) GeometryEngine.project(currentParkUTM,SpatialReference.create(26910), SpatialReference.create(4326));
				    currentPark.setCentroidXWGS84(currentParkWGS84.getX());
				    currentPark.setCentroidYWGS84(currentParkWGS84.getY());
					// Putting an existing key back does not change the map's structure, so the
					// loop over parks.values() continues.
					parks.put(currentPark.getParkId(), currentPark);
				}
		    	reprojectionListener.onReprojectionThreadOver();
		    	Log.v("TIMETEST", "THREAD REPROJECT END");
		    
		    }
		});
		
		thread.start();
	}
	/**
	 * Create the giant already formatted where clause string for the query
	 */
	@Override
	void initExtractQuery() {
		Log.i("TIMETEST", "ParksExtractor - initDetailsQuery");
		String []outputFields = {this.context.getString(R.string.field_park_Asset_Id),
								  this.context.getString(R.string.field_park_name)
								  };
		this.extractQueryOutputFields = outputFields;
		// Builds "<asset id field> IN ('id1', 'id2', ...)". E.g. ids A1 and O'Brien give IN ('A1',
		// 'O''Brien'). The order follows the HashMap, and with no parks the clause ends as IN ().
		this.extractQueryWhereClause = this.context.getString(R.string.field_park_Asset_Id) + " IN (";
		Boolean firstPark = true;
		for(Park currentPark : parks.values()){
			//Quotes inside the id are doubled so they stay inside the string literal
			String escapedParkId = currentPark.getParkId().replace("'", "''");
			if(firstPark){
				firstPark = false;
				this.extractQueryWhereClause = this.extractQueryWhereClause + "'"+ escapedParkId +"'";
			}else{
				this.extractQueryWhereClause = this.extractQueryWhereClause + ", '"+ escapedParkId +"'";
			}
			
		}
		this.extractQueryWhereClause = this.extractQueryWhereClause + ")";
		
		// Turns the returned FeatureSet into a list for setGraphics; a query error reports a
		// failed extraction with the parks but no graphics.
		extractCallback = new CallbackListener<FeatureSet>(){
			
			@Override
			public void onCallback(FeatureSet fSet) {
				Log.i("TIMETEST","ParksExtractor - extractCallback - onCallback");
				Graphic[] graphics = fSet.getGraphics();
				ArrayList<Graphic> graphicsList = new ArrayList<Graphic>();
				for(Graphic currentGraphic : graphics){
					graphicsList.add(currentGraphic);
				}
				setGraphics(graphicsList);
				
			}

			@Override
			public void onError(Throwable e) {
				extractionCompletedWithError();
			}
		};
		// Called last because queryParkGraphics reads the output fields, where clause and callback
		// assigned above.
		findParkLayerNumber();
	}
	public void extractionCompletedWithError(){
		Log.i("TIMETEST","ParksExtractor - extractCallback - onError");
		// Passes null graphics; POIsManager.onExtractionCompleted walks the graphic list only when
		// isExtracted is true.
		extractionListener.onExtractionCompleted(false, parks, null);

	}
	public void findParkLayerNumber() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a lookup made while no id is cached contacts the layers URL; later calls
				// reuse the cached number.
				if (layerNumber.equalsIgnoreCase("-1")) {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(
							context.getString(R.string.url_get_all_parks_layers));

					try {
						Log.i("TIMETEST", "POIExtractor - BEGIN FINDING LAYER #");
						HttpResponse response = httpclient.execute(httpget);
						HttpEntity entity = response.getEntity();
						String result = EntityUtils.toString(entity);
						//The layer id is the number between the last "id" and the park layer name
						int indexPark = result.indexOf(context.getString(R.string.park_layer_name));
						// E.g. a response containing "id": 12, "name": "<park layer name>" puts
						// indexParkId at that "id", and stripping non-digits from the slice leaves
						// 12. If the name is absent, indexOf returns -1 and substring throws.
						int indexParkId = result.substring(0, indexPark).lastIndexOf("id");
						String layerId = result.substring(indexParkId, indexPark).replaceAll("[^0-9]+", "");
						layerNumber = layerId;
						Log.i("TIMETEST", "POIExtractor - SENDING LAYER #: " + layerNumber);
						queryParkGraphics(layerId);
					} catch (Exception e) {
						// Any exception in the try, whether from the network, the parsing or the
						// first queryParkGraphics call, leads to a query against layer -1, which
						// is not cached.
						Log.i("TIMETEST", "POIExtractor - SENDING LAYER -1 ");
						queryParkGraphics("-1");
					}
				} else {
					Log.i("TIMETEST", "POIExtractor - SENDING LAYER #: " + layerNumber);
					queryParkGraphics(layerNumber);
				}

			}
		});
		thread.start();
	}
	
	public void queryParkGraphics(String layer){
		
		// Runs on the findParkLayerNumber worker thread; each call builds a new feature layer from
		// the base URL plus the layer id.
		featureLayer = new ArcGISFeatureLayer(
				this.context.getResources().getString(R.string.url_park_layer) + layer, ArcGISFeatureLayer.MODE.SNAPSHOT);
		
		Log.v("TIMETEST", "POIsExtractor - extractPOIs");
		Query extractQuery = new Query();
		extractQuery.setOutFields(this.extractQueryOutputFields);
		extractQuery.setWhere(this.extractQueryWhereClause);
		Log.i("TIMETEST", "LAUNCHING QUERY FOR GEOMETRY");
		// Graphics already in savedGraphics go straight to setGraphics instead of being queried
		// from the server.
		if (savedGraphics == null || savedGraphics.size() == 0) {
			featureLayer.queryFeatures(extractQuery, extractCallback);
		} else {
			setGraphics(savedGraphics);
		}
	}
	
	private JSONArray loadParkDataFromSharedPreferences(){
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the default is an empty array, so no parks are extracted.
		String parkString = settings.getString("parkData", "[]");
		// Stays null, and is returned as null, when the stored string is not a valid JSON array.
		JSONArray array = null;
		try {
			array = new JSONArray(parkString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	@Override
	void setGraphics(ArrayList<Graphic> results) {

		// Each graphic is matched to its park through its Asset_Id attribute, which must equal a
		// ParkID key in parks.
		for(Graphic poi : results){
			// graphicArray only grows, so repeated calls append. POIsManager rekeys the list by
			// Asset_Id, so repeats collapse there.
			graphicArray.add(poi);
			Park currentPark = parks.get(poi.getAttributeValue("Asset_Id"));
			currentPark.setGraphic(poi);
			parks.put(currentPark.getParkId(), currentPark);
		}

		extractionListener.onExtractionCompleted(true, parks, graphicArray);
		
	}

	
	
}
