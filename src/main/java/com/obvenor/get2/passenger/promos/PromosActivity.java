/*
 * Runs the promo screen. Each time it resumes with a connection, it fetches the user's invite code
 * and the list of offered promos, fills the invite text and a RecyclerView, and lets the user
 * share the invite, copy it or submit a code for checking. The invite response builds
 * sharingString, and the Facebook, Twitter, WhatsApp and SMS actions all send that text. Promos
 * from the list response are kept in promoModels, and tapping a row opens PromoDescription with
 * that promo's price, expiry and rides as extras.
 */
package com.obvenor.get2.passenger.promos;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.activities.BaseActivity;
import com.obvenor.get2.passenger.network.request.CheckPromoCode;
import com.obvenor.get2.passenger.network.request.GetInvitePromo;
import com.obvenor.get2.passenger.network.request.getPromos;
import com.obvenor.get2.passenger.network.response.PromoObjectResponse;
import com.obvenor.get2.passenger.network.response.PromosResponse;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.promos.adapters.AdminPromoAdapter;
import com.obvenor.get2.passenger.promos.models.AdminPromoModel;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontEditText;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromosActivity extends BaseActivity implements View.OnClickListener {
    private ImageView fb,twitter, watsapp, sms;
    private FontTextView promoMsg, promoToken, applyPromoTv,noPromoAvaiable;
    private TextView done;
    /**
     * Holds this activity as the context for Utils checks made from listeners and callbacks.
     */
    private PromosActivity mCurrentActivity;
    private FontEditText invitePromoEt;
    /**
     * Share text built when the invite request succeeds. It stays null until then, and every share
     * action sends it as it is.
     */
    private String sharingString;
    private RecyclerView adminPromos;
    /**
     * Promos from the latest successful list response. The row click listener looks items up by
     * adapter position, so it must stay the same list the adapter shows.
     */
    private ArrayList<AdminPromoModel> promoModels;
    private FontTextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promos);
        mCurrentActivity = PromosActivity.this;
        setToolbar();
        setTitle("Promo");
        setEditText("Done");
        showRightAction(true, 0);
        initializeViews();
        setListeners();
        // The layout manager is set once. setRecyclerView swaps in a new adapter on each
        // successful fetch.
        adminPromos.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the invite and the list whenever the
        // user comes back, for example from PromoDescription. Without a connection nothing is
        // requested and no message appears.
        if (Utils.hasInternet(mCurrentActivity)) {
            getInvitePromo();
            getPromos();
        }
    }

    /**
     * Reveals the token view, which the long-press listener copies its text from.
     */
    private void setInvitePromo(String msg, String token) {
        promoMsg.setText(msg);
        promoToken.setText(token);
        promoToken.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the user's invite code by email. The raw body is parsed by hand as JSON rather than
     * mapped to a response type.
     */
    private void getInvitePromo() {
        final Dialogs inviteDialog = new Dialogs(this);
        GetInvitePromo invitePromo = getRestAdapter().create(GetInvitePromo.class);
        invitePromo.getInvitePromo(Utils.getUserMail(this), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dialogDismiss();
                }

                if (response != null) {
                    try {
                        JSONObject inviteObj = new JSONObject(Utils.getBodyString(response));
                        // Here type is a string, compared with true after trimming and ignoring
                        // case, so " TRUE " also counts. Any other value is treated as a refusal,
                        // and its message is toasted.
                        if (inviteObj.getString("type").trim().compareToIgnoreCase("true") == 0) {
                            setInvitePromo(inviteObj.getJSONObject("data").getString("message"), inviteObj.getJSONObject("data").getString("promocode"));
                            // Builds the share text from the app title, the promo code, the stored
                            // currency and the price. For example, currency $ and price 5 give
                            // "get $5 amount discount".
                            sharingString = "I am using " + getString(R.string.app_title) + " app for my rides, install " + getString(R.string.app_title) + " app and use this promo code " + inviteObj.getJSONObject("data").getString("promocode") + " and get " + AppPreferences.getString(PromosActivity.this, Singleton.CURRENCY) + inviteObj.getJSONObject("data").getString("price") + " amount discount on your first get2.get2.passenger, download app now https://rideshare.example";
                        } else {
                            Toast.makeText(PromosActivity.this, inviteObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PromosActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dialogDismiss();
                }

                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dialogDismiss();
                }

                if (error != null) {
                    // A RetrofitError with no HTTP response means no reply arrived, so a timeout
                    // message is shown in place of a server reason.
                    if (error.getResponse() != null) {
                        Toast.makeText(PromosActivity.this, error.getResponse().getReason(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PromosActivity.this, getString(R.string.error_connection_timeout), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Fetches the promos offered to this user by email. Either the list or the no-promo label is
     * shown.
     */
    private void getPromos() {
        final Dialogs promoDialog = new Dialogs(this);
        // Each callback below dismisses the loader before it touches the views.
        promoDialog.showLoader();
        getPromos getPromos=getRestAdapter().create(getPromos.class);
        getPromos.promosRequest(Utils.getUserMail(this),new Callback<PromosResponse>() {
            @Override
            public void success(PromosResponse promosResponse, Response response) {

                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dialogDismiss();
                }
                Log.i("getPromo response: ",promosResponse.getMessage());

                // The list is shown only when the type flag is true and at least one promo came
                // back. A false flag or an empty list shows the no-promo label.
                if (promosResponse.isType() && promosResponse.getPromos().size()>0){

                    adminPromos.setVisibility(View.VISIBLE);
                    noPromoAvaiable.setVisibility(View.GONE);
                    // promoModels is replaced before the new adapter is built, so row clicks look
                    // up the same list the adapter displays.
                    promoModels = promosResponse.getPromos();
                    setRecyclerView();
                }else{

                    adminPromos.setVisibility(View.GONE);
                    noPromoAvaiable.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (promoDialog != null && promoDialog.isShowing()) {
                    promoDialog.dialogDismiss();
                }
                // getResponse() is null when no HTTP reply arrived, so the log call is wrapped to
                // keep that case from throwing inside the callback.
                try {
                    Log.d("getPromos: ",error.getResponse().toString() );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * Builds a fresh adapter over promoModels on each call, and its click listener opens
     * PromoDescription for the tapped row.
     */
    private void setRecyclerView(){
        AdminPromoAdapter promoAdapter= new AdminPromoAdapter(this,promoModels);
        promoAdapter.setItemClickListener(new AdminPromoAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent promoDes= new Intent(PromosActivity.this,PromoDescription.class);
                promoDes.putExtra("price",promoModels.get(position).getPrice());
                promoDes.putExtra("expire",promoModels.get(position).getExpire_date());
                // The rides count goes under the key get2.get2.passenger, the key PromoDescription
                // reads it with.
                promoDes.putExtra("get2.get2.passenger",promoModels.get(position).getRides());
                startActivity(promoDes);
            }
        });
        adminPromos.setAdapter(promoAdapter);
    }

    private void initializeViews() {
        done = (TextView) findViewById(R.id.edit_profile);
        promoMsg = (FontTextView) findViewById(R.id.promo_msg);
        promoToken = (FontTextView) findViewById(R.id.promo_token);
        applyPromoTv = (FontTextView) findViewById(R.id.applypromo_tv);
        invitePromoEt = (FontEditText) findViewById(R.id.invite_promocode_et);
        noPromoAvaiable= (FontTextView) findViewById(R.id.no_promo_tv);
        fb = (ImageView) findViewById(R.id.fb_share);
        twitter = (ImageView) findViewById(R.id.twitter_share);
        watsapp = (ImageView) findViewById(R.id.whatsapp_share);
        sms = (ImageView) findViewById(R.id.sms_share);
        adminPromos= (RecyclerView) findViewById(R.id.admin_promo_list);
    }

    private void setListeners() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Long-pressing the token copies its current text to the clipboard as plain text, and
        // returning true consumes the event so no click follows.
        promoToken.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("clip", promoToken.getText().toString());
                Toast.makeText(getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
                clipboard.setPrimaryClip(clip);
                return true;
            }
        });
        // The four share icons and the apply label all route to this activity's onClick, which
        // switches on the view id.
        fb.setOnClickListener(this);
        twitter.setOnClickListener(this);
        watsapp.setOnClickListener(this);
        sms.setOnClickListener(this);
        applyPromoTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.twitter_share:
                // Twitter and WhatsApp get a plain-text send intent limited to their package. If
                // that app is missing, shareText catches the error and shows a toast.
                shareText("com.twitter.android");
                break;
            case R.id.fb_share:
                facebookShare();
                break;
            case R.id.whatsapp_share:
                shareText("com.whatsapp");
                break;
            case R.id.sms_share:
                // SMS opens the default messaging app through an sms: URI, with the invite text in
                // the sms_body extra.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", sharingString);
                startActivity(smsIntent);
                break;
            case R.id.applypromo_tv:
                // The code is checked only when the device is online and the field has text. If
                // either test fails, the field gets the empty-field error.
                if (Utils.hasInternet(mCurrentActivity) && invitePromoEt.getText().length() > 0) {
                    isPromoValid();
                } else {
                    invitePromoEt.setError(getString(R.string.error_field_must_not_be_empty));
                }
                // Clearing here does not change the request, because isPromoValid reads the text
                // when it builds the call. The field is cleared in both branches.
                invitePromoEt.setText("");
                break;
        }
    }

    /**
     * Shares through the Facebook SDK dialog as a link post titled Ride Share, with sharingString
     * as its description.
     */
    private void facebookShare() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Ride Share")
                .setContentDescription(sharingString)
                .setContentUrl(Uri.parse("https://rideshare.example"))
                .build();
        ShareDialog shareDialog = new ShareDialog(PromosActivity.this);
        shareDialog.show(content);
    }


    /**
     * Limiting the intent to one package makes startActivity throw ActivityNotFoundException when
     * that app is not installed. That exception becomes a toast instead of a crash.
     */
    private void shareText(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sharingString);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(PromosActivity.this, getString(R.string.app_not_exist), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the user's email and the entered code to the server, and shows the server's message
     * whether the code was accepted or refused.
     */
    private void isPromoValid() {
        final Dialogs checkDialog = new Dialogs(PromosActivity.this);
        checkDialog.showLoader();
        CheckPromoCode checkPromoCode = getRestAdapter().create(CheckPromoCode.class);
        checkPromoCode.checkCode(Utils.getUserMail(this), invitePromoEt.getText().toString(), new Callback<PromoObjectResponse>() {
            @Override
            public void success(PromoObjectResponse promoObject, Response response) {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dialogDismiss();
                }

                // A null body gets a generic error toast in place of a server message.
                if (promoObject != null) {
                    if (promoObject.isType()) {
                        Toast.makeText(PromosActivity.this, promoObject.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PromosActivity.this, promoObject.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dialogDismiss();
                }
                // Every failure, with or without an HTTP reply, shows the same generic error.
                Toast.makeText(PromosActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
