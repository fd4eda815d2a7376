/*
 * Lays out a JSON array of radio channels as rows of two circular thumbnails, and opens the radio
 * player at a channel when its image is tapped. getCount halves the array length, rounding up, and
 * row p shows entries 2p and 2p+1. The second slot is hidden when that entry does not exist. Each
 * image's view tag holds its absolute channel index, and onClick reads it and hands it to the
 * player fragment. On tablets the activity's existing fragment is retargeted in place; on phones
 * the fragment is created if needed and swapped into the main frame.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosaicAdapter extends BaseAdapter implements OnClickListener {

    JSONArray jsonArray;
    LayoutInflater mInflater;
    Context context;

    public MosaicAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // For 5 channels, ceil(5 / 2.0) is 3 rows, and the last row holds one channel.
        return (int) Math.ceil((double) jsonArray.length() / 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public JSONObject[] getItem(int position) {
        // Returns a pair only if the second index exists. With 5 entries, row 2 yields only index
        // 4.
        if ((position * 2) + 1 < jsonArray.length()) {
            try {
                return new JSONObject[]{jsonArray.getJSONObject(position * 2), jsonArray.getJSONObject((position * 2) + 1)};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return new JSONObject[]{jsonArray.getJSONObject(position * 2)};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only when a JSON lookup throws.
        return null;
    }

    public static class ViewHolder {
        CircularImageView channelImageView1;
        TextView nameTextView1;
        CircularImageView channelImageView2;
        TextView nameTextView2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation, child lookups and fonts happen only for a new row. Recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mosaic_entry, null);
            holder = new ViewHolder();
            holder.channelImageView1 = convertView.findViewById(R.id.channelImageView1);
            holder.channelImageView2 = convertView.findViewById(R.id.channelImageView2);

            holder.nameTextView1 = convertView.findViewById(R.id.channelTextView1);
            holder.nameTextView2 = convertView.findViewById(R.id.channelTextView2);

            FontHelper.applyBoldFontOnTextView(holder.nameTextView1);
            FontHelper.applyBoldFontOnTextView(holder.nameTextView2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject j = jsonArray.getJSONObject(position * 2);
            holder.nameTextView1.setText(j.getString("channel_name"));
            // Image choice: an empty bg_image uses Desing.logoBanner(); otherwise thumb_102 is
            // used when non-empty, with bg_image as the fallback.
            String imageString = "";
            if (!j.getString("bg_image").equals("")) {
                if (!j.getString("thumb_102").equals(""))
                    imageString = j.getString("thumb_102");
                else
                    imageString = j.getString("bg_image");
            } else {
                imageString = Desing.logoBanner();
            }
            Picasso.with(context).load(imageString)
                    .resize(150, 150)
                    .centerCrop()
                    .into(holder.channelImageView1);
            // The tag stores the absolute array index, not the row position, so onClick needs no
            // pair arithmetic.
            holder.channelImageView1.setTag(position * 2);
            holder.channelImageView1.setOnClickListener(this);
            // The second slot is hidden first and shown again only if a second entry exists, so a
            // recycled row reaching an odd last row doesn't keep a stale channel.
            holder.nameTextView2.setVisibility(View.INVISIBLE);
            holder.channelImageView2.setVisibility(View.INVISIBLE);

            if ((position * 2) + 1 < jsonArray.length()) {
                j = jsonArray.getJSONObject((position * 2) + 1);
                holder.nameTextView2.setText(j.getString("channel_name"));
                imageString = "";
                if (!j.getString("bg_image").equals("")) {
                    if (!j.getString("thumb_102").equals(""))
                        imageString = j.getString("thumb_102");
                    else
                        imageString = j.getString("bg_image");
                } else {
                    imageString = Desing.logoBanner();
                }
                Picasso.with(context).load(imageString)
                        .resize(150, 150)
                        .centerCrop()
                        .into(holder.channelImageView2);

                holder.channelImageView2.setTag((position * 2) + 1);
                holder.channelImageView2.setOnClickListener(this);

                holder.nameTextView2.setVisibility(View.VISIBLE);
                holder.channelImageView2.setVisibility(View.VISIBLE);
            }

            // The theme is read on every bind, so a mode change takes effect the next time rows
            // are bound.
            if (Desing.isLightMode()) {
                holder.nameTextView1.setTextColor(Color.BLACK);
                holder.nameTextView2.setTextColor(Color.BLACK);
            } else {
                holder.nameTextView1.setTextColor(Color.WHITE);
                holder.nameTextView2.setTextColor(Color.WHITE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Opens the player at the tapped channel's index, using 0 if the view is null.
     */
    @Override
    public void onClick(View view) {
        int tag;
        if (view == null)
            tag = 0;
        else
            tag = (Integer) view.getTag();

        if (Desing.isTabletDevice()) {
            TabletMainActivity activity = (TabletMainActivity) this.context;
            // Requires the tablet activity's fragment and its arguments bundle to exist already.
            // The position is stored before goToRadio is called.
            activity.getRadioPlayerFragment().getArguments().putInt("position", tag);
            // When the username string resource equals "271", ignoring case, a custom_auto_play
            // flag is added to the fragment's arguments.
            if(context.getString(R.string.username).equalsIgnoreCase("271")) {
                activity.getRadioPlayerFragment().getArguments().putString("custom_auto_play","yes");
            }
            activity.getRadioPlayerFragment().goToRadio(tag);
            activity.showHideMosaic();
        } else {
            PhoneMainActivity activity = (PhoneMainActivity) this.context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // On first use, a new fragment gets its position only through its arguments. An
            // existing fragment gets the new position in its arguments and is also moved there
            // directly with goToRadio.
            if (activity.getRadioPlayerFragment() == null) {
                activity.setRadioPlayerFragment(new RadioPlayerFragment());
                Bundle arguments = new Bundle();
                arguments.putInt("position", tag);
                activity.getRadioPlayerFragment().setArguments(arguments);
            } else {
                activity.getRadioPlayerFragment().getArguments().putInt("position", tag);
                activity.getRadioPlayerFragment().goToRadio(tag);
            }
            if(context.getString(R.string.username).equalsIgnoreCase("271")) {
                activity.getRadioPlayerFragment().getArguments().putString("custom_auto_play","yes");
            }
            activity.setMosaicButtonVisibilty(View.VISIBLE);
            // Replaces the main frame and adds a back-stack entry named RADIO_STACK, so Back pops
            // the player off and returns to the previous screen.
            fragmentManager.beginTransaction().addToBackStack("RADIO_STACK").
                    setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, activity.getRadioPlayerFragment(), "RadioPlayerFragment").commit();
        }
    }

}
