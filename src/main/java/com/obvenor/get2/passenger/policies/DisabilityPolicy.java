/*
 * Shows the disability policy, a bundled HTML page read from the app's assets, in a WebView below
 * a toolbar whose back arrow is made visible. The toolbar title comes from a string resource, and
 * tapping the arrow goes through onBackPressed, so the arrow and the hardware back key leave the
 * screen the same way.
 */
package com.obvenor.get2.passenger.policies;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.activities.BaseActivity;
import com.obvenor.get2.passenger.widgets.FontTextView;

public class DisabilityPolicy extends BaseActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disability_policy);
		
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		FontTextView title=(FontTextView) findViewById(R.id.action_bar_tv);
		title.setText(getString(R.string.disability_policy));
		
		WebView webView=(WebView) findViewById(R.id.disability_webview);
		// The file name, with its spaces and parentheses, must match the asset under assets/terms
		// exactly.
		webView.loadUrl("file:///android_asset/terms/Disability policy simple(final).htm");
		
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
