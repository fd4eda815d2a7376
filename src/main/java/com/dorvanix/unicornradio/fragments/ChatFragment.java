/*
 * Runs a chat screen that loads messages from a JSON server into a ChatAdapter list, sends new
 * messages, pages in older ones on swipe-to-refresh, blocks or reports users and signs out of
 * Google or Facebook. Every fetch runs in a ChatAsyncTask, which stops the polling Timer before it
 * starts and restarts it when it finishes. Between fetches, ChatTimerTask compares the server's
 * last message time with lastDateJSON and starts a full reload when they differ. Sending, blocking
 * and detected changes all set chatAdapter to null and start a full load. Blocked names live
 * comma-joined in the "ChatFragment" preferences and are filtered out while parsing.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.ui.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ChatAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.ChatItem;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,Animation.AnimationListener {

  public static final int RC_SIGN_IN =0;
  /**
   * Loaded in onCreate. Visibility of the logout panel is set from their callbacks: VISIBLE when
   * showAnimation starts and GONE when hideAnimation ends.
   */
  Animation showAnimation,hideAnimation;
  NetworkImageView userImageView;
  TextView userTextView;
  Button googleButton;
  LoginButton facebookLoginButton;
  ListView chatListView;
  EditText chatEditText;
  Button sendButton;
  ProgressBar progressBar;
  SwipeRefreshLayout swipeRefreshLayout;
  ChatAdapter chatAdapter;
  LinearLayout logoutLinearLayout;
  ImageButton settingImageButton;

  /**
   * Created in onCreateView and stopped in onDestroy. It pops this fragment off the back stack
   * when the Facebook token becomes null.
   */
  AccessTokenTracker accessTokenTracker;
  CallbackManager callbackManager;
  /**
   * chatTimer and chatTimerTask are set together by startTimer and cleared together by stopTimer,
   * so both are null or both are set.
   */
  Timer chatTimer;
  ChatTimerTask chatTimerTask;
  /**
   * Key in the "ChatFragment" preferences. Its value is the blocked names joined by commas, for
   * example "ann,bob".
   */
  private static final String USERS_NAME_KEY="CHAT_USERS";

  /**
   * Passed to every ChatAdapter this fragment creates. It opens a two-option dialog for the
   * flagged message.
   */
  private ChatAdapter.OnChatReport onChatReport=new ChatAdapter.OnChatReport() {
    @Override
    public void onReport(final ChatItem chatItem) {

      final String[] array = {"Block","Report and Block"};
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
      alertDialog.setTitle("Flag Chat option");
      alertDialog.setItems(array, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Index 0 is "Block". Any other index ("Report and Block") reports the message id first
          // and then blocks. The report is only queued before blockUser starts its reload.
          if(which==0) {
            blockUser(chatItem.getName());
            Toast.makeText(getActivity(),"User Blocked",Toast.LENGTH_SHORT).show();
          }else  {
            reportToServer(chatItem.getMessageId());
            blockUser(chatItem.getName());
            Toast.makeText(getActivity(),"User blocked and reported",Toast.LENGTH_SHORT).show();
          }

        }
      });
      alertDialog.show();
    }
  };


  /**
   * onCreate runs before onCreateView, so callbackManager already exists when initLogutView
   * registers the Facebook callback on it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideAnimation= AnimationUtils.loadAnimation(getActivity(),R.anim.mosaic_up);
    showAnimation= AnimationUtils.loadAnimation(getActivity(),R.anim.mosaic_down);
    hideAnimation.setAnimationListener(this);
    showAnimation.setAnimationListener(this);
    callbackManager = CallbackManager.Factory.create();
    setHasOptionsMenu(true);
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Stopping the timer here keeps ChatTimerTask from polling after the fragment is gone.
    super.onDestroy();
    stopTimer();
    accessTokenTracker.stopTracking(); }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    callbackManager.onActivityResult(requestCode,resultCode,data);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.chat_layout, null);
    initViews(v);
    // The view can be created again for the same fragment. The previous tracker is stopped so only
    // the newest one reacts to token changes.
    if(accessTokenTracker!=null) accessTokenTracker.stopTracking();
    accessTokenTracker=new AccessTokenTracker() {
      @Override
      protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        // A null current token means Facebook logged out, so the chat screen is closed by popping
        // the back stack.
        if (currentAccessToken==null) //User logged out
         {
            getFragmentManager().popBackStack();
          }
      }
    };
    return v;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if(Desing.isTabletDevice()){
      return;
    }

    menu.getItem(0).setVisible(true);
    menu.getItem(1).setVisible(false);
    menu.getItem(2).setVisible(false);
    menu.getItem(3).setVisible(true);


    menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.getItem(0).setIcon(R.mipmap.setting);


    menu.getItem(0).setEnabled(true);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.action_right_bar){
      hideDisplaySetting();
    }
    if (item.getItemId() == android.R.id.home) {
      return super.onOptionsItemSelected(item);
    } else {
      return true;
    }
  }

  /**
   * Finds the views, wires the listeners and applies theme and fonts. It ends by starting the
   * first full load.
   */
  public void initViews(View v)
  {

    facebookLoginButton=v.findViewById(R.id.facebookLoginButton);
    googleButton=v.findViewById(R.id.googleLogoutButton);
    settingImageButton=v.findViewById(R.id.chatSettingImageButton);
    // With app authentication enabled the settings button is hidden. The tablet check below can
    // still override this with GONE on phones.
    if(CommonCode.getInstance().appAuthenticationEnabled()&&settingImageButton!=null)
    {
      settingImageButton.setVisibility(View.INVISIBLE);
    }
    googleButton.setOnClickListener(this);
    facebookLoginButton.setOnClickListener(this);
    if(Desing.isTabletDevice()){
      settingImageButton.setOnClickListener(this);
    } else {
      settingImageButton.setVisibility(View.GONE);
    }
    swipeRefreshLayout=v.findViewById(R.id.chatRefreshLayout);
    chatListView=v.findViewById(R.id.chatListView);
    progressBar=v.findViewById(R.id.chatProgressBar);
    chatEditText=v.findViewById(R.id.chatEditText);
    sendButton=v.findViewById(R.id.chatSendbbutton);
    initLogutView(v);
    swipeRefreshLayout.setOnRefreshListener(this);
    sendButton.setOnClickListener(this);
    chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
     // Light mode pairs the light field background with white text and a black send label. Dark
     // mode uses the inverse.
     if(Desing.isLightMode())
     {
         chatEditText.setBackgroundResource(R.drawable.round_textfield_light);
         chatEditText.setTextColor(Color.WHITE);
         sendButton.setTextColor(Color.BLACK);

         chatListView.setDivider(ResourcesCompat.getDrawable(getResources(),R.mipmap.light_devider,null));
     }else
     {
         chatEditText.setBackgroundResource(R.drawable.round_textfield_dark);
         chatEditText.setTextColor(Color.BLACK);
         sendButton.setTextColor(Color.WHITE);
         chatListView.setDivider(ResourcesCompat.getDrawable(getResources(),R.mipmap.dark_devider,null));
     }
     FontHelper.applyRegularFontOnTextView(chatEditText);
    FontHelper.applyRegularFontOnTextView(sendButton);

     // Only phones take the background from the design color "background_color"; tablets keep the
     // layout's background.
     if(!Desing.isTabletDevice()){
         v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
     }
    // An empty string tells doInBackground to load the whole chat.json rather than a page.
    new ChatAsyncTask().execute("");

  }

  /**
   * Shows the current song from CommonCode while the radio plays and hides the view otherwise.
   * Image, artist and title are each set only when non-null, so a null field keeps its previous
   * content.
   */
  private void loadPlayerLayout(View v) {

    if(CommonCode.getInstance().isRadioPlaying)
    {
      v.setVisibility(View.VISIBLE);
      NetworkImageView artistNetworkImageView=v.findViewById(R.id.artistImageView);
      TextView songTitleTextView=v.findViewById(R.id.songTitleTextView);
      TextView songArtistTextView=v.findViewById(R.id.songArtistTextView);
      if(CommonCode.getInstance().songImageUrl!=null)
      {
        artistNetworkImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        artistNetworkImageView.setImageUrl(CommonCode.getInstance().songImageUrl, AppController.getInstance().getImageLoader());
      }
      if(CommonCode.getInstance().artistName!=null)
      {
        songArtistTextView.setText(CommonCode.getInstance().artistName);
      }
      if(CommonCode.getInstance().songName!=null)
      {
        songTitleTextView.setText(CommonCode.getInstance().songName);
      }
    }else
    {
      v.setVisibility(View.INVISIBLE);
    }

  }

  /**
   * Fills the user header from the stored profile: index 0 is the name and index 1 the image URL.
   * Index 2, the profile id, is used when sending. getArguments() must be non-null here.
   */
  public void initLogutView(View v)
  {
    userImageView=v.findViewById(R.id.userImageView);
    userTextView=v.findViewById(R.id.userTextView);
    logoutLinearLayout=v.findViewById(R.id.logutLinearLayout);
    String[] userArray= Chat.getUserFromPreference();
    userImageView.setImageUrl(userArray[1],AppController.getInstance().getImageLoader());
    userTextView.setText(userArray[0]);
    if(getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN",false))
    {
      googleButton.setVisibility(View.GONE);
      facebookLoginButton.setVisibility(View.VISIBLE);
    }

    // This check runs after the Facebook one, so the Google button wins when both flags are true.
    // When neither flag is set, the layout's own visibility stays.
    if(getArguments().getBoolean("GOOGLE_IS_LOGGED_IN",false))
    {
      googleButton.setVisibility(View.VISIBLE);
      facebookLoginButton.setVisibility(View.GONE);
    }
    // Every callback only logs. The screen closes through accessTokenTracker, not through this
    // callback.
    facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        Log.d("Logout","Logout");

      }

      @Override
      public void onCancel() {
        Log.d("Logout","Logout");
      }

      @Override
      public void onError(FacebookException error) {

        Log.d("Logout","Logout");
      }
    });
    if(CommonCode.getInstance().appAuthenticationEnabled())
    {
      logoutLinearLayout.setVisibility(View.INVISIBLE);
    }
  }


  @Override
  public void onClick(View v) {
    // facebookLoginButton also uses this listener, but no case matches its id, so its clicks do
    // nothing here.
    switch (v.getId())
    {
      case R.id.googleLogoutButton:
      {
        // true means only Google is signed out; LoginManager.logOut is skipped.
        googleLogout(true);
      }
      break;

      case R.id.chatSendbbutton:
      {
        sendButton();
      }
      break;
      case R.id.chatSettingImageButton:
      {
        hideDisplaySetting();
      }
      break;



    }
  }



  public void facebookLogout()
  {
    LoginManager.getInstance().logOut();

  }

  /**
   * The dialog's confirm button carries the cancel label and only dismisses. The sign-out runs in
   * the cancel listener, which carries the log-out label.
   */
  public void googleLogout(final boolean isGoogle) {
    AlertHelper alertHelper=new AlertHelper(getActivity());
    alertHelper.setTitleText("").setContentText(String.format(getString(R.string.com_facebook_loginview_logged_in_as),userTextView.getText().toString()))
            .setConfirmText(getString(R.string.com_facebook_loginview_cancel_action))
            .setCancelText(getString(R.string.com_facebook_loginview_log_out_action))
            .setFontStyle(FontHelper.getRegularType())
            .setConfirmClickListener(new AlertHelper.OnAlertHelperClickListener() {
              @Override
              public void onClick(AlertHelper alertHelper) {
                alertHelper.dismiss();
              }
            }).setCancelClickListener(new AlertHelper.OnAlertHelperClickListener() {
      @Override
      public void onClick(AlertHelper alertHelper) {
        alertHelper.dismiss();
        try
        {
          if(getActivity()!=null) {
            // A sign-out failure is caught here, so the optional Facebook logout and popBackStack
            // still run. The outer catch covers failures in those steps.
            try {
              GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                      .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                      .requestEmail()
                      .requestProfile()
                      .build();
              GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
              mGoogleSignInClient.signOut();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
         if(!isGoogle)
         {
           LoginManager.getInstance().logOut();
         }
         getFragmentManager().popBackStack();

        }catch (Exception ex)
        {
          ex.printStackTrace();
        }


      }
    }).show();
  }

  /**
   * Does nothing while app authentication is enabled. isShown() is also false when a parent is
   * hidden, and then the show animation runs.
   */
  public void hideDisplaySetting()
  {
    if(!CommonCode.getInstance().appAuthenticationEnabled())
    {
      if(logoutLinearLayout.isShown())
      {
        logoutLinearLayout.startAnimation(hideAnimation);
      }else
      {
        logoutLinearLayout.startAnimation(showAnimation);
      }
    }
  }

  /**
   * Blank or whitespace-only text only hides the keyboard. Otherwise the stored profile and the
   * untrimmed text are posted through Chat.sendChatMessage.
   */
  public void sendButton()
  {
    if(chatEditText.getText().toString().trim().isEmpty())
    {
      InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }else
    {
      HashMap<String,String> params=new HashMap<String,String>();
      String[] userArray= Chat.getUserFromPreference();
      params.put("name",userArray[0]);
      params.put("profile_img",userArray[1]);
      // profile_type is "0" for Facebook and "2" for Google. Google overrides when both flags are
      // set, and the key is left out when neither is.
      if(getArguments().getBoolean("FACEBOOK_IS_LOGGED_IN",false))
      {
        params.put("profile_type","0");
      }
      if(getArguments().getBoolean("GOOGLE_IS_LOGGED_IN",false))
      {
        params.put("profile_type","2");
      }
      params.put("profile_id",userArray[2]);
      params.put("message",chatEditText.getText().toString());
      params.put("user_id",getString(R.string.username));
      params.put("date_time","sdf");
      Chat.sendChatMessage(params, new Chat.ChatInterface() {
        @Override
        public void postResponse(String code) {
          // An answer that comes after the chat was left changes nothing on screen.
          if(!isAdded())
            return;
          // On SUCCESS the adapter is dropped and a full load starts, so the sent message shows.
          // The load's onPreExecute would also stop the timer.
          if(code.equals("SUCCESS"))
          {
            stopTimer();
            chatAdapter=null;
            new ChatAsyncTask().execute("");
          }
          if(code.equals("BANNED"))
          {
            Log.d("Chat","UserBanned");
            AlertHelper alertHelper=new AlertHelper(getActivity());
            alertHelper.setTitleText(getString(R.string.Chat)).setContentText(getString(R.string.chat_error))
                    .setConfirmText(getString(R.string.ok))
                    .setFontStyle(FontHelper.getRegularType()).show();

          }

          // Runs for every response code, so the typed text is cleared even when the answer is
          // BANNED or unknown.
          if(chatEditText!=null)
          {
            chatEditText.setText("");
            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }

        }
      });
    }
  }
  /**
   * The date_time of JSON element 0 from the most recent full load. ChatTimerTask compares it with
   * the server's last message time. Paging loads never change it.
   */
  private String lastDateJSON=null;
  @Override
  public void onRefresh() {
    if(chatAdapter!=null&&chatAdapter.getCount()>0)
    {
      stopTimer();
      new ChatAsyncTask().execute(chatAdapter.getItem(0).getMessageId());
    }else
    {
      chatListView.setScrollContainer(true);
      swipeRefreshLayout.setRefreshing(false);
    }

  }

  @Override
  public void onAnimationStart(Animation animation) {
    if(animation==showAnimation)
    {
      logoutLinearLayout.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if(animation==hideAnimation)
    {
      logoutLinearLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  /**
   * The argument selects the mode: null or "" loads the full chat, and a message id loads up to
   * ten messages from that anchor. isRefresh records paging mode for onPostExecute.
   */
  private class ChatAsyncTask extends AsyncTask<String,Void,List<ChatItem>>
  {

    private boolean isRefresh=false;
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Polling is paused while a fetch runs. onPostExecute restarts it whether the fetch
      // succeeded or failed, as long as the chat is still shown.
      stopTimer();
    }

    @Override
    protected List<ChatItem> doInBackground(String... param) {
      // For id "57", the inner format fills host, version and username into the path.
      // "?message_id=%s&limit=10" is then appended, and the outer format puts 57 into that %s. The
      // full-load URL instead ends in the current Unix seconds, so its URL differs on every
      // second.
      String url="";
      if(param[0]!=null&&!param[0].isEmpty())
      {
        url=String.format(String.format("https://%s.chatservice.example/account/users.assets/%s/%s/json/next_chat_message.php",
                ServerUtilities.HOST,ServerUtilities.VERSION,AppController.getInstance().getString(R.string.username))+"?message_id=%s&limit=10",param[0]);
        isRefresh=true;
      }else
      {
        url=String.format("https://%s.chatservice.example/account/users.assets/%s/json/chat.json",
                ServerUtilities.HOST,AppController.getInstance().getString(R.string.username))+"?time="+System.currentTimeMillis()/1000;
      }
      // A null body skips parsing, and the task returns null.
      String jsonString=ServerUtilities.getJsonParsing(url);
      if(jsonString!=null)
      {
        try {
          JSONArray jsonArray=new JSONArray(jsonString);
          List<ChatItem> chatItems=new ArrayList<>();
          SharedPreferences sharedPreferences=AppController.getInstance().getSharedPreferences("ChatFragment",Context.MODE_PRIVATE);
          // The blocked list is read again on every fetch, so a name blocked just before a reload
          // is already filtered.
          String userNameString=sharedPreferences.getString(USERS_NAME_KEY,null);
        List<String> userNamesList=new ArrayList<String>();
          if(userNameString!=null)
          {
            userNamesList= Arrays.asList(userNameString.split(","));
          }

          // Walks the array from its last element down to element 0, so element 0 ends up as the
          // last, bottom row of the list.
          for(int i=jsonArray.length()-1;i>=0;i--)
          {

            JSONObject jsonObject=jsonArray.getJSONObject(i);
            // Taken before the block filter, so lastDateJSON is updated even when that message's
            // author is blocked.
            if(i==0&&!isRefresh)
            {
              lastDateJSON=jsonObject.getString("date_time");
            }
            // Skip messages from blocked users
            if(userNamesList!=null&&userNamesList.size()>0&&userNamesList.contains(jsonObject.getString("name")))
            {

            }else
            {
              ChatItem chatItem=new ChatItem();
              chatItem.setImage(jsonObject.getString("profile_img"));
              chatItem.setMessage(jsonObject.getString("message"));
              chatItem.setMessageId(jsonObject.getString("message_id"));
              chatItem.setName(jsonObject.getString("name"));
              String dateJSONString=jsonObject.getString("date_time");
              chatItem.setJson_date(jsonObject.getString("date_time"));
              // Parses in the device's default time zone, then reformats the same Date. For
              // example, "…14:05:00" gives the time "02:05 PM" and a date like "05.03.24".
              SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              sdf.setTimeZone(TimeZone.getDefault());
              Date date=sdf.parse(dateJSONString);
              sdf.applyPattern("hh:mm a");
              chatItem.setTime(sdf.format(date));
              sdf.applyPattern("dd.MM.yy");
              String dateString=sdf.format(date);
              // Messages from today get an empty date string, so only their time is shown.
              if(Chat.isDateIsToday(date))
              {
                chatItem.setDate("");
              }else
              {
                chatItem.setDate(dateString);
              }
              chatItems.add(chatItem);
            }

          }
          return chatItems;
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }


      return null;
    }

    @Override
    protected void onPostExecute(List<ChatItem> chatItems) {
      super.onPostExecute(chatItems);
      // A fetch that ends after the chat was left restarts no polling.
      if(!isAdded())
        return;
      progressBar.setVisibility(View.INVISIBLE);
      if(chatItems!=null)
      {
        // A full load gets a new adapter, even when another full load made one meanwhile. It stacks
        // from the bottom so the list opens at the end. A paging load is added through addChunkToChat.
        if(chatAdapter==null||!isRefresh)
        {
          chatAdapter=new ChatAdapter(chatItems,onChatReport);
          chatListView.setAdapter(chatAdapter);
          chatListView.setStackFromBottom(true);

        }else
        {
          chatAdapter.addChunkToChat(chatItems);
          chatListView.setScrollContainer(true);
          swipeRefreshLayout.setRefreshing(false);
          // This branch only runs for a paging load into an existing adapter. It scrolls to the
          // top, where the paged-in messages are expected.
          if(isRefresh)
          {
            chatListView.smoothScrollToPosition(0);
          }
        }
        startTimer();

      }else
      {
        // A failed fetch still stops the spinner and resumes polling, so the next change on the
        // server triggers another try.
        chatListView.setScrollContainer(true);
        swipeRefreshLayout.setRefreshing(false);
        startTimer();
      }

    }
  }

  /**
   * Appends the name to the stored comma-joined list without checking for duplicates; a null name
   * changes nothing. A full reload follows so the new filter applies at once.
   */
  private void blockUser(String userName)
  {
     if(userName!=null)
     {
       SharedPreferences sharedPreferences=getActivity().getSharedPreferences("ChatFragment",Context.MODE_PRIVATE);

       String lastString=sharedPreferences.getString(USERS_NAME_KEY,null);
       if(lastString!=null)
       {
         lastString=String.format("%s,%s",lastString,userName);

       }else
       {
         lastString=userName;
       }

       SharedPreferences.Editor editor=sharedPreferences.edit();
       editor.putString(USERS_NAME_KEY,lastString);
       // apply() writes to disk later, but the in-memory preferences change at once. The reload
       // that follows already sees the name.
       editor.apply();
       chatAdapter=null;
       new ChatAsyncTask().execute("");
     }
  }

  /**
   * Sends a Volley form POST with chat_id and user_id. The response is only logged, and errors are
   * ignored.
   */
  private void reportToServer(final String msgId)
  {
    StringRequest stringRequest=new StringRequest(
            Request.Method.POST, "https://www.chatservice.example/account/report_chat_user.php", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
          Log.d("Response",response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    }

    )
    {
      @Override
      protected Map<String, String> getParams()
      {
        Map<String, String>  params = new HashMap<String, String>();
        params.put("chat_id", msgId);
        params.put("user_id", AppController.getInstance().getString(R.string.username));

        return params;
      }

    };

    AppController.getInstance().getRequestQueue().add(stringRequest);
  }

  /**
   * Cancels a running timer first, so overlapping fetches leave only one timer live.
   */
  public void startTimer()
  {
    stopTimer();
    chatTimer=new Timer();
    chatTimerTask=new ChatTimerTask();
    // The rate is in seconds, so a rate of 5 gives 5000 ms. The first poll comes 1000 ms after
    // scheduling. Timer.schedule throws IllegalArgumentException for a period of 0 or less.
    int periodMillis=AppSetup.getChatRequestRate()*1000;
    chatTimer.schedule(chatTimerTask,1000,periodMillis);
  }
  public void stopTimer()
  {
    // Both are cancelled and cleared, so calling this again, or before any start, does nothing.
    if(chatTimerTask!=null&&chatTimer!=null)
    {
      chatTimerTask.cancel();
      chatTimer.cancel();
      chatTimerTask=null;
      chatTimer=null;

    }

  }

  // Polls the time of the last chat message and reloads the chat when it changes
  private class ChatTimerTask extends TimerTask{

    @Override
    public void run() {
      try
      {
       Log.d("Chat","Looking for new message...");
        String jsonString=ServerUtilities.getJsonParsing(String.format("https://%s.chatservice.example/account/users.assets/%s/json/last_chat_time.json",
                ServerUtilities.HOST,getString(R.string.username))+"?time="+System.currentTimeMillis()/1000);
        JSONArray jsonArray=new JSONArray(jsonString);
        JSONObject jsonObject=jsonArray.getJSONObject(0);
        String timeString=jsonObject.getString("date_time");
        String lastDate=lastDateJSON;
        if(lastDate==null)
        {
          lastDate="";
        }
        if(lastDate.equals(timeString))
        {

        }else
        {
          Log.d("Chat","new message recieved");
          // The reload is posted to the UI thread because AsyncTask.execute and the view updates
          // must run there.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A TimerTask may cancel its own Timer; the current run finishes and no further
              // ticks follow until onPostExecute starts a new timer.
              stopTimer();
              chatAdapter=null;
              new ChatAsyncTask().execute("");
            }
          });

        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

}
