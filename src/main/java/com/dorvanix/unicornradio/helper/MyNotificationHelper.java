/*
 * An eagerly created singleton that names the notification channel for each kind of notification
 * and creates it on first use. It also supplies the small icon for image notifications.
 */
package com.dorvanix.unicornradio.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.dorvanix.unicornradio.R;

public class MyNotificationHelper {
    private static final MyNotificationHelper ourInstance = new MyNotificationHelper();

    public enum ChannelType {
        ImageNotification, TextNotification
    }

    public static MyNotificationHelper getInstance() {
        return ourInstance;
    }

    private MyNotificationHelper() {
    }

    // Makes the type's channel the first time it is asked for (API 26 and later)
    public String getChannelID(ChannelType type, Context context) {
        // The enum constant's name is the channel id, so renaming a constant creates a new
        // channel.
        String channelID = type.name();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because of this check, the channel's name and importance are set once from string
        // resources, and later calls only return the id.
        if (manager.getNotificationChannel(channelID) == null) {
            int name = type == ChannelType.ImageNotification ? R.string.image_notifications : R.string.text_notifications;
            manager.createNotificationChannel(new NotificationChannel(channelID, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelID;
    }

    public int getSmallIconImageNotification() {
        return R.mipmap.ic_launcher;
    }
}
