/*
 * Lets a passenger view, add, pick and delete saved payment cards. On view creation the card list
 * is fetched from the server, decrypted off the main thread by CardDecoder and shown through
 * CardAdapter, which shares the fragment's list. A card.io scan is packed into JSON, encrypted and
 * sent by addCardToServer, which reloads the list on success. A long press opens a dialog that
 * either updates the card (and closes the screen) or deletes it. The KEY_FOLLOW intent extra sets
 * which buttons appear and whether the system back key works.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.AddUserCard;
import com.obvenor.get2.passenger.network.request.DeleteUserCard;
import com.obvenor.get2.passenger.network.request.GetCardList;
import com.obvenor.get2.passenger.network.request.UpdateUserCard;
import com.obvenor.get2.passenger.network.response.CardList;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.braintreepayments.api.Braintree;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Host activity that holds the card fragment and blocks the back key when the screen was opened
 * from signup.
 */
public class ActivityPayWithCard extends AppCompatActivity {
    /**
     * Origin values passed under KEY_FOLLOW; KEY_FROM_SIGNUP is the default whenever the extra is
     * absent.
     */
    public static final int KEY_FROM_SIGNUP = 1;
    public static final int KEY_FROM_DRAWER = 2;
    public static final int KEY_FROM_INVOICE = 3;

