/*
 * Launcher that downloads six feeds in the background and stores each successful answer in its own
 * preference cache. Only then does it open the phone or tablet main activity and close itself. The
 * feeds are fetched one after another in a fixed order, and later screens read the caches rather
 * than the network.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.Schedule;

/**
 * Launcher: caches the station's feeds, then opens the main screen for the device.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FeedsAsyncTask().execute();
    }

    private class FeedsAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String json = ServerUtilities.getJsonWithAPI(Desing.API_NAME, SplashActivity.this);
            // A null answer leaves the earlier cached copy in place, so a failed fetch still lets
            // the app start on old data.
            if (json != null) Desing.saveInPrefrecenc(json);
            json = ServerUtilities.getJsonWithAPI("serverview", SplashActivity.this);
            if (json != null) Channel.saveInPrefrecenc(json);
            json = ServerUtilities.getJsonWithAPI("schedule", SplashActivity.this);
            if (json != null) Schedule.saveInPrefrecenc(json);
            json = ServerUtilities.getJsonWithAPI(Events.Events, SplashActivity.this);
            if (json != null) new Events().saveInPreference(json);
            json = ServerUtilities.getJsonWithAPI("rss", SplashActivity.this);
            if (json != null) RSS.saveInPrefrecenc(json);
            json = ServerUtilities.getJsonWithAPI(AppSetup.API_NAME, SplashActivity.this);
            if (json != null) AppSetup.saveInPrefrecenc(json);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after every fetch has returned; finish removes the splash so
            // the back key does not return to it.
            startActivity(new Intent(SplashActivity.this, Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class));
            finish();
        }
    }
}
