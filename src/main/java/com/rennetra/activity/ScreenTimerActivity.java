/*
 * Tracks how long the current screen has been resumed and shows a network-problem dialog when a
 * screen resumes with no connection. The static resumeTimeMillis is shared by every subclass:
 * onResume stamps it, onCreate, onStart and onPause clear it, and getSessionElapsed reads it once
 * and clears it. The static currentActivity is assigned by subclasses, with SplashActivity setting
 * it in its onResume, and both the resume check and the dialog callback route on its type.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.recode.mybenefitplace.R;
import dialog.DialogHelper;
import util.AlertDialogs;
import util.AppPreferences;
import util.NetworkUtils;

public class ScreenTimerActivity extends AppCompatActivity {
    /**
     * Static, so it outlives the instance that set it; a null value skips the dialog and every
     * redirect in networkDialogCallback.
     */
    public static Activity currentActivity;
    public static boolean networkDialogShown = false;
    private static long resumeTimeMillis = 0;


    /**
     * Reading consumes the value: a second call before the next onResume returns 0.
     */
    public static long getSessionElapsed(){
       return calculateElapsedTime();
    }




    /**
     * Runs when the network dialog is dismissed. A logged-in user outside BaseActivity goes to
     * BaseActivity, a splash closes its whole task, and any other screen outside the login,
     * sign-up and verify flow goes to LoginActivity.
     */
    DialogHelper.OnTourDismiss networkDialogCallback = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            networkDialogShown = false;

            if (AppPreferences.getInstance().getBoolean("APP_LOGIN_STATUS", false)
                    && !(currentActivity instanceof BaseActivity)) {
                Intent i = new Intent(ScreenTimerActivity.this, BaseActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else if (currentActivity != null && currentActivity instanceof SplashActivity) {
                currentActivity.finishAffinity();
            } else if (currentActivity != null
                    && !(currentActivity instanceof LoginActivity)
                    && !(currentActivity instanceof UserEmailVerifyActivity)
                    && !(currentActivity instanceof BaseActivity)
                    && !(currentActivity instanceof SignUpNewActivity)
                    && !(currentActivity instanceof ForgotPasswordActivity)) {

                Intent i = new Intent(ScreenTimerActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

        }

    };

    private void showNetworkProblemDialog() {

        // The dialog is shown from the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networkDialogShown = true;
                AlertDialogs.showAlert(ScreenTimerActivity.this, getResources().getString(R.string.network_problem), networkDialogCallback);
            }
        });
    }

    // Time since the last resume; the marker is reset on every call.
    private static long calculateElapsedTime() {
        try {
            // Zero means there has been no resume since the last clear, so 0 is returned instead
            // of a time counted from the epoch.
            if (resumeTimeMillis <= 0) {
                return 0;
            }

            // With a resume at 1,000,000 ms and a call at 1,004,500 ms this returns 4,500, and the
            // finally block then sets the marker back to 0.
            long elapsedTime = System.currentTimeMillis() - resumeTimeMillis;
            return elapsedTime;
        } catch (Exception e) {
            return 0;
        } finally {
            // Runs on every path, including the early return and the catch.
            resumeTimeMillis = 0;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeTimeMillis = 0;
        networkDialogShown = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumeTimeMillis = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stamped after super.onResume, so the timing counts from this resume.
        resumeTimeMillis = System.currentTimeMillis();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (!networkDialogShown) {
                if (currentActivity != null
                        && !(currentActivity instanceof BaseActivity)
                        && !(currentActivity instanceof UserEmailVerifyActivity)) {
                    networkDialogShown = true;

                    showNetworkProblemDialog();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeTimeMillis = 0;
    }
}
