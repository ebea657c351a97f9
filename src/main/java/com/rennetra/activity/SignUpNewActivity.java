/*
 * Drives a multi-step sign-up screen that shows one layout at a time: service-key entry, an
 * emailed one-time code, new PIN creation and a PIN check in passwordLayout. Each step sends a
 * request tagged with a numeric id, and onApiResponse routes the reply by that id to a handler
 * that writes preferences and switches layouts on the UI thread. A verified code leads to PIN
 * creation, a PIN update leads to password validation, and a successful validation stores the
 * profile and opens the dashboard or the benefits screen. The static flags isOtpSent,
 * isCreatePinMode and isResendLocked hold the current step across lifecycle calls, so onResume
 * redraws the right layout. Resend counts and countdown state live in AppPreferences, so the
 * limits outlast the activity.
 */
package com.rennetra.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ForgotPasswordOTPVerifyAPI;
import com.rennetra.api.LoginApi;
import com.rennetra.api.UpdatePinApi;
import com.rennetra.api.ValidateEmailApi;
import com.rennetra.api.ValidatePasswordApi;
import com.rennetra.api.VerifyServiceKeyNewApi;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.LoginModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.rennetra.model.UpdatePinModel;
import com.rennetra.model.VerifyEmailAddressResponseModel;
import com.rennetra.model.VerifyServiceKeyResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.ArrayList;

import cache.CacheStore;
import dialog.DialogHelper;
import callbacks.ApiCallback;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;

/**
 * Handles its own view clicks and API callbacks. Every request is started with this activity as
 * its ApiCallback, so all replies come back to onApiResponse and all failures to
 * onApiError.
 */
public class SignUpNewActivity extends ScreenTimerActivity implements View.OnClickListener, ApiCallback {
    /**
     * Static, so the value is shared by every instance and survives activity recreation while the
     * process lives. onResume reads it to choose between the PIN-creation layout and the other
     * steps, and onCreate, onDestroy and onBackPressed reset it.
     */
    private static boolean isCreatePinMode = false;
    /**
     * Static marker that a code has been sent. When true, onResume shows the code entry layout
     * instead of service-key entry.
     */
    private static boolean isOtpSent = false;
    /**
     * Static lock checked before a new resend countdown starts. It is cleared on every click, in
     * onStop, and whenever a step change resets the screen.
     */
    static boolean isResendLocked = false;
    private String emailInput;
    /**
     * Service key typed by the user, set on submit and also saved as SERVICE_KEY in preferences.
     */
    private String serviceKey = "";
    /**
     * Counts 401 replies to code verification on this instance; the third one sends the user back
     * to the login screen.
     */
    private int wrongOtpCount = 0;
    /**
     * Resend attempts for the current email, mirrored in preferences under resendCountKey so the
     * limit holds across launches.
     */
    private int resendCount = 0;
    /**
     * Set once a password validation reply arrives. onBackPressed keeps the stored EMAIL_ID when
     * this is true or when no service key was submitted.
     */
    private boolean isPasswordValidated = false;
    private boolean isServiceKeySubmitted = false;
    private boolean isServiceKeyRequested;
    private String email = "";
    TextView resendOtpButton;
    /**
     * Preference key for the resend count, suffixed in onCreate with the trimmed email so each
     * address has its own counter.
     */
    private String resendCountKey = "";
    /**
     * Read from the SERVICE_KEY intent extra, defaulting to true; when false, onResume goes
     * straight to the code entry layout.
     */
    private boolean isServiceKeyFlow = false;
    /**
     * Minimum wait before resend becomes usable again: 60000 ms, which is 60 seconds.
     */
    private int resendIntervalMs = 60000;
    private String authToken;
    private Boolean pageStatus;
    boolean isResendPending = false;
    public String brandPackage;
    private TextView titleText, headerText1, headerText2, emailText, changeUsernameButton, changeEmailButton, aboutUsButton, contactUsButton, termsButton;
    private OtpView otpView, confirmPinOtpView, newPinOtpView, passwordOtpView;
    private EditText emailEditText;
    private ConstraintLayout verifyOtpLayout, createPinLayout, passwordLayout;
    private RelativeLayout serviceKeyLayout, emailOrServiceKeyLayout;
    private Dialog infoDialog;
    private ImageView logoView, infoButton;
    /**
     * The active countdown (a SignUpResendCountdown), kept so onStop and onApiError can cancel it.
     */
    private CountDownTimer resendTimer;
    private boolean isSubmitting = false;

    /**
     * Passed to AlertDialogs.showAlert for rejected logins and wrong-broker password replies, so
     * dismissing the alert leads to the email verification screen.
     */
    DialogHelper.OnTourDismiss emailVerifyCallback = new DialogHelper.OnTourDismiss() {
        @Override
        public void onDismiss() {
            navigateToEmailVerify();
        }
    };

    public SignUpNewActivity() {
        new DialogHelper.OnTourDismiss() {
            @Override
            public void onDismiss() {
                finish();
            }
        };
    }

