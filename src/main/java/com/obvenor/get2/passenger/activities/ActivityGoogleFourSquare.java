/*
 * Shows a four-tab place picker. A ViewPager holds four fragments, and four header frames act as
 * its tabs. Tapping a frame only moves the pager to that frame's index; the page-change listener
 * then calls btnAction, which resets every tab to its plain icon and a top margin of 4, and then
 * gives the chosen tab its selected icon and a margin of 0. Swipes and taps therefore both end up
 * setting the tab look.
 */
package com.obvenor.get2.passenger.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.util.Utils;

public class ActivityGoogleFourSquare extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private FrameLayout requentBG, fourSquareBG, googleBg, mapBG;

    private ImageView frequentIcon, fourSquareIcon, googleIcon, mapIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_foursqure);
        setToolbar();
        setTitle(getString(R.string.places));
        showBack(true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        requentBG = (FrameLayout) findViewById(R.id.frequent_bg);
        fourSquareBG = (FrameLayout) findViewById(R.id.four_sqr_bg);
        googleBg = (FrameLayout) findViewById(R.id.gmail_bg);
        mapBG = (FrameLayout) findViewById(R.id.map_bg);

        fourSquareIcon = (ImageView) findViewById(R.id.four_sqr_icon);
        frequentIcon = (ImageView) findViewById(R.id.frequent_icon);
        googleIcon = (ImageView) findViewById(R.id.gmail_icon);
        mapIcon = (ImageView) findViewById(R.id.map_icon);

        // A limit of 3 keeps every one of the four pages alive, since at most three others lie on
        // either side of the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Opens on page 2, which shows ActivityFrequentFourSquareGoogle.
        viewPager.setCurrentItem(2);
        setTab();

        requentBG.setOnClickListener(this);
        fourSquareBG.setOnClickListener(this);
        googleBg.setOnClickListener(this);
        mapBG.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each frame id maps to the pager index that getItem uses: 0 frequent, 1 Foursquare, 2
        // ActivityFrequentFourSquareGoogle, 3 popular.
        switch (view.getId()) {
            case R.id.frequent_bg:
                viewPager.setCurrentItem(0);
                break;
            case R.id.four_sqr_bg:
                viewPager.setCurrentItem(1);
                break;
            case R.id.gmail_bg:
                viewPager.setCurrentItem(2);
                break;
            case R.id.map_bg:
                viewPager.setCurrentItem(3);
                break;
        }

    }

    private void btnAction(int action) {
        // Clears every tab first, so exactly one tab looks selected after any page change.
        reset();

        switch (action) {
            case 0:
                frequentIcon.setImageResource(R.drawable.ic_freqent_places_selected);
                // A zero top margin against the others' 4 lifts the selected tab by that
                // difference.
                Utils.setTopMargin(requentBG, 0);
                break;

            case 1:
                fourSquareIcon.setImageResource(R.drawable.ic_four_sqr_selected);
                Utils.setTopMargin(fourSquareBG, 0);
                break;

            case 2:
                googleIcon.setImageResource(R.drawable.ic_gmail_icon_selected);
                Utils.setTopMargin(googleBg , 0);
                break;

            case 3:
                mapIcon.setImageResource(R.drawable.ic_google_places_selected);
                Utils.setTopMargin(mapBG, 0);
                break;

        }
    }

    private void reset() {
        frequentIcon.setImageResource(R.drawable.ic_freqent_places);
        fourSquareIcon.setImageResource(R.drawable.ic_four_sqr);
        googleIcon.setImageResource(R.drawable.ic_gmail_icon);
        mapIcon.setImageResource(R.drawable.ic_google_places);
        Utils.setTopMargin(requentBG, 4);
        Utils.setTopMargin(fourSquareBG, 4);
        Utils.setTopMargin(googleBg, 4);
        Utils.setTopMargin(mapBG, 4);
    }

    private void setTab() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls from onClick alike, keeping the
                // tab look tied to the visible page.
                btnAction(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;

            // Indexes must match onClick and btnAction: 0 frequent, 1 Foursquare, 2
            // ActivityFrequentFourSquareGoogle, 3 popular.
            switch (pos) {
                case 0:
                    fragment = new FrequentFragment();
                    break;
                case 1:
                    fragment = new FourSqureFragment();
                    break;
                case 2:
                    fragment = new ActivityFrequentFourSquareGoogle();
                    break;
                case 3:
                    fragment = new PopularFragment();
                    break;
                // getCount limits the pager to indexes 0 to 3, so any other value falls back to
                // the frequent list.
                default:
                    fragment = new FrequentFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Has to stay equal to the number of cases in getItem and the tab frames in onClick.
            return 4;
        }

    }
}
