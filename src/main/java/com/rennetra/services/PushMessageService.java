package com.rennetra.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.SplashActivity;

import java.util.Map;

import util.AppPreferences;

/**
 * The receiving end of the app's push messages. A new device token is stored as device_id, which
 * the sign-in calls send. A message's data carries the server's message fields id, title and
 * message, and its message_type as messageType (the push service keeps message_type for its own):
 * the id and type are stored for the splash and the message hub, the open app is told with the
 * NOTIFICATION_RECEIVED broadcast, and a notification is posted whose tap opens the splash as a
 * launch from a notification.
 */
public class PushMessageService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "messages";
    private static final int NOTIFICATION_ID = 4712;

    @Override
    public void onNewToken(@NonNull String token) {
        AppPreferences.getInstance().putString("device_id", token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        AppPreferences.getInstance().putString("push_notification_id", data.get("id"));
        AppPreferences.getInstance().putString("push_message_type", data.get("messageType"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.recode.broadcast.NOTIFICATION_RECEIVED").putExtra("title", data.get("title")));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(this, 1,
                new Intent(this, SplashActivity.class).putExtra("NF", true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(open)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
