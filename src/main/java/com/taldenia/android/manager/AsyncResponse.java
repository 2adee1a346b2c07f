/*
 * Callback through which a finished load hands over the park details as a JSON array.
 */
package com.taldenia.android.manager;

import org.json.JSONArray;

public interface AsyncResponse {
    void processFinish(JSONArray parkDetailsJSON);
}
