/*
 * Caches the polls JSON in the private "Polls" preferences file, parses it, and sends a listener's
 * vote to the server. answerPoll queues a form POST on the app's shared Volley queue and returns
 * at once. The outcome comes back later through PollInterface, as either the server's body or the
 * fixed string "error".
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Polls {

	public static final String id = "id";
	public static final String poll_question = "poll_question";
	public static final String question = "question";
	public static final String poll_id = "poll_id";
	public static final String option_txt = "option_txt_";
	public static final String option_result = "option_result_";
	public static final String answer = "answer";
	
	public static final String PollsUrl = "http://%s.appvendor.example/account/users.assets/%s/json/%s/polls.json";
	/**
	 * The results endpoint uses the users.assets/%s/%s/json layout and a PHP script, unlike
	 * PollsUrl.
	 */
	public static final String PollsResultsUrl = "http://%s.appvendor.example/account/users.assets/%s/%s/json/polls-results.php";
	public static final String PollsKey = "PollsKey";
    
    
    //Interface
    public interface PollInterface{
    	/**
    	 * Receives either the raw server body or "error" when the request fails. Volley delivers
    	 * this on its response thread, which is the main thread by default.
    	 */
    	public void pollResponse(String response);
    }

    
    //Save Polls Preferenc
	public static void saveInPrefrecenc(String polls) {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Polls", Context.MODE_PRIVATE);
		Editor ed = preferences.edit();
		ed.putString(PollsKey, polls);
		ed.commit();
	}

	public static String getPreference() {
		SharedPreferences preferences = AppController.getInstance().getSharedPreferences("Polls", Context.MODE_PRIVATE);
		return preferences.getString(PollsKey, null);

	}

	public static JSONArray getJsonObject(String response) {

		try {
			return new JSONArray(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;
	}
	

	/********************************** ANSWER POLL ********************************************************/
	public void answerPoll(final String pollID, final String optionID,
			final PollInterface pollInterface) 
	{
		
		// Fixed endpoint that does not depend on the per-account URL templates above. The request
		// is asynchronous, so nothing is known about its outcome when this method returns.
		String url = "http://www.appvendor.example/account/process_polls.php";
		StringRequest postRequest = new StringRequest(Method.POST, url,
			   new Response.Listener<String>() 
	           {
	               @Override
	               public void onResponse(String response) {
	                   // A null pollInterface is allowed; the vote is still sent and only the
	                   // reply is dropped.
	                   if (pollInterface != null ) {
	 					pollInterface.pollResponse(response);
	                   }
	                   Log.d("Response", response);
	               }
	           }, 
	           new Response.ErrorListener() 
	           {
	                   @Override
	                   public void onErrorResponse(VolleyError error) 
	                   {
                           if (pollInterface != null ) {
 							pollInterface.pollResponse("error");
                           }
	                   }
	           }) {
	       @Override
	       protected Map<String, String> getParams() 
	       {
	               // Volley calls getParams when it builds the body, so these fields are sent
	               // form-encoded. user_id comes from the app's username string resource, not from
	               // a logged-in user.
	               Map<String, String>  params = new HashMap<String, String>();
	               params.put("poll_id", pollID);
	               params.put("option_id", optionID);
	       	       params.put("user_id", AppController.getInstance().getString(R.string.username));
	               return params;
	       }
		};
		
		AppController.getInstance().getRequestQueue().add(postRequest);
	}	
	
}
