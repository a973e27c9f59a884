/*
 * Gives activities shared handling of a toolbar layout: views inside it are looked up once, cached
 * in fields, and then shown, hidden or filled on request. setToolbar must run before the show and
 * edit-text methods, because those search inside the cached toolbar field and would fail while it
 * is still null. The right slot shows either a promo icon or an edit-profile label, and both the
 * left slot and the home menu item lead to onBackPressed. The RestAdapter is taken from the
 * application object, which must be a MyApplication.
 */
package com.obvenor.get2.passenger.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.util.MyApplication;
import com.obvenor.get2.passenger.widgets.FontTextView;

import retrofit.RestAdapter;

public class BaseActivity extends AppCompatActivity {

    private FontTextView title, editProfile;

    private Toolbar actionBar;

    private ImageView promo, back;

    private FrameLayout actionRight, actionLeft;

    /**
     * Looks up the toolbar only on the first call and installs it as the support action bar, so
     * the later lookups in this class can search inside it.
     */
    protected void setToolbar() {
        if (actionBar == null)
            actionBar = findViewById(R.id.tool_bar);
        setSupportActionBar(actionBar);
    }

    Toolbar getToolBar() {
        return actionBar;
    }

    /**
     * The label is found in the whole activity layout, not inside the toolbar, so this works even
     * before setToolbar has run.
     */
    protected void setTitle(String titleStr) {
        if (title == null)
            title = findViewById(R.id.action_bar_tv);
        title.setText(titleStr);
    }

    private void showPromo(boolean isShow) {
        if (promo == null)
            promo = actionBar.findViewById(R.id.promoIcon);
        if (isShow)
            promo.setVisibility(View.VISIBLE);
        else
            promo.setVisibility(View.GONE);
    }

    void showEditProfile(boolean isShow) {
        if (editProfile == null)
            editProfile = actionBar.findViewById(R.id.edit_profile);
        if (isShow)
            editProfile.setVisibility(View.VISIBLE);
        else
            editProfile.setVisibility(View.GONE);
    }

    protected void setEditText(String text) {
        if (editProfile == null)
            editProfile = actionBar.findViewById(R.id.edit_profile);
        editProfile.setText(text);
    }

    /**
     * A check of 1 shows the promo icon and any other value shows the edit-profile label; hiding
     * touches only the container, so the inner view keeps its visibility for the next show.
     */
    protected void showRightAction(boolean isShow, int check) {
        if (actionRight == null)
            actionRight = actionBar.findViewById(R.id.rightAction);
        if (isShow) {
            actionRight.setVisibility(View.VISIBLE);
            if (check == 1)
                showPromo(true);
            else
                showEditProfile(true);
        } else
            actionRight.setVisibility(View.GONE);
    }

    void showBack(boolean isShow) {
        if (actionLeft == null)
            actionLeft = actionBar.findViewById(R.id.leftAction);
        if (isShow)
            actionLeft.setVisibility(View.VISIBLE);
        else
            actionLeft.setVisibility(View.GONE);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected RestAdapter getRestAdapter() {
        return ((MyApplication) getApplication()).getRestAdapter();
    }

    /**
     * The toolbar's home button arrives as android.R.id.home and is treated as back; any other
     * item goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }
}
