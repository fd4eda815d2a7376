/*
 * Turns a user profile JSON object into public fields and stores the raw profile JSON in
 * preferences. The constructor reads only the keys present, and updatePhotoURL rewrites a relative
 * photo path into a full URL. saveUser, getUserDataPreference and clearUser share one USER_DATA
 * entry in a file named after AppSetup.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

public class UserDataModel {
	
	//Social Type
	public static final String TYPE_FB     = "fb";
	public static final String TYPE_GOOGLE = "google";
	
	//KEY NAME
	public static final String APP_USER_ID = "app_user_id";	
	public static final String SOCIAL_ID   = "social_id";
	public static final String NAME        = "name";
	public static final String EMAIL       = "email";
	public static final String PASSWORD    = "password";	
	public static final String SOCIAL_TYPE = "social_type";
	public static final String SOCIAL_IMAGE= "profile_img";
	public static final String BIRTHDAY    = "birthday";	
	public static final String GENDER      = "gender";
	public static final String CITY        = "city";
	public static final String COUNTRY     = "country";

	
	//User Details
	public String name;
	public String socialID;
	public String userID;
	public String email;
	public String socialType;
	public String profileURL;
	public String gender;
	public String country;
	public String city;
	public String birthDate;
	
	
	/**
	 * Optional fields are read only when present; a missing one stays null.
	 */
	public UserDataModel(JSONObject jsonObject){
		// An exception, such as one from a null jsonObject, stops reading at that point; fields
		// set before it keep their values and the rest stay null.
		try{
			//Set User Details
			if (jsonObject.has(NAME)) {
				this.name = jsonObject.getString(NAME);
			}
			if (jsonObject.has(SOCIAL_ID)) {
				this.socialID = jsonObject.getString(SOCIAL_ID);
			}
			if (jsonObject.has(APP_USER_ID)) {
				this.userID = jsonObject.getString(APP_USER_ID);
			}
			if (jsonObject.has(EMAIL)) {
				this.email = jsonObject.getString(EMAIL);
			}	
			if (jsonObject.has(SOCIAL_TYPE)) {
				this.socialType = jsonObject.getString(SOCIAL_TYPE);
			}
			// The photo comes from "photo_url", not from SOCIAL_IMAGE's "profile_img".
			if (jsonObject.has("photo_url")) {
				this.profileURL = jsonObject.getString("photo_url");
			}
			// optString with a null fallback gives the same missing-key result as the has checks
			// above.
			this.gender = jsonObject.optString(GENDER, null);
			this.country = jsonObject.optString(COUNTRY, null);
			this.city = jsonObject.optString(CITY, null);
			this.birthDate = jsonObject.optString(BIRTHDAY, null);
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
	
	//Update Photo URL
	public void updatePhotoURL(){
		//Correct relative URL
		if (this.profileURL != null && this.profileURL.length() > 0) {
			if (this.profileURL.contains("users.assets")) {
				this.profileURL = "http://www.appvendor.example/account/" + this.profileURL; 
			}
		}
	}
	
	/************* User Data Preference ****************/
	public static void saveUser(JSONObject json) {
		// The whole profile is kept as one JSON string under USER_DATA.
		SharedPreferences pref = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		ed.putString("USER_DATA", json.toString());
		ed.commit();
	}
	
	public static String getUserDataPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE);
		return preferences.getString("USER_DATA", null);
	}
	
	public static void clearUser(){
		SharedPreferences pref = AppController.getInstance().getSharedPreferences(AppSetup.class.getName(), Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		// Putting null is equivalent to removing the key, so getUserDataPreference returns null
		// afterwards.
		ed.putString("USER_DATA", null);
		ed.commit();
	}
	/************* User Data Preference ****************/
	
	
}
