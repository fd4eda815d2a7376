/*
 * Stores one on/off switch per key in the private "Alarm" preferences file.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Alarm {

    public static void setAlarmOn(String key, boolean on) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Alarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, on);
        // commit writes synchronously on the calling thread, so the value is on disk by the time
        // this returns.
        editor.commit();
    }
}
