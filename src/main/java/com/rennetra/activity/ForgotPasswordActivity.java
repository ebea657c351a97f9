/*
 * Drives the password-reset step that emails a one-time code to the user and then verifies it.
 * onResume sends the code once per instance, and the OTP view verifies the code when every digit
 * is entered. Both requests answer through onApiResponse, keyed by request code 35 for the send
 * and 36 for the verify. Resend limits and timing are kept in AppPreferences so they survive
 * restarts: a per-email count, the time of the last request, the time the limit was reached, and a
 * remaining countdown adjusted by the time spent paused. restartResendTimer reads these values to
 * set the resend link's state and to start or resume a countdown.
 */
package com.rennetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ForgotPasswordOTPVerifyAPI;
import com.rennetra.api.ForgotPasswordSendOTPEmailAPI;
import com.rennetra.model.ForgotPasswordModel;
import com.tarento.android.bean.ConnectionResponse;

import callbacks.ApiCallback;
import util.AnalyticsLogger;
import util.AppUtils;
import util.LoadingDialog;
import util.AppPreferences;

public class ForgotPasswordActivity extends ScreenTimerActivity implements ApiCallback, View.OnClickListener {
    /**
     * Resend link. Only restartResendTimer sets its text, colour and enabled state.
     */
    TextView resendOtpView;
    private TextView changeUsernameView;
    private ImageView logoView;
    private CountDownTimer resendTimer;
    private ConstraintLayout otpLayout;
    private TextView headingText;
    private TextView descriptionText;
    /**
     * AppPreferences key for the resend count. onCreate builds it from the trimmed email so each
     * address has its own limit, and falls back to one shared key when there is no email.
     */
    private String otpCountKey = "";
    private String email = "";
    /**
     * Failed verifications for this instance only. It starts at zero with each new activity, and
     * the third 401 sends the user to login.
     */
    private int wrongOtpCount = 0;
    /**
     * Working copy of the persisted resend count. It is reloaded from otpCountKey before the send
     * and verify limit checks, and incremented on each resend click.
     */
    private int resendCount = 0;
    /**
     * Length of the resend cooldown: 60000 ms, which is 60 seconds.
     */
    private int resendTimeoutMillis = 60000;
    private OtpView otpView;
    private String brandPackage;
    /**
     * Static, so all instances share it. sendOtpEmail sets it, and only onCreate and onDestroy
     * clear it, which keeps onResume from emailing again each time the screen returns to the
     * foreground.
     */
    private static boolean otpSendInProgress;
    private boolean isSubmitting = false;
    private Activity activity;
    boolean resending = false;
    /**
     * Static flag that stops restartResendTimer from starting a new cooldown while it is true. Any
     * click clears it, and so does an expired countdown.
     */
    static boolean resendBlocked;