    /**
     * Loads the email, derives the per-email resend key, binds every view and wires the four code
     * and PIN entry listeners. Which layout is visible is left to onResume, which runs next.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays while codes
        // and PINs are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_new_sign_up);

        // These flags are static, so values left by an earlier instance are cleared before
        // onResume reads them.
        isOtpSent = false;
        isResendLocked = false;
        isCreatePinMode = getIntent().getBooleanExtra("UPDATE_PIN", false);
        this.isServiceKeyFlow = getIntent().getBooleanExtra("SERVICE_KEY", true);
        // getStringExtra yields null when the extra is absent, and TextUtils.isEmpty treats null
        // as empty, so the stored EMAIL_ID is used instead.
        this.email = getIntent().getStringExtra("Email");
        if (TextUtils.isEmpty(this.email)) {
            this.email = AppPreferences.getInstance().getString("EMAIL_ID", "");
        }
        // With a stored email, the key becomes RESEND_OTP_DISABLE_COUNT, an underscore, then the
        // trimmed address. With no email, every user shares the bare key.
        if (TextUtils.isEmpty(email)) {
            resendCountKey = "RESEND_OTP_DISABLE_COUNT";
        } else {
            resendCountKey = "RESEND_OTP_DISABLE_COUNT" + "_" + email.trim();
        }

        isPasswordValidated = false;
        isServiceKeySubmitted = false;
        brandPackage = "com.example.benefitsapp";

        // Initialise screen elements
        logoView = findViewById(R.id.logo);
        // The default logo is set first and is replaced only when brandPackage equals the partner
        // package name compared below.
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));
        if (!TextUtils.isEmpty(brandPackage) && brandPackage.equalsIgnoreCase("com.example.partnerapp")) {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));
        }

        serviceKeyLayout = findViewById(R.id.service_key_layout);
        emailOrServiceKeyLayout = findViewById(R.id.email_or_service_key_layout);
        verifyOtpLayout = findViewById(R.id.verify_otp_layout);
        titleText = findViewById(R.id.userText3);
        titleText.setText(getString(R.string.user_login_text_5));
        headerText1 = findViewById(R.id.password_tv_1);
        headerText2 = findViewById(R.id.password_tv_2);
        emailText = findViewById(R.id.password_tv_3);
        createPinLayout = findViewById(R.id.create_pin_layout);
        passwordLayout = findViewById(R.id.password_layout);
        passwordOtpView = findViewById(R.id.password_for_login);
        emailEditText = findViewById(R.id.user_email_signup);
        emailEditText.requestFocus();
        // Pressing Enter or Done submits the same way as verifyServiceKey. Unlike the button path,
        // it does nothing when the field is empty or the email is missing or invalid. It returns
        // true whenever it handles the action, so the keyboard event goes no further.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions that are not key presses, so it is checked before
                // the key code is read.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideKeyboard();
                    if (AppUtils.isNetworkAvailable(SignUpNewActivity.this)) {
                        if (!TextUtils.isEmpty(emailEditText.getText().toString()) && !TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
                            isServiceKeySubmitted = true;
                            // emailEditText holds the service key here; the address sent with the
                            // request is the email field loaded in onCreate.
                            serviceKey = emailEditText.getText().toString().trim();
                            isServiceKeyRequested = false;
                            AnalyticsLogger.logButtonClick(SignUpNewActivity.this, "ButtonClick", "Submit", "Signup");
                            // Stored before the request so handleEmailVerifyResponse and later
                            // steps can read it back.
                            AppPreferences.getInstance().putString("SERVICE_KEY", serviceKey);
                            LoadingDialog.show(SignUpNewActivity.this);
                            requestServiceKeyVerify(email);
                        }
                    } else {
                        AppUtils.showMessage(SignUpNewActivity.this, getString(R.string.network_problem));
                    }
                    return true;
                }
                return false;
            }
        });
        resendOtpButton = findViewById(R.id.resend_otp);
        resendOtpButton.setOnClickListener(this);
        changeUsernameButton = findViewById(R.id.change_username);
        changeUsernameButton.setOnClickListener(this);
        changeEmailButton = findViewById(R.id.change_email);
        changeEmailButton.setOnClickListener(this);
        infoButton = findViewById(R.id.info_btn);
        infoButton.setOnClickListener(this);
        infoButton.setVisibility(View.GONE);
        otpView = findViewById(R.id.otp);
        confirmPinOtpView = findViewById(R.id.confirm_new_pin);
        newPinOtpView = findViewById(R.id.new_pin);
        // Link titles come from preferences when the server has supplied them, and from string
        // resources otherwise.
        String about_us_title = AppPreferences.getInstance().getString("about_us_reference_title", getString(R.string.about_us));
        String terms_title = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_and_conditions));
        String contact_title = AppPreferences.getInstance().getString("contact_us_reference_title", getString(R.string.contact_us));

        aboutUsButton = findViewById(R.id.about_us);
        aboutUsButton.setText(about_us_title);
        aboutUsButton.setOnClickListener(this);
        termsButton = findViewById(R.id.terms_and_conditions);
        termsButton.setText(terms_title);
        termsButton.setOnClickListener(this);
        contactUsButton = findViewById(R.id.contact_us);
        contactUsButton.setText(contact_title);
        contactUsButton.setOnClickListener(this);

        // Hidden here so that only the layouts chosen by onResume become visible.
        createPinLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        // A complete code is verified at once, with no submit button. The progress dialog shown
        // here is hidden again in onApiResponse.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String code) {
                LoadingDialog.show(SignUpNewActivity.this);
                verifyForgotOtp(code);
                }
        });

        // Listens to entered pins
        newPinOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                newPinOtpView.clearFocus();
                confirmPinOtpView.requestFocus(); // Focus on confirm pin entry
            }

        });
        // Compares the two entries. On a match the PIN is encoded with AppUtils.encryptPin, saved
        // as serverPin and sent through updatePin, and that saved value is later passed to
        // validatePassword. An empty first entry or a mismatch clears both views and refocuses the
        // first one.
        confirmPinOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                String pin = newPinOtpView.getText().toString().trim();
                if (!pin.equals("")) {
                    if (pin.equals(otp)) { // pins matched
                        String newUserPin = AppUtils.encryptPin(otp).trim();
                        AppPreferences.getInstance().putString("serverPin", newUserPin);
                        updatePin(newUserPin);
                    } else { // pins not matching
                        newPinOtpView.setText("");
                        confirmPinOtpView.setText("");
                        newPinOtpView.requestFocus(); // Focus on new pin entry
                        AppUtils.showMessage(SignUpNewActivity.this, SignUpNewActivity.this.getResources().getString(R.string.pin_error_text));
                    }
                } else{
                    newPinOtpView.setText("");
                    confirmPinOtpView.setText("");
                    newPinOtpView.requestFocus(); // Focus on new pin entry
                    AppUtils.showMessage(SignUpNewActivity.this, SignUpNewActivity.this.getResources().getString(R.string.pin_error_text));
                }
            }
        });

        // Checks the PIN locally before any request: its encoded form must equal the stored
        // serverPin. Only then is validatePassword called with the stored EMAIL_ID and device_id.
        // A mismatch clears the entry without contacting the server.
        passwordOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                String enteredPin = AppUtils.encryptPin(otp);
                String serverPin = AppPreferences.getInstance().getString("serverPin", "");

                if (enteredPin.equals(serverPin)) { // pins matched
                    String userEmail = AppPreferences.getInstance().getString("EMAIL_ID", "");
                    String deviceId = AppPreferences.getInstance().getString("device_id", "");
                    validatePassword(userEmail, enteredPin, deviceId);
                } else { // pins not matching
                    passwordOtpView.setText("");
                    AppUtils.showMessage(SignUpNewActivity.this, SignUpNewActivity.this.getResources().getString(R.string.password_error_text)); // Show error
                }
            }
        });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears the static ScreenTimerActivity.currentActivity that onResume set, and resets the step
     * flags so a later instance starts at the first step.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenTimerActivity.currentActivity = null;
        isOtpSent = false;
        isCreatePinMode = false;
    }

    /**
     * The saved exit time lets startResendTimer(true) subtract time spent away from the app from a
     * pending countdown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
    }

    /**
     * Redraws the current step from the static flags: PIN creation when isCreatePinMode is set,
     * service-key entry when in the service-key flow with no code sent, and code entry with the
     * resend timer otherwise. Afterwards it clears the stored request time, registers this
     * activity with ScreenTimerActivity and lifts an expired resend lockout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isCreatePinMode) {
            if (isServiceKeyFlow && !isOtpSent) {
                // Unlocked each time the entry layout is shown.
                isResendLocked = false;
                this.emailEditText.requestFocus();
                this.showSoftKeyboard(this.emailEditText);
                serviceKeyLayout.setVisibility(View.VISIBLE);
                emailOrServiceKeyLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.user_login_text_5));
                String message = getResources().getString(R.string.user_login_text_7);
                // user_login_text_7 is a format string that takes the trimmed email.
                message = String.format(message, email.trim());
                headerText1.setText(getString(R.string.user_login_text_12));
                emailText.setTypeface(emailText.getTypeface(), Typeface.BOLD);
                emailText.setText(message);
                headerText2.setVisibility(View.GONE);
                emailText.setVisibility(View.VISIBLE);
                changeEmailButton.setVisibility(View.VISIBLE);

                verifyOtpLayout.setVisibility(View.GONE);
                infoButton.setVisibility(View.VISIBLE);
                createPinLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            } else {
                // This branch means a code is expected, either because one was sent or because the
                // flow skips service-key entry.
                isOtpSent = true;
                // startResendTimer reads RESEND_OTP_REQUEST_TIME before it posts to the UI thread.
                // It therefore sees the stored value before the reset to 0 at the end of this
                // method, and the pending wait is kept on this resume.
                startResendTimer(true);

                changeEmailButton.setVisibility(View.GONE);
                serviceKeyLayout.setVisibility(View.GONE);
                emailOrServiceKeyLayout.setVisibility(View.GONE);
                titleText.setText(getString(R.string.user_login_text_5));
                this.emailEditText.clearFocus();
                this.otpView.requestFocus();
                this.showSoftKeyboard(this.otpView);
                String message = " ";
                message = message + String.format(getResources().getString(R.string.user_login_text_7), email);
                headerText1.setText(getString(R.string.user_login_text_1));
                headerText2.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                emailText.setTypeface(emailText.getTypeface(), Typeface.BOLD);
                emailText.setText(message);
                verifyOtpLayout.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                createPinLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }
        } else {
            // The same layout changes as showCreatePinScreen, repeated so a resumed activity stays
            // on PIN creation.
            isCreatePinMode = true;
            isOtpSent = false;
            isResendLocked = false;
            headerText1.setText("");
            headerText2.setText("");
            emailText.setText("");
            changeEmailButton.setVisibility(View.GONE);
            verifyOtpLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            serviceKeyLayout.setVisibility(View.GONE);
            emailOrServiceKeyLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.user_login_text_11));
            createPinLayout.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            newPinOtpView.requestFocus();
        }
        // With the request time cleared, the next startResendTimer call finds 0 and enables resend
        // at once, unless a response or error sets the time again first.
        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", 0);
        ScreenTimerActivity.currentActivity = this;
        // Reloaded from preferences because another instance may have changed the count.
        resendCount = AppPreferences.getInstance().getInt(resendCountKey, 0);
        // Defaults to the current time, so with no stored disable time the elapsed time is about 0
        // and no reset happens.
        long lastResendOtpTime = AppPreferences.getInstance().getLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
        // Resets the counter once 12 hours (1000*60*60*12 = 43,200,000 ms) have passed since the
        // disable time was stored. Example: disable time stored at hour 0, resume at hour 13 with
        // a count of 4, and both values are cleared. The count must be above 3, so a count of
        // exactly 3 is left alone.
        if (resendCount > 3 && (System.currentTimeMillis() - lastResendOtpTime) > (1000 * 60 * 60 * 12)) {
            resendCount = 0;
            AppPreferences.getInstance().putInt(resendCountKey, 0);
            AppPreferences.getInstance().putLong("RESEND_OTP_DISABLE_TIME", 0);
        }
    }

    /**
     * Cancels and drops the countdown so it does not tick while stopped; onResume rebuilds it
     * through startResendTimer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isResendLocked = false;
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * super.onBackPressed runs first. This method then still resets the flags, starts
     * UserEmailVerifyActivity and finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isOtpSent = false;
        isResendLocked = false;
        isCreatePinMode = false;
        // A submitted service key without a completed password validation means sign-up stopped
        // midway, so the stored email is blanked.
        if (!isPasswordValidated && isServiceKeySubmitted) {
            AppPreferences.getInstance().putString("EMAIL_ID", "");
        }
        AnalyticsLogger.logScreenView(this, "LoginScreen", "Signup", "NA", ScreenTimerActivity.getSessionElapsed());
        startActivity(new Intent(this, UserEmailVerifyActivity.class));
        finish();
    }

    /**
     * Shows the keyboard only when the view actually takes focus. Any exception from the input
     * service is reported to Crashlytics instead of being thrown.
     */
    public void showSoftKeyboard(View view) {
        try {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * urls is placed in EXTRA_EMAIL as the single recipient. The chooser lets the user pick a
     * sending app and uses title as its caption.
     */
    public void composeContactEmail(String urls, String title) {
        AnalyticsLogger.logScreenView(this, "ShareScreen", "LoginScreen", "ContactUs", ScreenTimerActivity.getSessionElapsed());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{urls});
        startActivity(Intent.createChooser(intent, title));
    }

    // Verifies the entered service key for the user's email address
    public void verifyServiceKey(View view) {
        // Checks in this order: network, a non-empty key, then a valid email. A missing or invalid
        // email clears the finish timer and returns to UserEmailVerifyActivity, because the key
        // cannot be checked without an address.
        hideKeyboard();
        if (AppUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(emailEditText.getText().toString())) {
                if (!TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
                    isServiceKeySubmitted = true;
                    serviceKey = emailEditText.getText().toString().trim();
                    AnalyticsLogger.logButtonClick(SignUpNewActivity.this, "ButtonClick", "Submit", "Signup");
                    AppPreferences.getInstance().putString("SERVICE_KEY", serviceKey);
                    LoadingDialog.show(SignUpNewActivity.this);
                    requestServiceKeyVerify(email);
                } else {
                    setTimeToFinish(0);
                    AppUtils.showMessage(this, getString(R.string.enter_service_key));
                    startActivity(new Intent(this, UserEmailVerifyActivity.class));
                    finish();
                }

            } else {
                AppUtils.showMessage(this, getString(R.string.service_key_empty));
            }
        } else {
            AppUtils.showMessage(this, getString(R.string.network_problem));
        }
    }

