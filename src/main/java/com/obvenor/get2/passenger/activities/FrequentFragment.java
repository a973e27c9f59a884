/*
 * Lists saved addresses from the local SQLite store, narrows them as the user types, and on a tap
 * stores the address and its saved coordinates in the shared Singleton as either the "from" or the
 * "to" point, then finishes the host activity. Which point is filled depends on the Singleton's
 * getCheckFrom and getCheckTo flags, and the matching flag is cleared once coordinates are stored.
 * Typed text reaches the database through the adapter's Filter and the FilterQueryProvider, which
 * calls fetchDataByName. A second path fetches text from a URL with DownloadTaskFrom, parses it as
 * geocode JSON in ParserTaskFrom, and writes the first result's coordinates into the same
 * Singleton fields under the same flags while a progress dialog is shown. The database adapter is
 * opened in onActivityCreated and closed in onDestroyView.
 */
package com.obvenor.get2.passenger.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.database.SQLiteAdapter;
import com.obvenor.get2.passenger.otherclasses.GeocodeJSONParser;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FrequentFragment extends Fragment {

    private Context context = getActivity();
    private EditText _search;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Cursor over the whole table that each row tap opens for the coordinate lookup; onDestroyView
     * closes it if a tap ever set it.
     */
    private Cursor cursor_search;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Shared by both tasks: DownloadTaskFrom shows it, and ParserTaskFrom dismisses it on both
     * success and failure.
     */
    private ProgressDialog dialogFromTo;
    private ListView listContent;
    /**
     * Full-table cursor that first backs the list; filtering later swaps in cursors from
     * fetchDataByName.
     */
    private Cursor cursor;
    private SimpleCursorAdapter cursorAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frequent_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();

        // The root view must be focusable and focused in touch mode, or the OnKeyListener set at
        // the end of this method never receives the Back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        listContent = (ListView) v.findViewById(R.id.freqent_list);
        _search = (EditText) v.findViewById(R.id.et_frequent);
        dialogFromTo = new ProgressDialog(getActivity());
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        // The adapter stays open after this method, because filter queries and row taps both query
        // it later; it is closed with the view.
        mySQLiteAdapter.openToWrite();
        cursor = mySQLiteAdapter.queueAll();
        cursor.moveToFirst();
        // Create an array to specify the column we want to display in the list
        String[] from = new String[]{ "from_Address"};
        // and an array of the fields we want to bind those fields to (in this case just text1)
        int[] to = new int[]{R.id.text1};
        // Now create a simple cursor adapter and set it to display
        cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.frequent_list_item, cursor, from, to, 0) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Stripes depend on the row's position in the current cursor, so they are
                // recomputed after filtering: rows 0 and 2 are transparent, rows 1 and 3 use
                // White_trans.
                if (position % 2 == 0) {
                    v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                }
                else
                {
                    v.setBackgroundColor(getResources().getColor(R.color.White_trans));
                }
                return v;
            }
        };
        listContent.setAdapter(cursorAdapter);
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try
                {
                    // The from flag is tested first, so if both flags are set, a tap fills the
                    // from point and leaves the to flag set.
                    if(Singleton.getInstance().getCheckFrom())
                    {
                        // The row's text1 holds the from_Address value bound above, and that text
                        // is the key for the lookup below.
                        TextView c = (TextView) view.findViewById(R.id.text1);
                        String address=c.getText().toString();
                        Singleton.getInstance().set_FromName(address);
                        try
                        {
                            // Queries the full table again instead of using the list's filtered
                            // cursor, then scans rows in order; the first row whose from_Address
                            // equals the tapped text supplies latitude and longitude, which are
                            // stored as strings and parsed to double.
                            cursor_search = mySQLiteAdapter.queueAll();
                            if(cursor_search.getCount()!=0)
                            {
                                for (int i=0;i<cursor.getCount(); i++)
                                {
                                    cursor_search.moveToPosition(i);
                                    String DBvalue=cursor_search.getString(cursor_search.getColumnIndex("from_Address"));
                                    // compareTo returning 0 means an exact, case-sensitive match;
                                    // if no row matches, the name is updated but the stored
                                    // coordinates stay as they were.
                                    if(DBvalue.compareTo(Singleton.getInstance().get_FromName())==0)
                                    {
                                        String DBlat=cursor_search.getString(cursor_search.getColumnIndex("latitude"));
                                        String DBlong=cursor_search.getString(cursor_search.getColumnIndex("longitude"));
                                        // If a value is null or not numeric, parseDouble throws
                                        // and the catch at the end of this branch swallows it, so
                                        // the cursor close and the flag reset below are skipped,
                                        // but the activity is still finished.
                                        Singleton.getInstance().setFromlat(Double.parseDouble(DBlat));
                                        Singleton.getInstance().setFromLong(Double.parseDouble(DBlong));
                                        break;
                                    }

                                }
                            }
                            try
                            {
                                cursor_search.close();
                                if (sqLiteDatabase != null)
                                    sqLiteDatabase.close();
                            }catch (Exception e){}

                            try
                            {

                                // With the from flag cleared, a later pass through this listener
                                // takes the to branch or neither until something sets the flag
                                // again.
                                Singleton.getInstance().setCheckFrom(false);

                            }catch (Exception e){}
                        }catch (Exception e){}


                    }
                    else if(Singleton.getInstance().getCheckTo())
                    {
                        TextView c = (TextView) view.findViewById(R.id.text1);
                        String address=c.getText().toString();
                        Singleton.getInstance().set_toNAme(address);
                        try
                        {
                            cursor_search = mySQLiteAdapter.queueAll();
                            if(cursor_search.getCount()!=0)
                            {
                                // Destination lookup also matches on the from_Address column,
                                // since that column holds every saved address.
                                for (int i=0;i<cursor_search.getCount(); i++)
                                {
                                    cursor_search.moveToPosition(i);
                                    String DBvalue=cursor_search.getString(cursor_search.getColumnIndex("from_Address"));
                                    if(DBvalue.compareTo(Singleton.getInstance().get_toNAme())==0)
                                    {
                                        String DBlat=cursor_search.getString(cursor_search.getColumnIndex("latitude"));
                                        String DBlong=cursor_search.getString(cursor_search.getColumnIndex("longitude"));
                                        Singleton.getInstance().setToLat(Double.parseDouble(DBlat));
                                        Singleton.getInstance().setToLong(Double.parseDouble(DBlong));
                                        break;
                                    }

                                }

                            }

                            cursor_search.close();
                            if (sqLiteDatabase != null)
                                sqLiteDatabase.close();
                            Singleton.getInstance().setCheckTo(false);
                        }catch (Exception e){}
                    }
                    // Runs after every tap, even when neither flag was set or the lookup failed;
                    // the choice is passed on only through the Singleton.
                    getActivity().finish();
                }catch (Exception e){}
            }

        });

       _search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Filter.filter runs runQuery on a worker thread and then swaps the returned
                // cursor into the adapter, which closes the cursor it replaces.
                cursorAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This is the same cursorAdapter, reached through the list.
                SimpleCursorAdapter filterAdapter = (SimpleCursorAdapter) listContent.getAdapter();
                filterAdapter.getFilter().filter(s.toString());

            }

        });

        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // The typed text goes to fetchDataByName unchanged; that method decides how names
                // are matched.
                return mySQLiteAdapter.fetchDataByName(constraint.toString());
            }
        });

        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
                // entry before the activity finishes, and returning true keeps the default Back
                // handling from also running.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    Log.i("Back", "onKey Back listener is working!!!");
                    FragmentManager manager = getFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().finish();

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cursors are released before the database adapter is closed: first the lookup cursor,
        // then the list's cursor through changeCursor(null), and the connection last.
        if (cursor_search != null)
            cursor_search.close();
        cursorAdapter.changeCursor(null);
        mySQLiteAdapter.close();
    }





    /**
     * The download result stays null only if an exception leaves downloadUrlFrom, because that
     * method catches its own failures and returns an empty string instead.
     */
    private class DownloadTaskFrom extends AsyncTask<String, Integer, String> {
        String data = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back cannot dismiss the dialog while the request runs; ParserTaskFrom dismisses it
            // when parsing ends.
            dialogFromTo.setCancelable(false);
            dialogFromTo.show();

        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            try {
                // Only the first URL passed to execute is fetched.
                data = downloadUrlFrom(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(getActivity(), "Check your Internet", Toast.LENGTH_SHORT).show();
            }
            else {
                // An empty result still reaches the parser: new JSONObject("") throws, places
                // stays null, and the user sees "UnKnown Location".
                ParserTaskFrom parserTask = new ParserTaskFrom();
                // Invokes the thread for parsing the JSON data
                parserTask.execute(result);
            }
        }
    }


    /**
     * Reads the whole response body into one string. Any failure inside the try is printed and
     * yields "", and only an IOException from closing the stream in finally reaches the caller.
     */
    private String downloadUrlFrom(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));

            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so the lines are joined with no separator; this
                // does not change how the JSON parses.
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
     * Turns the downloaded JSON into a list of place maps on a worker thread, and uses only the
     * first place on the UI thread.
     */
    class ParserTaskFrom extends AsyncTask<String, Integer, List<HashMap<String, String>>>
    {

        JSONObject jObject;
        // Invoked by execute() method of this object
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;
            GeocodeJSONParser parser = new GeocodeJSONParser();

            try {
                // Invalid JSON, or a parser failure, is logged and leaves places null.
                jObject = new JSONObject(jsonData[0]);

                /** Getting the parsed data as a List construct */
                places = parser.parse(jObject);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        // Executed after the complete execution of doInBackground()
        // method
        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {

            MarkerOptions markerOptions = new MarkerOptions();

            try
            {
                /** Getting a place from the places list */
                HashMap<String, String> hmPlace = list.get(0);

                // Getting latitude of the place
                double lat = Double.parseDouble(hmPlace.get("lat"));

                // Getting longitude of the place
                double lng = Double.parseDouble(hmPlace.get("lng"));

                String name = hmPlace.get("formatted_address");

                // Same precedence as a row tap: the from point wins when both flags are set, and
                // only the flag that was used is cleared.
                if (Singleton.getInstance().getCheckFrom()) {
                    Singleton.getInstance().setFromlat(Double.parseDouble(hmPlace.get("lat")));
                    Singleton.getInstance().setFromLong(Double.parseDouble(hmPlace.get("lng")));
                    Singleton.getInstance().setCheckFrom(false);
                }

                else if (Singleton.getInstance().getCheckTo()) {
                    Singleton.getInstance().setToLat(Double.parseDouble(hmPlace.get("lat")));
                    Singleton.getInstance().setToLong(Double.parseDouble(hmPlace.get("lng")));
                    Singleton.getInstance().setCheckTo(false);
                }

                // The dialog is dismissed before the activity finishes so no showing dialog is
                // left attached to a finished activity.
                if (dialogFromTo.isShowing())
                    dialogFromTo.dismiss();

                getActivity().finish();
            }

            catch (Exception e)
            {
                if (dialogFromTo.isShowing())
                    dialogFromTo.dismiss();
                Toast.makeText(getActivity(), "UnKnown Location", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
