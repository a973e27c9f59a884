/*
 * Turns a list of string maps into list rows, one row per map, showing each map's "name" and
 * "address" values in the listitems_googlefoursqure layout. Rows alternate their background by
 * position. The list is kept by reference, so the adapter reads whatever the caller's list holds
 * at each call.
 */
package com.obvenor.get2.passenger.otherclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterFourSquare extends BaseAdapter {

	LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public AdapterFourSquare(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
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
		View itemview;
		// A fresh row is inflated on every call, and convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemview = inflater
				.inflate(R.layout.listitems_googlefoursqure, null);

		HashMap<String, String> resultp = data.get(position);
		TextView tv_name = (TextView) itemview.findViewById(R.id.from);
		TextView tv_add = (TextView) itemview.findViewById(R.id.tv_address);
		
		tv_name.setText(resultp.get("name"));
		tv_add.setText(resultp.get("address"));
		// Positions 0, 2, 4 get a transparent background and positions 1, 3, 5 get White_trans,
		// which stripes the rows.
		if (position % 2 == 0) {
			itemview.setBackgroundColor(context.getResources().getColor(
					android.R.color.transparent));
		} else {
			itemview.setBackgroundColor(context.getResources().getColor(
					R.color.White_trans));
		}

		return itemview;
	}

}
