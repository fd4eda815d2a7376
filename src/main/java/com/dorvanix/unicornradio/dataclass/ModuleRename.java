/*
 * Caches the menu-module JSON string and parses it as a JSONArray, using the "MixCloud"
 * preferences file rather than one of its own. The "ModuleRename" key keeps it from overwriting
 * the MixCloud or Webcams entries stored there.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuleRename {

	public static final String ModuleRenameUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/menu-module.json";

	public static final String ModuleRenameKey = "ModuleRename";

	public static void saveInPrefrecenc(String moduleRename) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(ModuleRenameKey, moduleRename);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		// Returns null until saveInPrefrecenc has stored a value.
		return preferences.getString(ModuleRenameKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		// Malformed text is logged and turned into null, so callers must check the result before
		// iterating.
		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}
	
}
