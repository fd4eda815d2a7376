/*
 * Stores the events feed as JSON text in the private "Events" preferences file and parses it back
 * into a JSONArray, and EventsKeys names the fields of each event object. Unlike the other data
 * classes here, these are instance methods, so callers need an Events object.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Events {

    public static final String Events = "events";
    /**
     * Not final, unlike the key above, so other code can reassign it.
     */
    public static String EventModel =  "event_model";

    public void saveInPreference(String value) {
        SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Events", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Events, value);
        // apply() queues the disk write and returns at once, while the new value is already
        // visible to getPreference in memory.
        editor.apply();
    }

    public String getPreference() {
        SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Events", Context.MODE_PRIVATE);
        return preferences.getString(Events, null);
    }

    /**
     * Returns null both when nothing is stored and when the text is not a valid JSON array.
     */
    public JSONArray getJsonObject(){
        try {
            String pref = getPreference();
            if (pref != null)
            return new JSONArray(pref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface EventsKeys {
        String title = "title";
        String latitude = "event_lat";
        String longitude = "event_long";
        String banner_image = "banner_image";
        String event_address = "event_address";
        String date_of_event = "date_of_event";
        String event_start_time = "event_start_time";
        String event_end_time = "event_end_time";
        String from_age = "from_age";
        String description = "event_description";
        String is_free = "is_free";
        String order_tickets_url = "order_tickets_url";
        String facebook_url = "facebook_url";
        String website_url = "website_url";
        String youtube_url = "youtube_url";
    }
}
