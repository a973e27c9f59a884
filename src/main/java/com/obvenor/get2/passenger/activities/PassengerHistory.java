/*
 * Shows the user's journey history as an endless list, fetching pages of ten trips from the
 * Retrofit GetJourneyHistory service for the e-mail from Utils.getUserMail. onCreate requests the
 * first page. Each response with trips appends them to history_List, which the HistoryAdapter
 * holds, advances PageCount, and stores the server's next-page value in pageNo. onScroll asks for
 * more when the last row comes into view; isRefreshing keeps one request in flight, and a pageNo
 * below 1 ends paging for the activity's life. A loader dialog covers each request.
 */
package com.obvenor.get2.passenger.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.GetJourneyHistory;
import com.obvenor.get2.passenger.network.response.JourneyHistory;
import com.obvenor.get2.passenger.otherclasses.HistoryAdapter;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PassengerHistory extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView lv;
    private Dialogs loader;
    private ArrayList<JourneyHistory> history_List;
    private HttpClient _clinet;
    private HttpPost _post;
    private boolean isRefreshing;
    private boolean isAllHistoryShown;
    /**
     * Server's next page as text, read only in onScroll to decide whether another request is worth
     * sending.
     */
    private String pageNo = "0";
    /**
     * Page number sent with each request, starting at 1; it grows only after a response with
     * trips, so a failed or empty request is retried with the same number.
     */
    private int PageCount = 1;
    private String totalPages;
    public static final String TAG_FROM = "start_address";
    public static final String TAG_TO = "end_address";
    public static final String TAG_TRIP_ID = "tripID";
    public static final String TAG_USERNAME = "txtb_name";
    public static final String TAG_ID = "txtb_id";
    public static final String TAG_USER_IMAGE = "fbid";
    public static final String TAG_STIME = "txtb_starttime";
    public static final String TAG_TOTAL_AMMOUNT = "paymentAmount";
    public static final String TAG_PAYMENT_TYPE = "paymentType";
    private HistoryAdapter adapter;
    private ImageView noTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_listview);
        setToolbar();
        setTitle(getString(R.string.history));
        showBack(true);
        // Must run before the adapter is built, because it creates history_List and the adapter
        // keeps that same list.
        initializeViews();
        adapter = new HistoryAdapter(this, history_List);
        lv.setAdapter(adapter);

        getPassengerJourneyHistory();
    }

    private void initializeViews() {
        lv = (ListView) findViewById(R.id.history_list);
        noTrip = (ImageView) findViewById(R.id.noTrip);
        history_List = new ArrayList<>();
        loader = new Dialogs(this);
        lv.setOnScrollListener(this);
    }

    private void getPassengerJourneyHistory() {
        // Checking isShowing first keeps a second loader from being shown over one already open.
        if (loader != null && !loader.isShowing())
            loader.showLoader();

        GetJourneyHistory myHistory = getRestAdapter().create(GetJourneyHistory.class);
        // Arguments are the user's e-mail, the page number as text and a page size of "10".
        myHistory.getHistory(Utils.getUserMail(this), PageCount + "", "10", new Callback<JourneyHistory>() {
            @Override
            public void success(JourneyHistory journeyHistory, Response response) {
                isRefreshing = false;

                if (loader != null && loader.isShowing())
                    loader.dialogDismiss();

                if (journeyHistory.getJourneyHistory() != null && journeyHistory.getJourneyHistory().size() > 0) {
                    pageNo = journeyHistory.getNextPage();
                    totalPages = journeyHistory.getTotalTrip();
                    noTrip.setVisibility(View.GONE);
                    history_List.addAll(journeyHistory.getJourneyHistory());
                    // Example: the first call sends page 1; once it returns trips, the next scroll
                    // sends page 2.
                    PageCount = PageCount + 1;
                } else
                    noTrip.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                isRefreshing = false;
                if (loader != null && loader.isShowing())
                    loader.dialogDismiss();
                Toast.makeText(PassengerHistory.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the loader when the activity is paused; the callbacks check isShowing before
        // dismissing, so a late response does not dismiss it twice.
        loader.dialogDismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging starts only once the list has rows. The bottom counts as reached when
        // firstVisibleItem + visibleItemCount >= totalItemCount; for example, rows 5 to 9 visible
        // out of 10 gives 5 + 5 = 10.
        if (totalItemCount != 0)
            if (!isAllHistoryShown && !isRefreshing && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                // Set before the request so repeated scroll callbacks do not start duplicate
                // loads; success() and failure() clear it, and so does a scroll with no network.
                isRefreshing = true;
                // A page number of 1 or more means the server has another page. The request itself
                // sends PageCount, not this value.
                int pageNumber = Integer.parseInt(pageNo);

                if (pageNumber >= 1) {
                    if (Utils.hasInternet(this))
                        getPassengerJourneyHistory();
                    else {
                        Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                        isRefreshing = false;
                    }
                } else {
                    // A page number of 0 or less marks the history complete, so this message
                    // appears once and the end is never checked again.
                    Toast.makeText(this, getString(R.string.no_more_history), Toast.LENGTH_SHORT).show();
                    isRefreshing = false;
                    isAllHistoryShown = true;
                }
            }
    }
}
