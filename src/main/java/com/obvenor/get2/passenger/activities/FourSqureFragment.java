/*
 * Lists venues near the device's GPS position, fetched from the Foursquare venues API, and offers
 * a text search whose matches appear in a dropdown. Picking a row or a dropdown match writes that
 * venue's name and coordinates into the Singleton as the pickup or the drop-off, depending on
 * which Singleton flag is set. It then saves the place to the local SQLite table unless a row with
 * the same address text already exists, and finishes the host activity. Venue coordinates are kept
 * in lists whose indexes match the displayed rows, so a clicked position picks its LatLng. One
 * database cursor, opened in onActivityCreated and closed in onDestroyView, serves every duplicate
 * check.
 */
package com.obvenor.get2.passenger.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.database.SQLiteAdapter;
import com.obvenor.get2.passenger.network.request.GetFourSqrData;
import com.obvenor.get2.passenger.network.request.GetFourSqrVenues;
import com.obvenor.get2.passenger.otherclasses.AdapterFourSquare;
import com.obvenor.get2.passenger.otherclasses.GeocodeJSONParser;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.services.ServiceGpsTracker;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity is finished as soon as a place is chosen, so the Singleton is the only channel
 * through which the choice leaves this screen.
 */
public class FourSqureFragment extends Fragment {

	/**
	 * Root view of the fragment, kept in a field so that a later onCreateView can detach it from
	 * its old parent.
	 */
	private View 						v;
	private ListView 					lv;

	private double 						latitude;
	private double 						longitude;
	private Singleton 					_singletonOBJ;
	/**
	 * One map per nearby venue with TAG_NAME and TAG_ADDRESS keys, appended by handleVenue in the
	 * same order as list.
	 */
	private ArrayList<HashMap<String, String>> venuesList;
	private AutoCompleteTextView 		search;
	private ImageView 					_searchButton;
	
	/**
	 * Copy of venuesList that is handed to the ListView adapter.
	 */
	private ArrayList<HashMap<String, String>> searchResults;
	private ProgressDialog 				dialogFromTo;
	public static final String 			TAG_NAME = "name";
	public static final String 			TAG_ADDRESS = "address";
	public static final String 			TAG_LOCATION = "location";
	private static final String 		TAG_FORMATTED_ADDRESS = "formattedAddress";
	
	/**
	 * Coordinates of nearby venues, one per list row, so the clicked row position indexes straight
	 * into it.
	 */
	private ArrayList<LatLng> 			list;
	/**
	 * Coordinates of the current search matches, at the same positions as the names in the
	 * dropdown adapter.
	 */
	private ArrayList<LatLng> 			_listforSearch;
	
	private Context 					context;
	private Dialogs 					mDialogs;
	
	/**
	 * Set to true when a saved row already holds the pickup name; while it is true, no insert
	 * happens.
	 */
	private boolean						_checkCuplicate=false;
	private boolean						_checkTOduplicate=false;
	
	/**
	 * Filled from Singleton.getInstance() when the fragment is constructed; the dropdown listener
	 * and ParserTaskFrom use it alongside _singletonOBJ.
	 */
	private Singleton					_singletonObj=Singleton.getInstance();
	
	private SQLiteAdapter 				mySQLiteAdapter;
	/**
	 * Cursor over all saved places from queueAll, read by every duplicate check.
	 */
	private Cursor 						cursor;
	private SQLiteDatabase 				sqLiteDatabase;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view left from an earlier call is removed from its old parent; a fresh layout is
		// inflated afterwards in every case.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();

			if (parent != null)

				parent.removeView(v);
		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.foursqurelistview, container,false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView returns the view produced by onCreateView, so later lookups in InitilizeViews
		// run against it.
		v = getView();

		// Lets the root view take focus in touch mode, so it receives key events.
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		mDialogs = new Dialogs(getActivity());
		
		dialogFromTo=new ProgressDialog(getActivity());
	
		@SuppressWarnings("unused")
		ProgressDialog pd = new ProgressDialog(getActivity());
	
		_singletonOBJ=Singleton.getInstance();
	
		// The position is read only once here; both the nearby request and every later search use
		// this fix rather than live updates.
		ServiceGpsTracker getLocation = new ServiceGpsTracker(this
				.getActivity().getApplicationContext());

		latitude = getLocation.getLatitude();
		longitude = getLocation.getLongitude();
		
		// Views and lists must exist before the request, because handleVenue appends to list and
		// sets the adapter on lv.
		InitilizeViews();
		
		initilizeDB();

