package com.taldenia.android.support;

import android.os.AsyncTask;
import android.util.Log;

import com.taldenia.android.manager.AsyncResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Downloads a JSON array off the UI thread and hands it to the delegate on the UI thread. The
 * delegate gets null when the server cannot be reached or the body is no JSON array.
 */
public class ParseJSON extends AsyncTask<String, Void, JSONArray> {

	public AsyncResponse delegate = null;

	@Override
	protected JSONArray doInBackground(String... urls) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
			return new JSONArray(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			Log.w("WARNING", "ParseJSON - " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		delegate.processFinish(result);
	}
}
