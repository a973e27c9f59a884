/*
 * Shows the details of one promo picked in PromosActivity. It reads the expiry, price and rides
 * count from the launching intent's extras and writes them into three text views. The Done view
 * closes the screen.
 */
package com.obvenor.get2.passenger.promos;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.activities.BaseActivity;
import com.obvenor.get2.passenger.otherclasses.Singleton;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.obvenor.get2.passenger.widgets.FontTextView;

public class PromoDescription extends BaseActivity {
	private FontTextView validity,ride,price;
	private TextView done;
	private ImageView image;
	private String promoPrice,promoRides,promoValidity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_description);
		if(getIntent()!=null) {
			if (getIntent().getExtras() != null) {
				promoValidity = getIntent().getStringExtra("expire");
				promoPrice = getIntent().getStringExtra("price");
				// The rides count arrives under the key get2.get2.passenger, the key
				// PromosActivity writes it with. A missing extra leaves the field null, which
				// string concatenation prints as null.
				promoRides = getIntent().getStringExtra("get2.get2.passenger");
			}
		}
		setToolbar();
		setTitle("");
		showRightAction(true, 0);
		setEditText("Done");
		// initializeViews must run before setValues and setListeners, because both use the view
		// fields it assigns.
		initializeViews();
		setValues();
		setListeners();
	}

	private void setValues() {
		validity.setText("valid until "+promoValidity);
		ride.setText(promoRides+ " free ride");
		// With rides 1, a stored currency of $ and price 50, this reads 1 free ride upto $50.
		price.setText(promoRides + " free ride upto "+AppPreferences.getString(this, Singleton.CURRENCY)+promoPrice);
	}

	private void initializeViews() {
		validity=(FontTextView)findViewById(R.id.expiry_tv);
		ride=(FontTextView)findViewById(R.id.freeride_tv);
		price=(FontTextView)findViewById(R.id.price_tv);
		done=(TextView)findViewById(R.id.edit_profile);
	}

	private void setListeners() {
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
