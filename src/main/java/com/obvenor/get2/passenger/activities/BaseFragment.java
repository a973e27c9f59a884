/*
 * Fragment counterpart of the activity base: it finds the toolbar and title in its own view when
 * that view is created, and offers the same lazily cached show, hide and text helpers for the
 * toolbar's slots. Cached slot views are cleared on each new view, so the helpers search the
 * current toolbar and not one from an earlier view. setToolbar installs the toolbar on the hosting
 * activity, which must be an AppCompatActivity, and back actions are forwarded to that activity's
 * onBackPressed. The RestAdapter comes from the application context, which must be a
 * MyApplication.
 */
package com.obvenor.get2.passenger.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class BaseFragment extends Fragment {

    private FontTextView title, editProfile;

    private Toolbar actionBar;

    private ImageView promo;
    private FrameLayout actionRight, actionLeft;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reading the toolbar and title here, each time a view is created, lets setTitle and the
        // show helpers work before setToolbar has been called.
        actionBar = view.findViewById(R.id.tool_bar);
        title = view.findViewById(R.id.action_bar_tv);
        // A new view (the fragment back from the back stack) has new toolbar views: the cached ones go.
        promo = null;
        editProfile = null;
        actionRight = actionLeft = null;
        ImageView back = view.findViewById(R.id.back);
    }

    /**
     * actionBar is normally already set by onViewCreated; the lookup here covers an earlier call
     * and needs getView to return the fragment's view.
     */
    public void setToolbar() {
        if (actionBar == null)
            actionBar = getView().findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBar);
    }

    public Toolbar getToolBar() {
        return actionBar;
    }

    /**
     * title is only filled in onViewCreated, so this must not be called before the fragment's view
     * exists.
     */
    protected void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    protected RestAdapter getRestAdapter() {
        return ((MyApplication) getActivity().getApplicationContext()).getRestAdapter();
    }

    private void showPromo(boolean isShow) {
        if (promo == null)
            promo = actionBar.findViewById(R.id.promoIcon);
        if (isShow)
            promo.setVisibility(View.VISIBLE);
        else
            promo.setVisibility(View.GONE);

    }

    private void showEditProfile(boolean isShow) {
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
     * As in the activity, a check of 1 shows the promo icon and any other value the edit-profile
     * label; hiding changes only the container.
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

    /**
     * The click is passed to the host activity's onBackPressed, so the fragment must still be
     * attached when it fires.
     */
    protected void showBack(boolean isShow) {
        if (actionLeft == null)
            actionLeft = actionBar.findViewById(R.id.leftAction);
        if (isShow)
            actionLeft.setVisibility(View.VISIBLE);
        else
            actionLeft.setVisibility(View.GONE);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * The home item is handed to the host activity's back handling and reported as consumed; other
     * items fall through to Fragment's default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            handled = true;
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }
}
