/*
 * Login screen with two routes into the app: an email and password login against the backend, and
 * a Facebook login. On the Facebook route, the button either asks LoginManager for the
 * public_profile and email permissions or reuses a current access token. The login result reaches
 * the callback registered in initFacebook through onActivityResult. requestEmailFacebook then
 * reads the profile into the static fb_ fields and calls fbAction(false) to log in by email. A
 * particular rejection message switches to fbAction(true), which hands the profile to
 * phone-verification registration. Either successful login stores state in AppPreferences, opens
 * ActivityNearDriverMap and finishes this activity.
 */
package com.obvenor.get2.passenger.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.FBLoginRequest;
import com.obvenor.get2.passenger.network.request.RequestLogin;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.ActivityStack;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontEditText;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLoginAndFacebook extends BaseActivity implements View.OnClickListener {
    private Button _bFacebookLogin, _bLogin, _bSignUp;
    private FontEditText _etUserName, _etPassword;
    /**
     * Shared app-wide state object; this screen writes the login email and the pickup and drop-off
     * labels into it.
     */
    private Singleton _singletonObj = Singleton.getInstance();

    /**
     * Shown only around the email and password request in sendLoginRequest.
     */
    private Dialogs loader;
    /**
     * Kept apart from loader and shown for the whole Facebook chain, from the Graph request until
     * login succeeds, fails or moves to registration.
     */
    private Dialogs fbLoader;
    private CheckBox chkRememberMe;
    boolean isRemember;
    private FontTextView _lostPassword;
    private ActivityLoginAndFacebook mCurrentActivity;
    /**
     * Static, so these profile values are shared across instances of this activity;
     * requestEmailFacebook sets them before fbLogin and fbRegister read them.
     */
    public static String fb_ID;
    private static String fb_NAME, fb_GENDER, fb_EMAIL, fb_IMAGE, fb_PHONE;

    /**
     * Created in initFacebook and fed every activity result in onActivityResult, which is how the
     * Facebook login result gets back here.
     */
    private CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so callbackManager and the LoginManager callback already
        // exist before any result can arrive.
        initFacebook();
        setContentView(R.layout.activity_login_and_facebook);
        mCurrentActivity = this;
        this.setToolbar();
        this.setTitle("Login");
        // Order matters: the views must be found before initializeOthers writes into them and
        // before setListners attaches click handlers, or those calls would hit null fields.
        initializeViews();
        initializeOthers();
        setListners();

    }

    /**
     * Restores the remembered email, password and checkbox only when the remember flag was saved
     * by an earlier successful login, then underlines the lost-password link.
     */
    private void initializeOthers() {
        loader = new Dialogs(this);
        fbLoader = new Dialogs(this);
        if (AppPreferences.isRemember(mCurrentActivity)) {
            _etUserName.setText(AppPreferences.getRememberEmail(mCurrentActivity));
            _etPassword.setText(AppPreferences.getRememberPassword(mCurrentActivity));
            chkRememberMe.setChecked(true);
        }
        _lostPassword.setText(Html.fromHtml("<u>" + getString(R.string.lost_pass_tv) + "</u>"));
        // Resets the shared pickup and drop-off labels to their tap-to-select constants each time
        // this screen is created.
        _singletonObj.set_FromName(AppConstants.CONST_TAP_TO_SELECT_PICKUP);
        _singletonObj.set_toNAme(AppConstants.CONST_TAP_TO_SELECT_DROPOFF);
    }


    private void setListners() {
        _bFacebookLogin.setOnClickListener(this);
        _bLogin.setOnClickListener(this);
        _bSignUp.setOnClickListener(this);
        _lostPassword.setOnClickListener(this);
    }

    private void initializeViews() {
        _etPassword = (FontEditText) findViewById(R.id.etPasswordLogin);
        _etUserName = (FontEditText) findViewById(R.id.etEmailLogin);
        _bFacebookLogin = (Button) findViewById(R.id.bFacebookLogin);
        _bLogin = (Button) findViewById(R.id.bLoginLogin);
        _bSignUp = (Button) findViewById(R.id.bSignUpLogin);
        chkRememberMe = (CheckBox) findViewById(R.id.remember_chk_box);
        _lostPassword = (FontTextView) findViewById(R.id.lostpass_tv_login);

    }

    /**
     * isReg false tries the backend login with the Facebook email; true goes straight to
     * registration. Both paths build a fresh FBLoginRequest from getRestAdapter().
     */
    private void fbAction(boolean isReg) {
        Utils.print("FB LOGIN : fbAction");
        FBLoginRequest fbLoginRequest = getRestAdapter().create(FBLoginRequest.class);
        if (!isReg) {
            fbLogin(fbLoginRequest);
        } else {
            fbRegister(fbLoginRequest);
        }
    }

    private void fbLogin(FBLoginRequest request) {
        Utils.print("FB LOGIN : fbLogin");
        Utils.print("facebook email: " + fb_EMAIL);
        // Posts the Facebook email with the GCM registration id; the other arguments are fixed
        // strings for the passenger role, the facebook login type and the android platform.
        request.onLogin("passenger", "facebook", fb_EMAIL, GCMRegistrar.getRegistrationId(this), "android", "android", new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                // isType() true is the backend's success flag; the Facebook email becomes the
                // stored user and the facebook-logged-in flag is set alongside the normal one.
                if (commonResponse.isType()) {
                    Singleton.getInstance().SetEmail("" + fb_EMAIL);

                    Utils.setUserValue(ActivityLoginAndFacebook.this, fb_EMAIL);
                    AppPreferences.setLoggedIn(mCurrentActivity, true);
                    AppPreferences.setFacebookLoggedIn(mCurrentActivity, true);
                    AppPreferences.setCurrencyAndTax(mCurrentActivity, commonResponse.getCurrency(), commonResponse.getTax(), commonResponse.getFee());
                    AppPreferences.setUserEmail(mCurrentActivity, fb_EMAIL);
                    hideFbLoader();
                    startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    ActivityLoginAndFacebook.this.finish();
                } else if (commonResponse.getMessage().equalsIgnoreCase("INVALID USERNAME or PASSWORD")) {
                    fbAction(true);
                } else {
                    hideFbLoader();
                    Toast.makeText(getApplicationContext(), commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideFbLoader();
                Utils.print("fble:" + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides fbLoader and packs the profile into a JSON string for the phone-verification screen.
     * The true flag marks it as Facebook data, unlike the sign-up button, which passes null and
     * false. If put throws, the trace is printed and no screen opens.
     */
    private void fbRegister(FBLoginRequest request) {
        hideFbLoader();
        try {
            JSONObject facebookList = new JSONObject();
            facebookList.put("facebook", "facebook");
            facebookList.put("email", fb_EMAIL);
            facebookList.put("name", fb_NAME);
            facebookList.put("gender", fb_GENDER);
            facebookList.put("image", fb_IMAGE);
            ActivityStack.getInstance(mCurrentActivity).startActivityPhoneVerification(facebookList.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showDialogue() {
        new AlertDialog.Builder(ActivityLoginAndFacebook.this).setMessage("You Are Already Logged In").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Back simply closes this screen; ActivityLostPassword, by contrast, reopens this screen on
     * back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancel does nothing and errors are only printed; neither needs to hide fbLoader because that
     * loader is shown only once requestEmailFacebook runs.
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestEmailFacebook(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Shows fbLoader, then asks the Graph API asynchronously for the user's own profile; the
     * result arrives in onCompleted.
     */
    private void requestEmailFacebook(AccessToken accessToken) {
        showFbLoader();
        Utils.print("FB LOGIN : requestEmailFacebook");
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Utils.print("object:" + object);
                        // optString returns an empty string, not null, for a missing key, so the
                        // empty check is what turns away a profile that came back without an
                        // email.
                        if ((object != null) && (object.optString("email") != null) && !"".equals(object.optString("email"))) {
                            fb_ID = object.optString("id");
                            fb_NAME = object.optString("name");
                            fb_GENDER = object.optString("gender");
                            fb_EMAIL = object.optString("email");
                            // The picture URL is built from the profile id rather than requested
                            // as a field.
                            fb_IMAGE = "http://graph.facebook.com/" + fb_ID + "/picture";
                            fb_PHONE = "0333";
                            fbAction(false);
                        } else {
                            hideFbLoader();
                            logoutOnError();
                            Toast.makeText(ActivityLoginAndFacebook.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the reply to these four fields; the email check in onCompleted depends on email
        // being among them.
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Clears the resume-trip flags and both logged-in flags, and ends the Facebook session.
     */
    private void logoutOnError() {
        AppPreferences.setResumeLastTrip(mCurrentActivity, false);
        AppPreferences.setResumeLastTripEnd(mCurrentActivity, false);
        AppPreferences.setLoggedIn(mCurrentActivity, false);
        AppPreferences.setFacebookLoggedIn(mCurrentActivity, false);
        LoginManager.getInstance().logOut();
    }

    /**
     * Shows loader, sends the typed email and password with the GCM id, and dismisses loader in
     * both callbacks before acting on the result.
     */
    private void sendLoginRequest() {
        loader.showLoader();
        RequestLogin login = getRestAdapter().create(RequestLogin.class);
        Utils.print("Login param: passenger : account : "+_etUserName.getText().toString()+" : "+GCMRegistrar.getRegistrationId(this));
        login.login("passenger","account",_etUserName.getText().toString(),_etPassword.getText().toString(),GCMRegistrar.getRegistrationId(this),"android", new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                if (loader != null){
                    loader.dialogDismiss();
                }
                if (commonResponse.isType()){
                    AppPreferences.setCurrencyAndTax(mCurrentActivity, commonResponse.getCurrency(), commonResponse.getTax(), commonResponse.getFee());
                    AppPreferences.setUserEmail(mCurrentActivity, _etUserName.getText().toString());
                    Utils.print("Currency: "+ AppPreferences.getCurrency(mCurrentActivity));
                    Utils.setUserValue(ActivityLoginAndFacebook.this, _etUserName.getText().toString());
                    // Trimmed credentials and the checkbox state are saved together;
                    // initializeOthers reads them back the next time this screen opens.
                    AppPreferences.setRememberEmailPassword(mCurrentActivity, _etUserName.getText().toString().trim(), _etPassword.getText().toString().trim(), chkRememberMe.isChecked());
                    startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    ActivityLoginAndFacebook.this.finish();
                } else {
                    // A new dialog is made for each rejection, and its button dismisses that same
                    // dialog.
                    final Dialogs loginDialog = new Dialogs(ActivityLoginAndFacebook.this);
                    loginDialog.loginErrorMsg(getString(R.string.error), commonResponse.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginDialog.dialogDismiss();
                        }
                    });
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Utils.print("Login Error: "+error.getMessage());
                if (loader != null){
                    loader.dialogDismiss();
                }
                Toast.makeText(ActivityLoginAndFacebook.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only once the SDK is initialized.
        if (FacebookSdk.isInitialized())
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false when there is no active network; a connection that is still being set up
     * counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showInternetDialogue() {
        new AlertDialog.Builder(ActivityLoginAndFacebook.this)
                .setTitle("Internet not available")
                .setMessage("Please check your internet connection.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The listener is empty because an AlertDialog button already dismisses the
                    // dialog when clicked.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bLoginLogin:
                if (isOnline()) {
                    // Only the first failing check gets an error: the email format first, then a
                    // password of at least 7 characters. For example, "secret1" has 7 characters
                    // and passes, while "secret" has 6 and fails.
                    if (!Utils.hasEmail(_etUserName.getText().toString())) {
                        _etUserName.setError(getString(R.string.error_invalid_mail));
                    } else if (_etPassword.getText().length() < 7) {
                        _etPassword.setError(getString(R.string.error_pass_length));
                    } else {
                        // The trimmed email is put in the shared singleton before the request goes
                        // out.
                        _singletonObj.SetEmail(_etUserName.getText().toString().trim());
                        sendLoginRequest();
                    }
                } else {
                    showInternetDialogue();
                }
                break;
            case R.id.bSignUpLogin:
                ActivityStack.getInstance(mCurrentActivity).startActivityPhoneVerification(null, false);
                break;
            case R.id.lostpass_tv_login:
                // This screen finishes when opening lost password; ActivityLostPassword recreates
                // it on back.
                startActivity(new Intent(this, ActivityLostPassword.class));
                finish();
                break;
            case R.id.bFacebookLogin:
                if (isOnline()) {
                    // With an existing token the permission dialog is skipped and the profile is
                    // fetched directly.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        Utils.print("FB LOGIN : loginWithReadPermissions");
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                    } else {
                        requestEmailFacebook(AccessToken.getCurrentAccessToken());
                    }
                } else {
                    showInternetDialogue();
                }
                break;
        }

    }

    /**
     * The isShowing guards make repeated show or hide calls harmless. For example, on the
     * registration path fbLogin does not hide the loader, and fbRegister then hides it once.
     */
    private void showFbLoader(){
        if (fbLoader != null && !fbLoader.isShowing()) {
            fbLoader.showLoader();
        }
    }

    private void hideFbLoader(){
        if (fbLoader != null && fbLoader.isShowing()) {
            fbLoader.dialogDismiss();
        }
    }
}
