/*
 * Names the app setup feed and its JSON keys and caches the raw feed text in the private
 * "AppSetup" preferences. The text is parsed on demand for readers such as CommonCode's switches
 * and the chat poll rate.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

/**
 * App setup feed: field names, feed URL and cache.
 */
public class AppSetup {

    /**
     * Has three %s placeholders, filled in order by String.format wherever the URL is built.
     */
    public static final String AppSetupUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/app_setup.json";
    public static final String API_NAME = "app_setup";
    public static final String AppSetupKey = "AppSetupKey";
    public static final String chat_request_rate = "chat_request_rate";
    public static final String clock_type_24 = "clock_type_24";
    public static final String app_authentication = "app_authentication";

    public static void saveInPrefrecenc(String value) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("AppSetup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AppSetupKey, value);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("AppSetup", Context.MODE_PRIVATE);
        // Null until a fetch has been saved, for example when the splash download failed on first
        // launch.
        return sharedPreferences.getString(AppSetupKey, null);
    }

    public static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives null whenever parsing throws, and callers treat that as no setup.
        return null;
    }

    /**
     * Seconds between two chat polls; 10 when the setup gives none.
     */
    public static int getChatRequestRate() {
        JSONObject setup = getJsonObject(getPreference());
        int rate = setup == null ? 0 : setup.optInt(chat_request_rate, 0);
        // Example: 15 gives 15, while a missing key, a missing cache, 0 or -3 all give 10.
        return rate > 0 ? rate : 10;
    }
}
