/*
 * Keeps a history of build version numbers read from stored tracker JSON and detects when the
 * running build is new to that history. The JSON constructor reads the array under the "versions"
 * object and appends the current number if it is absent. In that case it also sets the update flag
 * and starts a background task that posts a values-updated event and an application-updated event.
 * getValuesAsMap hands the history back as an array under "versionHistory".
 */
package com.lormeren.appengine.applicationstate;

import android.os.AsyncTask;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionTracker implements ITracker {

    private String name;
    private Boolean appWasUpdated;
    private List<Integer> versionHistory;
    private Integer currentVersion;

    private void init() {
        this.name = "versions";
        this.appWasUpdated = false;
        this.versionHistory = new ArrayList<>();
        // Fixed build number compared against the stored history. Only the JSON constructor adds
        // it, so the no-argument constructor leaves the history empty.
        this.currentVersion = 1009005014;
    }

    public VersionTracker() {
        this.init();
    }

    public VersionTracker(JSONObject jsonObject) {
        this.init();

        if (jsonObject == null) {
            return;
        }

        if (jsonObject.optJSONObject(this.name) != null) {
            JSONObject json = jsonObject.optJSONObject(this.name);
            if (json != null) {
                JSONArray array = json.optJSONArray("versionHistory");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // optInt yields 0 for entries that are not numbers, so such entries enter
                        // the history as 0.
                        this.versionHistory.add(array.optInt(i));
                    }
                }

                if (!this.versionHistory.contains(this.currentVersion)) {
                    this.versionHistory.add(this.currentVersion);
                    this.appWasUpdated = true;
                    new UpdateAsync().execute();
                }
            }
        }
    }

    @Override
    public Map<String, Object> getValuesAsMap() {
        Map<String, Object> values = new HashMap<>();
        values.put("versionHistory", this.versionHistory.toArray());

        return values;
    }

    public String getName() {
        return this.name;
    }


    private class UpdateAsync extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
            EventDispatcher.getInstance().postEvent("TrackerEvent_ApplicationUpdated", this);
            return null;
        }
    }

    public Boolean getAppWasUpdated() {
        return this.appWasUpdated;
    }
}
