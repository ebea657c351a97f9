/*
 * Checks in one scenario that signing in a user with steps recorded for today uploads those steps
 * to the server, then posts a single notification whose tap opens the wellness screen. Steps, a
 * Google account and the location permission are all set up before signIn, because the sync is set
 * off by the login itself; the upload and the notification happen off the test's thread, so each
 * is polled with waitUntil.
 */
package com.rennetra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fitness.HistoryClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import app.dashboard.WellnessFragment;
import app.dashboard.WellnessScreens;
import server.StubServer;

/** The step sync that WorkManager runs for a consenting user once the login lands. */
public class BackgroundSyncWorkerTest extends WellnessScreens {

    @Test
    public void theWorkerUploadsTheDaysStepsAndNotifies() {
        StubServer.User dee = user("dee@example.com", "Dee", LocalDate.of(2020, 1, 1));
        HistoryClient.recordSteps("dee@example.com", System.currentTimeMillis(), 2500);
        googleAccount("dee@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        signIn("dee@example.com", PIN);
        // The wait ends only when the server holds exactly 2500 steps for today's date, the count
        // recorded above.
        waitUntil("the day's steps uploaded", () -> Long.valueOf(2500).equals(stepsOnServer(dee, LocalDate.now())));
        // The check is for exactly one, so a second notification for the same upload keeps the
        // wait from passing.
        waitUntil("the step notification", () -> shadowOf(notifications).size() == 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Keep it up!", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent the notification's PendingIntent wraps; launching it as
        // the platform would shows where a tap leads.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("NW_ACTION", tap.getAction());
        screen(launch(tap), WellnessFragment.class);
    }
}
