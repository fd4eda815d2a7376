/*
 * Caches the podcast playlist JSON in the private "Playlist" preferences file and parses it into a
 * JSONArray of items whose fields are named by the constants here.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Playlist {
	public static final String song_id = "song_id";
	public static final String name = "name";
	public static final String description = "description";
	public static final String podcast_image = "podcast_image";
	public static final String podcast_thumbnail = "podcast_thumbnail";
	public static final String mp3 = "mp3";

	
	public static final String PlaylistKey = "PlaylistKey";
	/**
	 * Points at podcast.json, with three %s slots filled in order.
	 */
	public static final String PlaylistUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/podcast.json";

	public static void saveInPreference(String playlist) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Playlist", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(PlaylistKey, playlist);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Playlist", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved yet.
		return preferences.getString(PlaylistKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}
	
	
}
