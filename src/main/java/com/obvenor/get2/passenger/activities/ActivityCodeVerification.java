/*
 * Runs a phone code check screen. The activity adds one fragment on first creation, and that
 * fragment fills an input with the code passed in the launching intent. On submit it sends the
 * phone number and the field's text to the verification service. After a positive reply there are
 * two paths: if the intent carried a Facebook profile as JSON, the fragment registers that profile
 * with the server and opens the card payment screen; otherwise it opens registration for the phone
 * number. A loader dialog is created for each submit and dismissed when its request chain ends,
 * and back always returns to the phone entry screen.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.CodeVerification;
import com.obvenor.get2.passenger.network.request.FBLoginRequest;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.ActivityStack;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.PhoneVerificationData;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *
 * @class ActivityCodeVerification
 * @brief For Phone Number code verification
 */
public class ActivityCodeVerification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verication);
        // Only on first creation: on recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     *
     * @class PlaceholderFragment
     * @brief For Phone Number code verification
     */
    public static class PlaceholderFragment extends BaseFragment {

        private EditText code;
        private Button submit;
        private String codeVerify;
        private String phoneNumber;
        private FontTextView actionBarTitle;
        private Dialogs submitDialog;
        /**
         * Facebook profile parsed from the "facebookObject" extra. It stays null when the extra is
         * absent or is not valid JSON, which sends a verified user to plain registration instead
         * of Facebook sign-up.
         */
        private JSONObject facebookAttributes;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_code_verication, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            if (getActivity().getIntent() != null && getActivity().getIntent().
                    getStringExtra("facebookObject") != null) {

                // A parse failure is only logged, so facebookAttributes keeps its null value and
                // the screen still works for plain registration.
                try {
                    facebookAttributes = new JSONObject(getActivity().getIntent().
                            getStringExtra("facebookObject"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            code = (EditText) view.findViewById(R.id.code_et);
            submit = (Button) view.findViewById(R.id.submit_btn);
            // The launching intent must carry extras with "phoneCode" and "phoneNumber".
            // The field starts with the code sent; sendRequest sends what it holds then.
            code.setText(getActivity().getIntent().getExtras().getString("phoneCode"));
            // Initial value only; sendRequest reads the field again, so edits made by the user are
            // what gets sent.
            codeVerify = code.getText().toString();
            phoneNumber = getActivity().getIntent().getExtras().getString("phoneNumber");

            actionBarTitle = (FontTextView) view.findViewById(R.id.action_bar_tv);
            actionBarTitle.setText(getString(R.string.verify));

            listeners();
        }

        /**
         *
         * Attach listeners on views
         */
        public void listeners() {

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
        }

        /**
         *
         * Send API request verify code
         */
        private void sendRequest() {

            // A fresh loader for each tap, stored in the field so that whichever callback finishes
            // last (here or in fbRegister) dismisses the one now showing.
            submitDialog = new Dialogs(getActivity());
            submitDialog.showLoader();
            codeVerify = code.getText().toString();
            CodeVerification verify = getRestAdapter().
                    create(CodeVerification.class);
            // The reply reaches success on any server answer and failure on a network or HTTP
            // error, so a wrong code comes back as success with isType false.
            verify.verify(phoneNumber, codeVerify,
                    new retrofit.Callback<CommonResponse>() {

                        @Override
                        public void success(CommonResponse commonResponse,
                                            Response response) {
                            // The screen has gone (rotated or closed) while the code was checked.
                            if (getActivity() == null)
                                return;

                            // isType true means the server accepted the code for this number.
                            if (commonResponse.isType()) {

                                if (facebookAttributes != null) {

                                    try {
                                        // fbRegister leaves the loader showing and dismisses it in
                                        // its own callbacks. If a required profile key is missing,
                                        // getString throws before any request is sent, and the
                                        // catch below closes the loader and shows a generic error.
                                        fbRegister();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        submitDialog.dialogDismiss();
                                        Toast.makeText(getActivity(), getString(R.string.error_occured),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    //dialog dismiss
                                    if (submitDialog != null) {
                                        submitDialog.dialogDismiss();
                                    }

                                    // Verified without a Facebook profile: registration starts
                                    // with the verified number, and finish drops this screen so
                                    // back does not return to it.
                                    ActivityStack.getInstance(getActivity())
                                            .startRegistrationActivity(phoneNumber);
                                    getActivity().finish();
                                }
                            } else {

                                //dialog dismiss
                                if (submitDialog != null) {
                                    submitDialog.dialogDismiss();
                                }
                                Toast.makeText(getActivity(),
                                        commonResponse.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Sits after both branches, so the result is stored whether the code
                            // was accepted or refused; for example a refused code stores false,
                            // and an accepted one stores true even while Facebook sign-up is still
                            // running.
                            PhoneVerificationData.persistVerification(getActivity(),
                                    commonResponse.isType());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Same guard as in success: without a live activity there is nothing
                            // to show a toast on.
                            if (getActivity() == null)
                                return;

                            //dialog dismiss
                            if (submitDialog != null) {
                                submitDialog.dialogDismiss();
                            }

                            Toast.makeText(getActivity(),
                                    error.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        /**
         *
         * Register User From Facebook
         */
        private void fbRegister() throws JSONException {
            FBLoginRequest fbLoginRequest = getRestAdapter().
                    create(FBLoginRequest.class);
            // Sends the profile's "facebook", "email", "name", "gender" and "image" values
            // together with the verified phone number, a fixed disability text, the GCM
            // registration id and two "android" strings; each of those five keys must exist in the
            // JSON or getString throws.
            fbLoginRequest.onRegister(facebookAttributes.getString("facebook"),
                    facebookAttributes.getString("email"),
                    facebookAttributes.getString("name"),
                    phoneNumber, "No Disability",
                    facebookAttributes.getString("gender"),
                    facebookAttributes.getString("image"),
                    GCMRegistrar.getRegistrationId(getActivity()), "android", "android", new retrofit.Callback<CommonResponse>() {
                        @Override
                        public void success(CommonResponse commonResponse, Response response) {
                            if (getActivity() == null)
                                return;

                            //dialog dismiss
                            if (submitDialog != null) {
                                submitDialog.dialogDismiss();
                            }

                            // isType true means the account was created on the server.
                            if (commonResponse.isType()) {

                                try {
                                    // The email is stored in three places: the Singleton, the
                                    // Utils user value and AppPreferences. A missing "email" key
                                    // skips all three, but the logged-in flag below is still set.
                                    Singleton.getInstance().SetEmail(facebookAttributes.getString("email") + "");
                                    Utils.setUserValue(getActivity(), facebookAttributes.getString("email"));
                                    AppPreferences.setUserEmail(getActivity(), facebookAttributes.getString("email"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Marks the user as signed in before the payment screen opens. The
                                // KEY_FROM_SIGNUP value under KEY_FOLLOW tells ActivityPayWithCard
                                // that it follows sign-up.
                                AppPreferences.setLoggedIn(getActivity(), true);
                                Intent intent = new Intent(getActivity(),
                                        ActivityPayWithCard.class);
                                intent.putExtra(ActivityPayWithCard.KEY_FOLLOW, ActivityPayWithCard.KEY_FROM_SIGNUP);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.zoom_in,
                                        R.anim.zoom_out);
                                getActivity().finish();
                            } else {
                                // The server refused the registration: an error dialog shows the
                                // server's message, its button only closes it, and the user stays
                                // on this screen.
                                final Dialogs loginDialog = new Dialogs(getActivity());
                                loginDialog.loginErrorMsg(getActivity().getString
                                                (R.string.error),
                                        commonResponse.getMessage(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginDialog.dialogDismiss();
                                            }
                                        });
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getActivity() == null)
                                return;

                            //dialog dismiss
                            if (submitDialog != null) {
                                submitDialog.dialogDismiss();
                            }

                            // The real error is only logged; the user sees the generic message.
                            Utils.print("FacebookRegistrationError:" + error.getMessage());

                            Toast.makeText(getActivity(), getString(R.string.error_occured),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to whatever was below; it opens the phone entry screen explicitly and
        // finishes this one.
        startActivity(new Intent(ActivityCodeVerification.this, ActivityPhoneVerification.class));
        finish();
    }
}