    /**
     * Every click hides the keyboard, clears the resend lock and takes focus off the code entry
     * before it dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        isResendLocked = false;
        if (otpView != null && otpView.hasFocus()) {
            otpView.clearFocus(); // Drop the focus from otp entry
        }
        // Trimmed here so the resend branch can fall back to the stored EMAIL_ID when the result
        // is empty.
        emailInput = email.trim();
        switch (v.getId()) {
            case R.id.change_username:
            case R.id.change_email:
                // Both change buttons reset the step flags and the finish timer, so the email
                // verification screen starts fresh.
                isCreatePinMode = false;
                isOtpSent = false;
                isResendLocked = false;
                setTimeToFinish(0);
                AnalyticsLogger.logButtonClick(SignUpNewActivity.this, "ButtonClick", "EmailVerifyScreen", "Signup");
                navigateToEmailVerify();
                break;

            case R.id.resend_otp:
                AnalyticsLogger.logButtonClick(this, "ButtonClick", "ForgotPasswordScreen", "Signup");
                if(AppUtils.isNetworkAvailable(this)) {
                    if (TextUtils.isEmpty(emailInput)) {
                        emailInput = AppPreferences.getInstance().getString("EMAIL_ID", email);
                    }
                    if (!TextUtils.isEmpty(emailInput)) {
                        // The attempt is counted and saved before the limit test. Example: going
                        // from 2 to 3 stores the disable time and still sends the request. Going
                        // from 3 to 4 saves the request time, shows the limit message and sends
                        // nothing.
                        resendCount++;
                        AppPreferences.getInstance().putInt(resendCountKey, resendCount);
                        if (resendCount == 3) { // Set the otp send disable time for 12 hrs
                            AppPreferences.getInstance().putLong("RESEND_OTP_DISABLE_TIME", System.currentTimeMillis());
                        }
                        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        // True only for counts above 3.
                        if (resendCount >= 3 && resendCount != 3) {
                            AppUtils.showMessage(this, "You have reached the OTP limit.");
                            return;
                        }
                        // A resend reuses email validation (request 50). Its 200 or 201 reply
                        // shows the code screen again and records a new request time.
                        validateEmail(emailInput);
                        // Passed false so that time spent outside the app is not subtracted.
                        startResendTimer(false);
                    }
                } else {
                    showNetworkProblemSafely();
                }

                break;
            case R.id.info_btn:
                // Posted to the UI thread before the dialog is built.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoDialog();
                    }
                });
                break;
            case R.id.about_us:
                AnalyticsLogger.logScreenView(this, "WebViewScreen", "LoginScreen", getString(R.string.about_us_header), ScreenTimerActivity.getSessionElapsed());
                // The title from preferences, with a resource fallback, becomes the header of
                // AboutUsNewActivity.
                String aboutUsTitle = AppPreferences.getInstance().getString("about_us_reference_title", getString(R.string.about_us_header));
                if (AppUtils.isNetworkAvailable(SignUpNewActivity.this)) {
                    String about_us_url = AppPreferences.getInstance().getString("about_us_reference_url", "");
                    openWebPage(about_us_url, aboutUsTitle);
                } else {
                    showNetworkProblemSafely();
                }
                break;
            case R.id.terms_and_conditions:
                AnalyticsLogger.logScreenView(this, "WebViewScreen", "LoginScreen", getString(R.string.terms_of_use_header), ScreenTimerActivity.getSessionElapsed());
                String termsTitle = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
                if (AppUtils.isNetworkAvailable(SignUpNewActivity.this)) {
                    String terms_and_conditions_url = AppPreferences.getInstance().getString("terms_and_conditions_url", "");
                    openWebPage(terms_and_conditions_url, termsTitle);
                } else {
                    showNetworkProblemSafely();
                }
                break;
            case R.id.contact_us:

                // The network check gates the action. The stored contact reference then becomes
                // the mail recipient, and the stored title becomes the chooser caption.
                if (AppUtils.isNetworkAvailable(SignUpNewActivity.this)) {
                    String contact_title = AppPreferences.getInstance().getString("contact_us_reference_title", getString(R.string.send_email_text));
                    String contact_us_url = AppPreferences.getInstance().getString("contact_us_reference_url", "");
                    composeContactEmail(contact_us_url, contact_title);
                } else {
                    showNetworkProblemSafely();
                }
                break;
        }
    }

    /**
     * Logs the user out in preferences by setting login status false and FORCE_LOGOUT true, then
     * clears EMAIL_ID and SERVICE_KEY so the verification screen starts without the old identity.
     * The new activity is only launched once this method returns, so the clears come before it
     * runs.
     */
    private void navigateToEmailVerify() {
        setTimeToFinish(0);
        AnalyticsLogger.logScreenView(this, "EmailVerifyScreen", "Signup", "NA", ScreenTimerActivity.getSessionElapsed());
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
        AppPreferences.getInstance().getBoolean("partially_logout", false);
        startActivity(new Intent(getApplicationContext(), UserEmailVerifyActivity.class));
        AppPreferences.getInstance().putString("EMAIL_ID", "");
        AppPreferences.getInstance().putString("SERVICE_KEY", "");
        finish();
    }

