/*
 * Receives Firebase Cloud Messaging events and turns data messages into system notifications. A
 * new token subscribes the device to a per-package topic and is sent on through CommonCode. Each
 * incoming message becomes an image notification when its data has an "imageUrl" key, otherwise a
 * text notification. Picasso and the main-thread handler are created in onCreate and used later by
 * the image path. Tapping an image notification opens a main or splash activity. Tapping a text
 * notification goes through PendingIntentService.
 */
package com.dorvanix.unicornradio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class NotificationService extends FirebaseMessagingService {
    /**
     * This one-shot flag is used for text-notification intents only below Android S.
     */
    private static final int PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT;
    private Handler handler;
    private Picasso picasso;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        // The topic name is built from the package name, for example
        // "/topics/com.dorvanix.dorvanix234_android".
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + getPackageName() + "_android");
        CommonCode.getInstance().postDevice(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.picasso = Picasso.with(this);
        this.handler = new Handler(getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Whether the app is running decides what opening a notification leads to.
        boolean isRunning = DeprecateHelper.getInstance().isAppRunning(getApplicationContext());
        if (message.getData().containsKey("imageUrl")) {
            displayImageNotification(message.getData().get("title"), message.getData().get("imageUrl"), isRunning);
        } else {
            displayTextNotification(message.getData().get("title"), message.getData().get("body"), isRunning);
        }
    }

    private void displayImageNotification(final String title, final String url, boolean isAppRunning) {
        // Notification channels exist only from Android O, so on older versions the channel id
        // stays empty.
        String channelID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.ImageNotification, this);
        }
        // An empty URL produces no notification at all.
        if (!url.isEmpty()) {
            // If the app is running, the tap opens the tablet or phone main activity. Otherwise it
            // opens SplashActivity.
            Intent intent = new Intent(this, isAppRunning ? Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class : SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.image_push_notification_layout);
            final Notification notification = new NotificationCompat.Builder(this, channelID).setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification()).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentTitle(title).setContent(contentView).setChannelId(channelID).setContentIntent(PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT)).build();
            // Every image notification uses id 0, so each one replaces the one before. It is first
            // shown without its picture.
            NotificationManagerCompat.from(this).notify(0, notification);
            // Picasso has to be driven from the main thread
            Runnable loadImage = new Runnable() {
                @Override
                public void run() {
                    // Picasso loads the image into imageView8 of the custom layout and posts the
                    // notification again under the same id 0, which adds the picture.
                    picasso.load(url).into(contentView, R.id.imageView8, 0, notification);
                }
            };
            this.handler.post(loadImage);
        }
    }

    private void displayTextNotification(String title, String body, boolean isAppRunning) {
        String channelID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.TextNotification, this);
        }
        // The tap is sent to PendingIntentService with action "text" and the title, body and
        // running-state extras.
        Intent intent = new Intent(this, PendingIntentService.class);
        intent.setAction("text");
        intent.putExtra("body", body);
        intent.putExtra("title", title);
        intent.putExtra("isRunning", isAppRunning);
        // The random id serves as both the PendingIntent request code and the notification id.
        // Distinct ids keep notifications and their extras from overwriting each other, though a
        // repeated id replaces the earlier one.
        int id = getRandomNotificationID();
        PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PENDING_FLAG);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID).setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification()).setContentIntent(pendingIntent).setStyle(bigTextStyle).setColor(NotificationCompat.COLOR_DEFAULT).setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE).setChannelId(channelID).setContentTitle(title).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentText(body);
        try {
            // If the launcher icon is not a BitmapDrawable, the cast throws and is caught, and the
            // notification is built without a large icon.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            builder.setLargeIcon(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The style object is already attached to the builder, so setting its text before build
        // still takes effect.
        bigTextStyle.bigText(body);
        Notification notification = builder.build();
        NotificationManagerCompat.from(this).notify(id, notification);
    }

    private int getRandomNotificationID() {
        Random random = new Random();
        int startValue = 1000;
        int maxValue = 9999;
        // nextInt(9999 - 1000) returns 0 to 8998, so ids range from 1000 to 9998.
        return random.nextInt(maxValue - startValue) + startValue;
    }

    /**
     * Draws any drawable at its intrinsic size onto an ARGB_8888 bitmap. If bitmap creation or
     * drawing throws, it returns null or a partly drawn bitmap.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
