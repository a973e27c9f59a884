/*
 * Hosts the passenger inbox screen: the activity adds a fragment that pages through the user's
 * conversations from the server and lists them. The fragment requests page pageNo with a page size
 * of 15, parses the JSON reply into string maps appended to the list behind ConversationAdater,
 * and advances pageNo after each non-empty page. Swipe-to-refresh asks for the next page only
 * while the server's Next_page value is at least 1. Tapping a row opens ChatActivity11 with that
 * conversation's reference id and sender name, and a static isActive flag records whether the
 * activity is alive.
 */
package com.obvenor.get2.passenger.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.activities.BaseActivity;
import com.obvenor.get2.passenger.activities.BaseFragment;
import com.obvenor.get2.passenger.network.request.GetPassengerConversation;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Inbox extends BaseActivity {

    /**
     * Set true in onCreate and false on back press or destroy; being static, it can be read
     * without a reference to the activity.
     */
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        isActive = true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Cleared here as well as in onDestroy so the flag drops as soon as back is pressed rather
        // than when teardown finishes.
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Next page to request; starts at 1 and is incremented only after a non-empty page is
         * parsed.
         */
        private int pageNo = 1;
        /**
         * Last Next_page value from the server; "0" until the first reply, and onRefresh parses it
         * as an integer, so a non-numeric value throws there.
         */
        private String nextPage = "0";
        /**
         * Shared with the adapter; parsed entries are appended and never cleared, so each refresh
         * grows the list by the next page.
         */
        private ArrayList<HashMap<String, String>> passConversationList;
        private ListView conversationList;
        private ConversationAdater adapter;
        private SwipeRefreshLayout refreshConversationList;
        private ImageView noMsgs;
        /**
         * Progress dialog shown during each request and dismissed in either callback.
         */
        public Dialogs loader;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_inbox, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setToolbar();
            setTitle(getString(R.string.inbox));
            showBack(true);

            initialize(view);
            setListeners();
            loader = new Dialogs(getActivity());

            // The list must exist before the adapter is built because the adapter keeps this same
            // reference.
            passConversationList = new ArrayList<>();
            adapter = new ConversationAdater(getActivity(), passConversationList);
            conversationList.setAdapter(adapter);
            refreshConversationList.setColorScheme(android.R.color.black, android.R.color.black, android.R.color.black, android.R.color.black);
            // The first page loads on view creation without the internet check that onRefresh
            // applies.
            getPassengerConversationRetrofitRequest();

        }

        private void getPassengerConversationRetrofitRequest() {
            // The isShowing check keeps a request that overlaps a running one from opening a
            // second dialog.
            if (loader != null && !loader.isShowing())
                loader.showLoader();
            GetPassengerConversation passConversation = getRestAdapter().create(GetPassengerConversation.class);
            // Sends the user's mail, the current page as a string and a fixed page size of 15;
            // Retrofit delivers these callbacks on the main thread, so views are touched directly.
            passConversation.request(Utils.getUserMail(getActivity()), "" + pageNo, "15", new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    if (loader != null && loader.isShowing())
                        loader.dialogDismiss();
                    refreshConversationList.setRefreshing(false);

                    try {
                        // Reading the body can throw IOException; then the HTTP reason phrase is
                        // shown instead and nothing is parsed.
                        parseJsonResult(Utils.getBodyString(response));
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), response.getReason(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (loader != null && loader.isShowing())
                        loader.dialogDismiss();
                    refreshConversationList.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Set Listeners
         */
        private void setListeners() {
            conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startChat(position);
                }
            });
            // The fragment itself handles the pull gesture through onRefresh.
            refreshConversationList.setOnRefreshListener(this);
        }

        /**
         * @param v - root view
         */
        private void initialize(View v) {
            noMsgs = (ImageView) v.findViewById(R.id.no_msgs);
            conversationList = (ListView) v.findViewById(R.id.conversation_list);
            refreshConversationList = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        }

        /**
         * @param result - Conversation List response string
         */
        private void parseJsonResult(String result) {
            // A null body is reported as a connection problem.
            if (result != null) {
                Log.i("Conversation List", result);
                try {
                    JSONObject parentObject = new JSONObject(result);
                    // nextPage is updated even when the page turns out to be empty. A missing key
                    // throws JSONException, which leaves the list unchanged and shows an error.
                    nextPage = parentObject.getString("Next_page");
                    JSONArray messagesArray = parentObject.getJSONArray("messages");

                    // An empty page shows the no-messages image but leaves earlier rows in place
                    // and does not advance pageNo.
                    if (messagesArray.length() == 0) {
                        noMsgs.setVisibility(View.VISIBLE);
                    } else {
                        noMsgs.setVisibility(View.GONE);
                        for (int i = 0; i < messagesArray.length(); i++) {
                            // Entries without users are skipped, and only the first user of each
                            // entry supplies the sender fields; a required key missing from any
                            // entry throws, ending the page, while entries already added stay in
                            // the list and pageNo is not advanced.
                            if (messagesArray.getJSONObject(i) != null && messagesArray.getJSONObject(i).getJSONArray("all_users") != null && messagesArray.getJSONObject(i).getJSONArray("all_users").length() != 0) {
                                HashMap<String, String> tempMap = new HashMap<>();
                                tempMap.put("referenceId", messagesArray.getJSONObject(i).getString("txtb_rid"));
                                tempMap.put("time", messagesArray.getJSONObject(i).getString("txtb_time"));
                                tempMap.put("senderName", messagesArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_name"));
                                tempMap.put("senderEmail", messagesArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_email"));
                                // The fbid value is what ConversationAdater loads as the avatar
                                // image.
                                tempMap.put("senderImage", messagesArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("fbid"));
                                tempMap.put("senderId", messagesArray.getJSONObject(i).getJSONArray("all_users").getJSONObject(0).getString("txtb_id"));
                                passConversationList.add(tempMap);
                            }
                        }
                        // Advancing only after a parsed, non-empty page means a failed or empty
                        // reply asks for the same page again on the next refresh.
                        pageNo++;
                        adapter.notifyDataSetChanged();
                        refreshConversationList.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Check your Internet", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @param position - selected index
         */
        public void startChat(int position) {
            // Only referenceId and senderName are passed, and the static isFromInbox flag on
            // ChatActivity11 is set before the activity starts.
            Intent i = new Intent(getActivity(), ChatActivity11.class);
            String s = passConversationList.get(position).get("referenceId");
            i.putExtra("RECIVER_IDS", passConversationList.get(position).get("referenceId"));
            i.putExtra("name", passConversationList.get(position).get("senderName"));
            ChatActivity11.isFromInbox = true;
            startActivity(i);
        }

        @Override
        public void onRefresh() {
            refreshConversationList.setRefreshing(true);
            // Next_page below 1 means no further pages: e.g. "0" shows the no-more-chats message
            // and just stops the spinner, while "2" requests page pageNo.
            int page = Integer.parseInt(nextPage);
            if (page >= 1) {
                // Without internet the spinner is stopped here since no callback will run to stop
                // it.
                if (Utils.hasInternet(getActivity())) {
                    getPassengerConversationRetrofitRequest();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                    refreshConversationList.setRefreshing(false);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_more_Chat), Toast.LENGTH_SHORT).show();
                refreshConversationList.setRefreshing(false);
            }
        }
    }
}
