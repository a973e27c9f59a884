/*
 * Shows the howitworks layout and fills its ViewPager with pages from a HowitworksAdapter built
 * with this activity.
 */
package com.obvenor.get2.passenger.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.otherclasses.HowitworksAdapter;

public class Howitworks extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howitworks);


        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        HowitworksAdapter adapter = new HowitworksAdapter(this);
        viewPager.setAdapter(adapter);

    }
}
