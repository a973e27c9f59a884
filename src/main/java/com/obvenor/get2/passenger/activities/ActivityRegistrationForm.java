/*
 * Collects the passenger's name, email, password, phone number, gender and disability text, checks
 * the first three on the device, then sends them all as multipart text to one of two RegisterUser
 * calls. A gallery pick returns through onActivityResult, which copies the image into app storage
 * and keeps that copy in photoFile. register reads photoFile to choose between the photo and
 * no-photo requests. Both go through one callback. On acceptance it stores the email and login
 * state, opens the cards screen and finishes; on refusal it shows the server's message in a
 * dialog.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gcm.GCMRegistrar;
import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.RegisterUser;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.ActivityStack;
import com.obvenor.get2.passenger.util.AppConstants;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;
import com.obvenor.get2.passenger.widgets.FontEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-up's last step: the passenger's details for the verified phone number, with or without a
 * photo; a new account goes on to the cards screen.
 */
public class ActivityRegistrationForm extends BaseActivity {

    /**
     * Must equal the request code Utils.startGalleryByIntent uses (22 there too), because
     * onActivityResult accepts a picked image only under this code.
     */
    private static final int SELECT_PICTURE = 22;

    private FontEditText name, email, password, phone, disability;
    private RadioButton female;
    private ImageView photo;
    /**
     * Null until a picked image has been copied; while null, register sends the no-image request.
     */
    private File photoFile;
    /**
     * The one loader shown while the request runs; both callbacks dismiss it before doing anything
     * else.
     */
    private Dialogs loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);
        setToolbar();
        setTitle(getString(R.string.register));
        loader = new Dialogs(this);
        name = (FontEditText) findViewById(R.id.reg_name_et);
        email = (FontEditText) findViewById(R.id.reg_email_et);
        password = (FontEditText) findViewById(R.id.reg_password_et);
        phone = (FontEditText) findViewById(R.id.reg_phone_et);
        disability = (FontEditText) findViewById(R.id.reg_disability_et);
        female = (RadioButton) findViewById(R.id.reg_female_rb);
        photo = (ImageView) findViewById(R.id.reg_photo_iv);
        // The phone number comes only from the launching intent's extra and is never validated on
        // this screen.
        phone.setText(getIntent().getStringExtra(AppConstants.CONST_PHONE_NO));

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startGalleryByIntent(ActivityRegistrationForm.this);
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failing field, so one tap shows at most one error. The
                // name is trimmed, so spaces alone fail. Utils.hasEmail trims the email itself.
                // The password is measured untrimmed and needs at least 7 characters: "secret" (6)
                // is refused and "secret1" passes.
                if (name.getText().toString().trim().length() == 0)
                    name.setError(getString(R.string.error_field_must_not_be_empty));
                else if (!Utils.hasEmail(email.getText().toString()))
                    email.setError(getString(R.string.error_invalid_mail));
                else if (password.getText().length() < 7)
                    password.setError(getString(R.string.error_pass_length));
                else
                    register();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri is ignored, and any
        // earlier photo stays chosen.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The name is fixed, so each new pick overwrites the previous copy in the app's
                // files directory; the upload sends this copy, not the picked Uri.
                File file = new File(getFilesDir(), "RegisterImage.jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                in.close();
                out.close();
                photoFile = file;
                // The preview shows the picked Uri directly, while the upload uses the copied
                // file.
                photo.setImageURI(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
                // Failing to open, read or write the image only shows a retry toast.
                new Dialogs(this).makeToast(getString(R.string.error_try_agian));
            }
        }
    }

    private void register() {
        loader.showLoader();
        // The trimmed email is taken once, so the value sent is the same value stored on success.
        final String mail = email.getText().toString().trim();
        RegisterUser registerUser = getRestAdapter().create(RegisterUser.class);
        Callback<CommonResponse> callback = new Callback<CommonResponse>() {
            @Override
            public void success(CommonResponse commonResponse, Response response) {
                loader.dialogDismiss();
                // isType() true means the account was created; otherwise the response's message
                // explains the refusal.
                if (commonResponse.isType()) {
                    // The email is kept in Singleton and in preferences (through
                    // Utils.setUserValue and directly), and the user is marked logged in before
                    // the next screen opens.
                    Singleton.getInstance().SetEmail(mail);
                    Utils.setUserValue(ActivityRegistrationForm.this, mail);
                    AppPreferences.setUserEmail(ActivityRegistrationForm.this, mail);
                    AppPreferences.setLoggedIn(ActivityRegistrationForm.this, true);
                    // The cards screen is told it follows sign-up. finish() then takes the form
                    // off the back stack, so Back does not return to it.
                    ActivityStack.getInstance(ActivityRegistrationForm.this).startActivityPayWithCard(ActivityPayWithCard.KEY_FROM_SIGNUP);
                    finish();
                } else {
                    final Dialogs errorDialog = new Dialogs(ActivityRegistrationForm.this);
                    errorDialog.loginErrorMsg(getString(R.string.error), commonResponse.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dialogDismiss();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or HTTP failure only shows a toast, and the form keeps its input so
                // the user can tap again.
                loader.dialogDismiss();
                new Dialogs(ActivityRegistrationForm.this).makeToast(getString(R.string.error_occured));
            }
        };
        // Anything but the female button, including neither button checked, is sent as "male".
        String gender = female.isChecked() ? "female" : "male";
        // Both calls send the same ten text parts in the same order, including the GCM
        // registration id, and differ only by the trailing photo file. convertStringToTypeString
        // turns null into an empty part, so a missing GCM id is sent as empty text.
        if (photoFile != null)
            registerUser.request(Utils.convertStringToTypeString("account"), Utils.convertStringToTypeString(name.getText().toString().trim()),
                    Utils.convertStringToTypeString(password.getText().toString()), Utils.convertStringToTypeString(mail),
                    Utils.convertStringToTypeString(phone.getText().toString()), Utils.convertStringToTypeString(gender),
                    Utils.convertStringToTypeString(disability.getText().toString()), Utils.convertStringToTypeString(GCMRegistrar.getRegistrationId(this)),
                    Utils.convertStringToTypeString("android"), Utils.convertStringToTypeString("account"), Utils.convertFileToTypeFile(photoFile), callback);
        else
            registerUser.signUpRequestNoImage(Utils.convertStringToTypeString("account"), Utils.convertStringToTypeString(name.getText().toString().trim()),
                    Utils.convertStringToTypeString(password.getText().toString()), Utils.convertStringToTypeString(mail),
                    Utils.convertStringToTypeString(phone.getText().toString()), Utils.convertStringToTypeString(gender),
                    Utils.convertStringToTypeString(disability.getText().toString()), Utils.convertStringToTypeString(GCMRegistrar.getRegistrationId(this)),
                    Utils.convertStringToTypeString("android"), Utils.convertStringToTypeString("account"), callback);
    }
}
