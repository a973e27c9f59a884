/*
 * Shows the signed-in passenger's profile and lets the passenger edit and save it. onCreate binds
 * the views and wires the buttons, then fetches the profile by the stored user mail;
 * parseJsonResponse fills the fields and loads the picture. The edit, cancel and save buttons
 * switch the form between read-only and editable, and save validates the fields before sending
 * them. A picture chosen from the camera or gallery is scaled, written to one internal file, and
 * its path kept in _filePath, which decides whether the save request carries an image and which
 * survives activity recreation through the saved instance state.
 */
package com.obvenor.get2.passenger.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.IPassengerProfile;
import com.obvenor.get2.passenger.network.request.RequestEditProfile;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.MyApplication;
import com.obvenor.get2.passenger.util.Utils;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.obvenor.get2.passenger.widgets.FontEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Class to show Passenger Info
 */

public class PassengerProfile  extends BaseActivity {
    /**
     * Holds this activity so that anonymous listeners and helpers get a Context without writing
     * PassengerProfile.this.
     */
    private PassengerProfile mCurrentActivity;

    private CircularImageView pImage;
    /**
     * The password pair is only made editable for non-Facebook logins, and only pConPass's text is
     * sent when saving.
     */
    private FontEditText pName, pPhone, pEmail, pPass, pConPass, pDisability;
    private Button saveProfile, cancelProfile;
    /**
     * Two loaders: profileLoader covers the initial fetch and mDialogs covers saving, so each
     * callback checks and dismisses only its own dialog.
     */
    private Dialogs mDialogs, profileLoader;
    private ImageView editPassengerImage;
    private TextView editProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentActivity = this;
        setContentView(R.layout.passenger_profile);

        mDialogs = new Dialogs(mCurrentActivity);
        profileLoader = new Dialogs(mCurrentActivity);

        setToolbar();
        setTitle(getString(R.string.passenger_profile));
        showRightAction(true, 0);
        showBack(true);

        // Views must be bound before setListeners and the fetch, because both dereference these
        // fields and the fetch callback writes into them.
        initializeViews();

        setListeners();

