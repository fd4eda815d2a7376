/*
 * Caches the Mixcloud list JSON in the private "MixCloud" preferences file, parses it as a
 * JSONArray, and holds the item key names and base URLs used with it. The same file also holds the
 * ModuleRename and Webcams entries, which are kept apart only by their distinct keys.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class MixCloud {
	public static final String mixcloud_title = "mixcloud-title";
	public static final String mixcloud_description = "mixcloud-description";
	public static final String mixcloud_track_url = "mixcloud-track_url";

	/**
	 * Has three %s placeholders, filled in order, in the same layout as the other .json list
	 * feeds.
	 */
	public static final String MixCloudUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/mixcloud.json";
	public static final String MixCloudAPIJSONUrl = "https://api.mixcloud.com";
	public static final String MixCloudWebURL = "https://www.mixcloud.com";
   
	public static final String MixCloudKey = "MixCloudKey";

	public static void saveInPrefrecenc(String mixCloud) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(MixCloudKey, mixCloud);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		return preferences.getString(MixCloudKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only when the text is not a JSON array; a valid array, even an empty one,
		// returns above.
		return null;
	}
	
}
