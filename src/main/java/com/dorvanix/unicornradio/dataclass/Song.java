/*
 * Sends three kinds of listener actions to the vendor server as form POSTs on the app's shared
 * Volley queue: a song request, a liked song and a podcast id. Each method builds a StringRequest
 * whose getParams supplies the fields plus user_id from the username string resource, queues it
 * and returns at once. Replies for the first two come back later through SongInterface.
 * requestSong validates its input first and may answer synchronously, and likeSong first extracts
 * an artwork URL from whichever of several JSON shapes it receives.
 */
package com.dorvanix.unicornradio.dataclass;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.LoginActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Song {
	
	
	//Interface
	public interface SongInterface{
		/**
		 * Receives the server body or a status word: "empty", "emailInvalid" or "error" from
		 * requestSong, and the Volley error message from likeSong.
		 */
		public void postResponse(String response);
	}
	
	
	/********************************** REQUEST SONG ********************************************************/
	public void requestSong(final String name,
							final String listener_email, 
			                final String songArtist, 
			                final String songName,
			                final String channelName,
			                final SongInterface songInterface) {

		//Validation
		if(name.trim().isEmpty() || songArtist.trim().isEmpty() || songName.trim().isEmpty()){
			// Name, artist and song title are required, and whitespace-only counts as empty. Here
			// the callback runs synchronously before any request is made, so songInterface must be
			// non-null on this path.
			songInterface.postResponse("empty");
			return;
		}
		
		// The email is optional: a blank one skips validation and is still sent, untrimmed, as
		// listener_email.
		if(!listener_email.trim().isEmpty()){
			Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
			Matcher emailMatcher = emailPattern.matcher(listener_email.trim());
			
			if (!emailMatcher.matches()) {
				songInterface.postResponse("emailInvalid");
				return;
			}
		}

       
		// Uses an HTTPS endpoint, unlike the other posts in this class.
		String url = "https://www.appvendor.example/account/process_request.php";
		StringRequest postRequest = new StringRequest(Method.POST, url,
			   new Response.Listener<String>() 
	           {
	               @Override
	               public void onResponse(String response) {

	    			   Log.d("Response", response);
	                   if (songInterface != null ) {
	                	   songInterface.postResponse(response);
	                   }
	               }
	           }, 
	           new Response.ErrorListener() 
	           {
	                   @Override
	                   public void onErrorResponse(VolleyError error) 
	                   {
	     				   // Log.d rejects a null message, so String.valueOf turns a missing
	     				   // message into the text "null".
	     				   Log.d("Error.Response", String.valueOf(error.getMessage()));
	                       if (songInterface != null ) {
	                    	   // The callback gets the fixed word "error", not the Volley details.
	                    	   songInterface.postResponse("error");
	                       }
	                   }
	           }) {
	       @Override
	       protected Map<String, String> getParams() 
	       {
	               Map<String, String>  params = new HashMap<String, String>();
	               params.put("name", name);
	               params.put("listener_email", listener_email);
	               params.put("song_artist", songArtist);
	               params.put("song_name", songName);
	       	       params.put("channel_name", channelName);
	       	       // user_id is the app's username string resource, the same as in Polls and the
	       	       // other posts here.
	       	       params.put("user_id", AppController.getInstance().getString(R.string.username));
	               return params;
	       }
		};
		AppController.getInstance().getRequestQueue().add(postRequest);
	}
	/********************************** REQUEST SONG ********************************************************/
	
		
	
	
	/********************************** LIKE SONG ********************************************************/
	public void likeSong(final String songName,
			             final String songArtist, 
			             final String artistImage,
			             final SongInterface songInterface)
	{
		// Stays empty when no known shape matches or parsing fails, and is then posted as an empty
		// artist_image_url.
		String sImageUrl = "";
		try {
			// artistImage is a JSON document, not a URL. The first key found decides the shape,
			// checked in the order below.
			JSONObject json = new JSONObject(artistImage);
			if (json.has("data")) {
				// Takes the first element of the data array; its track.imageurl holds the URL.
				JSONObject data = json.getJSONArray("data").getJSONObject(0);
				
				JSONObject track = data.getJSONObject("track");
				sImageUrl = track.getString("imageurl"); 
			}
			else if (json.has("enclosure")) {
				JSONObject enclosure = json.getJSONObject("enclosure");
				sImageUrl = enclosure.getString("url"); 
			}
			else if (json.has("thumb_image")) {
				sImageUrl = json.getString("thumb_image"); 
			}
			else if (json.has("artist")) {
				JSONObject artist = json.getJSONObject("artist");
				
				JSONArray  image  = artist.getJSONArray("image");
				
				// Takes the third image entry (index 2); with fewer than three entries this throws
				// and leaves the URL empty.
				JSONObject img    = image.getJSONObject(2);
				sImageUrl         = img.getString("#text"); 
			}
			else if (json.has("results")) {
				JSONArray  results  = json.getJSONArray("results");
				JSONObject data     = results.getJSONObject(0);				
				// Uses the first result only; an empty results array throws into the catch.
				sImageUrl           = data.getString("artworkUrl100"); 
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Copied to a final local so the anonymous request can read it inside getParams.
		final String songImgUrl = sImageUrl;

		String url = "http://www.appvendor.example/account/process_favourite_song.php";
		StringRequest postRequest = new StringRequest(Method.POST, url,
			   new Response.Listener<String>() 
	           {
	               @Override
	               public void onResponse(String response) {   
	                   Log.d("Response", response);
	                   if (songInterface != null ) {
	                	   songInterface.postResponse(response);
	                   }
	               }
	           }, 
	           new Response.ErrorListener() 
	           {
	                   @Override
	                   public void onErrorResponse(VolleyError error) 
	                   {
	                       // Forwards the raw error message, which can be null, instead of a fixed
	                       // word. Any NullPointerException thrown here, including one from the
	                       // callback, is logged and swallowed.
	                       try {
	                    	   Log.d("Error.Response", String.valueOf(error.getMessage()));
		                       if (songInterface != null ) {
		                    	   songInterface.postResponse(error.getMessage());
		                       }
	    
	                       } 
	                       catch (NullPointerException e) {
	                    	  e.printStackTrace();
	                       }
	                   }
	           }) {
	       @Override
	       protected Map<String, String> getParams() 
	       {
	               Map<String, String>  params = new HashMap<String, String>();
	               params.put("song_name", songName);
	               params.put("song_artist", songArtist);
	               params.put("artist_image_url", songImgUrl);
	       	       params.put("user_id", AppController.getInstance().getString(R.string.username));
	               return params;
	       }
		};
		
		AppController.getInstance().getRequestQueue().add(postRequest);
		
		
		/* Export favourites to a partner service for this account */
		
		if (AppController.getInstance().getString(R.string.username).equals("137")) {
			
			// Only when the username string resource is exactly "137" does the favourite also go
			// to this partner endpoint. Its reply is only logged, and errors are ignored.
			String sAudioGroovesUrl = "http://api.partner.example/rest/song-favorite";
			StringRequest audioGroovesRequest = new StringRequest(Method.POST, sAudioGroovesUrl,
				   new Response.Listener<String>() 
		           {
		               @Override
		               public void onResponse(String response) {   
		                   Log.d("partner.example", response);
		               }
		           }, 
		           new Response.ErrorListener() 
		           {
		                   @Override
		                   public void onErrorResponse(VolleyError error) 
		                   {
		                   }
		           }) {
		       @Override
		       protected Map<String, String> getParams() throws AuthFailureError 
		       {
		               Map<String, String>  params = new HashMap<String, String>();
		               // Reads LoginActivity.USER_EMAIL when the body is built, not when likeSong
		               // was called, so it sends whatever value the field holds at that moment.
		               params.put("email", LoginActivity.USER_EMAIL);
		               
		               // Example: artist "A" and song "B" give "A - B".
		               String sFavourite = songArtist + " - " + songName; 
		               
		               params.put("song", sFavourite);
		               return params;
		       }
			};
			
			AppController.getInstance().getRequestQueue().add(audioGroovesRequest);
			
		}
	}
	/********************************** LIKE SONG ********************************************************/

	
	
	
	
	/********************************** PODCAST POST ********************************************************/
	public void podcastPost(final String podcast_id){
		
		
		// Fire-and-forget: both listeners are empty, so neither success nor failure reaches the
		// caller.
		String url = "http://www.appvendor.example/account/process_podcasts.php";
		StringRequest postRequest = new StringRequest(Method.POST, url,
			   new Response.Listener<String>() 
	           {
	               @Override
	               public void onResponse(String response) {   
	                   
	               }
	           }, 
	           new Response.ErrorListener() 
	           {
	                   @Override
	                   public void onErrorResponse(VolleyError error) 
	                   {
	                       
	                   }
	           }) {
	       @Override
	       protected Map<String, String> getParams() 
	       {
	               Map<String, String>  params = new HashMap<String, String>();
	               // The podcast id travels in the song_id field.
	               params.put("song_id", podcast_id);
	       	       params.put("user_id", AppController.getInstance().getString(R.string.username));
	               return params;
	       }
		};
		
		AppController.getInstance().getRequestQueue().add(postRequest);
		
	}
	/********************************** PODCAST POST ********************************************************/
	
}
