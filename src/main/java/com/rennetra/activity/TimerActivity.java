/*
 * Base screen that sends the user back to the splash whenever it starts while the stored login
 * status is false. Before relaunching, it copies email, user id, PIN, token and change-password
 * state into extras, marks a partial logout, turns the geo switch off and evicts the cached icon
 * sets. Because the check runs in onStart, it also fires when the app returns from the background.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cache.CacheStore;
import util.AppPreferences;

public class TimerActivity extends ScreenTimerActivity {

    public static final String activityName = TimerActivity.class.getName();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFirstRun = AppPreferences.getInstance().getBoolean("isFirstRun", true);
        BaseActivity.X = false;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged-in users pass through; the extras hold values read before the splash's onCreate
        // clears several of the same keys.
        if (!AppPreferences.getInstance().getBoolean("APP_LOGIN_STATUS", false)) {

            String emailId = AppPreferences.getInstance().getString("EMAIL_ID", "");
            String userId = AppPreferences.getInstance().getString("USER_ID", "");
            String serverPin = AppPreferences.getInstance().getString("serverPin", "");
            String authToken = AppPreferences.getInstance().getString("authToken", "");
            String changepassword = AppPreferences.getInstance().getString("changepassword", "");
            Bundle extras = new Bundle();
            extras.putString("email", emailId);
            extras.putString("USER_ID", userId);
            extras.putString("serverPin", serverPin);
            extras.putString("authToken", authToken);
            extras.putString("changepassword", changepassword);
            AppPreferences.getInstance().putBoolean("partially_logout", true);
            AppPreferences.getInstance().putBoolean("geo_switch_on", false);

            // Evicting these entries makes the icons load again after the next login.
            CacheStore.getInstance().remove("dashboard_icons_key");
            CacheStore.getInstance().remove("side_menu_icons_key");
            CacheStore.getInstance().remove("bottom_bar_icons_key");
            CacheStore.getInstance().remove("your_benefits_key");

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.putExtras(extras);
            // CLEAR_TASK together with NEW_TASK empties the existing task before the splash
            // starts, and finish() removes this screen as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
