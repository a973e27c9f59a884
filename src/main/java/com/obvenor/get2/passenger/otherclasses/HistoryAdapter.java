/*
 * Shows journey history records as list rows and recycles row views through a ViewHolder kept in
 * each row's tag. Completed journeys show the trip id, driver name, amount, start time, a card
 * icon and the driver photo loaded with Picasso. Any other status hides the name and payment
 * sections and shows the start time in the schedule view instead. Start and end addresses and the
 * status text are filled for every row. Any exception thrown while binding is shown as a toast.
 */
package com.obvenor.get2.passenger.otherclasses;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.network.response.JourneyHistory;
import com.obvenor.get2.passenger.util.AppPreferences;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	/**
	 * Looks up each child view once per inflated row, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView dateTime;
		public TextView startLoc;
		public TextView endLoc;
		public TextView totalAmount;
		public TextView userName;
		public TextView tripId;
		public CircularImageView userImage;
		public Button paymentType;

		public TextView jobStatus;
		public TextView jobSchedule;
		public RelativeLayout paymentLayout, nameLayout;
		
		public ViewHolder(View rowItem) {
			dateTime = (TextView) rowItem.findViewById(R.id.date_time_tv);
			startLoc = (TextView) rowItem.findViewById(R.id.start_loc_tv);
			endLoc = (TextView) rowItem.findViewById(R.id.end_ride_tv);
			totalAmount = (TextView) rowItem.findViewById(R.id.total_amount_tv);
			userName = (TextView) rowItem.findViewById(R.id.name_tv);
			tripId = (TextView) rowItem.findViewById(R.id.tripId_tv);
			userImage = (CircularImageView) rowItem.findViewById(R.id.user_imgView);
			paymentType = (Button) rowItem.findViewById(R.id.payment_imgView);
			jobStatus = (TextView) rowItem.findViewById(R.id.jobStatus);
			jobSchedule = (TextView) rowItem.findViewById(R.id.scheduleTime);
			nameLayout = (RelativeLayout)rowItem.findViewById(R.id.nameLayout);
			paymentLayout = (RelativeLayout)rowItem.findViewById(R.id.paymentLayout);
		}
	}

	private Context context;
	private ArrayList<JourneyHistory> data;
	/**
	 * The field is static, so every adapter instance shares it and the last constructor call sets
	 * it.
	 */
	private static LayoutInflater inflater = null;

	public HistoryAdapter(Context context,
			ArrayList<JourneyHistory> arraylist) {
		this.context = context;
		data = arraylist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowItem = convertView;
		ViewHolder holder;
		// Only a null convertView inflates a new row; otherwise the holder stored by setTag is
		// read back. For that reason each branch below must reset every visibility and text it
		// changes.
		if (convertView == null) {
			rowItem = inflater.inflate(
					R.layout.history_list_item, null);
			holder = new ViewHolder(rowItem);
			rowItem.setTag(holder);
		} else {
			holder = (ViewHolder) rowItem.getTag();
		}
		try {
			// equalsIgnoreCase matches "completed", "Completed" and "COMPLETED" alike. A null
			// status throws here and ends in the catch.
			if (data.get(position).getJobStatus().equalsIgnoreCase("completed")) {
				holder.nameLayout.setVisibility(View.VISIBLE);
				holder.paymentLayout.setVisibility(View.VISIBLE);
				holder.jobSchedule.setVisibility(View.GONE);
				holder.tripId.setText(context.getString(R.string.trip_id) + " " + data.get(position).getTripId());
				holder.userName.setText(data.get(position).getDriverName());
				if(data.get(position).getPaymentAmount() != null) {
				// For amount "12.50" the text is the label, two spaces, then "12.50" with the
				// currency string appended directly, with no space.
				holder.totalAmount.setText(context.getString(R.string.total_amount_tv) + "  " + data.get(position).getPaymentAmount() + AppPreferences.getCurrency(context));
				} else {
					holder.totalAmount.setText("");
				}
				holder.dateTime.setText(data.get(position).getStartTime());
				holder.paymentType.setBackground(context.getResources().getDrawable(R.drawable.ic_payment_card));
				// An empty image string skips the load and shows driver_avater.
				if(!"".equals(data.get(position).getImage())) {
					Picasso.with(context)
					.load(data.get(position).getImage())
					.resize(300, 300).placeholder(R.drawable.driver_avater)
					.centerCrop().into(holder.userImage);
				} else {
					// Cancelling matters for a recycled row, because a Picasso load still running
					// for its former item would otherwise replace the avatar set next.
					Picasso.with(context).cancelRequest(holder.userImage);
					holder.userImage.setImageResource(R.drawable.driver_avater);
				}
			} else {
				holder.nameLayout.setVisibility(View.GONE);
				holder.paymentLayout.setVisibility(View.GONE);
				holder.jobSchedule.setVisibility(View.VISIBLE);
				holder.jobSchedule.setText(data.get(position).getStartTime());
			}
			holder.startLoc.setText(context.getString(R.string.driver_history_start_location) + "  " + data.get(position).getStartAddress());
			holder.endLoc.setText(context.getString(R.string.driver_history_end_ride) + "  " + data.get(position).getEndAddress());
			holder.jobStatus.setText(data.get(position).getJobStatus());
			
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
		rowItem.setEnabled(false);
		return rowItem;
	}
	
	/**
	 * Adds the amount, the stored fee and the stored tax, formats the sum to two decimals and
	 * appends a space and the currency. For example, "10" with fee "2.5" and tax "1.25" gives
	 * "13.75" followed by the currency. A non-numeric value throws NumberFormatException.
	 */
	private String getTotal(String ammount) {
		double total;
		String tFare;
		total = Double.parseDouble(ammount) + Double.parseDouble(AppPreferences.getFee(context)) + Double.parseDouble(AppPreferences.getTax(context));
		tFare = String.format("%.2f", total) + " " +AppPreferences.getCurrency(context);
		return tFare;
	}
}
