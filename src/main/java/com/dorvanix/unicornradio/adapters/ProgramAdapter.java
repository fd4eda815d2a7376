/*
 * Fills a grid of program tiles from a JSON array, each showing a small image, the program name
 * and a "new" badge, and passes a tap on the image to VodPlayInterface with that program's
 * playback fields. Tile size comes from the screen dimensions given to the constructor. The image
 * view's tag holds the tile position so onClick can look the entry up again.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAdapter extends BaseAdapter implements OnClickListener {

    JSONArray programsJsonArray;


    LayoutInflater layoutInflater;
    int width, height;
    VodPlayInterface vodPlayInterface;

    public ProgramAdapter(Context context, JSONArray programsJsonArray, VodPlayInterface vodPlayInterface, int screenWidth, int screenHeight) {
        this.programsJsonArray = programsJsonArray;
        this.layoutInflater = LayoutInflater.from(context);
        // Each tile is half the screen width.
        this.width = screenWidth / 2;
        this.height = screenHeight;
        this.vodPlayInterface = vodPlayInterface;
    }


    @Override
    public int getCount() {
        return programsJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null when the index can't be read as a JSON object.
        JSONObject jsonObject = null;
        try {
            jsonObject = programsJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public static class ViewHolder {
        ImageView programImageView;
        TextView programTextView;
        TextView newTextView;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Sizing happens only on inflation, because recycled views keep their layout params.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.program_entry, null);

            if (!Desing.isTabletDevice()) {
                // Phones use a fixed aspect ratio: a 1080-pixel screen gives a width of 540 and a
                // height of 540 / 0.72 = 750.
                int height = (int) (width / 0.72);
                View linearLayout = convertView.findViewById(R.id.programEntryLayout);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            } else {
                // Tablets size the whole cell to half the screen height, for example 800 on a
                // 1600-pixel-high screen.
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, (int) (height * 0.5)));
            }

            holder = new ViewHolder();
            holder.programImageView = convertView.findViewById(R.id.programImageView);
            holder.programTextView = convertView.findViewById(R.id.programTextView);
            holder.newTextView = convertView.findViewById(R.id.newTextView);

            FontHelper.applyBoldFontOnTextView(holder.programTextView);
            FontHelper.applyRegularFontOnTextView(holder.newTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        JSONObject jsonObject = getItem(position);

        try {
            // A program with no small image shows the launcher icon, which also serves as
            // placeholder and error image.
            if (jsonObject.getString("program_image_small").isEmpty())
                holder.programImageView.setImageResource(R.mipmap.ic_launcher);
            else
                Picasso.with(holder.programImageView.getContext()).load(jsonObject.getString("program_image_small"))
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(holder.programImageView);
            holder.programImageView.setTag(position);
            holder.programImageView.setOnClickListener(this);
            holder.programTextView.setText(jsonObject.getString("program_name"));
            holder.programTextView.setSelected(true);
            // optBoolean gives false for a missing or non-boolean field, so the badge stays
            // hidden.
            if (jsonObject.optBoolean("program_new"))
                holder.newTextView.setVisibility(View.VISIBLE);
            else
                holder.newTextView.setVisibility(View.INVISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Position stored in the tag by getView.
        int i = (Integer) view.getTag();

        try {

            int startTime;

            // A missing or non-numeric "youtube_start_time" is logged and replaced with 0.
            try {
                startTime = Integer.parseInt(getItem(i).getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
                startTime = 0;
            }

            // Each field is read through a separate getItem call. If any required key is missing,
            // the JSONException skips the callback entirely.
            vodPlayInterface.onPlayButtonClicked(getItem(i).getString("program_id"), getItem(i).getString("program_promo_type"), getItem(i).getString("program_promo"), getItem(i).getString("program_name"), getItem(i).getString("program_image_small"), startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
