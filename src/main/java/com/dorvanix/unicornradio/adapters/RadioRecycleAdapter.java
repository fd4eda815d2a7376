/*
 * Supplies a RecyclerView with channel names from the JSON array Channel returns for the saved
 * preference, drawing the selected row in a stronger colour. The selected index and the click
 * listener are static, so all instances share them. Constructing a new adapter resets the
 * selection, and setOnItemClickListener replaces the listener for every instance. A tap records
 * the new index and calls the listener. Rows show the new highlight only when they are rebound.
 */
package com.dorvanix.unicornradio.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioRecycleAdapter extends RecyclerView.Adapter<RadioRecycleAdapter.RadioViewHolder> {

    /**
     * Loaded once, when each instance is created.
     */
    JSONArray stationJsonArray = Channel.getJsonObject(Channel.getPreference());

    private static RadioClickListener radioClickListener;

    private static int select_item;


    public RadioRecycleAdapter(int item_selected) {
        RadioRecycleAdapter.select_item = item_selected;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_entry, parent, false);
        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {

        try {
            JSONObject jsonObject = stationJsonArray.getJSONObject(position);
            holder.textView.setText(jsonObject.getString("channel_name"));
            // The selected row is black or white depending on the theme; every other row is gray.
            if (Desing.isLightMode())
                holder.textView.setTextColor(position == select_item ? Color.BLACK : Color.GRAY);
            else
                holder.textView.setTextColor(position == select_item ? Color.WHITE : Color.GRAY);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return stationJsonArray.length();
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        public RadioViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.radioTextView);
            FontHelper.applyRegularFontOnTextView(textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the layout is changing, and
            // then no row matches the stored selection.
            select_item = getAdapterPosition();
            if (radioClickListener != null) {
                radioClickListener.onRadioClick(getAdapterPosition(), view);
            }
        }
    }

    public void setOnItemClickListener(RadioClickListener listener) {
        RadioRecycleAdapter.radioClickListener = listener;

    }

    public interface RadioClickListener {
        void onRadioClick(int position, View view);
    }

    /**
     * Throws JSONException for an index outside the array or an entry that isn't an object.
     */
    public JSONObject getStation(int i) throws JSONException {
        return stationJsonArray.getJSONObject(i);
    }

}
