/*
 * Process-wide singleton holding the shared playing flag and current song fields. It also reads
 * yes/no switches from the cached app setup and registers a push token with the server through the
 * shared request queue.
 */
package com.dorvanix.unicornradio.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.AppSetup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CommonCode {
    private static final CommonCode ourInstance = new CommonCode();

    /**
     * Written by RadioService: true once a stream is prepared and started, false whenever its
     * player is released.
     */
    public boolean isRadioPlaying;
    public String songImageUrl;
    public String artistName;
    public String songName;

    public static CommonCode getInstance() {
        return ourInstance;
    }

    private CommonCode() {
    }

    public static int getColor(int res, Context context) {
        return ContextCompat.getColor(context, res);
    }

    public boolean isAppClockTimeType24Enabled() {
        return setupFlag(AppSetup.clock_type_24);
    }

    public boolean appAuthenticationEnabled() {
        return setupFlag(AppSetup.app_authentication);
    }

    private boolean setupFlag(String key) {
        JSONObject setup = AppSetup.getJsonObject(AppSetup.getPreference());
        // A switch counts as on when the setup gives the string "1" or true; a missing cache or a
        // missing key means off.
        return setup != null && ("1".equals(setup.optString(key)) || setup.optBoolean(key, false));
    }

    // Registers this device's push token with the station server
    public void postDevice(final String token) {
        // Fire and forget: both the success and the error callbacks are empty, so a failed
        // registration is not retried here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.appvendor.example/account/process_device.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                // The user id comes from a string resource, not from the signed-in account.
                params.put("user_id", AppController.getInstance().getString(R.string.username));
                params.put("platform", "android");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
