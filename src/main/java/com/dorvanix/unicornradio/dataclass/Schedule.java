/*
 * Caches the weekly schedule JSON in the private "Schedule" preferences file and pulls out one
 * day's shows. Unlike the list feeds, the cached text is a JSON object keyed by day name, and each
 * value is an array of show entries.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule {
	public static final String video_url = "video_url";
	public static final String desc = "desc";	
	public static final String day = "day";
	public static final String title = "title";
	public static final String start_time = "start_time";
	public static final String end_time = "end_time";
	public static final String sch_image = "sch_image";
	public static final String sch_thumb_150 = "sch_thumb_150";


	
	/**
	 * A PHP endpoint with both %s slots right after users.assets.
	 */
	public static final String ScheduleUrl = "http://%s.appvendor.example/account/users.assets/%s/%s/json/schedule.php";
	public static final String ScheduleKey = "ScheduleKey";

	public static void saveInPrefrecenc(String schedule) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Schedule", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(ScheduleKey, schedule);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Schedule",Context.MODE_PRIVATE);
		return preferences.getString(ScheduleKey, null);
	}

	/**
	 * Example: with {"monday":[...]} and day_name "monday", the array comes back. With "sunday",
	 * getJSONArray throws, and the catch of any Exception turns that into null.
	 */
	public static JSONArray getJsonObject(String response, String day_name) {

		try {
			return new JSONObject(response).getJSONArray(day_name);
		} catch (Exception e) {
			
			e.printStackTrace();

		}
		return null;
	}
	
	
	
}