		// Without a connection no request is sent and the list stays empty; the dialog only
		// informs the user.
		if (Utils.hasInternet(getActivity())) {
			getVenuesList();
		}else{
			showInternetDialogue();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {

						// The Singleton flags decide whether the tap fills the pickup or the
						// drop-off; when both are set, the pickup branch wins.
						if (_singletonOBJ.getCheckFrom()) {
							// The name is read from the row's text view with id from; position
							// indexes list because handleVenue filled it in the same order as the
							// adapter rows.
							TextView c=(TextView) view.findViewById(R.id.from);
							c.getText().toString();
							_singletonOBJ.setFromlat(list.get(position).latitude);
							_singletonOBJ.setFromLong(list.get(position).longitude);
							_singletonOBJ.set_FromName(""+c.getText().toString());
							
							// Linear scan over every saved row comparing from_Address by exact
							// string; for example, a saved "12 Station Road" blocks a second
							// insert of "12 Station Road" but not "12 station road".
							if (cursor.getCount()!=0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									
									String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
									
									if (DBvalue.compareTo(_singletonOBJ.get_FromName())==0) {
										_checkCuplicate=true;
										break;
									}
									
								}
							}
							
							if (!_checkCuplicate) {
								
								// Coordinates are stored as text through String.valueOf, so 6.5
								// becomes "6.5".
								mySQLiteAdapter.insert(_singletonOBJ.get_FromName(), String.valueOf(_singletonOBJ.getFromlat()), 
										String.valueOf(_singletonOBJ.getFromLong()));
								// requery refreshes the cursor so the new row is visible; the
								// cursor and adapter are then closed.
								cursor.requery();
								_checkCuplicate=false;
								try {
									cursor.close();
									mySQLiteAdapter.close();
								} catch (Exception e) {
								}
							
								
							}
							
							// The flag is cleared once the choice is stored, so the next screen
							// open starts without a pending pickup.
							_singletonOBJ.setCheckFrom(false);
							
						} else

						if (_singletonOBJ.getCheckTo()) {
							// The drop-off branch reads the same text view and compares against
							// the same from_Address column, so pickups and drop-offs share one
							// column for duplicate checks.
							TextView c=(TextView) view.findViewById(R.id.from);
							c.getText().toString();
							_singletonOBJ.setToLat(list.get(position).latitude);
							_singletonOBJ.setToLong(list.get(position).longitude);
							_singletonOBJ.set_toNAme(""+c.getText().toString());
							
							if (cursor.getCount()!=0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									
									String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
									
									if (DBvalue.compareTo(_singletonOBJ.get_toNAme())==0) {
										_checkTOduplicate=true;
										break;
									}
									
								}
							}
							
							if (!(_checkTOduplicate)) {
								
								mySQLiteAdapter.insert(_singletonOBJ.get_toNAme(), String.valueOf(_singletonOBJ.getToLat()), 
										String.valueOf(_singletonOBJ.getToLong()));
								cursor.requery();
								_checkTOduplicate=false;
								try {
									cursor.close();
									mySQLiteAdapter.close();
								} catch (Exception e) {
								}
							
								
							}
							_singletonOBJ.setCheckTo(false);
							cursor.close();
							mySQLiteAdapter.close();
						}
						// Runs after any tap, even when neither flag is set, returning to the
						// previous screen.
						getActivity().finish();
					}
				});
		_searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field sends no request; text made only of spaces is not equal to "" and
				// is still sent.
				if (!search.getText().toString().equals("")) {
					getAutoList();
				}
				
			}
		});
		
		// Dropdown selections index _listforSearch, which handleFourSqrResult filled in the same
		// order as the names.
		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				
				if (_singletonObj.getCheckFrom()) {
					// After a dropdown pick, AutoCompleteTextView has replaced the field text with
					// the chosen item's text, so this stores the venue name.
					_singletonObj.set_FromName(""+search.getText().toString());
					_singletonObj.setFromlat(_listforSearch.get(position).latitude);
					_singletonObj.setFromLong(_listforSearch.get(position).longitude);
					
					// Any exception from the cursor or the insert is swallowed, so the flag is
					// still cleared and the activity still finishes.
					try {
						if (cursor.getCount()!=0) {
							for (int i = 0; i < cursor.getCount(); i++) {
								cursor.moveToPosition(i);
								
								String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
								
								if (DBvalue.compareTo(_singletonObj.get_FromName())==0) {
									_checkCuplicate=true;
									break;
								}
								
							}
						}
						
						if (!_checkCuplicate) {
							
							mySQLiteAdapter.insert(_singletonObj.get_FromName(), String.valueOf(_singletonOBJ.getFromlat()), 
									String.valueOf(_singletonOBJ.getFromLong()));
							cursor.requery();
							_checkCuplicate=false;
						}
					} catch (Exception e) {
					}
					
					
					_singletonObj.setCheckFrom(false);
					
				
				}else
					if (_singletonObj.getCheckTo()) {
						
						_singletonObj.set_toNAme(""+search.getText().toString());
						_singletonObj.setToLat(_listforSearch.get(position).latitude);
						_singletonObj.setToLong(_listforSearch.get(position).longitude);
						try {
							if (cursor.getCount()!=0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									
									String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
									
									if (DBvalue.compareTo(_singletonObj.get_toNAme())==0) {
										_checkTOduplicate=true;
										break;
									}
									
								}
							}
							
							if (!_checkTOduplicate) {
								
								mySQLiteAdapter.insert(_singletonObj.get_toNAme(), String.valueOf(_singletonOBJ.getToLat()), 
										String.valueOf(_singletonOBJ.getToLong()));
								cursor.requery();
								_checkTOduplicate=false;
							}
						} catch (Exception e) {
						}
						
						
						_singletonObj.setCheckTo(false);
					}
				
				getActivity().finish();

						
			}
		});

	}

	/**
	 * The database is opened for writing and all saved rows are loaded into one cursor. Every
	 * duplicate check in this class shares that cursor. Both are closed with the view.
	 */
	private void initilizeDB() {
		// openToWrite must run before queueAll, which reads through the opened database.
		mySQLiteAdapter=new SQLiteAdapter(getActivity());
		mySQLiteAdapter.openToWrite();
		cursor=mySQLiteAdapter.queueAll();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the shared cursor and the database adapter together with the view.
		cursor.close();
		mySQLiteAdapter.close();
	}

	/**
	 * Looks up the search field, list and button in v, and starts all four lists empty.
	 */
	private void InitilizeViews() {

		search=(AutoCompleteTextView) v.findViewById(R.id.etSearchVenues);

		list = new ArrayList<LatLng>();
		_listforSearch = new ArrayList<LatLng>();
				

		lv = (ListView) v.findViewById(R.id.fourlist);
		_searchButton = (ImageView) v.findViewById(R.id.bt_searchvenues);

		venuesList = new ArrayList<HashMap<String, String>>();
		searchResults = new ArrayList<HashMap<String, String>>();

	}

	private void getVenuesList() {

			// Forms the "lat,lng" pair for the request; for example, 6.5 and 3.4 give "6.5,3.4".
			String latLong = latitude + "," + longitude;
			
			String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
			String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
			String versionDate = "20150529";

			// The base URL can be overridden with the system property get2.foursquare.url;
			// otherwise the public venues endpoint is used.
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
					System.getProperty("get2.foursquare.url", "https://api.foursquare.com/v2/venues")).build();

			GetFourSqrVenues getFourSqrVenues = restAdapter
					.create(GetFourSqrVenues.class);
			
			// The loader is shown before the request and dismissed in both the success and the
			// failure callbacks.
			mDialogs.showLoader();

			// Retrofit delivers these callbacks on the main thread, so handleVenue can touch the
			// ListView directly.
			getFourSqrVenues.getList("checkin", client_id, client_secret,
					versionDate, latLong, new Callback<Response>() {

						public void success(Response result,
								Response response2) {
							if(mDialogs != null)
								mDialogs.dialogDismiss();

							
							try {
								// The whole body is read into a string before parsing; an
								// IOException while reading leaves the list empty.
								handleVenue(Utils.getBodyString(result));
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

						public void failure(RetrofitError error) {
							if(mDialogs != null)
								mDialogs.dialogDismiss();
							System.out.println("venue:" + error.getMessage());
						}

					});

		}

	/**
	 * Expects a body shaped as response.venues[], where each venue has name, id and location with
	 * lat, lng and formattedAddress; the address lines are joined with ", ", so ["1 Main
	 * St","Springfield"] becomes "1 Main St, Springfield".
	 */
	private void handleVenue(String result) {

		
		if (result != null) {

			try {

				JSONObject jsonObject = new JSONObject(result);
				JSONObject response = jsonObject.getJSONObject("response");
				JSONArray arrayVenues = response.getJSONArray("venues");

				for (int i = 0; i < arrayVenues.length(); i++) {

					JSONObject jObj = arrayVenues.getJSONObject(i);

					String name = jObj.getString("name");
					String ID = jObj.getString("id");
					JSONObject location = jObj.getJSONObject("location");
					// getString accepts numeric JSON values and returns their text, which
					// parseDouble then converts.
					list.add(new LatLng(Double.parseDouble("" + location.getString("lat")),
							Double.parseDouble("" + location.getString("lng"))));

					String add1 = "";

					for (int x = 0; x < location.getJSONArray("formattedAddress")
							.length(); x++) {

						if (x == 0) {
							add1 = location.getJSONArray(
									"formattedAddress").getString(x);
						} else {

							add1 += ", "
									+ location.getJSONArray(
											"formattedAddress")
											.getString(x);
						}

					}

					Log.i("ID", ID);
					Log.i("Name", name);

					HashMap<String, String> Venues = new HashMap<String, String>();
					Venues.put(TAG_NAME, name);
					Venues.put(TAG_ADDRESS, add1 == null ? "" : add1);

					venuesList.add(Venues);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// The adapter receives its own copy, so later changes to venuesList do not alter
				// the rows shown.
				searchResults = new ArrayList<HashMap<String, String>>(
						venuesList);

				AdapterFourSquare adapter = new AdapterFourSquare(
						getActivity(), searchResults);

				// Errors while building or setting the adapter are swallowed, and the list then
				// stays blank.
				lv.setAdapter(adapter);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Informational only: the button just closes the dialog and no retry is made.
	 */
	private void showInternetDialogue(){
		new AlertDialog.Builder(getActivity())
		.setTitle("Internet not available")
		.setMessage("Please check your internet connection.")
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}					
		})					
		.show();
	}
	
	
	/**
	 * Searches venues matching the typed text with global intent and English locale, ranked around
	 * the stored position. Spaces are replaced with %20 in the logged URL only; Retrofit encodes the query.
	 */
	private void getAutoList() {

		String latLong = latitude + "," + longitude;


		String client_id = "YOUR_FOURSQUARE_CLIENT_ID";
		String client_secret = "YOUR_FOURSQUARE_CLIENT_SECRET";
		
		// The search request sends a different version string from the nearby request in
		// getVenuesList.
		String versionDate = "20140827";

		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
				System.getProperty("get2.foursquare.url", "https://api.foursquare.com/v2/venues")).build();

		mDialogs.showLoader();
		Log.i("FourSquareUrl:", "https://api.foursquare.com/v2/venues/search" + "&client_id="
				+ client_id + "&client_secret=" + "***" + "&v="
				+ versionDate + "&ll=" + latLong + "&locale=en"
				+ "&intent=global" + "&query="
				+ search.getText().toString().replaceAll(" ", "%20"));

		GetFourSqrData getFourSqrData = restAdapter
				.create(GetFourSqrData.class);

		// The query is passed raw along with "global" and "en"; the callbacks mirror those in
		// getVenuesList.
		getFourSqrData.getList(client_id, client_secret,
				versionDate, "global", "en", latLong, search.getText()
						.toString(),
				new Callback<Response>() {

					public void success(Response result,Response response2) {
						if(mDialogs != null)
							mDialogs.dialogDismiss();

						try {
							handleFourSqrResult(Utils.getBodyString(result));
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					public void failure(RetrofitError error) {
						if(mDialogs != null)
							mDialogs.dialogDismiss();

						System.out.println("Auto:" + error.getMessage());
					}

				});

	}

	/**
	 * Fills the dropdown with venue names and puts their coordinates in _listforSearch at the
	 * same positions, in place of the last search's. An empty result shows a toast and still sets
	 * an empty adapter. A parse error keeps the names gathered so far and still shows them.
	 */
	private void handleFourSqrResult(String jsonResult) {
		
		
		try {
			ArrayList<String > _lvArray=new ArrayList<String>();
			// Matches from the previous search are dropped first, so dropdown positions and
			// coordinate indexes start again from 0.
			_listforSearch.clear();

			

			System.out.println(jsonResult);

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonResult);

				JSONObject response = jsonObject.getJSONObject("response");
				JSONArray arrayVenues = response.getJSONArray("venues");

				// The toast only informs; the code below still installs an empty adapter and opens
				// the dropdown.
				if (arrayVenues.length() == 0) {
					Toast.makeText(getActivity(), "No Location found",
							Toast.LENGTH_SHORT).show();
				}

				for (int i = 0; i < arrayVenues.length(); i++) {
							
					
					JSONObject jObj = arrayVenues.getJSONObject(i);

					String name = jObj.getString("name");

					// The id is read but not kept, so a venue without an id raises an error here
					// and ends the loop.
					jObj.getString("id");
					JSONObject location = jObj.getJSONObject("location");
					_listforSearch.add(new LatLng(Double.parseDouble(""
							+ location.getString("lat")), Double
							.parseDouble(""
									+ location.getString("lng"))));

					_lvArray.add(name);
				}

			} catch (Exception e) {

			}
			// Each name is rendered with the item_list layout.
			ArrayAdapter<String> _arrAdapter=new ArrayAdapter<String>(getActivity(), R.layout.item_list,_lvArray);
			_arrAdapter.setNotifyOnChange(true);
			search.setAdapter(_arrAdapter);
			// showDropDown opens the list at once, even if the typed text is shorter than the
			// view's completion threshold.
			search.showDropDown();
		
        
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the whole response at strUrl as one string, concatenating the lines without their line
	 * breaks. Any error during the request is printed and "" is returned; only closing the stream
	 * can throw IOException to the caller.
	 */
	private String downloadUrlFrom(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.connect();

			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuilder sb = new StringBuilder();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (iStream != null)
				iStream.close();
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return data;
	}

	/**
	 * Parses geocoder JSON off the main thread with GeocodeJSONParser, then applies the first
	 * result as pickup or drop-off on the main thread in onPostExecute; it is started with
	 * execute(json).
	 */
	class ParserTaskFrom extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		private JSONObject jObject;

		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {

			// Stays null when the JSON does not parse, so list.get(0) below then throws and
			// control moves to the "UnKnown Location" path.
			List<HashMap<String, String>> places = null;

			GeocodeJSONParser parser = new GeocodeJSONParser();

			try {
				jObject = new JSONObject(jsonData[0]);

				/** Getting the parsed data as a List construct */
				places = parser.parse(jObject);

			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return places;
		}

		protected void onPostExecute(List<HashMap<String, String>> list) {

			MarkerOptions markerOptions = new MarkerOptions();

			try {

				// Only the first geocoding result is used; an empty list throws and takes the same
				// failure path.
				HashMap<String, String> hmPlace = list.get(0);

				double lat = Double.parseDouble(hmPlace.get("lat"));

				double lng = Double.parseDouble(hmPlace.get("lng"));

				String name = hmPlace.get("formatted_address");

				try {
					if (_singletonOBJ.getCheckFrom()) {
						_singletonOBJ.setFromlat(Double.parseDouble(hmPlace
								.get("lat")));
						_singletonOBJ.setFromLong(Double.parseDouble(hmPlace
								.get("lng")));
						
						
						try {
							if (cursor.getCount()!=0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									
									String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
									
									if (DBvalue.compareTo(_singletonObj.get_FromName())==0) {
										_checkCuplicate=true;
										break;
									}
									
								}
							}
						} catch (Exception e) {
						}
						
						if (!_checkCuplicate) {
							
							mySQLiteAdapter.insert(_singletonObj.get_FromName(), String.valueOf(_singletonOBJ.getFromlat()), 
									String.valueOf(_singletonOBJ.getFromLong()));
							cursor.requery();
							_checkCuplicate=false;
						}
					
						_singletonObj.setCheckFrom(false);
					} else if (_singletonOBJ.getCheckTo()) {

						_singletonOBJ.setToLat(Double.parseDouble(hmPlace
								.get("lat")));
						_singletonOBJ.setToLong(Double.parseDouble(hmPlace
								.get("lng")));
						try {
							if (cursor.getCount()!=0) {
								for (int i = 0; i < cursor.getCount(); i++) {
									cursor.moveToPosition(i);
									
									String DBvalue = cursor.getString(cursor.getColumnIndex("from_Address"));
									
									if (DBvalue.compareTo(_singletonObj.get_toNAme())==0) {
										_checkTOduplicate=true;
										break;
									}
									
								}
							}
						} catch (Exception e) {
						}
						
						
						if (!_checkTOduplicate) {
							
							mySQLiteAdapter.insert(_singletonObj.get_toNAme(), String.valueOf(_singletonOBJ.getToLat()), 
									String.valueOf(_singletonOBJ.getToLong()));
							cursor.requery();
							_checkTOduplicate=false;
						}

						_singletonObj.setCheckTo(false);
					}

				} catch (Exception e) {
				}
				// The progress dialog is dismissed before the activity finishes.
				if (dialogFromTo.isShowing()) {
					dialogFromTo.dismiss();
					
				}
				
				
				getActivity().finish();

			} catch (Exception e) {
				// On failure, the name of whichever side was being chosen is reset to its "tap to
				// select" constant, a toast is shown, and the activity stays open.
				if (dialogFromTo.isShowing()) {
					dialogFromTo.dismiss();
				}
				
				if (_singletonOBJ.getCheckFrom()) {
					Singleton.getInstance().set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
				}
				
				if (_singletonOBJ.getCheckTo()) {
					Singleton.getInstance().set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
				}
				
				Toast.makeText(getActivity(), "UnKnown Location", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
