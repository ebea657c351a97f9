/*
 * Launch screen that wipes stored session data and checks for a rooted device, then calls a
 * home-data API and, on success, a version-check API. Results return through onApiResponse keyed
 * by request id, with 123 for home data and 40 for version. Errors return through onApiError,
 * which shows a Snackbar whose retry restarts the chain at fetchHomeData. handleVersionResponse
 * stores reference links and picks a mandatory update dialog, an optional one gated by a saved
 * interval, or scheduleNextScreen. After two seconds, scheduleNextScreen opens LoginActivity or
 * UserEmailVerifyActivity, chosen from the stored email and PIN. A launch from a push notification
 * is detected from intent extras and triggers a read-receipt call.
 */
package com.rennetra.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.HSApi;
import com.rennetra.api.LogoutApi;
import com.rennetra.api.VersionControlAPI;
import com.rennetra.model.VersionControlResultModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import dialog.DialogHelper;
import callbacks.ApiCallback;
import listener.NotificationActionListener;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import network.ReadReceiptApi;
import security.RootDetector;
import network.ApiResponse;

public class SplashActivity extends ScreenTimerActivity implements ApiCallback, NotificationActionListener {

    /**
     * Set from the launching intent in onCreate and onNewIntent. It is logged at splash exit and
     * passed to LoginActivity as the NF extra, and stays false when the intent carries no extras.
     */
    private boolean fromNotification = false;
    DialogHelper.OnTourDismiss confirmListener = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {}
    };
    /**
     * Dismissal callback that only closes this screen.
     */
    DialogHelper.OnTourDismiss closeScreenListener = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            finish();
        }
    };

    /**
     * Keeps update dialogs from stacking. It is set when one is shown and cleared by each of the
     * four dialog listeners.
     */
    private boolean updateDialogShown = false;

    /**
     * Update button on the mandatory dialog. It opens the store listing and closes the splash, so
     * this path never reaches navigateToNextScreen.
     */
    DialogHelper.OnTourDismiss mandatoryUpdateListener = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            updateDialogShown = false;
            AnalyticsLogger.logButtonClick(
                    SplashActivity.this,
                    "ButtonClick",
                    "VersionUpdate - update clicked",
                    "SplashScreen"
            );
            openPlayStore();
            finish();
        }
    };

    /**
     * Update button on the optional dialog, with the same outcome as the mandatory one.
     */
    DialogHelper.OnTourDismiss optionalUpdateListener = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            updateDialogShown = false;
            AnalyticsLogger.logButtonClick(
                    SplashActivity.this,
                    "ButtonClick",
                    "VersionUpdate - update clicked",
                    "SplashScreen"
            );
            openPlayStore();
            finish();
        }
    };

    /**
     * Remind-later on the optional dialog. It records the current time, which
     * handleVersionResponse checks against the interval on later launches, then continues normal
     * navigation.
     */
    DialogHelper.OnTourCancel remindLaterListener = new DialogHelper.OnTourCancel() {
        @Override
        public void onCancel() {
            updateDialogShown = false;
            AnalyticsLogger.logButtonClick(
                    SplashActivity.this,
                    "ButtonClick",
                    "VersionUpdate - cancel clicked",
                    "SplashScreen"
            );
            AppPreferences.getInstance().putLong(
                    "last_popup_showed_time",
                    new Date().getTime()
            );
            onUpdateSkipped();
            scheduleNextScreen();
        }
    };

    /**
     * Cancelling the mandatory dialog closes the splash without navigating, leaving no way past
     * this screen on this path.
     */
    DialogHelper.OnTourCancel mandatoryUpdateCancelListener = new DialogHelper.OnTourCancel() {
        @Override
        public void onCancel() {
            updateDialogShown = false;
            AnalyticsLogger.logButtonClick(
                    SplashActivity.this,
                    "ButtonClick",
                    "VersionUpdate - cancel clicked",
                    "SplashScreen"
            );
            finish();
        }
    };

    @Override
    public void onSuccess(ApiResponse responseData, int requestCode) {
    }

    @Override
    public void onFailure(ApiResponse apiResponse) {

    }

    /**
     * The result arrives in onApiResponse under request id 40.
     */
    private void checkAppVersion() {
        VersionControlAPI versionControlAPI = new VersionControlAPI(this);
        versionControlAPI.execute(40, this);
    }

    private void onUpdateSkipped() {}

    /**
     * Resets login state, profile fields, counters and app-rater tracking so every launch starts
     * logged out; unread_count is set to -1 rather than 0. EMAIL_ID and serverPin are not touched,
     * and navigateToNextScreen and checkSessionExpiry depend on them.
     */
    private void clearSessionPreferences() {
        AppPreferences.getInstance().putString("first_name", "");
        AppPreferences.getInstance().putString("last_name", "");
        AppPreferences.getInstance().putString("USER_ID", "");
        AppPreferences.getInstance().putString("authToken", "");
        AppPreferences.getInstance().putString("changepassword", "");
        AppPreferences.getInstance().putInt("id_card_count", 0);
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("partially_logout", false);
        AppPreferences.getInstance().putBoolean("geo_switch_on", false);
        AppPreferences.getInstance().putBoolean("is_app_rater_visible", false);
        AppPreferences.getInstance().putInt("unread_count", -1);
        AppPreferences.getInstance().putString("last_notification_fetch","0");
        AppPreferences.getInstance().putInt("unread_count", -1);
        AppPreferences.getInstance().putString("dob", "");
        AppPreferences.getInstance().putString("gender", "");
        AppPreferences.getInstance().putString("employee_id", "");
        AppPreferences.getInstance().putString("address_line1", "");
        AppPreferences.getInstance().putString("address_line2", "");
        AppPreferences.getInstance().putString("city", "");
        AppPreferences.getInstance().putString("state", "");
        AppPreferences.getInstance().putString("zipcode", "");
        AppPreferences.getInstance().putString("profile_image", "");
        AppPreferences.getInstance().putString("mobile", "");
        AppPreferences.getInstance().putBoolean("App_Rater_user_action",false);
        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker",0);
        AppPreferences.getInstance().putInt("daily_value",0);
        AppPreferences.getInstance().putInt("weekly_value",0);
        AppPreferences.getInstance().putInt("monthly_value",0);

    }

    private void openPlayStore() {
        final String appName = getPackageName();
        // Tries the market scheme first. If no app handles it, the exception goes to Crashlytics
        // and the web listing opens instead. The splash finishes in both cases.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            finish();
        } catch (ActivityNotFoundException anfe) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(anfe);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any notification handling or API call, so every later step sees a logged-out
        // state.
        clearSessionPreferences();
        View rootView = findViewById(android.R.id.content);

        AppPreferences.getInstance().putString("USER_ID", "");
        AppPreferences.getInstance().putString("changepassword", "");
        AppPreferences.getInstance().putInt("id_card_count", 0);
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("partially_logout", false);

        // A launch counts as coming from a notification when it carries a non-empty
        // google.message_id extra or an NF extra set to true.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String postId = extras.getString("google.message_id");
            if (!TextUtils.isEmpty(postId)) {
                fromNotification = true;
                // The notification id and type come from preferences, not from the intent. The
                // default -1 means nothing is stored, and the read receipt is then skipped.
                String notificationId = AppPreferences.getInstance().getString("push_notification_id", "-1");
                String messageType = AppPreferences.getInstance().getString("push_message_type", "old");

                if (!"-1".equalsIgnoreCase(notificationId)) {
                    sendReadReceipt(notificationId, messageType);
                }
            } else if (getIntent().hasExtra("NF")) {
                if (getIntent().getBooleanExtra("NF", false)) {
                    fromNotification = true;
                    String notificationId = AppPreferences.getInstance().getString("push_notification_id", "-1");
                    String messageType = AppPreferences.getInstance().getString("push_message_type", "old");

                    if (!"-1".equalsIgnoreCase(notificationId)) {
                        sendReadReceipt(notificationId, messageType);
                    }
                } else {
                    fromNotification = false;
                }
            } else {
                fromNotification = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static reference so the base class stops routing on a destroyed
        // splash.
        currentActivity = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below see this new launch; the same detection as in
        // onCreate then runs for a splash brought back to the front.
        setIntent(intent);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String postId = extras.getString("google.message_id");
            if (!TextUtils.isEmpty(postId)) {
                fromNotification = true;
                String notificationId = AppPreferences.getInstance().getString("push_notification_id", "-1");
                String messageType = AppPreferences.getInstance().getString("push_message_type", "old");

                if (!"-1".equalsIgnoreCase(notificationId)) {
                    sendReadReceipt(notificationId, messageType);
                }
            } else if (getIntent().hasExtra("NF")) {
                if (getIntent().getBooleanExtra("NF", false)) {
                    fromNotification = true;
                    String notificationId = AppPreferences.getInstance().getString("push_notification_id", "-1");
                    String messageType = AppPreferences.getInstance().getString("push_message_type", "old");

                    if (!"-1".equalsIgnoreCase(notificationId)) {
                        sendReadReceipt(notificationId, messageType);
                    }
                } else {
                    fromNotification = false;
                }
            } else {
                fromNotification = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the stored token each time the splash leaves the foreground.
        AppPreferences.getInstance().putString("authToken", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences.getInstance().putBoolean("App_Rater_user_action",false);
        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker",0);
        // Session expiry runs first and may start LoginActivity or UserEmailVerifyActivity; the
        // rest of resume still runs afterwards.
        checkSessionExpiry();
        logoutRemote();
        // super.onResume has already run its network check, so that check saw the previous value
        // of currentActivity, which is null after onDestroy.
        currentActivity = this;
        RootDetector rootDetector = new RootDetector(this);
        // On a rooted device the only way out is the alert, whose dismissal closes the whole task,
        // and no API call is made. Otherwise the home-data fetch starts the chain.
        if (rootDetector.isDeviceRooted()) {
            AlertDialogs.showAlert(SplashActivity.this,
                    getResources().getString(R.string.root_device_alert), new DialogHelper.OnTourDismiss() {
                        @Override
                        public void onDismiss() {
                            finishAffinity();
                        }
                    });
        } else {
            retryFetch();
        }

    }

    private void scheduleNextScreen() {
        // Each call creates its own Timer. After 2000 ms navigateToNextScreen runs on that Timer
        // thread, not on the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (fromNotification) {
                    AnalyticsLogger.logSplashExit(SplashActivity.this, true, true);
                } else {
                    AnalyticsLogger.logSplashExit(SplashActivity.this, true, false);
                }

                AppPreferences.getInstance().putBoolean("is_app_rater_visible", false);
                navigateToNextScreen();
            }
        }, 2000);
    }

    private void showErrorWithRetry(final String message, boolean showRetry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error_400 is logged for every error shown here, including server timeouts routed
                // through showServerTimeout.
                AnalyticsLogger.logScreenEvent(
                        SplashActivity.this,
                        "Error_400"
                );
                showSnackbar(message, getString(R.string.retry_action), showRetry, false);
            }

        });
    }

    private void showServerTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsLogger.logScreenEvent(
                        SplashActivity.this,
                        "ServerTimeout"
                );
                // This logs ServerTimeout and then Error_400 through showErrorWithRetry, with the
                // retry button on.
                showErrorWithRetry(getResources().getString(R.string.server_error), true);
            }
        });
    }

    /**
     * Builds a Snackbar with white text on a custom background. When showButton is true, both the
     * action text and the whole bar log a label and call retryFetch; isNetworkError chooses the
     * NetworkUnavailable_ or Popup_ prefix. When it is false, the action view is hidden and no
     * click handler is set.
     */
    private void showSnackbar(final String message, final String buttonText, final boolean showButton, final boolean isNetworkError) {
        final Snackbar snackbar =
                Snackbar.make(findViewById(android.R.id.content), "" + message, Snackbar.LENGTH_SHORT);

        // Replaces the LENGTH_SHORT passed to make, so the bar stays until it is dismissed.
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            snackbarView.setBackgroundColor(getResources().getColor(R.color.custom_text_bg, null));
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setText(message);
            textView.setTextColor(Color.WHITE);

            TextView buttonTextView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_action);
            if (showButton) {
                buttonTextView.setVisibility(View.VISIBLE);
                buttonTextView.setTextSize(16);
                buttonTextView.setText(buttonText);
                buttonTextView.setTextColor(Color.WHITE);
                buttonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        String label = "Popup_" + getString(R.string.retry_action);

                        if (isNetworkError) {
                            label = "NetworkUnavailable_" + getString(R.string.retry_action);
                        }

                        AnalyticsLogger.logButtonClick(
                                SplashActivity.this,
                                "ButtonClick",
                                label,
                                "SplashScreen"
                        );

                        // Retry restarts from the home-data call rather than the step that failed,
                        // so a version-check failure also repeats the home-data request.
                        retryFetch();
                        snackbar.dismiss();
                    }
                });

                snackbarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String label = "Popup_" + getString(R.string.retry_action);

                        if (isNetworkError) {
                            label = "NetworkUnavailable_" + getString(R.string.retry_action);
                        }

                        AnalyticsLogger.logButtonClick(
                                SplashActivity.this,
                                "ButtonClick",
                                label,
                                "SplashScreen"
                        );

                        retryFetch();
                        snackbar.dismiss();
                    }
                });

            } else {
                buttonTextView.setVisibility(View.GONE);
            }

            snackbar.show();
        }
    }

    private void retryFetch() {

        fetchHomeData();
    }

    private void fetchHomeData() {
        // Request id 123 sends the result to the case that starts the version check.
        new HSApi(this).execute(123, this);
    }

    private void showNetworkUnavailableSnackbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AnalyticsLogger.logScreenEvent(
                        SplashActivity.this,
                        "NetworkUnavailable"
                );
                // The final true selects the NetworkUnavailable_ label prefix in showSnackbar.
                showSnackbar(getString(R.string.server_retry),
                        getString(R.string.retry_action), true, true);
            }
        });

    }
    @Override
    public void onApiError(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
        // Each branch below posts its UI work with runOnUiThread, so this callback can arrive on
        // any thread.
        LoadingDialog.hide(this);

        // 1004: no network, 1007: server timeout
        if (connectionResponse.getResponseCode() == APIBaseClass.NO_NETWORK) {
            showNetworkUnavailableSnackbar();
        } else if (connectionResponse.getResponseCode() == APIBaseClass.SERVER_TIMEOUT) {
            showServerTimeout();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.logScreenEvent(
                            SplashActivity.this,
                            connectionResponse.getErrorMessage()
                    );
                    // For any other error code the server's message is shown with no retry button.
                    showErrorWithRetry(connectionResponse.getErrorMessage(), false);
                }
            });
        }
    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int requestId) {


        // Results are told apart only by request id, so each cast relies on the id matching the
        // API that was run with it. Id 53, the read receipt, falls to default.
        switch (requestId) {
            case 40:
                VersionControlResultModel versionControlModel = ((VersionControlAPI)apiBaseClass).getResponseModel();

                handleVersionResponse(versionControlModel);
                break;

            case 123:
                HSApi hsApi = (HSApi)apiBaseClass;
                  // When home data does not succeed, nothing further happens here: no version
                  // check, no message and no navigation.
                  if(hsApi.isSuccess()){
                      checkAppVersion();
                  }


                break;

            default:
                break;
        }


    }
    /**
     * The flag is checked on the calling thread but set inside the posted runnable. The empty
     * negative text goes with mandatoryUpdateCancelListener, which closes the splash.
     */
    private void showMandatoryUpdate(String version) {
        if (updateDialogShown) {
            return;
        }
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDialogShown = true;
                AnalyticsLogger.logScreenEvent(
                        SplashActivity.this,
                        "VersionUpdate - Mandatory"
                );
                AlertDialogs.showUpdateDialog(
                        SplashActivity.this,
                        getString(R.string.update_available_text) + version,
                        getString(R.string.Update_text),
                        mandatoryUpdateListener,
                        "",
                        mandatoryUpdateCancelListener
                );
            }
        });
    }

    /**
     * Unlike the mandatory variant, this runs on the calling thread; handleVersionResponse calls
     * it from its UI runnable.
     */
    private void showOptionalUpdate(String version, int timeInterval) {
        if (updateDialogShown) {
            return;
        }
        updateDialogShown = true;

        AnalyticsLogger.logScreenEvent(
                SplashActivity.this,
                "VersionUpdate - Optional"
        );

        AlertDialogs.showUpdateDialog(
                SplashActivity.this,
                getString(R.string.update_available_text) + version,
                getString(R.string.Update_text),
                optionalUpdateListener,
                getString(R.string.remind_later_text),
                remindLaterListener
        );
    }
    private void handleVersionResponse(VersionControlResultModel versionControlModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no model or result, the update check is skipped and navigation proceeds
                // normally.
                if (versionControlModel == null || versionControlModel.getResult() == null) {
                    onUpdateSkipped();
                    scheduleNextScreen();
                    return;
                }

                String latestVersionNumber = versionControlModel.getResult().getAndroid_version_number();
                // A missing build number counts as 0.
                int latestBuildNumber = versionControlModel.getResult().getAndroid_build_number() != null
                        ? versionControlModel.getResult().getAndroid_build_number() : 0;

                boolean isMandatory = versionControlModel.getResult() != null
                        && versionControlModel.getResult().getAndroid_build_mandatory() != null
                        && versionControlModel.getResult().getAndroid_build_mandatory();

                // Reference titles and links are saved only for the sections the server returned;
                // a missing section leaves the earlier saved values in place.
                if (versionControlModel.getResult().getAboutus() != null) {
                    AppPreferences.getInstance().putString("about_us_reference_title", versionControlModel.getResult().getAboutus().getTitle());
                    AppPreferences.getInstance().putString("about_us_reference_url", versionControlModel.getResult().getAboutus().getUrl());
                }

                if (versionControlModel.getResult().getContact() != null) {
                    AppPreferences.getInstance().putString("contact_us_reference_title", versionControlModel.getResult().getContact().getTitle());
                    AppPreferences.getInstance().putString("contact_us_reference_url", versionControlModel.getResult().getContact().getUrl());
                }

                if (versionControlModel.getResult().getTerms() != null) {
                    AppPreferences.getInstance().putString("terms_and_conditions_title", versionControlModel.getResult().getTerms().getTitle());
                    AppPreferences.getInstance().putString("terms_and_conditions_url", versionControlModel.getResult().getTerms().getUrl());
                }

                // Interval supplied by the server, compared with the last value saved under
                // time_interval. A missing interval counts as 0.
                Integer newTime = versionControlModel.getResult().getTimeInterval() != null
                        ? versionControlModel.getResult().getTimeInterval() : 0;
                int currentBuildNumber = 20;
                try {
                    currentBuildNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Only -1 leads to an update prompt; any other result goes straight to
                // scheduleNextScreen.
                int versionCompare = AppUtils.compareBuildNumber(currentBuildNumber, latestBuildNumber);

                int savedTime = AppPreferences.getInstance().getInt("time_interval", 0);

                if (versionCompare == -1) {
                    if (isMandatory) {
                        showMandatoryUpdate(latestVersionNumber);
                    } else {
                        long lastShownTime = AppPreferences.getInstance().getLong("last_popup_showed_time", 0);
                        // 0 means the optional dialog has never been postponed, so it shows at
                        // once and the server interval is saved.
                        if (lastShownTime == 0) {
                            long now = new Date().getTime();
                            AppPreferences.getInstance().putLong("last_popup_showed_time", now);
                            AppPreferences.getInstance().putInt("time_interval", newTime);
                            showOptionalUpdate(latestVersionNumber, newTime);
                        }
                        else if (!newTime.equals(savedTime)) {
                            AppPreferences.getInstance().putInt("time_interval", newTime);
                            long now = new Date().getTime();
                            AppPreferences.getInstance().putLong("last_popup_showed_time", now);

                            showOptionalUpdate(latestVersionNumber, newTime);
                        }
                        else if (AppUtils.isIntervalElapsed(lastShownTime, newTime)) {
                            long now = new Date().getTime();
                            AppPreferences.getInstance().putLong("last_popup_showed_time", now);
                            showOptionalUpdate(latestVersionNumber, newTime);
                        } else {
                            onUpdateSkipped();
                            scheduleNextScreen();
                        }
                    }
                } else {
                    onUpdateSkipped();
                    scheduleNextScreen();
                }
            }
        });
    }

    /**
     * LogoutApi is called only when a token is stored. It uses its own callback instead of this
     * activity's, and both success and error clear the token.
     */
    public void logoutRemote() {
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("authToken", ""))) {
            LogoutApi logoutApi = new LogoutApi(this);
            logoutApi.execute(48, new ApiCallback() {

                @Override
                public void onApiError(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
                    LoadingDialog.hide(SplashActivity.this);

                    AppPreferences.getInstance().putString("authToken", "");
                }

                @Override
                public void onApiResponse(APIBaseClass apiBaseClass, int requestId) {

                    AppPreferences.getInstance().putString("authToken", "");
                }
            });
        }
    }

    public void checkSessionExpiry() {
        try {

            // A missing app_exit_time defaults to now, so a first run sees no elapsed time and
            // only records the time.
            long time = AppPreferences.getInstance().getLong("app_exit_time", System.currentTimeMillis());
            if (time > 0) {
                // 15 minutes since the last recorded exit
                if (System.currentTimeMillis() - time >= 900000) {
                    AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
                    AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
                    final String serverPin = AppPreferences.getInstance().getString("serverPin", "");

                    if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("EMAIL_ID", ""))
                            && !TextUtils.isEmpty(serverPin)) {
                        // This opens the next screen but does not finish the splash; onResume goes
                        // on to the root check and the data fetch.
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, UserEmailVerifyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } else {

                    // Restamping on every resume means the 15-minute window is counted from the
                    // latest resume, not from the first one.
                    AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
                }
            } else {
                AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
            }
        } catch (Exception e) {

        }
    }

    public void sendReadReceipt(String notificationId, String messageType) {
        // The result returns under request id 53, which onApiResponse ignores. An error still goes
        // through onApiError and can show a Snackbar.
        ReadReceiptApi readReceiptApi = new ReadReceiptApi(this, notificationId, messageType, true);
        readReceiptApi.execute(53, this);
    }
    /**
     * Both branches log a navigation event that consumes the elapsed screen time through
     * getSessionElapsed, and both set FORCE_LOGOUT.
     */
    public void navigateToNextScreen() {
        String serverPin = AppPreferences.getInstance().getString("serverPin", "");
        String emailId = AppPreferences.getInstance().getString("EMAIL_ID", "");

            // A stored email and PIN send the user to LoginActivity with the trimmed email and the
            // notification flag, and mark a partial logout. Anything else sends them to
            // UserEmailVerifyActivity.
            if (!TextUtils.isEmpty(emailId) && !TextUtils.isEmpty(serverPin)) {

                AnalyticsLogger.logNavigation(
                        this,
                        "LoginScreen",
                        "SplashScreen",
                        "NA",
                        ScreenTimerActivity.getSessionElapsed()
                );
                    AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
                    AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
                    AppPreferences.getInstance().putBoolean("partially_logout", true);
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("NF", fromNotification);
                    intent.putExtra("Email", emailId.trim());
                    startActivity(intent);
                    finish();
            } else {

            AnalyticsLogger.logNavigation(
                    this,
                    "LoginScreen",
                    "SplashScreen",
                    "NA",
                    ScreenTimerActivity.getSessionElapsed()
            );
                AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
                AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
                AppPreferences.getInstance().putBoolean("partially_logout", false);
            startActivity(new Intent(SplashActivity.this, UserEmailVerifyActivity.class));
            finish();
        }
    }
}
