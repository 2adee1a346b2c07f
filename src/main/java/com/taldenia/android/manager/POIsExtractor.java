package com.taldenia.android.manager;

import android.content.Context;
import android.util.Log;

import com.esri.core.map.Graphic;
import com.taldenia.android.poi.Park;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract class that define the methods provided by all the object provided by the POI extractors
 */
abstract class POIsExtractor{
	/**
	 * Each listener slot holds a single listener, so registering again replaces the previous one.
	 */
	public interface ReprojectionThreadOverListener{
		public void onReprojectionThreadOver();
	}
	
	public interface ExtractionCompletedListener{
		public void onExtractionCompleted(boolean isExtracted, HashMap<String, Park> poiArray, ArrayList<Graphic> graphicArray);
	}
	
	public interface DetailsExtractionCompletedListener{
		public void onDetailsExtractionCompleted(boolean isExtracted, Park poi);
	}
	
	Context context;
	ExtractionCompletedListener extractionListener = null;
	ReprojectionThreadOverListener reprojectionListener = null;
	DetailsExtractionCompletedListener detailsExtractionListener = null;
	ArrayList<Graphic> savedGraphics = new ArrayList<Graphic>();
	
	/**
	 * The constructor calls initDetailsQuery before the subclass's field initializers run, so an
	 * implementation sees subclass fields at their defaults, and fields it assigns can be
	 * reassigned afterwards.
	 */
	POIsExtractor(Context c) {
		this.context = c;
		initDetailsQuery();
	}
	
	/**
	 * Allows external Object and Classes to register for the Reprojection Event
	 */
	public void registerReprojectionThreadOverListener(
			ReprojectionThreadOverListener listener) {
		Log.v("TIMETEST", "POIsExtractor - registerReprojectionThreadOverListener");

		this.reprojectionListener = listener;
	}
	
	/**
	 * Allows external Object and Classes to register for the Extraction Completed Event
	 */
	public void registerExtractionCompletedListener(ExtractionCompletedListener listener) {
		Log.v("TIMETEST", "POIsExtractor - registerExtractionCompletedListener");
		this.extractionListener = listener;
	}
	
	/**
	 * Allows external Object and Classes to register for the Details Extraction Completed Event
	 */
	public void registerDetailsExtractionCompletedListener(DetailsExtractionCompletedListener listener) {
		Log.v("TIMETEST", "POIsExtractor - registerDetailsExtractionCompletedListener");
		this.detailsExtractionListener = listener;
	}
	//Initialize the query used for the details extractions
	abstract void initDetailsQuery();
	//Initialize a query to get data from server
	abstract void initExtractQuery();
	//Method that set the graphic geometry
	abstract void setGraphics(ArrayList<Graphic> results);

}
