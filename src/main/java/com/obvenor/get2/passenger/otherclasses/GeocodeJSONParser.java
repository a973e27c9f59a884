/*
 * Walks the reply's "results" array in order and turns each entry into a string map. The
 * coordinates come from geometry.location, and the address is read leniently.
 */
package com.obvenor.get2.passenger.otherclasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a geocoding reply: one map per result with its "formatted_address", "lat" and "lng".
 */
public class GeocodeJSONParser {

	public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
		JSONArray results = jObject.getJSONArray("results");
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			// A missing "results", geometry.location, lat or lng throws JSONException and the
			// whole parse fails. A missing address only becomes an empty string through optString.
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("formatted_address", result.optString("formatted_address"));
			place.put("lat", location.getString("lat"));
			place.put("lng", location.getString("lng"));
			places.add(place);
		}
		return places;
	}
}
