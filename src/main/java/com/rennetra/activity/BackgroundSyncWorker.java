/*
 * Reads today's step total from Google Fit in a periodic WorkManager job, stores it, posts a local
 * notification about progress toward a stored daily goal and sends the total to the server through
 * SyncTask. doWork calls syncIfConsented, which goes on only when fine-location permission is
 * granted, the "wellnessConsent" preference is not false and the last signed-in Google account
 * holds the fitness read permissions. readDataIfAuthorized then starts the asynchronous history
 * read. Its success callback writes "daily_value", calls showWellnessNotification and then
 * submitWellnessData. The read finishes after doWork has returned, so its outcome does not change
 * the worker's result.
 */
package com.rennetra.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.recode.mybenefitplace.R;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import listener.NotificationActionListener;
import network.ApiResponse;
import tasks.SyncTask;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;

public class BackgroundSyncWorker extends Worker {

    /**
     * Kept from the constructor for preferences, permission checks, Fit clients and notifications,
     * some of which run in callbacks after doWork has returned.
     */
    private Context context;

    public BackgroundSyncWorker(Context context, WorkerParameters workerParams){
        super(context, workerParams);
        this.context=context;

    }

    /** Runs the step sync every few hours from now on, once per app (a later call keeps the running one). */
    public static void schedule(Context context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("wellness_sync", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(BackgroundSyncWorker.class, 6, TimeUnit.HOURS).build());
    }

    /**
     * Starts a SyncTask with the date and total; both listener callbacks are empty, so the server
     * response is ignored, and an exception thrown while starting the task is only printed.
     */
    private void submitWellnessData(String date, int dailyTotal) {
        try {
            new SyncTask(context, date, dailyTotal).execute(62,
                    new NotificationActionListener() {
                        @Override
                        public void onFailure(ApiResponse result) {
                        }

                        @Override
                        public void onSuccess(ApiResponse response, int apiCode) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void syncIfConsented() {
        if (hasLocationPermission()) {
            // A missing "wellnessConsent" entry counts as consent, so syncing stays on until the
            // preference is explicitly set to false.
            boolean wellnessConsent = AppPreferences.getInstance().getBoolean("wellnessConsent", true);
            if (hasLocationPermission() && wellnessConsent) {
                if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), buildFitnessOptions())) {
                    readDataIfAuthorized();
                }
            }
        }
    }


    /**
     * Asks for read access to step deltas, aggregated step deltas and distance deltas, and returns
     * null if building fails.
     */
    private FitnessOptions buildFitnessOptions() {
        try {
            return FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ;
    }

    private void readDailyData() {
        // Checks only the two step types, a subset of what the callers already verified, before
        // reading.
        FitnessOptions fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .build();
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), fitnessOptions)) {
            // readDailyTotal asks for the current day's step total; the listeners below run later,
            // on completion of the returned task.
            Fitness
                    .getHistoryClient(context, Objects.requireNonNull(GoogleSignIn.getLastSignedInAccount(context)))
                    .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                    .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                        @Override
                        public void onSuccess(DataSet result) {
                            // Sums every field of every data point as an int; for example, points
                            // holding 3000 and 1200 steps give 4200, and an empty data set gives
                            // 0, which is still stored, notified and submitted.
                            int total = 0;
                            if (result.getDataPoints().size() > 0) {
                                for (DataPoint dp : result.getDataPoints()) {
                                    for (Field field : dp.getDataType().getFields()) {
                                        total += dp.getValue(field).asInt();
                                    }
                                }
                            }

                            AppPreferences.getInstance().putInt("daily_value", total);
                            showWellnessNotification(total);
                            submitWellnessData(AppUtils.getCurrentDate(), total);

                            NumberFormat.getInstance(Locale.getDefault());

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }
    }

    private void readDataIfAuthorized() {
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), buildFitnessOptions())) {
            readDailyData();
        }
    }

    /**
     * Builds the text from today's total and the "daily" goal preference, where -1, also the
     * default when unset, means no goal; the title string is always the keep-it-up title and
     * appears as the content text under the app name.
     */
    public void showWellnessNotification(int fitValue) {
        try {
            String title = context.getString(R.string.keep_it_up_title);
            String message;
            boolean didComplete=false;
            String name=AppPreferences.getInstance().getString("first_name","");
            int dailyChallenge=AppPreferences.getInstance().getInt("daily",-1);

            // With a goal of 5000, a total of 5200 meets it and formats the completed message with
            // the first name and 5200, while a total of 4200 formats the keep-it-up message with
            // the 800 steps still needed; with no goal the generic string is used.
            if(dailyChallenge>-1&&fitValue>=dailyChallenge){
                didComplete=true;
            }

            if(didComplete){
                message=String.format(Locale.getDefault(),context.getString(R.string.completed_message),name,fitValue);
            }else if(dailyChallenge>-1){
                message=String.format(Locale.getDefault(),context.getString(R.string.keep_it_up_message),dailyChallenge-fitValue);

            }else {
                message = context.getString(R.string.title_local_push_percentage);

            }
            boolean isLoggedIn = AppPreferences.getInstance().getBoolean("APP_LOGIN_STATUS", false);

            // The inner try covers logging and posting; string lookup and formatting above it are
            // covered by the outer try.
            try {
                AnalyticsLogger.logEvent(getApplicationContext(), "Wellness_notification",message);
                // Seconds since the epoch serve as the id, so notifications posted in different
                // seconds stay separate instead of replacing one another.
                int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

                Intent notificationIntent = null;
                // Logged-out users are sent to SplashActivity and logged-in users to BaseActivity;
                // the extra and the "NW_ACTION" action mark the launch as coming from this
                // notification.
                if (!isLoggedIn) {
                    notificationIntent = new Intent(context, SplashActivity.class);
                } else {
                    notificationIntent = new Intent(context, BaseActivity.class);
                }

                notificationIntent.putExtra("Notification_wellness", true);
                notificationIntent.setAction("NW_ACTION");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with a fixed action means later notifications reuse the
                // PendingIntent for the same target, and FLAG_UPDATE_CURRENT refreshes its extras;
                // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
                PendingIntent intent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Uri alarmSound = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The channel id must match the one registered below, since on API 26 and later a
                // notification posted to an unregistered channel is not shown.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "strive_channel")
                        .setSmallIcon(R.drawable.launcher_icon)
                        .setContentTitle(context.getString(R.string.app_name_in_dialog))
                        .setContentText(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setContentIntent(intent);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Creating the channel on every call is harmless, because re-creating an existing
                // channel only updates its name and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence channelName = context.getString(R.string.channel_name);// The user-visible name of the channel.
                    String description = context.getString(R.string.channel_description);// The user-visible description of the channel.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel("strive_channel", channelName, importance);
                    mChannel.setDescription(description);
                    mChannel.setShowBadge(true);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                mNotificationManager.notify(notificationId, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Result doWork() {
        // getRunAttemptCount starts at 0, so a run that throws with a count of 0, 1 or 2 asks for
        // a retry, and one with a count of 3 or more reports failure. Most failures inside are
        // caught or happen asynchronously, so success is the usual result.
        int runAttemptCount = getRunAttemptCount();

        try {
            syncIfConsented();
            return ListenableWorker.Result.success();
        }catch(Exception e){
            // give up after three attempts, otherwise retry
            return  runAttemptCount>=3?ListenableWorker.Result.failure():ListenableWorker.Result.retry();
        }
    }
}
