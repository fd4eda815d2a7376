/*
 * Caches the links JSON string in the private "Links" preferences file and parses it back into a
 * JSONArray. saveInPrefrecenc writes the string, getPreference reads it back, and getJsonObject
 * turns either a fresh response or the cached string into an array.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Links {
	public static final String name = "name";
	public static final String url = "url";
	
	/**
	 * Has three %s placeholders, filled in order; the middle one sits between users.assets and
	 * json.
	 */
	public static final String LinkssUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/links.json";
   
	public static final String LinksKey = "LinksKey";

	public static void saveInPrefrecenc(String links) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Links", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(LinksKey, links);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Links", Context.MODE_PRIVATE);
		return preferences.getString(LinksKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only when the text is not a JSON array; "[]" yields an empty array, not null.
		return null;
	}
	
}
