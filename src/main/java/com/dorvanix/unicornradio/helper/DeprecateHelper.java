/*
 * An eagerly created singleton that hides two version differences: setting a MediaPlayer's output
 * stream, and telling whether the app's own process is in the foreground.
 */
package com.dorvanix.unicornradio.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;

import java.util.List;

public class DeprecateHelper {
    private static final DeprecateHelper ourInstance = new DeprecateHelper();

    public static DeprecateHelper getInstance() {
        return ourInstance;
    }

    private DeprecateHelper() {
    }

    @SuppressWarnings("deprecation")
    public void setMediaPlayerAudioStreamStyle(MediaPlayer mediaPlayer, int stream) {
        // From API 21 the stream number is wrapped in AudioAttributes as a legacy stream type;
        // older versions take it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(stream).build());
        } else {
            mediaPlayer.setAudioStreamType(stream);
        }
    }

    // True when one of the app's screens is in the foreground
    public boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The system may return no list; that counts as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
