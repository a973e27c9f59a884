/*
 * Shows one row per conversation from a list of string maps, with the sender's name, a reformatted
 * time and an optional avatar. Each getView call inflates a fresh row instead of reusing the
 * passed view, and no view holder is kept. The list is held by reference, so the caller's later
 * additions appear after notifyDataSetChanged.
 */
package com.obvenor.get2.passenger.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class ConversationAdater extends BaseAdapter {

    /**
     * Stored times are day/month/year, a 24-hour clock and an AM/PM marker; the output puts a
     * 12-hour clock before the date with a short month name, both in Locale.US so month names and
     * markers don't follow the device language.
     */
    private final String inFormat = "dd/MM/yyyy HH:mm:ss a";
    private final String outFormat = "hh:mm a dd MMM yyyy";
    private SimpleDateFormat inFormatter = new SimpleDateFormat(inFormat, Locale.US);
    private SimpleDateFormat outFormatter = new SimpleDateFormat(outFormat, Locale.US);
    private Context context;
    private ArrayList<HashMap<String, String>> passConversationList;

    ConversationAdater(Context context, ArrayList<HashMap<String, String>> passConList) {
        this.context = context;
        this.passConversationList = passConList;
    }

    @Override
    public int getCount() {
        return passConversationList.size();
    }

    @Override
    public Object getItem(int position) {
        return passConversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_list_inbox_activity, viewGroup, false);
        TextView name = (TextView) view.findViewById(R.id.tv_name_conversation_list);
        TextView dateTime = (TextView) view.findViewById(R.id.tv_date_conversation_list);
        ImageView image = (ImageView) view.findViewById(R.id.iv_conversation_list);
        try {
            // A time not matching the input pattern is printed and the label keeps its layout
            // default; a missing "time" key throws on trim.
            dateTime.setText(outFormatter.format(inFormatter.parse(passConversationList.get(position).get("time").trim())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only non-empty image values are loaded, scaled and center-cropped to 300x300, with the
        // driver placeholder shown until loading finishes.
        if (passConversationList.get(position).get("senderImage") != null && !passConversationList.get(position).get("senderImage").isEmpty()) {
            Picasso.with(context).load(passConversationList.get(position).get("senderImage")).resize(300, 300).centerCrop().placeholder(R.drawable.driver_avater).into(image);
        }
        name.setText(passConversationList.get(position).get("senderName"));
        return view;
    }
}
