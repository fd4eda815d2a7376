package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's access token (the sign-in service is not rebuilt): it holds
 * the current token, none until a sign-in sets one, and tells the trackers when it changes.
 */
public class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in memory; the real SDK also saves the token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }
}
