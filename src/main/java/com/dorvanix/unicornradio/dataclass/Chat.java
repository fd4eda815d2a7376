/*
 * Talks to the chat backend and keeps the signed-in chat user. Two POST helpers send form fields
 * from a map through the shared Volley queue in AppController, and only sendChatMessage reports
 * back, through ChatInterface. The user's name, image and id are saved together in the private
 * "Chat" preferences file and read back as a three-element array. Two date helpers turn server
 * timestamps into device-local text and test whether a date falls on or after today.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class Chat {
    /**
     * Callback for sendChatMessage: it receives the server body on success, or the literal "error"
     * on any Volley failure.
     */
    public interface ChatInterface {
        void postResponse(String response);
    }

    /**
     * Sends the map as POST form fields and ignores the outcome: both listeners are empty, so
     * neither a reply nor a failure reaches the caller.
     */
    public static void postUserToServer(final HashMap<String, String> vals) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.streamhub.example/account/process_chat_user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Supplies the caller's map object itself as the form fields.
            @Override
            protected Map<String, String> getParams() {
                return vals;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts a chat message and calls chatInterface exactly once, with the reply body or with
     * "error". chatInterface must not be null, since both listeners call it without a check.
     */
    public static void sendChatMessage(final HashMap<String, String> vals, final ChatInterface chatInterface) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.streamhub.example/account/process_chat.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    chatInterface.postResponse(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // String.valueOf turns a null message into "null", because Log.d does not
                    // accept a null message.
                    Log.d("Error.Response", String.valueOf(error.getMessage()));
                    chatInterface.postResponse("error");
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                return vals;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Chat URL templates: the first two take two %s values and the third takes three, filled in
     * order by the caller.
     */
    public static final String ChatUrl = "http://%s.streamhub.example/account/users.assets/%s/json/chat.json";
    public static final String LastChantUrl = "http://%s.streamhub.example/account/users.assets/%s/json/last_chat_time.json";
    public static final String RecentChatMessagesUrl = "http://%s.streamhub.example/account/users.assets/%s/%s/json/next_chat_message.php";
    public static final String date_time = "date_time";
    public static final String name = "name";
    public static final String profile_id = "profile_id";
    public static final String profile_img = "profile_img";
    public static final String message = "message";
    public static final String message_id = "message_id";
    public static final String profile_type = "profile_type";
    public static final String limit = "limit";

    public static final String CHAT_USERNAME = "CHAT_USERNAME";
    public static final String CHAT_USERNAME_IMG = "CHAT_USERNAME_IMG";
    public static final String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    public static final String PREFERENCE_FACEBOOK_IS_LOGGED_IN = "FACEBOOK_IS_LOGGED_IN";
    public static final String PREFERENCE_GOOGLE_IS_LOGGED_IN = "GOOGLE_IS_LOGGED_IN";

    /**
     * Name, image and id go through one editor, so a single commit stores all three together.
     */
    public static void saveUserInPreference(String name, String img, String id) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Chat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CHAT_USERNAME, name);
        editor.putString(CHAT_USERNAME_IMG, img);
        editor.putString(PREFERENCE_USER_ID, id);
        editor.commit();
    }

    /**
     * Returns name, image and id at indexes 0, 1 and 2, with "" for any value never saved.
     */
    public static String[] getUserFromPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Chat", Context.MODE_PRIVATE);
        return new String[] {
            sharedPreferences.getString(CHAT_USERNAME,""),
            sharedPreferences.getString(CHAT_USERNAME_IMG, ""),
            sharedPreferences.getString(PREFERENCE_USER_ID, "")
        };
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and formats it again in the same pattern for the
     * device's time zone. For example, a time of 12:00:00 becomes 14:00:00 on a device two hours
     * ahead of UTC. Returns null when the text does not parse. A new formatter is built on each
     * call, so no formatter is shared between threads.
     */
    public static String convertFromGmtDateToLocale (String inputDate) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Very important
        Date parsedTimeStamp = null;

        try {

            parsedTimeStamp = sourceFormat.parse(inputDate);

            sourceFormat.setTimeZone(TimeZone.getDefault()); // Device Local Time
            return sourceFormat.format(parsedTimeStamp);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Truncates both the current time and the given date to local midnight, and returns true
     * unless the date's day is earlier. Any time today gives true, and so does any future date,
     * while yesterday at 23:59 gives false.
     */
    public static boolean isDateIsToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date today = calendar.getTime();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date day = calendar.getTime();

        return !day.before(today);
    }
}
