/*
 * Pairs an activity's name and details text with an integer feature id and icon value; the
 * constructor sets all four through the public setters, which can later replace any of them.
 */
package com.taldenia.android.poi;

public class ParkActivity {

	private String name;
	private String details;
	private int featureId;
	private int icon;
	
	public ParkActivity(String name, String details, int featureId, int icon) {
		setName(name);
		setDetails(details);
		setFeatureId(featureId);
		setIcon(icon);
	}
	
	public String getDetails() {
		return details;
	}

	public int getFeatureId() {
		return featureId;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
