/*
 * Binds a list of ChatItem records to chat rows, each showing the sender name, an avatar, the
 * message, the local send time, a day label and a report icon that passes the row's item to an
 * OnChatReport callback. getView reuses rows through ViewHolder and formats the stored timestamp
 * twice with convertToLocale. It then feeds the formatted day back into isDateToday, which decides
 * whether the day label is shown, hidden or replaced by the "yesterday" string. The constructor
 * keeps the caller's list object, so addChunkToChat inserts into a list the caller also holds.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ChatAdapter extends BaseAdapter {


    List<ChatItem> chatList;
    /**
     * Theme flag read once in the constructor, so a later mode change is not applied by this
     * instance.
     */
    boolean isLight;

    /**
     * May be null, in which case a tap on the report icon does nothing.
     */
    private OnChatReport mOnChatReport;

    public ChatAdapter(List<ChatItem> chatList, OnChatReport mOnChatReport) {
        this.chatList = chatList;
        this.isLight = Desing.isLightMode();
        this.mOnChatReport = mOnChatReport;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so every existing row's id shifts after addChunkToChat prepends.
        return position;
    }


    /**
     * Inserts the chunk at index 0 in its own order, above the existing messages: with [c, d] held
     * and chunk [a, b], the list becomes [a, b, c, d]. notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void addChunkToChat(List<ChatItem> list) {
        chatList.addAll(0, list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView timeTextView;
        TextView nameTextView;
        TextView messageTextView;
        NetworkImageView userImageView;
        TextView dateTextView;

        ImageView imgReport;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child lookups and fonts run only when a row is first inflated. Recycled rows carry their
        // holder in the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.chat_entry, null);
            holder.timeTextView = convertView.findViewById(R.id.sentAtTextView);
            holder.nameTextView = convertView.findViewById(R.id.usernameTextView);
            holder.messageTextView = convertView.findViewById(R.id.messageTextView);
            holder.userImageView = convertView.findViewById(R.id.profileImageView);
            holder.dateTextView = convertView.findViewById(R.id.dateTextView);

            holder.imgReport = convertView.findViewById(R.id.imgReport);

            FontHelper.applyBoldFontOnTextView(holder.nameTextView);
            FontHelper.applyRegularFontOnTextView(holder.timeTextView);
            FontHelper.applyRegularFontOnTextView(holder.messageTextView);
            FontHelper.applyRegularFontOnTextView(holder.dateTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChatItem chatItem = getItem(position);

        // The clock style comes from a CommonCode setting: 24-hour gives text like "18:05",
        // otherwise "06:05 PM".
        if (CommonCode.getInstance().isAppClockTimeType24Enabled())
            holder.timeTextView.setText(convertToLocale(chatItem.getJson_date(), "HH:mm"));
        else
            holder.timeTextView.setText(convertToLocale(chatItem.getJson_date(), "hh:mm a"));

        // This text is parsed again by isDateToday, so the pattern here must match the one used
        // there.
        holder.dateTextView.setText(convertToLocale(chatItem.getJson_date(), "dd.MM.yy"));


        // Code 1 means the same calendar day, and the label is hidden with INVISIBLE so it keeps
        // its space. Code 2 means the previous day and shows the yesterday string. Code 0 covers
        // everything else and shows the date.
        switch (isDateToday(holder.dateTextView.getText().toString())) {
            case 0:
                holder.dateTextView.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.dateTextView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.dateTextView.setText(R.string.yesterday);
                holder.dateTextView.setVisibility(View.VISIBLE);
                break;
        }

        // Stored messages encode line breaks as a backslash followed by n, and this turns them
        // into real newlines.
        holder.messageTextView.setText(chatItem.getMessage().replace("\\n", "\n"));

        holder.nameTextView.setText(chatItem.getName());


        // The same blank image serves while the avatar loads and when its URL fails.
        holder.userImageView.setDefaultImageResId(R.drawable.com_facebook_profile_picture_blank_square);
        holder.userImageView.setErrorImageResId(R.drawable.com_facebook_profile_picture_blank_square);
        holder.userImageView.setImageUrl(chatItem.getImage(), AppController.getInstance().getImageLoader());

        if (isLight) {
            holder.nameTextView.setTextColor(Color.DKGRAY);
            holder.messageTextView.setTextColor(Color.BLACK);
            holder.timeTextView.setTextColor(Color.DKGRAY);
            // The MULTIPLY filter tints the report icon to match the text colours of the current
            // theme.
            holder.imgReport.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.nameTextView.setTextColor(Color.LTGRAY);
            holder.messageTextView.setTextColor(Color.WHITE);
            holder.timeTextView.setTextColor(Color.LTGRAY);
            holder.imgReport.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }

        // A fresh listener is set on every bind and captures this position's item, so a recycled
        // row reports the message it currently shows.
        holder.imgReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChatReport != null)
                    mOnChatReport.onReport(chatItem);
            }
        });

        return convertView;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp as GMT and reformats it in the device's default
     * zone. For example, a stored time of 22:30:00 on a device at GMT+2 gives "00:30" with
     * "HH:mm", and the day moves forward by one.
     */
    private String convertToLocale(String createdAt, String format) {

        SimpleDateFormat source_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        source_format.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date reportDate = null;
        try {
            reportDate = source_format.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        SimpleDateFormat final_format = new SimpleDateFormat(format);
        final_format.setTimeZone(TimeZone.getDefault());
        return final_format.format(reportDate);
    }

    /**
     * Returns 1 for today, 2 for yesterday and 0 otherwise, comparing only the day, month and year
     * fields of now against the parsed label.
     */
    private int isDateToday(String date) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar chatDate = Calendar.getInstance();

        // Parses in the same default zone that convertToLocale formatted in, so the parsed fields
        // equal the digits in the label. A two-digit "yy" year is placed within the window
        // SimpleDateFormat uses around the current time.
        SimpleDateFormat final_format = new SimpleDateFormat("dd.MM.yy");
        final_format.setTimeZone(TimeZone.getDefault());

        Date sentDate = null;


        try {
            sentDate = final_format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        chatDate.setTime(sentDate);

        if (cal.get(Calendar.DAY_OF_MONTH) == chatDate.get(Calendar.DAY_OF_MONTH) && cal.get(Calendar.MONTH) == chatDate.get(Calendar.MONTH)
                && cal.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR)) {
            return 1;

        } else if (cal.get(Calendar.DAY_OF_MONTH) == chatDate.get(Calendar.DAY_OF_MONTH) + 1 && cal.get(Calendar.MONTH) == chatDate.get(Calendar.MONTH)
                && cal.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR)) {
            // Same month and year, and the message day is exactly one less than today.
            return 2;
        } else if (cal.get(Calendar.DAY_OF_MONTH) == 1 && cal.get(Calendar.MONTH) == chatDate.get(Calendar.MONTH) + 1
                && cal.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR)
                && chatDate.get(Calendar.DAY_OF_MONTH) == chatDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // Month boundary within one year: today is the 1st, the message is in the previous
            // month, and its day is that month's last day. getActualMaximum gives that last day,
            // for example 28 or 29 in February, or 30 in April.
            return 2;
        } else if (cal.get(Calendar.DAY_OF_MONTH) == 1 && cal.get(Calendar.MONTH) == Calendar.JANUARY && cal.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR) + 1
                && chatDate.get(Calendar.MONTH) == Calendar.DECEMBER && chatDate.get(Calendar.DAY_OF_MONTH) == 31) {
            // Year boundary: today is 1 January and the message is from 31 December of the
            // previous year.
            return 2;
        } else {
            // Any other day, including a date after today, falls here and shows the plain date.
            return 0;
        }
    }

    /**
     * Implemented by the screen that owns the list. It receives the tapped row's ChatItem.
     */
    public interface OnChatReport {
        void onReport(ChatItem chatItem);
    }


}
