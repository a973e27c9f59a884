/*
 * Password-reset screen. The activity hosts one fragment, which reads an email, checks its format
 * with Utils.hasEmail, sends a lost-password request and shows either the server's message or the
 * network error as a toast. Back goes to a fresh login screen, because the login activity finishes
 * itself before opening this one.
 */
package com.obvenor.get2.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.request.RequestLostPassWord;
import com.obvenor.get2.passenger.network.response.CommonResponse;
import com.obvenor.get2.passenger.util.Dialogs;
import com.obvenor.get2.passenger.util.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLostPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_lost_password);

        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    /**
     * Starts a new login activity rather than just finishing, since the login screen is no longer
     * on the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ActivityLostPassword.this, ActivityLoginAndFacebook.class));
        finish();
    }


    /**
     * Fragment that asks for an email address and requests a password reset.
     */
    public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {
        private EditText email;
        private Button submitBtn;
        /**
         * Trimmed email captured at click time and read by sendLostPasswordRequest.
         */
        private String emailValue;

        /**
         * An empty public constructor lets the framework rebuild the fragment when it is restored.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_activity_lost_password, container, false);
            return rootView;
        }

        /**
         * Toolbar, title and back arrow are set here, once the fragment's view exists.
         */
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            this.setToolbar();
            this.setTitle("Lost Password");
            this.showBack(true);
            initializeViews(view);
        }

        private void initializeViews(View v) {
            email = (EditText) v.findViewById(R.id.lostpass_email_et);
            submitBtn = (Button) v.findViewById(R.id.lostpass_submit_btn);
            submitBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lostpass_submit_btn:
                    emailValue = email.getText().toString().trim();
                    if (Utils.hasEmail(emailValue)) {
                        sendLostPasswordRequest();
                    } else {
                        Toast.makeText(getActivity(), "Invalid Email Address", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        private void sendLostPasswordRequest() {
            // A new loader is made for each request and dismissed first in both callbacks.
            final Dialogs mDialog = new Dialogs(getActivity());
            mDialog.showLoader();
            RequestLostPassWord lost = getRestAdapter().create(RequestLostPassWord.class);
            // Sends the captured email with a fixed second argument.
            lost.lost(emailValue, "p", new Callback<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse, Response response) {
                    mDialog.dialogDismiss();
                    // The screen has gone (rotated or closed) while the request was out.
                    if (getActivity() == null)
                        return;
                    Toast.makeText(getActivity(), commonResponse.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void failure(RetrofitError error) {
                    mDialog.dialogDismiss();
                    if (getActivity() == null)
                        return;
                    // Failures show Retrofit's own error message, not a string resource.
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
