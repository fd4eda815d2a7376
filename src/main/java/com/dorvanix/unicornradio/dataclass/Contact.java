/*
 * Holds the JSON field names and URL templates for the station's contact details, and keeps the
 * fetched contact JSON as text in the private "Contact" preferences file, which getJsonObject
 * parses on demand.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

    public static final String video_address = "video_address";
    public static final String website = "website";
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String extra_details = "extra_details";
    public static final String sms_number = "sms_number";
    public static final String real_address = "real_address";
    /**
     * The constant names differ from the key text: coordinates are read from the "lng" and "lat"
     * fields.
     */
    public static final String contact_lng = "lng";
    public static final String contact_lat = "lat";

    public static final String inbox_tab = "inbox-tab";
    /**
     * ContactUrl takes three %s values in order, and InboxUrl takes one, which becomes part of the
     * host name.
     */
    public static final String ContactUrl = "http://%s.streamhub.example/account/users.assets/%s/json/%s/contact.json";
    public static final String ContactKey = "ContactKey";
    public static final String InboxUrl = "http://%s.streamhub.example/account/process-inbox.php";

    /**
     * Returns null after printing the error when the text is malformed; only JSONException is
     * caught here.
     */
    public static JSONObject getJsonObject(String contactJson){
        try {
            return new JSONObject(contactJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveInPrefrecenc(String value) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Contact", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ContactKey, value);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Contact", Context.MODE_PRIVATE);
        // Returns null when nothing has been saved, unlike Channel, whose default is "[]".
        return sharedPreferences.getString(ContactKey, null);
    }
}