    /**
     * Remaining resend countdown in milliseconds, as persisted. A value of 0 means no countdown is
     * pending and selects the first branch of restartResendTimer.
     */
    private long getTimeToFinish() {
        return AppPreferences.getInstance().getLong("time_to_finish", 0L);
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm= (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Persists the remaining countdown so restartResendTimer can resume it after the activity is
     * recreated.
     */
    final void setTimeToFinish(long millisLeft) {
        AppPreferences.getInstance().putLong("time_to_finish", millisLeft);
    }

    /**
     * The analytics event is logged on the calling thread, while the dialog and toast work is
     * posted to the main thread. A missing string resource is logged instead of thrown.
     */
    private void showNetworkError() {
        AnalyticsLogger.logEvent(this, "NetworkError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingDialog.hide(ForgotPasswordActivity.this);
                    AppUtils.showToast(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getResources().getString(R.string.network_problem));
                } catch (Resources.NotFoundException e1) {
                    AnalyticsLogger.logException(ForgotPasswordActivity.this, e1);
                }
            }
        });
    }

    /**
     * Dispatches on the request code that was passed to execute: 35 is the send-email reply and 36
     * the verify reply. Every UI change is posted through runOnUiThread so it runs on the main
     * thread, whatever thread delivers the callback.
     */
    @Override
    public void onApiResponse(APIBaseClass api, int requestCode) {
        if (requestCode == 35) {
            ForgotPasswordSendOTPEmailAPI forgotPasswordSendOTPEmailAPI = (ForgotPasswordSendOTPEmailAPI) api;
            // A null model means there is no usable reply. That case shows a message and returns
            // to login.
            if (forgotPasswordSendOTPEmailAPI.getModel() != null) {
                // A 401 keeps the user here and shows the server's message, a 403 also sends them
                // to login, and a 201 only shows the message.
                if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                            AppUtils.showToast(ForgotPasswordActivity.this, message);
                            LoadingDialog.hide(ForgotPasswordActivity.this);
                        }
                    });
                } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 403) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                            AppUtils.showToast(ForgotPasswordActivity.this, message);
                            navigateToLogin();
                            LoadingDialog.hide(ForgotPasswordActivity.this);
                        }
                    });
                } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 200) {
                    handleSendOtpModel(forgotPasswordSendOTPEmailAPI.getModel());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppPreferences.getInstance().putString("app_target", forgotPasswordSendOTPEmailAPI.getModel().getPlay_store_target().toString());

                            LoadingDialog.hide(ForgotPasswordActivity.this);
                            if (!AppPreferences.getInstance().getString("app_target", "").equals(getApplicationContext().getPackageName())) {
                                AppUtils.showToast(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getResources().getString(R.string.invalid_user_broker));
                            } else {
                                String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                                AppUtils.showToast(ForgotPasswordActivity.this, message);
                                showOtpField();
                            }
                        }
                    });
                } else if (forgotPasswordSendOTPEmailAPI.getModel().getStatus_code() == 201) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = forgotPasswordSendOTPEmailAPI.getModel().getMessage();
                            AppUtils.showToast(ForgotPasswordActivity.this, message);
                            LoadingDialog.hide(ForgotPasswordActivity.this);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getString(R.string.fingerprint_text));
                        navigateToLogin();
                        LoadingDialog.hide(ForgotPasswordActivity.this);
                    }
                });
            }
        } else if (requestCode == 36) {
            // For the verify reply, the loading dialog is hidden directly, before the status code
            // is examined.
            LoadingDialog.hide(this);
            ForgotPasswordOTPVerifyAPI forgotPasswordOTPVerifyAPI = (ForgotPasswordOTPVerifyAPI) api;
            if (forgotPasswordOTPVerifyAPI.getModel() == null) {
                return;
            }
            if (forgotPasswordOTPVerifyAPI.getModel().getStatus_code() == 401) {
                // The failure is counted before the check. The first and second 401 (count 1 and
                // 2) clear the field for another try; the third (count 3) shows a toast and
                // returns to login.
                wrongOtpCount++;
                if (wrongOtpCount <= 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = forgotPasswordOTPVerifyAPI.getModel().getMessage();
                            AppUtils.showToast(ForgotPasswordActivity.this, message);
                            otpView.setText("");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getString(R.string.entered_wrong_otp));
                            navigateToLogin();
                        }
                    });
                }
            } else if (forgotPasswordOTPVerifyAPI.getModel().getStatus_code() == 200) {
                // On success, the user id from the model goes to onOtpVerified, which stores it
                // and moves on to the PIN update screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = forgotPasswordOTPVerifyAPI.getModel().getMessage();
                        Long userId = forgotPasswordOTPVerifyAPI.getModel().getUser_id();
                        onOtpVerified(userId, message);
                    }
                });
            }
        }
    }

    /**
     * Any transport failure hides the loading dialog and shows the connection's error text. The
     * resend and wrong-attempt counters are left unchanged.
     */
    @Override
    public void onApiError(APIBaseClass api, final ConnectionResponse connectionResponse) {
        LoadingDialog.hide(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(ForgotPasswordActivity.this, connectionResponse.getErrorMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Reset here because the flag is static and may still be true from an earlier instance.
        otpSendInProgress = false;
        activity = this;
        // The intent extra takes precedence; the stored EMAIL_ID is only a fallback.
        email = getIntent().getStringExtra("Email");
        if (TextUtils.isEmpty(email)) {
            email = AppPreferences.getInstance().getString("EMAIL_ID", "");
        }
        // Keys are per email. The trimmed address is appended to RESEND_OTP_DISABLE_COUNT_, so
        // leading or trailing spaces don't split one user's count into two keys.
        if (TextUtils.isEmpty(email)) {
            otpCountKey = "RESEND_OTP_DISABLE_COUNT";
        } else {
            otpCountKey = "RESEND_OTP_DISABLE_COUNT_" + email.trim();
        }
        setContentView(R.layout.activity_new_forgot_password);
        brandPackage = "com.example.app";
        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));
        if (!TextUtils.isEmpty(brandPackage) && brandPackage.equalsIgnoreCase("com.example.partner")) {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
        }
        resendOtpView = findViewById(R.id.resend_otp);
        resendOtpView.setOnClickListener(this);
        changeUsernameView = findViewById(R.id.change_username);
        changeUsernameView.setOnClickListener(this);
        otpLayout = findViewById(R.id.verify_otp_layout);
        headingText = findViewById(R.id.password_tv_1);
        findViewById(R.id.password_tv_2);
        descriptionText = findViewById(R.id.password_tv_3);
        // The OTP section is made visible only when an email is known; otherwise it keeps its
        // layout default.
        if (!TextUtils.isEmpty(email)) {
            String description = " " + String.format(getResources().getString(R.string.user_login_text_7), email);
            headingText.setText(getString(R.string.user_login_text_13));
            descriptionText.setText(description);
            descriptionText.setTypeface(descriptionText.getTypeface(), Typeface.BOLD);
            otpLayout.setVisibility(View.VISIBLE);
        }
        activity = this;
        findViewById(R.id.validate_email_or_service_key_1).setOnClickListener(this);
        otpView = (OtpView) findViewById(R.id.otp);
        // Runs when all OTP digits are entered. Without a network it only reports the error. With
        // more than three recorded resends, it either clears the limit once 12 hours have passed
        // or shows the limit toast; in neither case is this code verified.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                if (!AppUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                    showNetworkError();
                } else {
                    resendCount = AppPreferences.getInstance().getInt(otpCountKey, 0);
                    // When no disable time is stored, the default is now, so the elapsed time is
                    // near zero and the limit stays in force.
                    long disableCountTime = AppPreferences.getInstance().getLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                    if (resendCount > 3) {
                        // The OTP limit is lifted 12 hours after it was reached
                        if (System.currentTimeMillis() - disableCountTime > 43200000L) {
                            resendCount = 0;
                            AppPreferences.getInstance().putInt(otpCountKey, 0);
                            AppPreferences.getInstance().putLong("RESEND_OTP_DISABLE_TIME", 0L);
                        } else {
                            AppUtils.showToast(ForgotPasswordActivity.this, "You have reached the OTP limit.");
                        }
                    } else {
                        LoadingDialog.show(activity);
                        verifyOtp(otp);
                        // The request time recorded here feeds the 60-second check in
                        // restartResendTimer.
                        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared currentActivity reference and the static send flag so a later instance
        // starts fresh.
        ScreenTimerActivity.currentActivity = null;
        otpSendInProgress = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // restartResendTimer reads this pause time back to subtract the time spent away from the
        // stored countdown.
        AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as ScreenTimerActivity.currentActivity; onDestroy clears it again.
        ScreenTimerActivity.currentActivity = this;
        // Only a valid email triggers the automatic send; otherwise a toast asks for a valid one.
        if (AppUtils.isValidEmail(email)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        showNetworkError();
                    } else {
                        resendCount = AppPreferences.getInstance().getInt(otpCountKey, 0);
                        long disableCountTime = AppPreferences.getInstance().getLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                        if (resendCount > 3) {
                            // The OTP limit is lifted 12 hours after it was reached
                            if (System.currentTimeMillis() - disableCountTime > 43200000L) {
                                resendCount = 0;
                                AppPreferences.getInstance().putInt(otpCountKey, 0);
                                AppPreferences.getInstance().putLong("RESEND_OTP_DISABLE_TIME", 0L);
                            } else {
                                AppUtils.showToast(ForgotPasswordActivity.this, "You have reached the OTP limit.");
                            }
                        } else if (!otpSendInProgress) {
                            // otpSendInProgress limits this to one send per instance. The request
                            // time is stored before restartResendTimer(true) runs, so the timer
                            // sees a fresh request and starts the 60-second cooldown.
                            LoadingDialog.show(activity);
                            sendOtpEmail();
                            AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                            restartResendTimer(true);
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(activity, getString(R.string.valid_email_text));
                }
            });
        }
    }

    /**
     * Marks the user as logged out, opens the email screen, clears the stored email and service
     * key, and finishes this screen.
     */
    private void navigateToEmailVerify() {
        AnalyticsLogger.logScreenChange(this, "EmailVerifyScreen", "ForgotPasswordScreen", "NA", ScreenTimerActivity.getSessionElapsed());
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
        AppPreferences.getInstance().putBoolean("partially_logout", Boolean.valueOf(false));
        startActivity(new Intent(getApplicationContext(), UserEmailVerifyActivity.class));
        AppPreferences.getInstance().putString("EMAIL_ID", "");
        AppPreferences.getInstance().putString("SERVICE_KEY", "");
        finish();
    }


    /**
     * The email is trimmed and sent together with the app's own package name. The reply arrives in
     * onApiResponse under code 35.
     */
    private void sendOtpEmail() {
        otpSendInProgress = true;
        String packageName = getApplicationContext().getPackageName();
        new ForgotPasswordSendOTPEmailAPI(this, email.trim(), packageName).execute(35, this);
    }

    /**
     * Stores the user id as a string (String.valueOf turns a null Long into "null") and the
     * trimmed email, then opens the PIN update screen.
     */
    private void onOtpVerified(Long userId, String message) {
        AnalyticsLogger.logScreenChange(this, "UpdatePinScreen", "ForgotPasswordScreen", "NA", ScreenTimerActivity.getSessionElapsed());
        AppUtils.showToast(this, message);
        AppPreferences.getInstance().putString("USER_ID", String.valueOf(userId));
        AppPreferences.getInstance().putString("EMAIL_ID", email.trim());
        AppUtils.openUpdatePin(this, false);
    }

    /**
     * Verifies the entered code for the trimmed email; the reply comes back under code 36.
     */
    private void verifyOtp(String otp) {
        new ForgotPasswordOTPVerifyAPI(this, email.trim(), otp).execute(36, this);
    }

    /**
     * Replaces this screen with login; finish removes it from the back stack.
     */
    private void navigateToLogin() {
        AnalyticsLogger.logScreenChange(this, "LoginScreen", "ForgotPasswordScreen", "NA", ScreenTimerActivity.getSessionElapsed());
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void showOtpField() {
        otpView.setVisibility(View.VISIBLE);
        otpView.requestFocus();
    }

    private void handleSendOtpModel(ForgotPasswordModel sendOTPEmailServiceKeyModel) {
    }

    /**
     * Reads the stored values up front, then applies the link state on the main thread. With no
     * pending countdown it checks these cases in order: last request older than 60 s, no request
     * ever, more than three resends, and otherwise a fresh 60-second cooldown. With a pending
     * countdown it resumes that countdown instead.
     */
    public void restartResendTimer(final boolean activityLaunched) {
        TextUtils.isEmpty("com.example.app");
        resending = false;
        final long lastResendTime = AppPreferences.getInstance().getLong("RESEND_OTP_REQUEST_TIME", 0L);
        final long sinceResend = System.currentTimeMillis() - lastResendTime;
        // The persisted count takes precedence; the field value is only the default when nothing
        // is stored.
        final int otpCount = AppPreferences.getInstance().getInt(otpCountKey, resendCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTimeToFinish() == 0) {
                    // Example: a request 70 s ago gives sinceResend 70000, which is over 60000, so
                    // the link is enabled. A request 20 s ago with three or fewer resends falls
                    // through to the last branch and starts a 60 s cooldown.
                    if (lastResendTime > 0 && sinceResend > resendTimeoutMillis) {
                        if (resendOtpView != null) {
                            resendOtpView.setText(getString(R.string.resend_opt));
                            resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpView.setEnabled(true);
                        }
                    } else if (lastResendTime == 0) {
                        if (resendOtpView != null) {
                            resendOtpView.setText(getString(R.string.resend_opt));
                            resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpView.setEnabled(true);
                        }
                    } else if (otpCount > 3) {
                        // Past the limit the link stays clickable. It shows black when the disable
                        // time has been cleared and grey when one is stored.
                        if (AppPreferences.getInstance().getLong("RESEND_OTP_DISABLE_TIME", 0L) == 0) {
                            if (resendOtpView != null) {
                                resendOtpView.setText(getString(R.string.resend_opt));
                                resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                                resendOtpView.setEnabled(true);
                            }
                        } else {
                            resendOtpView.setTextColor(getResources().getColor(R.color.grey, null));
                            resendOtpView.setEnabled(true);
                        }
                    } else if (resendOtpView != null && !resendBlocked) {
                        resendOtpView.setTextColor(getResources().getColor(R.color.grey, null));
                        resendOtpView.setEnabled(false);
                        // Shows a grey, disabled link and starts a new timer with 60000 ms and
                        // 1000 ms steps.
                        resendTimer = new ForgotPasswordResendCountdown(ForgotPasswordActivity.this, resendTimeoutMillis, 1000L).start();
                    }
                } else {
                    long timeToFinish = getTimeToFinish();
                    long lastUpdatedTimeMillis = AppPreferences.getInstance().getLong("app_exit_time", System.currentTimeMillis());
                    // When called from onResume, the time away since the last pause is deducted;
                    // all in milliseconds. Example: 45000 ms left and a pause 20000
                    // ms ago gives 25000, while a pause 50000 ms ago brings it to 0.
                    if (activityLaunched && lastUpdatedTimeMillis > 0) {
                        long missedMillis = System.currentTimeMillis() - lastUpdatedTimeMillis;
                        if (missedMillis > 0) {
                            long remainingMillis = timeToFinish - missedMillis;
                            if (remainingMillis > 0) {
                                setTimeToFinish(remainingMillis);
                            } else {
                                setTimeToFinish(0);
                            }
                        }
                    }
                    long remainingTime = getTimeToFinish();
                    // Any running timer is stopped and its onFinish called before a replacement
                    // starts with the remaining time. With no time left, the stored countdown is
                    // cleared, resendBlocked is reset and the link is enabled.
                    if (remainingTime != 0) {
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        resendTimer = new ForgotPasswordResendCountdown(ForgotPasswordActivity.this, remainingTime, 1000L).start();
                    } else {
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        setTimeToFinish(0);
                        resendBlocked = false;
                        resendOtpView.setText(getString(R.string.resend_opt));
                        resendOtpView.setTextColor(getResources().getColor(R.color.black, null));
                        resendOtpView.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click hides the keyboard, clears resendBlocked and drops OTP focus before
        // dispatching on the view id. The submit button only logs an analytics action.
        hideKeyboard();
        resendBlocked = false;
        if (otpView != null && otpView.hasFocus()) {
            otpView.clearFocus();
        }
        switch (view.getId()) {
            case R.id.validate_email_or_service_key_1:
                AnalyticsLogger.logAction(this, "ButtonClick", "Submit", "ForgotPasswordScreen");
                break;
            case R.id.change_username:
                AnalyticsLogger.logAction(this, "ButtonClick", "EmailVerifyScreen", "ForgotPasswordScreen");
                // Clears the stored countdown before leaving so restartResendTimer does not resume
                // it later.
                setTimeToFinish(0);
                navigateToEmailVerify();
                break;
            case R.id.resend_otp:
                AnalyticsLogger.logAction(this, "ButtonClick", "ForgotPasswordScreen", "ForgotPasswordScreen");
                if (!AppUtils.isNetworkAvailable(this)) {
                    showNetworkError();
                } else {
                    // Falls back to the stored EMAIL_ID. With no email at all, nothing is counted
                    // or sent.
                    if (TextUtils.isEmpty(email)) {
                      email = AppPreferences.getInstance().getString("EMAIL_ID", email);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        // Each click increments the count and then persists it. Starting from
                        // zero, clicks one to three each send an email, and the third also stamps
                        // RESEND_OTP_DISABLE_TIME. The fourth click makes the count 4, updates the
                        // request time and the timer, then shows the limit toast and returns
                        // without sending.
                        resendCount++;
                        AppPreferences.getInstance().putInt(otpCountKey, resendCount);
                        if (resendCount == 3) {
                            AppPreferences.getInstance().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                        }
                        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        // The request time is saved before this call so restartResendTimer sees
                        // this click as the latest request.
                        restartResendTimer(false);
                        if (resendCount >= 3 && resendCount != 3) {
                            AppUtils.showToast(this, "You have reached the OTP limit.");
                            return;
                        }
                        sendOtpEmail();
                    }
                }
                break;
        }
    }
}
