/*
 * Checks that the trimmed phone number has at least five characters, then asks the server to send
 * a code. On a flagged reply it opens ActivityCodeVerification with the phone code and number
 * taken from the reply, plus this screen's facebookObject extra, and finishes itself. Otherwise it
 * shows the server's message, or a generic error on failure.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.PhoneVerification;
import com.obvenor.get2.passenger.network.response.ResCodeVerification;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.widgets.FontEditText;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-up's first step: the phone number gets a code, which ActivityCodeVerification checks. A
 * Facebook user's "facebookObject" is handed on to that screen.
 */
public class ActivityPhoneVerification extends BaseActivity {

    private FontEditText phone;
    private Dialogs loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        setToolbar();
        setTitle(getString(R.string.verify));
        loader = new Dialogs(this);
        phone = (FontEditText) findViewById(R.id.phone_et);
        findViewById(R.id.send_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed length under 5 gets an inline error and no request; for example, "
                // 1234 " trims to 4 characters and is rejected.
                if (phone.getText().toString().trim().length() < 5)
                    phone.setError(getString(R.string.phone_must_have_10));
                else
                    sendRequest(phone.getText().toString().trim());
            }
        });
    }

    private void sendRequest(String phoneNumber) {
        // The loader is dismissed on both outcomes, so it never stays up after a reply.
        loader.showLoader();
        PhoneVerification verification = getRestAdapter().create(PhoneVerification.class);
        verification.verify(phoneNumber, new Callback<ResCodeVerification>() {
            @Override
            public void success(ResCodeVerification result, Response response) {
                loader.dialogDismiss();
                if (result.isType()) {
                    Intent intent = new Intent(ActivityPhoneVerification.this, ActivityCodeVerification.class);
                    intent.putExtra("phoneCode", result.getPhoneCode());
                    intent.putExtra("phoneNumber", result.getPhoneNumber());
                    // Passed on unchanged, and null when this screen was opened without it.
                    intent.putExtra("facebookObject", getIntent().getStringExtra("facebookObject"));
                    startActivity(intent);
                    // Finishing removes this step from the back stack, so Back from the code
                    // screen skips it.
                    finish();
                } else
                    Toast.makeText(ActivityPhoneVerification.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                loader.dialogDismiss();
                Toast.makeText(ActivityPhoneVerification.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
