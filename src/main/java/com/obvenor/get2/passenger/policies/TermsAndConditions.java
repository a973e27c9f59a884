/*
 * Shows the passenger terms and conditions, a bundled HTML page read from the app's assets, in a
 * WebView below a toolbar whose back arrow is made visible. Tapping that arrow goes through
 * onBackPressed, so it leaves the screen the same way the hardware back key does.
 */
package com.obvenor.get2.passenger.policies;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.activities.BaseActivity;
import com.obvenor.get2.passenger.widgets.FontTextView;

public class TermsAndConditions extends BaseActivity { 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions);
		
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		FontTextView title=(FontTextView) findViewById(R.id.action_bar_tv);
		title.setText(getString(R.string.terms_conditions));
		
		WebView webView=(WebView) findViewById(R.id.terms_webview);
		// The asset path must match the page's file name under assets/terms exactly.
		webView.loadUrl("file:///android_asset/terms/PassengersTermsandConditions.htm");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