    /**
     * Sends request 50 with the stored device_id; the reply arrives in onApiResponse case 50.
     */
    private void validateEmail(String address) {
        LoadingDialog.show(this);
        String deviceId = AppPreferences.getInstance().getString("device_id", "");
        ValidateEmailApi api = new ValidateEmailApi(this, address, deviceId);
        api.execute(50, this);

    }

    /**
     * The serviceKey field must be set before this call. Request id 25 routes the reply to
     * handleServiceKeyResponse.
     */
    private void requestServiceKeyVerify(String email) {
        LoadingDialog.show(SignUpNewActivity.this);
        VerifyServiceKeyNewApi api = new VerifyServiceKeyNewApi(this, email, serviceKey);
        api.execute(25, this);
    }

    /**
     * Request 36. The caller has already shown the progress dialog.
     */
    private void verifyForgotOtp(String otp) {
        ForgotPasswordOTPVerifyAPI api = new ForgotPasswordOTPVerifyAPI(this, email, otp);
        api.execute(36, this);
    }

    /**
     * The USER_ID used here is the one saved from the code verification reply; the request id is
     * 2.
     */
    private void updatePin(String pin) {
        String userId = AppPreferences.getInstance().getString("USER_ID", "");
        UpdatePinApi api = new UpdatePinApi(this, userId, pin, "0");
        LoadingDialog.show(SignUpNewActivity.this);
        api.execute(2, this);
    }

    /**
     * serverPin is the encoded PIN and deviceId the device_id. Request id 23 routes the
     * reply to handlePasswordResponse.
     */
    private void validatePassword(String username, String serverPin, String deviceId) {
        ValidatePasswordApi api = new ValidatePasswordApi(this, username, serverPin, deviceId);
        LoadingDialog.show(this);
        api.execute(23, this);
    }

