/*
 * Asks a nearby-search endpoint for places around the device position, passing "5000" and a
 * "lat,lng" string, and turns each JSON result into a map of name, vicinity, lat and lng shown in
 * a list. Tapping a row hands its map to choose. choose writes the place into the shared Singleton
 * trip as the pickup or the drop-off, depending on which flag is set. It then adds the place to
 * the local SQLite store unless a row with the same name exists, and finishes the host activity.
 */
package com.obvenor.get2.passenger.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.database.SQLiteAdapter;
import com.obvenor.get2.passenger.network.request.GetGoogleApi;
import com.obvenor.get2.passenger.otherclasses.AdapterGooglePlaces;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.services.ServiceGpsTracker;
import com.obvenor.get2.passenger.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The places tab: Google places near the passenger. Picking one sets the pickup or the drop-off,
 * saves it once for the saved-places tab and closes the places screen.
 */
public class ActivityFrequentFourSquareGoogle extends Fragment {

	private ListView list;
	/**
	 * Filled only by the success callback, and row positions index straight into it, so it must
	 * keep the same order as the adapter built over it.
	 */
	private ArrayList<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_google_places, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list = (ListView) view.findViewById(R.id.google_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position comes from an adapter built over this same list, so each position maps
				// to exactly one entry.
				choose(places.get(position));
			}
		});
		// The position is read once, when the view is created, so moving later does not refresh
		// the list.
		ServiceGpsTracker location = new ServiceGpsTracker(getActivity().getApplicationContext());
		// The system property get2.places.url overrides the endpoint; without it the default
		// nearby-search URL is used.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				System.getProperty("get2.places.url", "https://maps.googleapis.com/maps/api/place/nearbysearch")).build();
		restAdapter.create(GetGoogleApi.class).getList(true, "5000", location.getLatitude() + "," + location.getLongitude(),
				"YOUR_GOOGLE_API_KEY", new Callback<Response>() {
					@Override
					public void success(Response response, Response response2) {
						try {
							// Each result needs a name and geometry.location lat and lng.
							// getJSONObject and getString throw if one is missing, which ends the
							// loop but keeps the places parsed before it.
							JSONArray results = new JSONObject(Utils.getBodyString(response)).getJSONArray("results");
							for (int i = 0; i < results.length(); i++) {
								JSONObject result = results.getJSONObject(i);
								JSONObject latLng = result.getJSONObject("geometry").getJSONObject("location");
								HashMap<String, String> place = new HashMap<String, String>();
								place.put("name", result.getString("name"));
								// optString gives an empty string when vicinity is absent, so a
								// missing vicinity does not stop parsing.
								place.put("vicinity", result.optString("vicinity"));
								place.put("lat", latLng.getString("lat"));
								place.put("lng", latLng.getString("lng"));
								places.add(place);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The fragment may be detached by the time the reply arrives, so the
						// adapter is built only while getActivity() is non-null. It is also built
						// after a parse failure, with whatever was parsed.
						if (getActivity() != null)
							list.setAdapter(new AdapterGooglePlaces(getActivity(), places));
					}

					@Override
					public void failure(RetrofitError error) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void choose(HashMap<String, String> place) {
		Singleton trip = Singleton.getInstance();
		String name = place.get("name");
		// Coordinates were stored as JSON strings and are parsed back here; a non-numeric value
		// throws NumberFormatException.
		double lat = Double.parseDouble(place.get("lat"));
		double lng = Double.parseDouble(place.get("lng"));
		// Pickup wins: if both flags are set, only the pickup is filled. Clearing the flag stops
		// the next choice from overwriting it. If neither flag is set, the trip is untouched but
		// the place is still saved.
		if (trip.getCheckFrom()) {
			trip.set_FromName(name);
			trip.setFromlat(lat);
			trip.setFromLong(lng);
			trip.setCheckFrom(false);
		} else if (trip.getCheckTo()) {
			trip.set_toNAme(name);
			trip.setToLat(lat);
			trip.setToLong(lng);
			trip.setCheckTo(false);
		}
		SQLiteAdapter saved = new SQLiteAdapter(getActivity());
		saved.openToWrite();
		Cursor cursor = saved.queueAll();
		boolean known = false;
		// Linear scan comparing names in KEY_CONTENT1 that stops at the first match. Duplicates
		// are judged by name alone, so a same-named place at other coordinates is not saved.
		for (int i = 0; i < cursor.getCount() && !known; i++) {
			cursor.moveToPosition(i);
			known = name.equals(cursor.getString(cursor.getColumnIndex(SQLiteAdapter.KEY_CONTENT1)));
		}
		cursor.close();
		if (!known)
			saved.insert(name, String.valueOf(lat), String.valueOf(lng));
		saved.close();
		// Finishing the host activity closes the whole places screen, not just this tab.
		getActivity().finish();
	}
}
