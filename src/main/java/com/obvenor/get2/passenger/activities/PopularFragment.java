/*
 * Lets the user pick a pickup ("from") or destination ("to") point by panning a map, and saves
 * that point for the caller through Singleton and the local place database. Each camera move
 * stores the map centre in lat and lng and starts a background reverse-geocode that shows the
 * address under the centre in tv_info. Tapping tv_select_popular geocodes the centre again and
 * stores the name and coordinates in Singleton, in the slot chosen by its from/to flags. It then
 * inserts the place into the database unless a row with the same address already exists, and
 * finishes the activity. The database cursor is opened in onViewCreated and closed in
 * onDestroyView.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.database.SQLiteAdapter;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.services.ServiceGpsTracker;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class PopularFragment extends Fragment implements OnMapReadyCallback,
		GoogleMap.OnCameraChangeListener {
	/**
	 * Root view kept across onCreateView calls; any earlier instance is detached from its parent
	 * before a new one is inflated.
	 */
	private View v;
	private SupportMapFragment google_Map;
	private GoogleMap map;
	private TextView tv_select_popular, tv_info;
	Fragment fragment;
	/**
	 * Set by the duplicate scan in the from branch when a saved row matches, which skips the
	 * insert.
	 */
	private boolean _checkduplicate = false;
	private boolean _checkTOduplicate = false;
	/**
	 * Centre of the map after the last camera change; null until onCameraChange first runs, which
	 * is also when the select control is first enabled.
	 */
	private Double lat, lng;
	private SQLiteAdapter mySQLiteAdapter;
	private SQLiteDatabase sqLiteDatabase;
	private Cursor cursor;
	private Context mContext;
	/**
	 * Most recent address task; older tasks compare themselves against it in onPostExecute and
	 * drop their result.
	 */
	private getAddress lastLookup;

	SimpleCursorAdapter cursorAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null)
				parent.removeView(v);
		}
		// An inflate failure is swallowed, so v keeps its earlier value, which may be null.
		try {
			v = inflater.inflate(R.layout.popular_fragment_list,
					container, false);
		} catch (Exception e) {
		}

		return v;
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		InitilizeViews(view);
		// The cursor and adapter opened here must stay open for the select click handler, which
		// scans and inserts rows.
		initilizeDB();
		// Set before InitializeMap because onMapReady reads the recent location from
		// AppPreferences with this context.
		mContext = getActivity().getApplicationContext();
		// The coordinates returned here are not stored; the map's start position comes from
		// AppPreferences in onMapReady.
		ServiceGpsTracker getLocation = new ServiceGpsTracker(getActivity().getApplicationContext());
		getLocation.getLatitude();
		getLocation.getLongitude();

		if (map == null) {
			InitializeMap();
		}

		// Focus is needed for the key listener below to receive the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		tv_select_popular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The from flag is checked first; if neither the from nor the to flag is set, the
				// click does nothing.
				if (Singleton.getInstance().getCheckFrom()) {
					Geocoder geocoder = new Geocoder(getActivity(),
							Locale.getDefault());
					try {
						// A blocking lookup that runs on the UI thread, using the centre recorded
						// by the last camera change.
						List<Address> addresses = geocoder.getFromLocation(
								lat, lng, 1);
						if (addresses.size() > 0) {
							// A missing part is dropped with its separator, as in the address
							// shown, e.g. "Main St,null,Old Town" becomes "Main St,Old Town"; a
							// missing first line keeps "null" and is refused below.
							String refineadd = (addresses.get(0)
									.getAddressLine(0)
									+ ","
									+ addresses.get(0).getSubAdminArea()
									+ "," + addresses.get(0).getSubLocality())
									.replace(",null", "");
							if (refineadd.contains("null")) {
								Toast.makeText(getActivity(),
										"Can not get Address, please select again",
										Toast.LENGTH_SHORT).show();
							} else {
								Singleton.getInstance().set_FromName(refineadd);
								Singleton.getInstance().setFromlat(lat);
								Singleton.getInstance().setFromLong(lng);

								// Scans every saved row for an exact text match of the new name in
								// from_Address.
								if (cursor.getCount() != 0) {
									for (int i = 0; i < cursor.getCount(); i++) {
										cursor.moveToPosition(i);
										String DBvalue = cursor
												.getString(cursor
														.getColumnIndex("from_Address"));
										if (DBvalue.compareTo(Singleton
												.getInstance().get_FromName()) == 0) {
											_checkduplicate = true;
											break;
										}
									}
								}
								if (!_checkduplicate) {
									mySQLiteAdapter.insert(Singleton
											.getInstance().get_FromName(),
											String.valueOf(Singleton
													.getInstance().getFromlat()),
											String.valueOf(Singleton
													.getInstance().getFromLong()));
									// After the insert the cursor and adapter are closed here,
									// before the activity finishes.
									cursor.requery();
									_checkduplicate = false;
									try {
										cursor.close();
										mySQLiteAdapter.close();
									} catch (Exception e) {
									}
								}
								Singleton.getInstance().setCheckFrom(false);
								getActivity().finish();
							}
						} else {
							Toast.makeText(getActivity(),
									"Please select different location",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"Can not get Address, please select again",
								Toast.LENGTH_SHORT).show();
					}
				} else if (Singleton.getInstance().getCheckTo()) {
					Geocoder geocoder = new Geocoder(getActivity(),
							Locale.getDefault());
					try {
						List<Address> addresses = geocoder.getFromLocation(
								lat, lng, 1);
						if (addresses.size() > 0) {
							String refineadd = (addresses.get(0)
									.getAddressLine(0)
									+ ","
									+ addresses.get(0).getSubAdminArea()
									+ "," + addresses.get(0).getSubLocality())
									.replace(",null", "");
							if (refineadd.contains("null")) {
								Toast.makeText(getActivity(),
										"Can not get Address, please select again",
										Toast.LENGTH_SHORT).show();
							} else {
								Singleton.getInstance().set_toNAme(refineadd);
								Singleton.getInstance().setToLat(lat);
								Singleton.getInstance().setToLong(lng);
								// Unlike the from branch, the to flag is cleared before the
								// database work.
								Singleton.getInstance().setCheckTo(false);

								// Both branches save through the same insert call, so the
								// destination name is also matched against the from_Address
								// column.
								if (cursor.getCount() != 0) {
									for (int i = 0; i < cursor.getCount(); i++) {
										cursor.moveToPosition(i);
										String DBvalue = cursor
												.getString(cursor
														.getColumnIndex("from_Address"));
										if (DBvalue.compareTo(Singleton
												.getInstance().get_toNAme()) == 0) {
											_checkTOduplicate = true;
											break;
										}
									}
								}
								if (!_checkTOduplicate) {
									mySQLiteAdapter.insert(Singleton
											.getInstance().get_toNAme(),
											String.valueOf(Singleton
													.getInstance().getToLat()),
											String.valueOf(Singleton
													.getInstance().getToLong()));
									cursor.requery();
									_checkTOduplicate = false;
									try {
										cursor.close();
										mySQLiteAdapter.close();
									} catch (Exception e) {
									}
								}
								getActivity().finish();
							}
						} else {
							Toast.makeText(getActivity(),
									"Please select different location",
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"Can not get Address, please select again",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				// Back pops the whole back stack and finishes the activity; every other key is
				// reported as not handled.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("Back", "onKey Back listener is working!!!");
					// With a null name, the whole back stack is popped.
					getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					getActivity().finish();
					handled = true;
				}

				return handled;
			}
		});
	}

	/**
	 * Opens the database for writing and keeps a cursor over all rows from queueAll until
	 * onDestroyView closes it.
	 */
	private void initilizeDB() {
		mySQLiteAdapter = new SQLiteAdapter(getActivity());
		mySQLiteAdapter.openToWrite();
		cursor = mySQLiteAdapter.queueAll();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cursor.close();
		mySQLiteAdapter.close();
	}

	/**
	 * The centre marker image depends on the from flag; the select control starts disabled until a
	 * camera change supplies coordinates.
	 */
	private void InitilizeViews(View v) {
		View vv = v.findViewById(R.id.ivCenter);
		tv_select_popular = (TextView) v.findViewById(R.id.tv_select_popular);
		tv_info = (TextView) v.findViewById(R.id.tv_info);
		if (Singleton.getInstance().getCheckFrom()) {
			vv.setBackgroundResource(R.drawable.f);
		} else {
			vv.setBackgroundResource(R.drawable.f1);
		}
		tv_select_popular.setEnabled(false);
	}

	/**
	 * Finds the child map fragment, registers the async callback and also takes getMap's immediate
	 * result, which onMapReady later replaces.
	 */
	private void InitializeMap() {
		if (google_Map == null) {
			google_Map = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.gmap_popular));
		}
		if (google_Map != null) {
			google_Map.getMapAsync(this);
			map = google_Map.getMap();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap == null) {
			Toast.makeText(getActivity(),
					getString(R.string.unable_create_maps), Toast.LENGTH_SHORT)
					.show();
		} else {

			map = googleMap;
			map.setMyLocationEnabled(true);
			map.setOnCameraChangeListener(this);
			// Starts at the last location saved in preferences, at zoom level 16.
			LatLng latLng = new LatLng(AppPreferences.getRecentLat(mContext), AppPreferences.getRecentLng(mContext));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Both branches do the same: record the centre and enable selection; onPreExecute of the
		// new lookup disables it again straight away.
		if (Singleton.getInstance().getCheckFrom()) {
			lat = cameraPosition.target.latitude;
			lng = cameraPosition.target.longitude;
			tv_select_popular.setEnabled(true);
		} else {
			lat = cameraPosition.target.latitude;
			lng = cameraPosition.target.longitude;
			tv_select_popular.setEnabled(true);
		}
		// Each camera change starts a new lookup on the thread pool, so lookups run in parallel;
		// only the latest one shows its result.
		lastLookup = new getAddress();
		lastLookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng(lat, lng));
	}

	/**
	 * onPreExecute hides the old address and disables selection; doInBackground returns null on
	 * any exception; onPostExecute shows the address or "No Location Found".
	 */
	private class getAddress extends AsyncTask<LatLng, Void, String> {
		protected void onPreExecute() {
			tv_info.setVisibility(View.GONE);
			tv_select_popular.setEnabled(false);
		}

		@Override
		protected String doInBackground(LatLng... params) {
			String add = null;
			try {
				Geocoder geocoder = new Geocoder(getActivity(),
						Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(
						params[0].latitude, params[0].longitude, 1);
				// An empty result list makes get(0) throw; the catch below turns that into a null
				// result.
				add = (addresses.get(0).getAddressLine(0) + ","
						+ addresses.get(0).getSubAdminArea() + ","
						+ addresses.get(0).getSubLocality())
						.replace(",null", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return add;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this != lastLookup)
				return;
			tv_info.setVisibility(View.VISIBLE);
			if (result == null) {
				tv_info.setText("No Location Found");
			} else {
				// Selection is re-enabled only when a lookup yields text; text containing "null"
				// still enables it, and the click handler then refuses it.
				tv_select_popular.setEnabled(true);
				tv_info.setText("" + result);
			}
		}

	}

}
