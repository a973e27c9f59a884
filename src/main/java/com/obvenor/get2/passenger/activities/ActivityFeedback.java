/*
 * Shows an end-of-trip feedback screen. On creation it shows the paid amount from the intent and
 * requests the driver's profile using the "driver_email" saved in default shared preferences, then
 * fills in the driver's name and picture from the JSON reply. Submit needs a rating above zero, a
 * non-empty comment and a network connection before it posts the feedback. A successful post or a
 * tap on Skip both lead to the social sharing screen and close this one. One loader dialog is
 * shared by both requests and is dismissed in each of their callbacks.
 */
package com.obvenor.get2.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.GetDriverProfile;
import com.obvenor.get2.passenger.network.request.RequestSubmitFeedback;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.MyApplication;
import com.obvenor.get2.passenger.util.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class ActivityFeedback extends Activity {

    private CircularImageView pImage;
    private TextView pName, paidAmmount;
    private EditText mComment;
    private Button submitBtn, skipBtn;
    /**
     * Taken from the rating bar at submit time and sent as its string form, e.g. 4.5 stars becomes
     * "4.5".
     */
    private float ratings = 0;
    private String strComment = "", imgUrl = "", name = "", address = "";
    private RatingBar rbRating;
    /**
     * Source of "driver_email" and "ref_id"; it must be assigned before
     * getDriverProfileRetrofitRequest runs, because that request reads it.
     */
    private SharedPreferences _sp;
    private JSONObject passengerInfo;
    private FontTextView title;
    private ImageView iv_back;
    private Dialogs loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initializeViews();
        setListeners();

        // The amount line is set only when a non-empty "totalAmmount" extra exists; otherwise the
        // label keeps its layout text.
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("totalAmmount"))) {
            paidAmmount.setText(getString(R.string.feedback_pAmount) + " " + getIntent().getExtras().getString("totalAmmount"));
        }
        title.setText(getString(R.string.title_feedback));
        // Assigned before the profile request below, which reads "driver_email" from it.
        _sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _sp.edit();

        getDriverProfileRetrofitRequest();
        // Puts the pickup and dropoff labels back to their prompt texts, so the next booking
        // starts without the finished trip's places.
        Singleton.getInstance().set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
        Singleton.getInstance().set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
    }

    /**
     * The hardware back key does nothing here; the toolbar back icon and Skip are the ways to
     * leave without submitting.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void setListeners() {

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // CLEAR_TOP brings an existing map screen to the front and closes the activities
                // stacked above it, instead of opening a second copy.
                Intent intent = new Intent(getApplicationContext(), ActivityNearDriverMap.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();

            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                skipFeedback();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }

    private void initializeViews() {
        title = (FontTextView) findViewById(R.id.action_bar_tv);
        pImage = (CircularImageView) findViewById(R.id.img_pasanger_pic);
        pName = (TextView) findViewById(R.id.txt_passenger_name);
        iv_back = (ImageView) findViewById(R.id.back);
        paidAmmount = (TextView) findViewById(R.id.feedback_pAmount_tv);
        mComment = (EditText) findViewById(R.id.et_comment);
        rbRating = (RatingBar) findViewById(R.id.rtbPassengerRating);
        submitBtn = (Button) findViewById(R.id.btn_send);
        skipBtn = (Button) findViewById(R.id.btn_skip);
        // Created once and reused by both requests; the isShowing checks keep a second tap from
        // stacking loaders and keep dismiss from running on a closed dialog.
        loader = new Dialogs(ActivityFeedback.this);
    }

    private void getDriverProfileRetrofitRequest() {
        if (loader != null && !loader.isShowing()) {
            loader.showLoader();
        }
        GetDriverProfile driverProfile = ((MyApplication) getApplication()).getRestAdapter().create(GetDriverProfile.class);
        // Falls back to an empty string when no driver email is stored, so the request is still
        // sent.
        driverProfile.request(_sp.getString("driver_email",""), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (loader != null && loader.isShowing()) {
                    loader.dialogDismiss();
                }
                try {
                    // The raw body is read as a string; a read error is shown as a toast and the
                    // driver fields stay empty.
                    parseJsonStringResponse(Utils.getBodyString(response));
                } catch (IOException e) {
                    Toast.makeText(ActivityFeedback.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loader != null && loader.isShowing()) {
                    loader.dialogDismiss();
                }
                Toast.makeText(ActivityFeedback.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects the keys "txtb_name" and "fbid"; when a key is missing, getString throws and the
     * exception text is shown as a toast. The picture loads only for a non-empty fbid, resized to
     * 300x300 and centre-cropped, with the avatar drawable shown while it loads.
     */
    private void parseJsonStringResponse(String string) {
        try {
            JSONObject parentJsonObject = new JSONObject(string);
            pName.setText(parentJsonObject.getString("txtb_name"));
            if (!parentJsonObject.getString("fbid").isEmpty() && parentJsonObject.getString("fbid") != null) {
                Picasso.with(this)
                        .load(Utils.getImage_120x120(parentJsonObject.getString("fbid")))
                        .resize(300, 300)
                        .centerCrop()
                        .placeholder(R.drawable.avatar_user)
                        .into(pImage);
            }
        } catch (JSONException e) {
            Toast.makeText(ActivityFeedback.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order and stop at the first failure: a rating of 0 only shows a toast, an
     * empty comment only marks the field, and no connection only opens the dialog.
     */
    private void sendFeedback() {
        ratings = rbRating.getRating();
        if (ratings <= 0)
            Toast.makeText(getApplicationContext(), "Please rate driver", Toast.LENGTH_SHORT).show();
        else if (mComment.getText().toString().length() == 0) {
            mComment.setError(getString(R.string.error_field_must_not_be_empty));
        } else {
            if (!Utils.hasInternet(ActivityFeedback.this))
                showInternetDialogue();
            else {
                submitFeedback();
            }
        }
    }

    private void submitFeedback() {
        if (loader != null && !loader.isShowing()) {
            loader.showLoader();
        }
        RequestSubmitFeedback submitFeedback = ((MyApplication) getApplication()).getRestAdapter().create(RequestSubmitFeedback.class);
        // The job id comes from Utils using the stored "ref_id" (empty when absent), followed by
        // the user's email, the driver's email, the comment, the rating string, the fixed values
        // "y" and "p", and the saved job type.
        submitFeedback.request(Utils.getCurrentJobId(this, _sp.getString("ref_id", "")), Utils.getUserMail(this), _sp.getString("driver_email", ""), mComment.getText().toString(), String.valueOf(ratings), "y", "p", AppPreferences.getJobType(this), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (loader != null && loader.isShowing()) {
                    loader.dialogDismiss();
                }
                // Any successful HTTP reply moves on; the body is not inspected.
                startSocialScreen();
            }

            @Override
            public void failure(RetrofitError error) {
                if (loader != null && loader.isShowing()) {
                    loader.dialogDismiss();
                }
                // On failure the user stays here with the rating and comment intact and can submit
                // again.
                Toast.makeText(ActivityFeedback.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Skipping sends nothing to the server and goes straight to the sharing screen.
     */
    private void skipFeedback() {
        startSocialScreen();
    }

    private void startSocialScreen() {
        startActivity(new Intent(ActivityFeedback.this, SocialMediaSharing.class));
        finish();
    }

    private void showInternetDialogue() {
        // The button only closes the dialog; nothing is retried, so the user has to press submit
        // again.
        new AlertDialog.Builder(ActivityFeedback.this)
                .setTitle("Internet not available")
                .setMessage("Please check your internet connection.")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
}
