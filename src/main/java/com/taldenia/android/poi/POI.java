package com.taldenia.android.poi;

// Abstract base class for points of interest
abstract public class POI implements Comparable<POI> {
	protected String name = null;
	protected int icon;
	protected Boolean alert;
	protected Boolean detailsExtracted = false;
	
	protected double centroidX;
	protected double centroidY;

	/**
	 * @param name Name of the Point of Interest in string
	 * @param alert Whether the alert exists on POI or not
	 */
	POI(String name, Boolean alert, double centroidX, double centroidY) {
		this.name = name;
		this.alert = alert;
		this.centroidX = centroidX;
		this.centroidY = centroidY;
	}
	
	/**
	 * @return Name of the POI
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @return whether the POI has an alert or not
	 */
	public Boolean hasAlert() {
		// Returns the boxed value as stored, so it may be null; unboxing a null result throws
		// NullPointerException.
		return this.alert;
	}
	
	/**
	 * @return whether the POI has its details extracted or not
	 */
	public Boolean hasDetailsExtracted() {
		return this.detailsExtracted;
	}
	
	/**
	 * @return Resource id of the PIN icon
	 */
	public int getIcon() {
		return this.icon;
	}

	/**
	 * @return X coordinate of the POI centroid
	 */
	public double getCentroidX() {
		return centroidX;
	}

	/**
	 * @return Y coordinate of the POI centroid
	 */
	public double getCentroidY() {
		return centroidY;
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(POI another) {
		// Orders by name only, reduced to -1, 0 or 1. Throws NullPointerException if either name
		// is null, and name starts null.
		return (this.name.compareTo(another.name) < 0 ? -1
				: this.name.compareTo(another.name) > 0 ? 1 : 0);
	}
}
