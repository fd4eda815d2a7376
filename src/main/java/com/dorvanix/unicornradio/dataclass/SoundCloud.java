/*
 * Caches the SoundCloud track list JSON in the private "SoundCloud" preferences file and parses it
 * into a JSONArray. It also holds URL templates for a track's API data and for its stream.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class SoundCloud {
	
	public static final String soundcloud_title = "soundcloud-title";
	public static final String soundcloud_description = "soundcloud-description";
	public static final String soundcloud_track_id = "soundcloud-track_id";
	
	public static final String SoundCloudUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/soundcloud.json";
	/**
	 * Has one %s slot, for a track id; the client_id query parameter is already part of the
	 * template.
	 */
	public static final String SoundCloudJsonUrl = "https://api.soundcloud.com/tracks/%s?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
	/**
	 * Uses the same slot for the track id, with /stream appended to the track path.
	 */
	public static final String SoundCloudStreamUrl = "https://api.soundcloud.com/tracks/%s/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
	public static final String SoundCloudKey = "SoundCloudKey";

	public static void saveInPrefrecenc(String soundClouds) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("SoundCloud", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(SoundCloudKey, soundClouds);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("SoundCloud", Context.MODE_PRIVATE);
		return preferences.getString(SoundCloudKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only after a JSONException; a valid array, even an empty one, returns above.
		return null;
	}


}
