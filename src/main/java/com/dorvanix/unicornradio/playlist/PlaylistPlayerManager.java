/*
 * An eagerly created singleton holding at most one MediaPlayer for the playlist screens;
 * stopAllAndReset releases it and clears the field, so repeating the call does nothing.
 */
package com.dorvanix.unicornradio.playlist;

import android.media.MediaPlayer;

/**
 * Keeps the one player of the playlist screens.
 */
public class PlaylistPlayerManager {
    private static final PlaylistPlayerManager ourInstance = new PlaylistPlayerManager();
    private MediaPlayer mediaPlayer;

    public static PlaylistPlayerManager getInstance() {
        return ourInstance;
    }

    private PlaylistPlayerManager() {
    }

    public void stopAllAndReset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
