/*
 * Caches the social settings JSON in the private "Social" preferences file and parses it as a
 * single JSONObject, not an array. Its keys include the share text and one entry per network,
 * named by the constants.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Social {
	
	public static final String share_text = "share_text";
	public static final String facebook = "facebook";
	public static final String twitter = "twitter";
	public static final String instagram = "instagram";
	public static final String youtube = "youtube";

	
	public static final String SocialsUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/social.json";
	public static final String SocialKey = "SocialKey";

	public static void saveInPrefrecenc(String social) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Social", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(SocialKey, social);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Social",Context.MODE_PRIVATE);
		// Returns null until something is saved.
		return preferences.getString(SocialKey, null);
	}

	/**
	 * Despite sharing the method name with the other classes, this returns a JSONObject; text that
	 * is a JSON array or malformed is logged and yields null.
	 */
	public static JSONObject getJsonObject(String response) {

		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}
	
}
