/*
 * Callback that reports a play tap on a program, with its details and start time.
 */
package com.dorvanix.unicornradio.assets;

public interface VodPlayInterface {
    void onPlayButtonClicked(String programId, String promoType, String promo, String programName, String programImage, int startTime);
}
