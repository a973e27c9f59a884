/*
 * Offers to share a fixed promotional text with other apps, by email or through the Facebook share
 * dialog, or to skip. The activity hosts a PlaceholderFragment and initialises the Facebook SDK if
 * needed; the fragment looks up its views in onViewCreated and then attaches the click listeners.
 * The back key, the back arrow and the later button all return to ActivityNearDriverMap with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this activity.
 */
package com.obvenor.get2.passenger.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.widgets.FontTextView;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class SocialMediaSharing extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media_sharing);
		// Added only on first creation; after recreation the fragment manager restores the
		// fragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		// The SDK must be initialised before the fragment builds a ShareDialog.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(this);
		}
	}

	@Override
	public void onBackPressed() {
		// With CLEAR_TOP, if the map activity is already in the task, the activities above it are
		// closed and it is brought to the front.
		startActivity(new Intent(this, ActivityNearDriverMap.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener {

		/**
		 * Filled by initializeViews, which onViewCreated calls before setListeners uses these
		 * fields.
		 */
		FontTextView twitter, instagram, google, facebook, mail, whatsapp,
				_title;
		Button laterButton;
		ImageView back;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_social_media_sharing, container, false);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initializeViews(view);
			setListeners();
		}

		private void setListeners() {
			laterButton.setOnClickListener(this);
			google.setOnClickListener(this);
			facebook.setOnClickListener(this);
			mail.setOnClickListener(this);
			twitter.setOnClickListener(this);
			whatsapp.setOnClickListener(this);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Delegates to the activity so the back arrow takes the same route as the back
					// key.
					getActivity().onBackPressed();
				}
			});
		}

		public void initializeViews(View view) {
			back = (ImageView) view.findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			_title = (FontTextView) view.findViewById(R.id.action_bar_tv);
			laterButton = (Button) view.findViewById(R.id.later_button);
			_title.setText("Social Media Sharing");

			google = (FontTextView) view.findViewById(R.id.google_tv);
			facebook = (FontTextView) view.findViewById(R.id.facebook_tv);
			whatsapp = (FontTextView) view.findViewById(R.id.whatsapp_tv);
			mail = (FontTextView) view.findViewById(R.id.mail_tv);
			twitter = (FontTextView) view.findViewById(R.id.twitter_tv);
		}

		@Override
		public void onClick(View v) {
			// Three entries send plain text to one fixed app package, mail opens a chooser of
			// email apps, and later returns to the map screen.
			switch (v.getId()) {
			case R.id.google_tv:
				shareText("com.google.android.apps.plus");
				break;

			case R.id.whatsapp_tv:
				shareText("com.whatsapp");
				break;

			case R.id.facebook_tv:
				shareAppLinkViaFacebook();

				break;

			case R.id.twitter_tv:
				shareText("com.twitter.android");
				break;

			case R.id.mail_tv:
				shareByMail();
				break;
			case R.id.later_button:
				startActivity(new Intent(getActivity(),
						ActivityNearDriverMap.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				getActivity().finish();
				break;

			}

		}

		/**
		 * Starts the given intent and shows the app-not-found toast if any exception occurs.
		 */
		private void checkIfAppExists(Intent appIntent) {
			try {
				startActivity(appIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						getString(R.string.app_not_exist), Toast.LENGTH_SHORT)
						.show();
			}

		}

		private void shareByMail() {
			try {
				// SENDTO with a mailto scheme and no recipient matches only email apps; any
				// failure shows a long toast.
				final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.asap));
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.sharing_text));
				getActivity().startActivity(
						Intent.createChooser(emailIntent, "Send Email"));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						getString(R.string.app_not_exist), Toast.LENGTH_LONG)
						.show();
			}
		}

		private void shareText(String packageName) {

			try {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// Pinning the package targets a single app; if it is not installed, startActivity
				// throws ActivityNotFoundException, which is caught below, while other exceptions
				// are not.
				shareIntent.setPackage(packageName);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.sharing_text));

				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						getString(R.string.app_not_exist), Toast.LENGTH_LONG)
						.show();
			}

		}

		public void shareAppLinkViaFacebook() {
			try {
				// On any exception from building or showing the dialog, it falls back to opening
				// the Facebook web site in a browser with ACTION_VIEW.
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(getString(R.string.asap))
						.setContentUrl(Uri.parse("www.passenger-app.example"))
						.setContentDescription(getString(R.string.sharing_text))
						.build();
				ShareDialog shareDialog = new ShareDialog(getActivity());
				shareDialog.show(content);
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.facebook.com/")));
			}
		}

		/**
		 * Short-duration toast helper bound to the hosting activity.
		 */
		private void showToast(String message) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

	}

}
