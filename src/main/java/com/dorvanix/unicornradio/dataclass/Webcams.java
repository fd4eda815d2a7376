/*
 * Caches the webcam list JSON and turns each entry into a Webcams object with eight string fields.
 * The cached text lives in the "MixCloud" preferences file under WebcamsKey, next to the MixCloud
 * and ModuleRename entries.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webcams {
	public static final String kID = "webcam-id";
	public static final String kDescription = "webcam-desc";
    public static final String kTitle = "webcam-title";
    public static final String kStreamURL = "webcam-stream_url";
    public static final String kThumbURL = "webcam-thumb_url";
    public static final String klatitude = "webcam-lat";
    public static final String kLongitude = "webcam-long";
    public static final String kSponsorURL = "webcam-sponsor_url";

	
	public static final String WebcamsUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/webcams.json";
	public static final String WebcamsKey = "WebcamsKey";
	
	/**
	 * Each field starts as an empty string, so a partly parsed entry holds "" rather than null for
	 * anything that was not read.
	 */
	public String ID = "";
	public String description = "";
	public String title = "";
	public String streamURL = "";
	public String thumbURL = "";
	public String latitude = "";
	public String longitude = "";
	public String sponsorURL = "";
	
	//Constructor
	public Webcams(JSONObject jsonObject){
		try {
			// getString throws on the first missing key; fields assigned before it keep their
			// values and the rest stay "". Example: an entry lacking webcam-lat keeps ID through
			// thumbURL but has empty latitude, longitude and sponsorURL.
			this.ID        	  = jsonObject.getString(kID);
			this.description  = jsonObject.getString(kDescription);
			this.title        = jsonObject.getString(kTitle);
			this.streamURL    = jsonObject.getString(kStreamURL);
			this.thumbURL     = jsonObject.getString(kThumbURL);
			this.latitude     = jsonObject.getString(klatitude);
			this.longitude    = jsonObject.getString(kLongitude);
			this.sponsorURL   = jsonObject.getString(kSponsorURL);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
   

	//Preference Methods
	public static void saveInPrefrecenc(String webcams) {
		// Uses the same file as MixCloud and ModuleRename; only the WebcamsKey key separates this
		// entry.
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(WebcamsKey, webcams);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("MixCloud", Context.MODE_PRIVATE);
		return preferences.getString(WebcamsKey, null);
	}

	/**
	 * Each element of the returned array is a JSONObject that can be passed to the constructor
	 * above.
	 */
	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}
	
}
