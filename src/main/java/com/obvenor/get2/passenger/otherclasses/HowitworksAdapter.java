/*
 * A ViewPager adapter whose page count is the length of the how_it_works string array. Each page
 * is a centred TextView created when the pager needs it and removed when the pager drops it.
 */
package com.obvenor.get2.passenger.otherclasses;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;

/**
 * One page per step of the how-it-works text.
 */
public class HowitworksAdapter extends PagerAdapter {

	private Context context;
	private String[] pages;

	public HowitworksAdapter(Context context) {
		this.context = context;
		pages = context.getResources().getStringArray(R.array.how_it_works);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so the pager matches
		// pages by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(context);
		page.setGravity(Gravity.CENTER);
		// Padding is in raw pixels; setTextSize(20) is in sp, so only the text follows the user's
		// font scale.
		page.setPadding(48, 48, 48, 48);
		page.setTextSize(20);
		page.setText(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
