/*
 * Shows one review at a time from a JSON array in the activity's name, text and rating views, and
 * lets the back and forward arrows step through the entries. currentPosition is the shared index:
 * onClick moves it within 0 to length-1, setReview fills the views from that entry, and
 * checkConditions swaps the arrow images to show which directions can still move. Views are looked
 * up in the constructor, so the activity's layout must already be set.
 */
package com.obvenor.get2.passenger.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * to handle reviews
 * 
 */
class ReviewsHandler implements View.OnClickListener {

	private ImageView forWard;
	private TextView name;
	private EditText reviewText;
	private RatingBar ratingBar;
	private ImageView backWard;
	private JSONArray array;
	private int currentPosition = 0;

	/**
	 * With a null or empty array the listeners are still attached, but the views are left
	 * untouched.
	 */
	public ReviewsHandler(AppCompatActivity activity, JSONArray array) {
		this.array = array;
		name = (TextView) activity.findViewById(R.id.tv_name_of_viewer);
		ratingBar = (RatingBar) activity.findViewById(R.id.rt_ecceptance_listitem);
		reviewText = (EditText) activity.findViewById(R.id.review_text);
		backWard = (ImageView) activity.findViewById(R.id.backward);
		forWard = (ImageView) activity.findViewById(R.id.forward);

		backWard.setOnClickListener(this);
		forWard.setOnClickListener(this);

		if (array != null && array.length() != 0) {
			checkConditions();
			setReview(currentPosition);
			System.out.println("reviewHandle called");
		}

	}

	@Override
	public void onClick(View view) {
		// With fewer than two reviews there is nothing to step through, so both arrows are
		// ignored.
		if (array == null || array.length() < 2)
			return;
		switch (view.getId()) {

		case R.id.backward:
			if (currentPosition != 0) {
				currentPosition--;
				setReview(currentPosition);
			}
			checkConditions();
			break;

		case R.id.forward:
			if (currentPosition != array.length() - 1) {
				currentPosition++;
				setReview(currentPosition);
			}
			checkConditions();
			break;
		}

	}

	private void setReview(int position) {
		JSONObject object;
		try {
			object = array.getJSONObject(position);
			name.setText(object.getString("pass_name"));
			reviewText.setText(object.getString("txtb_comments"));
			// Stars arrive as a string and are parsed, e.g. "4.5" gives 4.5; a missing key or bad
			// number stops partway, so fields already set keep their new text.
			ratingBar.setRating(Float.valueOf(object.getString("txtb_stars")));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: with 3 reviews, position 1 highlights both arrows, and position 2 highlights only
	 * the left one and shows the end image on the right.
	 */
	private void checkConditions() {
		if (array.length() == 0 || currentPosition == -1) {
			return;
		}
		if (currentPosition == 0 && array.length() == 1) {
			removeHightLightLeft();
			removeHightLightRight();
		} else if (currentPosition == 0) {
			removeHightLightLeft();
			setHightLightRight();
		} else if (currentPosition == (array.length() - 1)) {
			setHightLightLeft();
			removeHightLightRight();
		} else {
			setHightLightLeft();
			setHightLightRight();
		}

	}

	private void setHightLightRight() {
		forWard.setImageResource(R.drawable.more_right_highted);

	}

	private void setHightLightLeft() {
		backWard.setImageResource(R.drawable.more_left_highted);

	}

	private void removeHightLightRight() {
		forWard.setImageResource(R.drawable.end_right);
	}

	private void removeHightLightLeft() {
		backWard.setImageResource(R.drawable.end_left);
	}
}
