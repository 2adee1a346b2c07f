/*
 * Holds the text, ids, coordinates and activity list for one park, plus a map graphic and a
 * distance that are filled in only through their setters after construction. The full constructor
 * routes every value through the setters, while the empty one sets just the six text fields to
 * empty strings. A plain centroid pair and a WGS84 pair are stored side by side, and neither is
 * derived from the other here.
 */
package com.taldenia.android.poi;

import com.esri.core.map.Graphic;

import java.util.ArrayList;

public class Park {

	private String hours;
	private String parkDescription;
	private String location;
	private String notes;
	private String name;
	private String parkId;
	/**
	 * Esri map graphic for this park; neither constructor sets it, so it stays null until
	 * setGraphic is called.
	 */
	private Graphic graphic;
	private double centroidX;
	private double centroidY;

	private ArrayList<ParkActivity> activities;
	/**
	 * Starts at 0.0 under both constructors and changes only through setParkDistance; nothing here
	 * computes it.
	 */
	private double parkDistance;

	private double centroidXWGS84;

	private double centroidYWGS84;

	public Park(String name, String hours, String parkDescription, String location, String notes, String parkId, double centroidX, double centroidY, double centroidXWGS84, double centroidYWGS84, ArrayList<ParkActivity> activities) {
		setHours(hours);
		setParkDescription(parkDescription);
		setLocation(location);
		setNotes(notes);
		setName(name);
		setParkId(parkId);
		setCentroidX(centroidX);
		setCentroidY(centroidY);
		setCentroidXWGS84(centroidXWGS84);
		setCentroidYWGS84(centroidYWGS84);
		setActivities(activities);
	}
	
	/**
	 * Leaves activities and graphic null and every coordinate at 0.0, so getActivities returns
	 * null for parks built this way.
	 */
	public Park() {
		setHours("");
		setParkDescription("");
		setLocation("");
		setNotes("");
		setName("");
		setParkId("");
	}
	
	public String getHours() {
		return hours;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries changes this park's
	 * activities.
	 */
	public ArrayList<ParkActivity> getActivities() {
		return activities;
	}

	public String getParkDescription() {
		return parkDescription;
	}

	public void setParkDescription(String parkDescription) {
		this.parkDescription = parkDescription;
	}

	/**
	 * Private, so activities can be supplied only through the full constructor.
	 */
	private void setActivities(ArrayList<ParkActivity> activities) {
		this.activities = activities;
	}
	
	public String getNotes() {
		return notes;
	}

	/**
	 * Unlike the other setters, returns the value just stored.
	 */
	public String setHours(String hours) {
		this.hours = hours;
		return this.hours;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCentroidY() {
		return centroidY;
	}

	public void setCentroidY(double centroidY) {
		this.centroidY = centroidY;
	}

	public double getCentroidX() {
		return centroidX;
	}

	public void setCentroidX(double centroidX) {
		this.centroidX = centroidX;
	}

	public Graphic getGraphic() {
		return graphic;
	}

	public void setGraphic(Graphic graphic) {
		this.graphic = graphic;
	}
	
	public double getParkDistance() {
		return parkDistance;
	}

	public void setParkDistance(double parkDistance) {
		this.parkDistance = parkDistance;
	}

	public double getCentroidXWGS84() {
		return centroidXWGS84;
	}

	public void setCentroidXWGS84(double centroidXWGS84) {
		this.centroidXWGS84 = centroidXWGS84;
	}

	public double getCentroidYWGS84() {
		return centroidYWGS84;
	}

	public void setCentroidYWGS84(double centroidYWGS84) {
		this.centroidYWGS84 = centroidYWGS84;
	}
}
