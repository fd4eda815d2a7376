/*
 * Holds the JSON key names of a news item, caches the news feed string in the private "News"
 * preferences file, and parses it into a JSONArray on demand. news_date_show maps to "date_show"
 * and news_author maps to "author", not to news_-prefixed keys.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class News {
	public static final String title = "title";
	public static final String news_body = "news_body";
	public static final String news_summary = "news_summary";
	public static final String news_url = "news_url";
	public static final String news_date_show = "date_show";
	public static final String news_id = "news_id";
	public static final String news_date_time = "news_date_time";
	public static final String news_image = "news_image";
	public static final String news_thumb = "news_thumb";
	public static final String news_author = "author";


	/**
	 * Unlike the .json feeds, both leading %s slots come right after users.assets, and the
	 * endpoint is a PHP script.
	 */
	public static final String NewsUrl = "http://%s.appvendor.example/account/users.assets/%s/%s/json/news.php";
	public static final String NewsKey = "NewsKey";

	public static void saveInPrefrecenc(String news) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("News", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(NewsKey, news);
		// commit writes synchronously, so the string is on disk when this method returns.
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("News",Context.MODE_PRIVATE);
		return preferences.getString(NewsKey, null);
	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}
	
	
}
