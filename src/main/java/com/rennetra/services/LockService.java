/*
 * Keeps an ongoing notification on the lock screen as a foreground service. Each start first
 * checks the switch_on preference and stops at once when it is off. Otherwise it creates a
 * low-importance channel on Android 8 and later, builds a notification whose tap opens
 * SplashActivity, and moves the service to the foreground. onDestroy takes the notification away.
 */
package com.rennetra.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.recode.mybenefitplace.R;
import com.rennetra.activity.SplashActivity;

import util.AppPreferences;

/**
 * The emergency services widget on the lock screen: a foreground service whose ongoing
 * notification shows on the lock screen and opens the app. It runs while the "switch_on"
 * preference is set; the emergency services screen starts and stops it.
 */
public class LockService extends Service {

    private static final String CHANNEL_ID = "emergency_lock_screen";
    private static final int NOTIFICATION_ID = 4711;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, including a restart by the system, so a service started while
        // the switch is off ends itself.
        if (!AppPreferences.getInstance().getBoolean("switch_on", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a second one, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.enable_widget_on_lock_screen), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE is required for pending intents on newer Android versions. UPDATE_CURRENT
        // refreshes the intent already held under request code 0.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(getString(R.string.emergency_services))
                .setContentText(getString(R.string.lock_screen_widget_text))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setContentIntent(open)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to restart the service if it is killed, and each restart
        // runs the switch check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
