/*
 * Has no layout of its own. On creation it shows one action dialog built from the launching
 * intent's two extras, and the dialog's button finishes the activity.
 */
package com.obvenor.get2.passenger.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obvenor.get2.passenger.util.Dialogs;

/**
 * Opened from the admin push's notification: shows its "title" and "msg".
 */
public class AdminNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Dialogs(this).showActionDialog(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("msg"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
