package com.facebook;

/** Stand-in for the Facebook SDK's tracker: told of each change of the current token until stopped. */
public abstract class AccessTokenTracker {
    protected AccessTokenTracker() {
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /**
     * No startTracking here, so stopping is final.
     */
    public void stopTracking() {
        AccessToken.trackers.remove(this);
    }
}