    /**
     * Used for connection error 1004. It posts to the UI thread to hide progress and show the
     * network message.
     */
    private void showNetworkProblemDialog() {
        AnalyticsLogger.logEvent(this, "NetworkUnavailable");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                AppUtils.showMessage(SignUpNewActivity.this, getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Used for connection error 1007. It hides progress and shows the server error text on the UI
     * thread.
     */
    private void showServerTimeout() {
        AnalyticsLogger.logEvent(SignUpNewActivity.this, "ServerTimeout");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                AppUtils.showMessage(SignUpNewActivity.this, getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Marks the user as logged in and on first login, records the exit time, and opens
     * BaseActivity with the stored USER_ID and refresh set. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing BaseActivity in the task and removes the activities above it.
     */
    private void navigateToDashboard(Bundle extras) {
        AnalyticsLogger.logScreenView(this, "Dashboard", "Signup", "NA", ScreenTimerActivity.getSessionElapsed());
        this.hideKeyboard();
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        AppPreferences.getInstance().putBoolean("is_first_login", true);
        AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", AppPreferences.getInstance().getString("USER_ID", ""));
        bundle.putBoolean("refresh", true);
        Intent baseIntent = new Intent(SignUpNewActivity.this, BaseActivity.class);
        baseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseIntent.putExtras(bundle);
        startActivity(baseIntent);
        finish();
    }

    /**
     * Used for licences other than full_strive. It sets the same login flags as
     * navigateToDashboard but not app_exit_time.
     */
    private void navigateToBenefits() {
        AnalyticsLogger.logScreenView(this, "YourBenefitsScreen", "Signup", "NA", ScreenTimerActivity.getSessionElapsed());
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", true);
        AppPreferences.getInstance().putBoolean("is_first_login", true);
        startActivity(new Intent(this, YourBenefitsActivity.class));
        finish();
    }

    /**
     * Reached after the third wrong code. It clears the finish timer so the next screen has no
     * pending countdown.
     */
    private void navigateToLogin() {
        setTimeToFinish(0);
        AnalyticsLogger.logScreenView(this, "LoginScreen", "Signup", "NA", ScreenTimerActivity.getSessionElapsed());
        startActivity(new Intent(this, UserEmailVerifyActivity.class));
        finish();
    }

    /**
     * Hides progress, then dispatches on the id each request was started with: 1 login, 2 PIN
     * update, 23 password validation, 25 service key, 36 code check, 50 email validation. A status
     * of 402 in cases 2, 23 and 50 goes to the matching AppUtils rejection handler, and processing
     * stops there.
     */
    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int requestId) {
        LoadingDialog.hide(this);
        switch (requestId) {
            case 1:
                LoginApi loginApi = (LoginApi) apiBaseClass;
                LoginModel loginModel = loginApi.getResponse();
                handleLoginResponse(loginModel);
                break;
            case 2: // Update Pin
                UpdatePinApi updatePinApi = (UpdatePinApi) apiBaseClass;
                if (updatePinApi.getResponse().getStatus_code() == 402) {
                    AppUtils.openUpdatePin(this, false);
                    return;
                }
                UpdatePinModel updatePinModel = updatePinApi.getResponse();
                handleUpdatePinResponse(updatePinModel);
                break;

            case 23:
                // Validate Password
                ValidatePasswordApi validatePasswordApi = (ValidatePasswordApi) apiBaseClass;
                PasswordValidateResponseNew passwordResponse = validatePasswordApi.getResponse();
                if (passwordResponse != null && passwordResponse.getStatus_code() == 402) {
                    AppUtils.openUpdatePin(this, false);
                    return;
                }
                handlePasswordResponse(passwordResponse);
                break;
            case 25:
                // Verify Service Key response
                VerifyServiceKeyNewApi serviceKeyApi = (VerifyServiceKeyNewApi) apiBaseClass;
                VerifyServiceKeyResponseModel serviceKeyResponse = serviceKeyApi.getResponse();
                handleServiceKeyResponse(serviceKeyResponse);
                break;
            case 36: // Case for Verifying Forgot Password OTP

                LoadingDialog.hide(this);
                ForgotPasswordOTPVerifyAPI otpVerifyAPI = (ForgotPasswordOTPVerifyAPI) apiBaseClass;
                // Example: the first and second 401 show the server message and clear the entry.
                // The third makes wrongOtpCount 3 and leaves for login. Status codes other than
                // 401 and 200 change nothing.
                if (otpVerifyAPI.getModel().getStatus_code() == 401) {
                    wrongOtpCount++;
                    if (wrongOtpCount <= 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = otpVerifyAPI.getModel().getMessage();
                                AppUtils.showMessage(SignUpNewActivity.this, msg);
                                otpView.setText("");
                                otpView.requestFocus(); // Focus on otp entry
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessage(SignUpNewActivity.this, getResources().getString(R.string.entered_wrong_otp));
                                navigateToLogin();
                            }
                        });
                    }
                } else if (otpVerifyAPI.getModel().getStatus_code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = otpVerifyAPI.getModel().getMessage();
                            AppUtils.showMessage(SignUpNewActivity.this, msg);
                            // The user id is saved as a string for updatePin. Concatenating a null
                            // Long would store the text null.
                            Long userId = otpVerifyAPI.getModel().getUser_id();
                            AppPreferences.getInstance().putString("USER_ID", userId + "");
                            showCreatePinScreen();
                        }
                    });
                }
                break;
            case 50:
                ValidateEmailApi validateEmailApi = (ValidateEmailApi) apiBaseClass;
                if (validateEmailApi.getResponseModel().getStatus_code() == 402) {
                    AppUtils.openUpdatePin(SignUpNewActivity.this, false);
                    return;
                }
                VerifyEmailAddressResponseModel verifyaddresModel = validateEmailApi.getResponseModel();
                handleEmailVerifyResponse(verifyaddresModel);
                break;
        }
    }

    /**
     * Switches to the code entry layout the same way onResume's code branch does. It sets
     * isOtpSent so a later resume stays on this step.
     */
    private void showOtpScreen() {
        this.runOnUiThread(new Runnable() {
            @SuppressLint("ResourceType")
            @Override
            public void run() {
                isOtpSent = true;
                isCreatePinMode = false;
                otpView.requestFocus(); // Focus on otp entry
                showSoftKeyboard(otpView);
                headerText1.setText(getString(R.string.user_login_text_1));
                headerText2.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                String message = " ";
                message = message + String.format(getResources().getString(R.string.user_login_text_7), email);
                emailText.setTypeface(emailText.getTypeface(), Typeface.BOLD);
                emailText.setText(message);
                verifyOtpLayout.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                changeEmailButton.setVisibility(View.GONE);
                createPinLayout.setVisibility(View.GONE);
                serviceKeyLayout.setVisibility(View.GONE);
                emailOrServiceKeyLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets isCreatePinMode so that onResume keeps showing PIN creation after a pause. It runs
     * inside the code-check runnable, so the view changes happen on the UI thread.
     */
    private void showCreatePinScreen() {
        isCreatePinMode = true;
        isOtpSent = false;
        isResendLocked = false;
        headerText1.setText("");
        headerText2.setText("");
        emailText.setText("");
        changeEmailButton.setVisibility(View.GONE);
        verifyOtpLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        serviceKeyLayout.setVisibility(View.GONE);
        emailOrServiceKeyLayout.setVisibility(View.GONE);
        titleText.setText(getString(R.string.user_login_text_11));
        createPinLayout.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);
        newPinOtpView.requestFocus(); // Focus on new pin entry
    }

    /**
     * Stores the login details before it looks at the status. Status 0 or 304 shows an alert that
     * leads to email verification. Status 200 shows the code screen only when play_store_target
     * matches the package name below. Any other status shows it only when the reply has neither a
     * PIN nor a change-password value.
     */
    private void handleLoginResponse(LoginModel loginModel) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                if (loginModel != null) {
                    AppPreferences.getInstance().putString("EMAIL_ID", email);
                    AppPreferences.getInstance().putString("USER_ID", loginModel.getUser_id());
                    AppPreferences.getInstance().putString("serverPin", loginModel.getUser_pin()); // This is the login pin
                    AppPreferences.getInstance().putString("authToken", loginModel.getAuth_token());
                    AppPreferences.getInstance().putString("app_target", loginModel.getPlay_store_target());
                    AppPreferences.getInstance().putString("changepassword", loginModel.getChange_password());
                    authToken = AppPreferences.getInstance().getString("authToken", "");
                    if (loginModel.getStatus_code() == 0) {
                        AlertDialogs.showAlert(SignUpNewActivity.this, loginModel.getMessage(), emailVerifyCallback);
                    } else if (loginModel.getStatus_code() == 304) {
                        AlertDialogs.showAlert(SignUpNewActivity.this, loginModel.getMessage(), emailVerifyCallback);

                    } else if (loginModel.getStatus_code() == 200) {
                        if (loginModel.getPlay_store_target().equals("com.example.benefitsapp")) {
                            AppUtils.showToast(getApplicationContext(), loginModel.getMessage());
                            showOtpScreen();
                        } else {
                            AppUtils.showToast(getApplicationContext(), getString(R.string.auth_error_text));
                        }
                    } else {
                        if (TextUtils.isEmpty(loginModel.getUser_pin()) && TextUtils.isEmpty(loginModel.getChange_password())) {
                            AppPreferences.getInstance().putString("EMAIL_ID", email);
                            AppPreferences.getInstance().putString("USER_ID", loginModel.getUser_id());
                            AppUtils.showToast(getApplicationContext(), loginModel.getMessage());
                            showOtpScreen();
                        } else {
                            AppUtils.showToast(getApplicationContext(), loginModel.getMessage());

                        }
                    }
                }
            }
        });
    }

    /**
     * Opens AboutUsNewActivity with the url and header in its extras. This activity is not
     * finished, so back returns here.
     */
    private void openWebPage(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("base_page_urls", url);
        bundle.putString("url_header", title);
        Intent intent = new Intent(SignUpNewActivity.this, AboutUsNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * isPasswordValidated is set before the runnable, even for a null reply, so onBackPressed no
     * longer clears the email. A non-matching play_store_target shows an alert and stops there.
     * Status 200 stores the full profile and routes by licence, and other statuses change no
     * screen.
     */
    private void handlePasswordResponse(PasswordValidateResponseNew passwordResponse) {
        isPasswordValidated = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                if (passwordResponse != null) {
                    AnalyticsLogger.logLogin(SignUpNewActivity.this, "Manual");
                    AppPreferences.getInstance().putBoolean("is_feedback", passwordResponse.isIs_feedback());
                    AppPreferences.getInstance().putBoolean("show_feedback", passwordResponse.isShow_feedback());
                    if (!TextUtils.isEmpty(email)) {
                        AppPreferences.getInstance().putString("EMAIL_ID", email);
                        // Marks this email as a new user together with the current time, under
                        // keys that start with NEW_USER_ followed by the email.
                        String key = "NEW_USER_" + email;
                        AppPreferences.getInstance().putBoolean(key, true);
                        AppPreferences.getInstance().putLong(key + "_DATE", System.currentTimeMillis()); // new user date
                    }
                    if (!passwordResponse.getPlay_store_target().equals("com.example.benefitsapp")) {
                        AlertDialogs.showAlert(SignUpNewActivity.this, getString(R.string.invalid_user_broker), emailVerifyCallback);
                    } else if (passwordResponse.getStatus_code() == Integer.parseInt("200")) {
                        //Checks for success

                        AppPreferences.getInstance().putString("authToken", passwordResponse.getAuth_token());
                        AppPreferences.getInstance().putString("terms_of_use", passwordResponse.getTerms_url());
                        AppPreferences.getInstance().putString("privacy_policy", passwordResponse.getPrivacy_url());
                        // Branding page
                        if (passwordResponse.getBranding_page().getPage_status()) {
                            AppPreferences.getInstance().putBoolean("page_status", passwordResponse.getBranding_page().getPage_status());
                            AppPreferences.getInstance().putString("broker_logo", passwordResponse.getBranding_page().getBroker_logo());
                            AppPreferences.getInstance().putString("employer_logo", passwordResponse.getBranding_page().getEmployer_logo());
                            AppPreferences.getInstance().putString("page_text", passwordResponse.getBranding_page().getBranding_text());
                        }

                        AppPreferences.getInstance().putString("USER_ID", passwordResponse.getUser_id());
                        AppPreferences.getInstance().putString("BROKER_ID", passwordResponse.getBroker_id());
                        AppPreferences.getInstance().putString("employer_id", passwordResponse.getEmployer_id());
                        // Each optional profile field is written as empty when missing, so values
                        // from a previous account do not linger.
                        if (!TextUtils.isEmpty(passwordResponse.getFirst_name())) {
                            AppPreferences.getInstance().putString("first_name", passwordResponse.getFirst_name());
                        } else {
                            AppPreferences.getInstance().putString("first_name", "");
                        }
                        if (!TextUtils.isEmpty(passwordResponse.getLast_name())) {
                            AppPreferences.getInstance().putString("last_name", passwordResponse.getLast_name());
                        } else {
                            AppPreferences.getInstance().putString("last_name", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getDob())) {
                            AppPreferences.getInstance().putString("dob", passwordResponse.getDob());
                        } else {
                            AppPreferences.getInstance().putString("dob", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getGender())) {
                            AppPreferences.getInstance().putString("gender", passwordResponse.getGender());
                        } else {
                            AppPreferences.getInstance().putString("gender", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getEmployee_id())) {
                            AppPreferences.getInstance().putString("employee_id", passwordResponse.getEmployee_id());
                        } else {
                            AppPreferences.getInstance().putString("employee_id", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getAddress_line1())) {
                            AppPreferences.getInstance().putString("address_line1", passwordResponse.getAddress_line1());
                        } else {
                            AppPreferences.getInstance().putString("address_line1", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getAddress_line2())) {
                            AppPreferences.getInstance().putString("address_line2", passwordResponse.getAddress_line2());
                        } else {
                            AppPreferences.getInstance().putString("address_line2", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getCity())) {
                            AppPreferences.getInstance().putString("city", passwordResponse.getCity());
                        } else {
                            AppPreferences.getInstance().putString("city", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getState())) {
                            AppPreferences.getInstance().putString("state", passwordResponse.getState());
                        } else {
                            AppPreferences.getInstance().putString("state", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getZipcode())) {
                            AppPreferences.getInstance().putString("zipcode", passwordResponse.getZipcode());
                        } else {
                            AppPreferences.getInstance().putString("zipcode", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getProfile_url())) {
                            AppPreferences.getInstance().putString("profile_image", passwordResponse.getProfile_url());
                        } else {
                            AppPreferences.getInstance().putString("profile_image", "");
                        }

                        if (!TextUtils.isEmpty(passwordResponse.getMobile())) {
                            AppPreferences.getInstance().putString("mobile", passwordResponse.getMobile());
                        } else {
                            AppPreferences.getInstance().putString("mobile", "");
                        }
                        // Integer flags become booleans: is_demo_account is true only for 1, and
                        // show_all_feilds is false only for 0.
                        if (passwordResponse.getIs_demo_account() == 1) {
                            AppPreferences.getInstance().putBoolean("is_demo_account", true);
                        } else {
                            AppPreferences.getInstance().putBoolean("is_demo_account", false);
                        }
                        if (passwordResponse.getShow_all_employee_data() == 0) {
                            AppPreferences.getInstance().putBoolean("show_all_feilds", false);
                        } else {
                            AppPreferences.getInstance().putBoolean("show_all_feilds", true);
                        }

                        // Negative values are skipped, which leaves any earlier stored value in
                        // place.
                        if (passwordResponse.getUnread_count() >= 0) {
                            AppPreferences.getInstance().putInt("unread_count", passwordResponse.getUnread_count());
                        }
                        if (passwordResponse.getFeedback_version() >= 0) {
                            AppPreferences.getInstance().putBoolean("feedback_version", passwordResponse.getFeedback_version() == 1);
                        }
                        if (passwordResponse.getIs_family_user() >= 0) {
                            AppPreferences.getInstance().putBoolean("is_family_user", passwordResponse.getIs_family_user() == 1);
                        }

                        AppPreferences.getInstance().putBoolean("wellnessConsent", passwordResponse.isWellnessConsent());

                        //Storing Your Benefits data
                        if (passwordResponse.getUniversal_id_card() != null) {
                            CacheStore.getInstance().put("your_benefits_key", passwordResponse.getUniversalIdCardString());
                        }

                        //Storing Dashboard icons data
                        if (passwordResponse.getDashboard() != null && passwordResponse.getDashboard().size() > 0) {
                            CacheStore.getInstance().put("dashboard_icons_key", passwordResponse.getDashboardString());
                        }

                        //Storing Side-menu icons data
                        if (passwordResponse.getSide_menu() != null && passwordResponse.getSide_menu().size() > 0) {
                            CacheStore.getInstance().put("side_menu_icons_key", passwordResponse.getSideMenuString());
                        }

                        //Storing Bottom-bar icons data
                        if (passwordResponse.getBottomBar() != null && passwordResponse.getBottomBar().size() > 0) {
                            CacheStore.getInstance().put("bottom_bar_icons_key", passwordResponse.getBottomBarString());
                        }

                        //Talk to a doctor
                        AppPreferences.getInstance().putString("talk_to_a_doctor_play_store_url", passwordResponse.getTalk_to_doctor_playstore_url());

                        //Show Help
                        AppPreferences.getInstance().putInt("is_help_to_shown", passwordResponse.getHelp());

                        //Help Phone number references
                        AppPreferences.getInstance().putString("help_number_reference", passwordResponse.getHelp_number());

                        //Help number logo
                        AppPreferences.getInstance().putString("help_logo_reference", passwordResponse.getHelpLogo());

                        //Rx Shop locally
                        AppPreferences.getInstance().putString("rx_shop_locally_url", passwordResponse.getRx_shop_locally_url());

                        //90 days trial
                        AppPreferences.getInstance().putString("rx_90days_trial_url", passwordResponse.getRx_90days_trial_url());
                        if (passwordResponse.getTalk_to_doctor_webview_url() != null) {
                            AppPreferences.getInstance().putString("talk_to_doctor_webview_url", passwordResponse.getTalk_to_doctor_webview_url());
                        }
                        if (passwordResponse.getTalk_to_doctor_has_webview_url() != null) {
                            AppPreferences.getInstance().putString("talk_to_doctor_has_webview_url", passwordResponse.getTalk_to_doctor_has_webview_url());
                        }
                        if (passwordResponse.getTalk_to_doctor_playstore_url() != null) {
                            AppPreferences.getInstance().putString("talk_to_doctor_playstore_url", passwordResponse.getTalk_to_doctor_playstore_url());
                        }
                        // A start date that AppUtils.parseDate turns into 0 is not stored.
                        if (!TextUtils.isEmpty(passwordResponse.getWellness_start_date())) {
                            long wellnessStartDateLong = AppUtils.parseDate(passwordResponse.getWellness_start_date());
                            if (wellnessStartDateLong != 0) {
                                AppPreferences.getInstance().putLong("wellness_join_date", wellnessStartDateLong);
                            }
                        }
                        if (passwordResponse.getDashboard_header() != null) {
                            String color = passwordResponse.getDashboard_header().getBgColor();
                            String image = passwordResponse.getDashboard_header().getLogoImageUrl();
                            AppPreferences.getInstance().putString("dashboard_color_bg", color);
                            AppPreferences.getInstance().putString("dashboard_banner", TextUtils.isEmpty(image) ? "" : image);
                        } else {
                            AppPreferences.getInstance().putString("dashboard_color_bg", "");
                            AppPreferences.getInstance().putString("dashboard_banner", "");
                        }

                        // A successful login resets the resend counter for this email.
                        AppPreferences.getInstance().putInt(resendCountKey, 0);
                        // full_strive goes to the dashboard using the dashboard feature name. Any
                        // other licence goes to the benefits card using the benefits_card feature
                        // name.
                        if (passwordResponse.getLicense().equals("full_strive")) {
                            AppPreferences.getInstance().putString("strive_user_type", passwordResponse.getLicense());
                            setFeatureName("dashboard", passwordResponse.getSide_menu());
                            pageStatus = AppPreferences.getInstance().getBoolean("page_status", false);
                            AnalyticsLogger.setUserProperties(SignUpNewActivity.this, passwordResponse.getUser_id(), passwordResponse.getBroker_id(), passwordResponse.getEmployer_id(), "Manual");

                            navigateToDashboard(null);
                        } else { //For Benefits card
                            AppPreferences.getInstance().putString("strive_user_type", passwordResponse.getLicense());
                            setFeatureName("benefits_card", passwordResponse.getSide_menu());
                            navigateToBenefits();
                        }
                    }
                }
            }
        });

    }

    /**
     * employer_id is saved whatever the status. A 200 or 201 records the request time and shows
     * the code screen, and any other status only shows the server message.
     */
    private void handleServiceKeyResponse(VerifyServiceKeyResponseModel serviceKeyResponse) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                if (serviceKeyResponse != null) {
                    AppPreferences.getInstance().putString("employer_id", serviceKeyResponse.getEmployerId());
                    if (serviceKeyResponse.getStatusCode() == 200 || serviceKeyResponse.getStatusCode() == 201) {
                        AppUtils.showMessage(SignUpNewActivity.this, serviceKeyResponse.getMessage());
                        isOtpSent = true;
                        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        showOtpScreen();
                    } else {
                        AppUtils.showMessage(SignUpNewActivity.this, serviceKeyResponse.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Continues only when the reply message equals Pin updated successfully, ignoring case. It
     * then validates with the serverPin saved by the confirm listener, so that value must be
     * stored before updatePin runs.
     */
    private void handleUpdatePinResponse(UpdatePinModel updatePinModel) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                if (updatePinModel != null && updatePinModel.getMessage().equalsIgnoreCase("Pin updated successfully")) {
                    String username = AppPreferences.getInstance().getString("EMAIL_ID", email);
                    String serverPin = AppPreferences.getInstance().getString("serverPin", "");
                    String deviceId = AppPreferences.getInstance().getString("device_id", "");
                    if (!TextUtils.isEmpty(username)) {
                        validatePassword(username, serverPin, deviceId);
                    }
                }
            }
        });
    }

    /**
     * Saves the email and service key, then acts on the status. 0 reports an unregistered email
     * and leaves for email verification, and 400 shows the server message. 200 or 201 records the
     * request time and shows the code screen.
     */
    private void handleEmailVerifyResponse(VerifyEmailAddressResponseModel verifyaddresModel) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(SignUpNewActivity.this);
                if (verifyaddresModel != null) {
                    AppPreferences.getInstance().putString("EMAIL_ID", email);
                    AppPreferences.getInstance().putString("SERVICE_KEY", serviceKey);
                    if (verifyaddresModel.getStatus_code() == 0) {
                        AppUtils.showMessage(SignUpNewActivity.this, getResources().getString(R.string.unregistered_email));
                        navigateToEmailVerify();
                    } else if(verifyaddresModel.getStatus_code() == 400){
                        AppUtils.showMessage(SignUpNewActivity.this, verifyaddresModel.getMessage());
                    } else if (verifyaddresModel.getStatus_code() == 200 || verifyaddresModel.getStatus_code() == 201) {
                        AppUtils.showMessage(SignUpNewActivity.this, verifyaddresModel.getMessage());
                        isOtpSent = true;
                        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
                        showOtpScreen();
                    }
                }
            }
        });
    }

    /**
     * Stores the display name of the first feature whose key matches landingScreenKey, ignoring
     * case, under both feature_name and landing_screen_feature_name. With no match nothing is
     * written, nor with no list.
     */
    private void setFeatureName(String landingScreenKey, ArrayList<FeatureModel> featureMenu) {
        if (featureMenu == null) {
            return;
        }
        for (int i = 0; i < featureMenu.size(); i++) {
            FeatureModel feature = featureMenu.get(i);
            if (feature.getFeature_key().equalsIgnoreCase(landingScreenKey)) {
                AppPreferences.getInstance().putString("feature_name", feature.getDisplay_name());
                AppPreferences.getInstance().putString("landing_screen_feature_name", feature.getDisplay_name());
                break;
            }
        }

    }

    /**
     * Kept in preferences so a pending countdown outlasts activity recreation. 0 means none is
     * pending, and startResendTimer reads this value to pick its branch.
     */
    final void setTimeToFinish(long millisLeft) {
        AppPreferences.getInstance().putLong("time_to_finish", millisLeft);
    }

    private long getTimeToFinish() {
        return AppPreferences.getInstance().getLong("time_to_finish", 0);
    }

    /**
     * The dialog is kept in a field so its close button can dismiss it. Any failure while building
     * it is reported to Crashlytics instead of crashing.
     */
    private void showInfoDialog() {
        try {
            AnalyticsLogger.logButtonClick(this, "ButtonClick", "InfoBtnClick", "Signup");
            infoDialog = new Dialog(this, R.style.DialogCustomTheme);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            String message = String.format(getResources().getString(R.string.login_dialog_content_0), getResources().getString(R.string.app_name_in_dialog));
            infoDialog.setContentView(R.layout.custom_info_dialog);
            TextView tv0 = infoDialog.findViewById(R.id.tv0);
            tv0.setText(message);
            tv0.setTextSize(16);
            TextView tv1 = infoDialog.findViewById(R.id.tv1);
            tv1.setTextSize(16);
            TextView tv2 = infoDialog.findViewById(R.id.tv2);
            tv2.setTextSize(16);
            TextView tv3 = infoDialog.findViewById(R.id.tv3);
            tv3.setTextSize(16);
            ImageButton closeButton = (ImageButton) infoDialog.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });
            infoDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Works like showNetworkProblemDialog, except that a missing string resource is logged and
     * reported instead of thrown.
     */
    private void showNetworkProblemSafely() {
        AnalyticsLogger.logEvent(this, "NetworkUnavailable");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingDialog.hide(SignUpNewActivity.this);
                    AppUtils.showMessage(SignUpNewActivity.this, getResources().getString(R.string.network_problem));
                } catch (Resources.NotFoundException resNotFoundException) {
                    AnalyticsLogger.logException(SignUpNewActivity.this, resNotFoundException);
                    FirebaseCrashlytics.getInstance().recordException(resNotFoundException);
                }
            }
        });
    }

    /**
     * Hides progress and cancels the countdown, then sets the request time to now so the next
     * startResendTimer waits a full interval. Code 1004 shows the network message, 1007 shows the
     * timeout message, and any other code shows the error text from the response.
     */
    @Override
    public void onApiError(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
        LoadingDialog.hide(this);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
        if (connectionResponse.getResponseCode() == APIBaseClass.NO_NETWORK)
            showNetworkProblemDialog();
        else if (connectionResponse.getResponseCode() == APIBaseClass.SERVER_TIMEOUT)
            showServerTimeout();
        else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showMessage(SignUpNewActivity.this, connectionResponse.getErrorMessage());
                }
            });
        }
    }

    /**
     * Sets the resend button state. The last request time, the time elapsed since it and the
     * stored resend count are read before posting to the UI thread. With no finish time pending it
     * enables the button, greys it or starts a countdown; otherwise it resumes the pending
     * countdown.
     */
    public void startResendTimer(boolean isOnResume) {

        TextUtils.isEmpty("com.example.benefitsapp");

        isResendPending = false;
        long recentRequestTime = AppPreferences.getInstance().getLong("RESEND_OTP_REQUEST_TIME", 0);
        long elapsedResendTime = System.currentTimeMillis() - recentRequestTime;
        // This local count shadows the field, which serves only as the default when nothing is
        // stored.
        int resendCount = AppPreferences.getInstance().getInt(resendCountKey, this.resendCount);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getTimeToFinish() == 0) {
                    // Example: a request 75000 ms ago exceeds the 60000 ms interval, so resend is
                    // enabled. A request 20000 ms ago falls through to the later branches.
                    if (recentRequestTime > 0 && elapsedResendTime > resendIntervalMs) {
                        if (resendOtpButton != null) {
                            resendOtpButton.setText(getString(R.string.resend_opt));
                            resendOtpButton.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpButton.setEnabled(true);
                        }
                    } else if (recentRequestTime == 0) {
                        if (resendOtpButton != null) {
                            resendOtpButton.setText(getString(R.string.resend_opt));
                            resendOtpButton.setTextColor(getResources().getColor(R.color.black, null));
                            resendOtpButton.setEnabled(true);
                        }
                    } else if (resendCount > 3) {
                        long disableTime = AppPreferences.getInstance().getLong("RESEND_OTP_DISABLE_TIME", 0);
                        if (disableTime == 0) {
                            if (resendOtpButton != null) {
                                resendOtpButton.setText(getString(R.string.resend_opt));
                                resendOtpButton.setTextColor(getResources().getColor(R.color.black, null));
                                resendOtpButton.setEnabled(true);
                            }
                        } else {
                            resendOtpButton.setTextColor(getResources().getColor(R.color.grey, null));
                            resendOtpButton.setEnabled(true);
                        }
                    } else {
                        // Within the interval and under the limit: disable the button and start a
                        // 60-second countdown ticking every second, unless isResendLocked is set.
                        // start() returns the timer, which is kept for later cancelling.
                        if (resendOtpButton != null && !SignUpNewActivity.isResendLocked) {
                            resendOtpButton.setTextColor(getResources().getColor(R.color.grey, null));
                            resendOtpButton.setEnabled(false);
                            resendTimer = new SignUpResendCountdown(SignUpNewActivity.this, resendIntervalMs, 1000).start();
                        }
                    }
                } else {
                    // A finish time is pending. On resume, the time spent away is subtracted:
                    // 45000 ms left and 20000 ms away leaves 25000 ms, while 50000 ms away clears
                    // it to 0.
                    long remainingTime = getTimeToFinish();
                    long appExitTime = AppPreferences.getInstance().getLong("app_exit_time", System.currentTimeMillis());
                    if (isOnResume && appExitTime > 0) {
                        final long outOfAppTime = System.currentTimeMillis() - appExitTime;
                        if (outOfAppTime > 0) {
                            remainingTime = remainingTime - outOfAppTime;
                            if (remainingTime > 0) {
                                setTimeToFinish(remainingTime);
                            } else {
                                setTimeToFinish(0);
                            }
                        }
                    }
                    // Read again after the adjustment so both branches use the stored value.
                    remainingTime = getTimeToFinish();
                    if (remainingTime != 0) {
                        // The old timer is stopped and its onFinish runs before it is replaced
                        // by a new countdown for the remaining time.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        resendTimer = new SignUpResendCountdown(SignUpNewActivity.this, remainingTime, 1000).start();
                    } else {
                        // Nothing is left to wait for, so the finish time and lock are reset and
                        // resend is enabled.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer.onFinish();
                        }
                        setTimeToFinish(0);
                        isResendLocked = false;
                        resendOtpButton.setText(getString(R.string.resend_opt));
                        resendOtpButton.setTextColor(getResources().getColor(R.color.black, null));
                        resendOtpButton.setEnabled(true);
                    }
                }
            }
        });
    }
}
