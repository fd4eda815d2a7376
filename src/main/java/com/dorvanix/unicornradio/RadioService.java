/*
 * Keeps one MediaPlayer for the stream named in the start intent. Each start releases the previous
 * player, prepares the new URL asynchronously and starts it once it is ready. The shared
 * CommonCode isRadioPlaying flag is true only between a successful prepare and the next release.
 */
package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.helper.DeprecateHelper;

/**
 * Plays the stream given in the "url" extra until the service is stopped.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener {
    public static final String STREAM_URL = "url";
    MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a second start replaces the current stream, and the playing flag
        // is cleared even when no URL follows.
        releasePlayer();
        String url = intent == null ? null : intent.getStringExtra(STREAM_URL);
        if (url != null) {
            try {
                mediaPlayer = new MediaPlayer();
                DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once and playback begins in onPrepared, so the flag
                // stays false while the stream is buffering.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayer();
            }
        }
        // Not sticky, so if the process is killed the service is not restarted and playback does
        // not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        CommonCode.getInstance().isRadioPlaying = true;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        CommonCode.getInstance().isRadioPlaying = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