    /**
     * Intent extra key under which callers pass one of the KEY_FROM_* values.
     */
    public static final String KEY_FOLLOW = "hyjutyhhh";
    private int fromWhere = KEY_FROM_SIGNUP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_card);
        Intent intent = getIntent();
        if (intent!=null){
            fromWhere = intent.getIntExtra(KEY_FOLLOW,KEY_FROM_SIGNUP);
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // From signup the back key is ignored, so the user leaves only through the skip button or
        // by selecting a card, which finishes the activity.
        if (fromWhere!=KEY_FROM_SIGNUP){
            super.onBackPressed();
        }
    }

    /**
     * Does all the card work; it reads the same KEY_FOLLOW extra as its activity to decide what to
     * show.
     */
    public static class PlaceholderFragment extends BaseFragment {

        private static final int MY_SCAN_REQUEST_CODE = 12456;
        private FontTextView actionBarTitle;
        private Button addCardBtn;
        private Button skipBtn;
        private ImageView back;
        private ListView list;

        private int defaultCardValue = 1;

        /**
         * Static and public, so shared by every instance: set true after a card is added or
         * updated, and set back to false by CardAdapter when it draws a default card.
         */
        public static boolean isCardClick = false;

        private ArrayList<String> cardNoList;
        private Braintree mBraintree;
        /**
         * The same list instance is handed to CardAdapter, so it must be changed in place (clear,
         * addAll, remove) and never reassigned, or the adapter would keep showing the old list.
         */
        private List<CardData> data;
        private CardAdapter adapter;
        private String clientToken;
        private Dialogs mDialogs;
        private FontTextView doneBtn;

        // position of the card whose deletion is in progress
        private int cardPosition;
        private int fromWhere = KEY_FROM_SIGNUP;

        /**
         * Loader for the list fetch; both the Retrofit callback and CardDecoder try to dismiss it,
         * and the isShowing checks make the later attempt do nothing.
         */
        public Dialogs decodingLoader;

        public PlaceholderFragment() {

        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from the host activity's intent rather than fragment arguments, so both classes
            // see the same origin value.
            Intent intent = getActivity().getIntent();
            if (intent!=null){
                fromWhere = intent.getIntExtra(KEY_FOLLOW, KEY_FROM_SIGNUP);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_activity_pay_with_card, container, false);
            return view;
        }


        SharedPreferences sp;
        SharedPreferences.Editor editor;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            editor = sp.edit();
            // Views must be looked up before listeners are attached, and the adapter must exist
            // before getCardsList, because its callback fills data and the decoder then notifies
            // the adapter.
            initializeViews(view);
            setListeners();

            mDialogs = new Dialogs(getActivity());
            decodingLoader = new Dialogs(getActivity());
            data = new ArrayList<>();
            adapter = new CardAdapter(data,getActivity());
            list.setAdapter(adapter);
            getCardsList();
        }


        private void setListeners() {
            addCardBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onScanPress();
                }
            });

            skipBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skipping opens the map and finishes this activity, so pressing back on the
                    // map does not return here.
                    startActivity(new Intent(getActivity(), ActivityNearDriverMap.class));
                    getActivity().finish();
                }
            });

            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                    // The card dialog takes three click listeners in order (update, delete,
                    // dismiss) plus a cancel listener that does nothing.
                    final Dialogs cardOptions = new Dialogs(getActivity());
                    cardOptions.showCardOptionDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cardOptions != null && cardOptions.isShowing()) {
                                cardOptions.dialogDismiss();
                            }
                            // Position comes from the long press; the id and number are turned
                            // into strings by appending an empty string.
                            updateUserCard(data.get(position).getCardId() + "", data.get(position).getCardNo() + "");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cardOptions != null && cardOptions.isShowing()) {
                                cardOptions.dialogDismiss();
                            }
                            // Stored because the delete callback later removes the row by this
                            // index.
                            cardPosition = position;
                            deleteUserCard(data.get(position).getCardId() + "", data.get(position).getUserId() + "");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cardOptions != null && cardOptions.isShowing()) {
                                cardOptions.dialogDismiss();
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    // Returning true consumes the long press, so the plain item click is not also
                    // delivered.
                    return true;
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A plain tap selects the card only when exactly one card is listed; with more
                    // cards the long-press dialog is the way to choose one.
                    if (data.size()==1) {
                        try {
                            // only proceed when the stored card parses as JSON
                            new JSONObject(data.get(position).getCardNo());
                            updateUserCard(data.get(position).getCardId() + "", data.get(position).getCardNo() + "");
                        } catch (JSONException e) {
                            // A number that is not JSON is only logged and nothing is sent.
                            e.printStackTrace();
                        }
                    }
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow goes through the activity's onBackPressed, so the signup rule
                    // there applies as well.
                    getActivity().onBackPressed();
                }
            });
        }

        private void initializeViews(View v) {
            actionBarTitle = (FontTextView) v.findViewById(R.id.action_bar_tv);
            addCardBtn = (Button) v.findViewById(R.id.pay_with_card_add_btn);
            skipBtn = (Button) v.findViewById(R.id.pay_with_card_skip_btn);
            list = (ListView) v.findViewById(R.id.list);
            back = (ImageView) v.findViewById(R.id.back);

            actionBarTitle.setText("Pay with Credit Card");

            // Skip is shown only when coming from signup; INVISIBLE keeps its space in the layout.
            if (fromWhere == KEY_FROM_SIGNUP) {
                skipBtn.setVisibility(View.VISIBLE);
            } else {
                skipBtn.setVisibility(View.INVISIBLE);
            }

            // The back arrow is made visible only from the drawer; otherwise it keeps the
            // visibility set in the layout.
            if (fromWhere==KEY_FROM_DRAWER) {
                back.setVisibility(View.VISIBLE);
            }

        }

        public void onScanPress() {
            Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

            // The scanner asks for expiry and CVV but not a postal code.
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

            // MY_SCAN_REQUEST_CODE is arbitrary and is only used within this fragment.
            startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Other request codes are ignored; a missing intent or a result without scan data (for
            // example a cancelled scan) only shows a toast.
            if (requestCode == MY_SCAN_REQUEST_CODE) {
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                    // The JSON holds number, expiry month, expiry year and card type, and the
                    // whole string is encrypted with Utils.encrypt256 and sent as one value. If
                    // building the JSON fails, nothing is sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cardNum",scanResult.cardNumber);
                        jsonObject.put("expMn",scanResult.expiryMonth);
                        jsonObject.put("expYr",scanResult.expiryYear);
                        jsonObject.put("type",scanResult.getCardType());
                        String cardJson = Utils.encrypt256(jsonObject.toString());
                        addCardToServer(cardJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(),getString(R.string.scan_cancel),Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Sends the user's mail and the card id; on success the row at cardPosition is removed
         * locally, without refetching the list.
         */
        private void deleteUserCard(final String cardId, String userId) {

            final Dialogs deleteLoader = new Dialogs(getActivity());
            deleteLoader.showLoader();

            DeleteUserCard deleteUserCard = getRestAdapter().create(DeleteUserCard.class);
            deleteUserCard.deleteCard(Utils.getUserMail(getActivity()), cardId, new retrofit.Callback<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse, Response response) {
                    // If the fragment is no longer attached, the callback returns before touching
                    // views or resources.
                    if (getActivity() == null) {
                        return;
                    }
                    // isType() true counts as success and the server's message is shown; otherwise
                    // a generic error toast appears and the list is unchanged.
                    if (commonResponse.isType()){
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        data.remove(cardPosition);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
                    }

                    if (deleteLoader != null && deleteLoader.isShowing()) {
                        deleteLoader.dialogDismiss();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (deleteLoader != null && deleteLoader.isShowing()) {
                        deleteLoader.dialogDismiss();
                    }
                    Toast.makeText(getActivity(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
                }
            });
        }


        private void addCardNo(String result) {
            cardNoList.add(result);
        }

        /**
         * The list holds decrypted numbers once CardDecoder has run, so the number is encrypted
         * again before sending, along with the constant "1". On a server reply the activity is
         * finished whatever isType() says, after its message is shown; only a network failure
         * keeps the screen open.
         */
        private void updateUserCard(String cardId, String cardNo) {
            final Dialogs updateCardLoader = new Dialogs(getActivity());
            updateCardLoader.showLoader();

            UpdateUserCard updateUserCard = getRestAdapter().create(UpdateUserCard.class);
            updateUserCard.updateCard(Utils.getUserMail(getActivity()), cardId, Utils.encrypt256(cardNo),"1", new retrofit.Callback<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse, Response response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (updateCardLoader != null && updateCardLoader.isShowing()) {
                        updateCardLoader.dialogDismiss();
                    }
                    if (commonResponse.isType()){
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        // Set only when the server reports success.
                        isCardClick = true;
                    } else {
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    getActivity().finish();

                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (updateCardLoader != null && updateCardLoader.isShowing()) {
                        updateCardLoader.dialogDismiss();
                    }
                    Toast.makeText(getActivity(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Shows the loader only when it is not already up, so a reload started after adding a card
         * does not open a second loader.
         */
        private void getCardsList() {
            if (decodingLoader != null && !decodingLoader.isShowing()) {
                decodingLoader.showLoader();
            }

            GetCardList cardList = getRestAdapter().create(GetCardList.class);
            cardList.getList(Utils.getUserMail(getActivity()), new retrofit.Callback<CardList>() {
                @Override
                public void success(CardList cardList, Response response) {
                    // The list changes only when isType() is true and data is present; any other
                    // reply leaves the current rows as they are.
                    if (cardList.isType() && cardList.getData() != null) {

                        // Clearing before addAll makes a reload replace the rows instead of
                        // appending duplicates.
                        if (cardList.getData() != null && data != null && data.size() != 0) {
                            data.clear();
                        }

                        data.addAll(cardList.getData());
                        // Numbers arrive encrypted; decryption runs on a background thread, and
                        // the adapter is notified only after it finishes.
                        CardDecoder cardDecoder = new CardDecoder();
                        cardDecoder.execute();
                    }
                    if (decodingLoader != null && decodingLoader.isShowing()) {
                        decodingLoader.dialogDismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (decodingLoader != null && decodingLoader.isShowing()) {
                        decodingLoader.dialogDismiss();
                    }
                    // A failed fetch is only logged; the rows already shown stay.
                    System.out.println("CARD LIST :" + error.getMessage());
                }
            });
        }

        /**
         * Raw AsyncTask without type parameters: doInBackground replaces each card number in data
         * with its Utils.decrypt256 value in place, and onPostExecute, on the UI thread, refreshes
         * the adapter and closes the loader.
         */
        private class CardDecoder extends AsyncTask {

            @Override
            protected Object doInBackground(Object[] objects) {
                for (int i = 0; i < data.size(); i++) {
                    String card = data.get(i).getCardNo();
                    data.get(i).setCardNo(Utils.decrypt256(card));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                adapter.notifyDataSetChanged();
                Log.i("Card adapter: ", "DataSetChanged...");
                if (decodingLoader != null && decodingLoader.isShowing()) {
                    decodingLoader.dialogDismiss();
                }
            }
        }

        /**
         * result is the encrypted card JSON from onActivityResult; it is sent with the user's mail
         * and the constant "1".
         */
        private void addCardToServer(String result) {
            if (mDialogs != null && !mDialogs.isShowing()) {
                mDialogs.showLoader();
            }

            AddUserCard addUserCard = getRestAdapter().create(AddUserCard.class);
            addUserCard.addCardRequest(Utils.getUserMail(getActivity()), result,"1" , new retrofit.Callback<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse, Response response) {

                    // getActivity() is checked because the fragment may already be detached when
                    // the response arrives; then there is no list to reload and no screen to tell.
                    if (getActivity() != null && mDialogs != null && mDialogs.isShowing()) {
                        mDialogs.dialogDismiss();
                    }
                    if (getActivity() == null) {
                        return;
                    }

                    if (commonResponse.isType()) {
                        // On success the full list is fetched again, so the new card appears
                        // already decrypted with the server's default flag.
                        getCardsList();
                        isCardClick = true;
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The loader is closed even when detached; the toast needs the activity, so it
                    // is guarded separately.
                    if (mDialogs != null && mDialogs.isShowing()) {
                        mDialogs.dialogDismiss();
                    }
                    System.out.println("ADD CARD :" + error.getMessage());
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Reads from the fragment's own list and never copies it, so getCount and getView always
         * reflect the latest changes once notifyDataSetChanged is called.
         */
        public static class CardAdapter extends BaseAdapter {
            private List<CardData> data;
            private Context mcContext;

            public CardAdapter(List<CardData> data, Context context) {
                this.data = data;
                mcContext = context;
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public CardData getItem(int i) {
                return data.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0, so click handling relies on position, not on the item
                // id.
                return 0;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                ViewHolder holder;
                // Rows are inflated only when there is no view to recycle; recycled views carry
                // their ViewHolder in the tag, which saves repeated findViewById calls.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mcContext).inflate(R.layout.list_item_cards, viewGroup, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Only rows flagged as default show the active marker; drawing such a row also
                // clears isCardClick.
                if(data.get(i).isDefault()){
                    holder.activeCard.setVisibility(View.VISIBLE);
                    if(isCardClick){
                        isCardClick = false;
                    }
                } else {
                    holder.activeCard.setVisibility(View.INVISIBLE);
                }


                // After CardDecoder runs this is the decrypted number; both the formatted text and
                // the image picked by Utils.getImageCardNo come from it.
                String cardNo = data.get(i).getCardNo();
                holder.cardNo.setText(Utils.formatCardNo(cardNo));
                holder.image.setImageBitmap(Utils.getImageCardNo(mcContext, cardNo));

                return convertView;
            }

            /**
             * Caches the three views of a row so recycled rows skip the lookups.
             */
            public static class ViewHolder {
                private FontTextView cardNo;
                private ImageView image;
                private ImageView activeCard;

                public ViewHolder(View mView) {
                    image = (ImageView) mView.findViewById(R.id.card_no);
                    cardNo = (FontTextView) mView.findViewById(R.id.text1);
                    activeCard = (ImageView) mView.findViewById(R.id.active_card_iv);
                }
            }
        }

    }
}