        getPassengerRetrofitRequest();
    }

    /**
     * Shows the loader unless it is already up, then sends an asynchronous profile request keyed
     * by the user's mail. Both callbacks dismiss the loader first. On success the raw body is
     * parsed; if the body cannot be read, the HTTP reason phrase is toasted, and a network failure
     * toasts a generic error.
     */
    private void getPassengerRetrofitRequest() {
        if (profileLoader != null && !profileLoader.isShowing()) {
            profileLoader.showLoader();
        }

        IPassengerProfile iPassengerProfile = getRestAdapter().create(IPassengerProfile.class);
        iPassengerProfile.request(Utils.getUserMail(PassengerProfile.this), new Callback<Response>() {
            @Override
            public void success(retrofit.client.Response commonResponse, retrofit.client.Response response) {
                if (profileLoader != null && profileLoader.isShowing()) {
                    profileLoader.dialogDismiss();
                }

                try {
                    // The first callback argument is the one whose body is read; the second is not
                    // used.
                    parseJsonResponse(Utils.getBodyString(commonResponse));
                } catch (IOException e) {
                    Toast.makeText(PassengerProfile.this, commonResponse.getReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (profileLoader != null && profileLoader.isShowing()) {
                    profileLoader.dialogDismiss();
                }
                Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Expects a flat JSON object with the keys txtb_name, txtb_contactno, txtb_email,
     * txtb_disability and fbid. org.json getString throws JSONException for a missing key, which
     * ends parsing at that key, leaves the later fields unset, and is only printed.
     */
    private void parseJsonResponse(String result) {
        try {
            if (result != null && result != "") {
                Utils.print("Passenger Profile: " + result);
                JSONObject parentJsonObject = new JSONObject(result);

                if (parentJsonObject.getString("txtb_name") != null) {
                    pName.setText(parentJsonObject.getString("txtb_name"));
                }

                if (parentJsonObject.getString("txtb_contactno") != null) {
                    pPhone.setText(parentJsonObject.getString("txtb_contactno"));
                }

                if (parentJsonObject.getString("txtb_email") != null) {
                    pEmail.setText(parentJsonObject.getString("txtb_email"));
                }

                if (parentJsonObject.getString("txtb_disability") != null) {
                    pDisability.setText(parentJsonObject.getString("txtb_disability"));
                }

                // The picture is loaded only when fbid has non-whitespace text; the URL is built
                // by Utils.getImage_120x120, and driver_avater shows while it loads. A blank fbid
                // leaves the layout's default image in place.
                if (StringUtils.isNotBlank(parentJsonObject.getString("fbid"))) {
                    Picasso.with(PassengerProfile.this).load(Utils.getImage_120x120(parentJsonObject.getString("fbid"))).placeholder(R.drawable.driver_avater).into(pImage);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the form to read-only mode and shows only the Edit link. It runs on cancel and after
     * any successful save response, but it does not reload the fields, so typed text stays on
     * screen.
     */
    private void disableEditing() {
        pName.setEnabled(false);
        pDisability.setEnabled(false);
        pEmail.setEnabled(false);
        pConPass.setEnabled(false);
        pPass.setEnabled(false);
        pPhone.setEnabled(false);
        pImage.setEnabled(false);
        saveProfile.setVisibility(View.GONE);
        cancelProfile.setVisibility(View.GONE);
        editPassengerImage.setVisibility(View.GONE);
        editProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks the form for editing. The password pair stays disabled for Facebook logins, so those
     * users cannot change a password here, while every other field and the picture become
     * editable.
     */
    private void enableEditing() {
        pName.setEnabled(true);
        pDisability.setEnabled(true);
        pEmail.setEnabled(true);
        if (!AppPreferences.isFacebookLoggedIn(mCurrentActivity)) {
            pConPass.setEnabled(true);
            pPass.setEnabled(true);
        }
        pPhone.setEnabled(true);
        pImage.setEnabled(true);
        saveProfile.setVisibility(View.VISIBLE);
        cancelProfile.setVisibility(View.VISIBLE);
        editPassengerImage.setVisibility(View.VISIBLE);
        showEditProfile(false);
    }

    public void setListeners() {
        // Entering edit mode also switches the toolbar title to the edit-profile string;
        // cancelling does not switch it back.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditing();
                setTitle(getString(R.string.edit_profile));
                editPassengerImage.setVisibility(View.VISIBLE);
            }
        });

        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfileRequest();
            }
        });

        cancelProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEditing();
            }
        });

        // Opens an action sheet with camera, gallery and cancel actions, each of which dismisses
        // the sheet; a picked image comes back through onActivityResult.
        editPassengerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialogs d = new Dialogs(PassengerProfile.this);

                d.showActionSheet(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startCameraByIntent(PassengerProfile.this);
                        d.dialogDismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startGalleryByIntent(PassengerProfile.this);
                        d.dialogDismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dialogDismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
        });
    }

    /**
     * The casts must match the widget types in the passenger_profile layout, or a
     * ClassCastException occurs at startup.
     */
    private void initializeViews() {
        pName = (FontEditText) findViewById(R.id.txt_passenger_name);
        pDisability = (FontEditText) findViewById(R.id.txt_passenger_disability);
        pEmail = (FontEditText) findViewById(R.id.txt_passenger_email);
        pConPass = (FontEditText) findViewById(R.id.txt_passenger_con_pass);
        pPass = (FontEditText) findViewById(R.id.txt_passenger_pass);
        pPhone = (FontEditText) findViewById(R.id.txt_passenger_phone);
        pImage = (CircularImageView) findViewById(R.id.passenger_image);

        saveProfile = (Button) findViewById(R.id.save_profile_btn);
        cancelProfile = (Button) findViewById(R.id.cancel_profile_btn);
        editPassengerImage = (ImageView) findViewById(R.id.edit_passenger_image);
        editProfile = (TextView) findViewById(R.id.edit_profile);
    }

    /**
     * Checks the fields in order and stops at the first failure, setting an error on that field
     * and focusing it. Without internet only a toast is shown and nothing is sent.
     */
    private void saveProfileRequest() {
        if (Utils.hasInternet(mCurrentActivity)) {
            if (pName.getText().length() == 0) {
                pName.setError(getString(R.string.error_field_must_not_be_empty));
                pName.requestFocus();
            } else if (pPhone.getText().length() == 0 || pPhone.getText().length() < 5) {
                pPhone.setError(getString(R.string.phone_must_have_10));
                pPhone.requestFocus();
            } else if (!Utils.hasEmail(pEmail.getText().toString())) {
                pEmail.setError(getString(R.string.error_invalid_mail));
                pEmail.requestFocus();
            } else if (!AppPreferences.isFacebookLoggedIn(mCurrentActivity) && (StringUtils.isNotBlank(pPass.getText().toString()) || StringUtils.isNotBlank(pConPass.getText().toString()))
                    && !pConPass.getText().toString().equals(pPass.getText().toString())) {
                pConPass.setError(getString(R.string.error_pass_match));
                pConPass.requestFocus();
                pConPass.setText("");
            } else {
                if (mDialogs != null && !mDialogs.isShowing()) {
                    mDialogs.showLoader();
                }
                // This call uses MyApplication's rest adapter, while the fetch uses
                // getRestAdapter().
                RequestEditProfile requestEditProfile = ((MyApplication) getApplication()).getRestAdapter().create(RequestEditProfile.class);

                // A non-blank _filePath means a new picture was picked, so the multipart request
                // includes the image file; otherwise the same fields go without it. Both branches
                // set the refresh-passenger flag before sending, whatever the result turns out to
                // be.
                if (StringUtils.isNotBlank(_filePath)) {
                    AppPreferences.setRefreshPassenger(mCurrentActivity, true);
                    // Each text field is wrapped by Utils.convertStringToTypeString for the
                    // multipart body, and the confirmation field's text is what is sent as the
                    // password.
                    requestEditProfile.request(Utils.convertStringToTypeString(pEmail.getText().toString()), Utils.convertStringToTypeString(pName.getText().toString()), Utils.convertStringToTypeString(pPhone.getText().toString()), Utils.convertStringToTypeString(pDisability.getText().toString()), Utils.convertStringToTypeString(pConPass.getText().toString()), Utils.convertFileToTypeFile(new File(_filePath)), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }

                            // The server's "message" value is toasted. The finally block returns
                            // the form to read-only even when the body cannot be read or parsed.
                            try {
                                String responseString = Utils.getBodyString(response);
                                JSONObject object = new JSONObject(responseString);

                                Toast.makeText(PassengerProfile.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            } finally {
                                disableEditing();
                            }
                        }

                        // On failure the form stays editable, so the user can retry without
                        // retyping. The error is logged under the updateProfile tag.
                        @Override
                        public void failure(RetrofitError error) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }
                            Utils.errorLog("updateProfile", "" + error.getMessage());

                            Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    AppPreferences.setRefreshPassenger(mCurrentActivity, true);
                    requestEditProfile.saveProfileWithoutImage(Utils.convertStringToTypeString(pEmail.getText().toString()), Utils.convertStringToTypeString(pName.getText().toString()), Utils.convertStringToTypeString(pPhone.getText().toString()), Utils.convertStringToTypeString(pDisability.getText().toString()), Utils.convertStringToTypeString(pConPass.getText().toString()), new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }

                            try {
                                String responseString = Utils.getBodyString(response);
                                JSONObject object = new JSONObject(responseString);

                                Toast.makeText(PassengerProfile.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            } finally {
                                disableEditing();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (mDialogs != null && mDialogs.isShowing()) {
                                mDialogs.dialogDismiss();
                            }

                            Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onActivityResult tells gallery results from camera results by these request codes.
     */
    private static final int SELECT_PICTURE = 22;
    private static final int REQUEST_CAMERA = 23;
    /**
     * Absolute path of the processed picture in the app's files directory; null means no new
     * picture for this edit.
     */
    private String _filePath = null;
    private static String firstPart = "", secondPart = "", thirdPart = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "file" so that a picture picked before the activity is recreated, for
        // example on rotation while the camera is open, is still uploaded.
        outState.putString("file", _filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _filePath = savedInstanceState.getString("file");
    }

    /**
     * Only RESULT_OK results are handled. Both sources write ProfileImage.jpg into getFilesDir(),
     * so each pick overwrites the previous one and _filePath always points at the latest. Any
     * exception toasts a try-again message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String picTag = "ProfileImage";
            Uri photo = data.getData();
            if (resultCode == RESULT_OK) {
                String imgname = picTag + ".jpg";
                FileOutputStream fos;
                FileOutputStream fos1;
                Dialogs myDialogs = new Dialogs(this);
                String path1 = getFilesDir().toString();
                File file = new File(path1, imgname);
                if (requestCode == SELECT_PICTURE) {
                    try (InputStream istream = getContentResolver().openInputStream(data.getData())) {
                        // getOrientation returns the stored rotation in degrees, or -1 when the
                        // provider has no row; only values above 0 add a rotation. For example, 90
                        // rotates the 600x600 bitmap a quarter turn, and it stays 600x600.
                        int oritation = getOrientation(this, photo);
                        System.out.println("file orientation: " + oritation);
                        Matrix matrix = new Matrix();
                        if (oritation > 0) {
                            matrix.postRotate(oritation);
                        }
                        // Scaling to a fixed 600x600 square does not keep the aspect ratio, so
                        // non-square photos are stretched; JPEG quality 100 keeps the saved file
                        // at full quality.
                        Bitmap map1 = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(istream), 600, 600, true);
                        map1 = Bitmap.createBitmap(map1, 0, 0, 600, 600, matrix, true);

                        fos = new FileOutputStream(file);
                        map1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        _filePath = file.getAbsolutePath();
                        if (photo != null) {
                            // The preview is loaded from the original URI, resized and
                            // centre-cropped to 300x300, and not from the file that will be
                            // uploaded.
                            Picasso
                                    .with(this)
                                    .load(photo)
                                    .resize(300, 300)
                                    .centerCrop()
                                    .placeholder(R.drawable.avatar_user)
                                    .into(pImage);
                        } else {
                            _filePath = null;
                            Toast.makeText(this, getString(R.string.error_occured) , Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myDialogs.makeToast(getString(R.string.error_try_agian));
                    }
                } else if (requestCode == REQUEST_CAMERA) {
                    try {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // The camera result is the small bitmap in the "data" extra; it is scaled
                        // to 400x400 for the file, while the preview shows the unscaled bitmap.
                        Bitmap map1 = (Bitmap) data.getExtras().get("data");
                        Bitmap map = Bitmap.createScaledBitmap(map1, 400, 400, true);

                        fos1 = new FileOutputStream(file);
                        map.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                        _filePath = file.getAbsolutePath();
                        fos1.close();
                        if (map1 != null) {
                            pImage.setImageBitmap(map1);
                        } else {
                            _filePath = null;
                            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        myDialogs.makeToast(getString(R.string.error_try_agian));
                    }
                }
            }
        }
    }

    /**
     * Asks the content resolver for the ORIENTATION column of the image and returns the first
     * row's value in degrees, or -1 when the cursor is empty. The cursor is closed on both paths.
     */
    public static int getOrientation(final Activity activity, Uri photoUri) {
        Cursor cursor = activity.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * A task that shows mDialogs while it runs, dismisses it afterwards, and toasts message when
     * the result is false. It shares mDialogs with the save request.
     */
    private class UploadRequest extends AsyncTask<String, Void, Boolean> {
        private String message = "";

        @Override
        protected void onPreExecute() {
            mDialogs.showLoader();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the null check guards the dismiss, unlike the save callbacks, which also check
            // that the dialog is showing.
            if (mDialogs != null) {
                mDialogs.dialogDismiss();
            }

            if (result == false) {
                if (mDialogs != null)
                    mDialogs.makeToast(message);
            }
        }
    }
}
