package com.esri.core.tasks.ags.query;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Query: an attribute where clause
 * and the fields to return.
 */
public class Query {
	private String[] outFields;
	private String where;

	public String[] getOutFields() {
		return outFields;
	}

	public void setOutFields(String[] outFields) {
		this.outFields = outFields;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}
}
