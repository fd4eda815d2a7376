/*
 * Holds the gallery JSON field names and URL template, and keeps the fetched gallery JSON as text
 * in a private preferences file, which getJsonObject parses into a JSONArray on demand.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Gallery {
    /**
     * Takes three %s values in order; the first becomes part of the host name.
     */
    public static final String GalleyUrl = "http://%s.streamhub.example/account/users.assets/%s/json/%s/gallery.json";
    public static final String GalleyKey = "GalleyKey";
    public static final String gallery_images = "images";
    public static final String gallery_image = "image";
    public static final String gallery_title = "title";
    public static final String gallery_description = "description";
    public static final String gallery_image_150 = "image_thumb_150";
    public static final String gallery_image_300 = "image_thumb_300";



    /**
     * Uses the preferences file named "YouTube", not one named after this class. Any other code
     * using that file shares it, so GalleyKey must stay distinct there.
     */
    public static void saveInPrefrecenc(String value) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("YouTube", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GalleyKey, value);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("YouTube", Context.MODE_PRIVATE);
        return sharedPreferences.getString(GalleyKey, null);
    }

    /**
     * Returns null after printing the error when the text is not a valid JSON array.
     */
    public static JSONArray getJsonObject(String galleryJson){
        try {
            return new JSONArray(galleryJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
