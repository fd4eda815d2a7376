/*
 * Calls NotificationService's callbacks directly, as the push host would, and reads the results
 * from the shadow notification manager, the recorded topic subscriptions and the station server.
 * The message helper builds the data map from alternating keys and values. The last test starts
 * PendingIntentService with a tap intent to see which activity it opens.
 */
package com.dorvanix.unicornradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/** The push service as the push host calls it, and the text notification's tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public StationRule station = new StationRule();
    private NotificationService service;
    private ShadowNotificationManager notifications;

    @Before
    public void startService() {
        // create() runs onCreate before the test uses the service, and the manager shadow comes
        // from the service's own context so it sees every notification the service posts.
        service = Robolectric.buildService(NotificationService.class).create().get();
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments pair up as key then value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    @Test
    public void newTokenSubscribesTheTopicAndRegistersTheDevice() {
        service.onNewToken("token-1");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("/topics/com.dorvanix.dorvanix234_android"));
        // Subscribing shows at once, but the device registration is posted in the background, so
        // the test waits for exactly one post.
        StationRule.waitFor(() -> station.server.posts("process_device.php").size() == 1);
        Map<String, String> form = station.server.posts("process_device.php").get(0).fields;
        assertEquals("token-1", form.get("token"));
        assertEquals("42", form.get("user_id"));
        assertEquals("android", form.get("platform"));
    }

    @Test
    public void textMessagePostsANotificationWhoseTapCarriesTheText() {
        service.onMessageReceived(message("title", "News", "body", "New show tonight"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New show tonight", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, so the test sees what a tap would start:
        // action text with the title and body as extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PendingIntentService.class.getName(), tap.getComponent().getClassName());
        assertEquals("text", tap.getAction());
        assertEquals("New show tonight", tap.getStringExtra("body"));
        assertEquals("News", tap.getStringExtra("title"));
    }

    @Test
    public void imageMessagePostsNotificationZeroAndAnEmptyUrlPostsNothing() {
        // An empty imageUrl must post nothing; a real URL then posts under id 0 with the custom
        // image layout.
        service.onMessageReceived(message("title", "Photo", "imageUrl", ""));
        assertEquals(0, notifications.size());
        service.onMessageReceived(message("title", "Photo", "imageUrl", "http://www.streamhub.example/account/users.assets/42/images/p.png"));
        Notification notification = notifications.getNotification(0);
        assertEquals(R.layout.image_push_notification_layout, notification.contentView.getLayoutId());
        assertEquals("Photo", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tapOpensSplashWhenNotRunningAndTheMainScreenWhenRunning() {
        Intent tap = new Intent(service, PendingIntentService.class).setAction("text").putExtra("isRunning", false);
        // The first start, with isRunning false, opens the splash screen; the service is then
        // already created, so onStartCommand is called again directly with start id 2 after the
        // flag is flipped.
        PendingIntentService opener = Robolectric.buildService(PendingIntentService.class, tap).create().startCommand(0, 1).get();
        assertEquals(SplashActivity.class.getName(), shadowOf(opener).getNextStartedActivity().getComponent().getClassName());
        tap.putExtra("isRunning", true);
        opener.onStartCommand(tap, 0, 2);
        assertEquals(PhoneMainActivity.class.getName(), shadowOf(opener).getNextStartedActivity().getComponent().getClassName());
    }
}
