/*
 * Caches the RSS feed list JSON in the private "RSS" preferences file and parses it into a
 * JSONArray whose items carry a name, a URL and a top logo.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class RSS {
	public static final String rss_name = "rss_name";
	public static final String rss_url = "rss_url";
	public static final String rss_top_logo = "rss_top_logo";
	
	public static final String RssUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/rss.json";
   
	/**
	 * Has the same key text as Links.LinksKey, but the two live in different preferences files
	 * ("RSS" and "Links"), so they do not collide.
	 */
	public static final String RssKey = "LinksKey";

	public static void saveInPrefrecenc(String rss) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("RSS", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(RssKey, rss);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("RSS", Context.MODE_PRIVATE);
		return preferences.getString(RssKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// A null result here means the text was not a JSON array.
		return null;
	}
	
}
