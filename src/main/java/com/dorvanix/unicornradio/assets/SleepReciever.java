/*
 * Handles the sleep-timer broadcast. It shows a Toast, resets the stored sleep settings, switches
 * the alarm off under "AlarmKey", and stops RadioService, which ends playback.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Alarm;

public class SleepReciever extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Sleep activate", Toast.LENGTH_LONG).show();

        // commit writes synchronously, so the cleared sleepLong and sleepSwitch values are stored
        // before the service is stopped.
        SharedPreferences.Editor editor = context.getSharedPreferences("AlarmClockActivity", Context.MODE_PRIVATE).edit();
        editor.putLong("sleepLong", 0);
        editor.putBoolean("sleepSwitch", false);
        editor.commit();


        //Turn Alarm Off
        Alarm.setAlarmOn("AlarmKey", false);


        Intent serviceOff = new Intent(context, RadioService.class);
        context.stopService(serviceOff);
        Log.d("Sleep", "Stop Radio");

    }
}
