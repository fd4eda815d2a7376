/*
 * Short-lived service that a notification starts. For the "text" action it opens the running main
 * activity, or the splash screen if the app is not running, and then it stops.
 */
package com.dorvanix.unicornradio.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;

/**
 * Started by a tap on a text notification: opens the app as the image notification does.
 */
public class PendingIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "text".equals(intent.getAction())) {
            boolean isRunning = intent.getBooleanExtra("isRunning", false);
            Intent open = new Intent(this, isRunning ? Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class : SplashActivity.class);
            // NEW_TASK is required to start an activity from a service, and CLEAR_TOP drops any
            // screens above an existing instance.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(open);
        }
        // Stops for this start id whatever the action was, so an unknown action does nothing.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
