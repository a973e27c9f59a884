/*
 * Feeds a ListView with chat messages, choosing one of two row layouts per message from its
 * direction flag and filling each row through a cached ViewHolder. getView labels each message's
 * date as Today, Yesterday, a weekday name for two to six days back, or the raw date string, and
 * hides the label when the previous row has the same date. Text messages show their body; any
 * other type shows a play-style view whose clicks go to the registered OnItemClickListener with
 * the row position. The list is held by reference and add() does not call notifyDataSetChanged, so
 * the caller must refresh the view after changing it.
 */
package com.obvenor.get2.passenger.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvenor.get2.passenger.R;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class ChatAdapter extends BaseAdapter {

    /**
     * Returned for messages whose direction flag is true; these rows use the list_item_message_out
     * layout and are the only ones that keep the sender name visible.
     */
    private static final int TYPE_OUT = 0;

    /**
     * Returned for messages whose direction flag is false; these rows use the list_item_message_in
     * layout and the green play/pause backgrounds.
     */
    public static final int TYPE_IN = 1;
    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";

    /**
     * Stored as the caller's own list, not a copy, so the add methods and any outside edits change
     * what the adapter shows.
     */
    private final List<ChatMessage> chatMessages;
    private Context context;
    /**
     * Receives clicks on voice-message views; while it is null those clicks do nothing.
     */
    private OnItemClickListener listener;

    public ChatAdapter(Context context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the ListView keeps
        // separate recycle pools and never hands an out row to an in message.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return chatMessages.get(position).isDirection() ? TYPE_OUT : TYPE_IN;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted before them.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ChatMessage chatMessage = getItem(position);
        int listViewItemType = getItemViewType(position);
        // Incoming rows use the green set of play icons.
        boolean isGreen = false;
        if (TYPE_IN == listViewItemType)
            isGreen = true;
        // A recycled convertView already has the right layout because the two view types are
        // recycled separately; only newly inflated views get a ViewHolder stored in their tag.
        if (convertView == null) {

            if (listViewItemType == TYPE_OUT) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_message_out, null);

            } else {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_message_in, null);
            }

            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Inserts a size segment after upload/, e.g. …/upload/a.jpg becomes
        // …/upload/w_100,h_100/a.jpg; a URL without upload/ is left unchanged.
        String imgUrl = chatMessage.getImgUrl();
        if (imgUrl != null)
            imgUrl = imgUrl.replace("upload/", "upload/w_100,h_100/");

        // Null and empty URLs skip the image load.
        if (imgUrl != null && imgUrl.compareTo("") != 0) {
            Picasso.with(context).load(imgUrl).placeholder(R.drawable.avatar_user).into(viewHolder.imgPessanger);
        }

        // Reset to visible first because a recycled row may have had the label hidden by the
        // same-date check further down.
        viewHolder.txtDate.setVisibility(View.VISIBLE);
        // All reference strings use dd/MM/yyyy, so a message date matches only if it is stored in
        // exactly that form; anything else falls through to showing the raw text.
        String date = getDateText();
        String yesterday = getYesterdayDateString();
        String day2 = getday2DateString();
        String day3 = getday3DateString();
        String day4 = getday4DateString();
        String day5 = getday5DateString();
        String day6 = getday6DateString();
        if (date.equals(chatMessage.getDate())) {
            viewHolder.txtDate.setText("Today");
        } else if (yesterday.equals(chatMessage.getDate())) {
            viewHolder.txtDate.setText("Yesterday");
        } else if (day2.equals(chatMessage.getDate())) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            String dayofweek = null;
            try {
                day = fmt.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                viewHolder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day3.equals(chatMessage.getDate())) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            String dayofweek = null;
            try {
                day = fmt.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                viewHolder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day4.equals(chatMessage.getDate())) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            String dayofweek = null;
            try {
                day = fmt.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                viewHolder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day5.equals(chatMessage.getDate())) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            String dayofweek = null;
            try {
                day = fmt.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                viewHolder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (day6.equals(chatMessage.getDate())) {
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            Date day = null;
            String dayofweek = null;
            try {
                day = fmt.parse(chatMessage.getDate());
                dayofweek = getDayofWeek(day);
                viewHolder.txtDate.setText(dayofweek);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Dates seven or more days back, future dates and strings in any other form are shown
            // as stored.
            viewHolder.txtDate.setText(chatMessage.getDate());
        }


        // Only the directly preceding row is compared, e.g. rows 3 and 4 with the same date show
        // the label on row 3 only, so grouping depends on the list being ordered by date.
        if ((position != 0) && chatMessage.getDate().equals(chatMessages.get(position - 1).getDate())) {
            viewHolder.txtDate.setVisibility(View.GONE);
        }
        // Any type other than "text" is shown as a voice row; a null type throws here.
        if (chatMessage.getType().equals("text")) {
            viewHolder.txtMessage.setText(chatMessage.getMessage());
            viewHolder.txtMessage.setVisibility(View.VISIBLE);
            viewHolder.txtMessageVoice.setVisibility(View.GONE);
        } else {
            viewHolder.txtMessage.setVisibility(View.GONE);
            viewHolder.txtMessageVoice.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so the captured position matches the row
            // currently shown after recycling.
            viewHolder.txtMessageVoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClickItem(v, position);
                }
            });
            // Every bind resets the icon to the not-playing state.
            setPlayIcon(viewHolder.txtMessageVoice, false, isGreen);
        }

        // The avatar is shown only when the message has a time; both branches set txtInfo so a
        // recycled row never keeps an earlier time.
        if (chatMessage.getTime() != null) {
            viewHolder.txtInfo.setText(chatMessage.getTime());
            viewHolder.imgPessanger.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtInfo.setText(chatMessage.getTime());
            viewHolder.imgPessanger.setVisibility(View.GONE);
        }


        // With a null sender the name view keeps whatever text it had.
        if (chatMessage.getSender() != null) {
            viewHolder.txtName.setText("" + chatMessage.getSender());
        }

        // No reset to VISIBLE is needed since in and out rows are recycled in separate pools.
        if (listViewItemType != TYPE_OUT)
            viewHolder.txtName.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Picks one of four backgrounds: green or plain by isGreen, pause while playing and play
     * otherwise.
     */
    public void setPlayIcon(TextView view, boolean isPlaying, boolean isGreen) {

        if (isGreen) {

            if (isPlaying)
                view.setBackgroundResource(R.drawable.wave_pause_green);
            else
                view.setBackgroundResource(R.drawable.wave_play_green);

        } else {

            if (isPlaying)
                view.setBackgroundResource(R.drawable.wave_pause);
            else
                view.setBackgroundResource(R.drawable.wave_play);

        }
    }

    /**
     * Appends to the shared list; the ListView is not redrawn until notifyDataSetChanged is
     * called.
     */
    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    public void add(List<ChatMessage> messages) {
        chatMessages.addAll(messages);
    }

    /**
     * Looks up each child by id once per inflated row; an id absent from the layout leaves that
     * field null.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.txtMessageVoice = (TextView) v.findViewById(R.id.txtMessageVoice);
        holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.imgPessanger = (CircularImageView) v.findViewById(R.id.imgPessenger);
        holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        holder.txtName = (TextView) v.findViewById(R.id.txtName);
        return holder;
    }

    private String getTimeText(Date date) {
        return DateFormat.format(DATE_FORMAT, date).toString();
    }

    /**
     * Today's date as dd/MM/yyyy in the device time zone, the same form the message dates are
     * compared in.
     */
    private String getDateText() {
        Date d = new Date();
        CharSequence s = DateFormat.format("dd/MM/yyyy", d
                .getTime());
        return s.toString();
    }

    /**
     * Each of these helpers returns the date N days before now as dd/MM/yyyy; Calendar.add rolls
     * month and year, so one day before the first of a month gives the last day of the previous
     * month.
     */
    private String getYesterdayDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    private String getday2DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -2);
        return dateFormat.format(cal.getTime());
    }

    private String getday3DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -3);
        return dateFormat.format(cal.getTime());
    }

    private String getday4DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -4);
        return dateFormat.format(cal.getTime());
    }

    private String getday5DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -5);
        return dateFormat.format(cal.getTime());
    }

    private String getday6DateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -6);
        return dateFormat.format(cal.getTime());
    }


    /**
     * EEEE gives the full weekday name in the device locale.
     */
    private String getDayofWeek(Date dd) {
        String dayOfTheWeek = DateFormat.format("EEEE", dd).toString(); // Thursday
        return dayOfTheWeek;
    }


    /**
     * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static class ViewHolder {

        public TextView txtMessage;
        public TextView txtMessageVoice;
        public TextView txtInfo;
        public LinearLayout content;
        public LinearLayout contentWithBG;

        public CircularImageView imgPessanger;

        public TextView txtName;
        public TextView txtDate;
    }

    /**
     * Replaces any earlier listener; passing null stops click delivery.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the clicked voice view and its row position.
     */
    public interface OnItemClickListener {
        void onClickItem(View v, int position);
    }

}
