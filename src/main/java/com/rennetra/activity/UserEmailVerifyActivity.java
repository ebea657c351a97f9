/*
 * Collects a user's email address before login, checks its format locally and, with the consent
 * box ticked, sends it with the stored device id to ValidateEmailApi as request type 50. The reply
 * comes back through onApiResponse or onApiError. onApiResponse sends status 402 to the update-PIN
 * screen and passes every other reply to handleVerifyResponse. handleVerifyResponse runs on the UI
 * thread and picks the login screen, the sign-up screen or an on-screen message by status code.
 * Each resume wipes the stored user profile and session values, so the screen always starts signed
 * out. The screen also opens the about, terms and contact links, whose titles and targets come
 * from preferences.
 */
package com.rennetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ValidateEmailApi;
import com.rennetra.model.VerifyEmailAddressResponseModel;
import com.tarento.android.bean.ConnectionResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callbacks.ApiCallback;
import dialog.DialogHelper;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.LoadingDialog;
import util.NetworkUtils;

public class UserEmailVerifyActivity extends ScreenTimerActivity implements ApiCallback, View.OnClickListener {
    private TextView aboutUsLink, contactUsLink, termsLink, consentText;
    public String appId;
    private ImageView logoView, infoButton;
    private EditText emailField;
    private Dialog infoDialog;
    private CheckBox consentCheckBox;
    /**
     * Mirrors the consent checkbox. onCreate sets it true along with the box, and both submit
     * paths refuse to call the API while it is false.
     */
    private boolean consentChecked = false;

    /**
     * Resets the profile, session, notification, app-rater and usage-counter preferences to empty,
     * false or zero. onResume calls it, so returning to this screen always discards the previous
     * user's stored details.
     */
    private void clearUserPrefs() {
        AppPreferences.getInstance().putString("first_name", "");
        AppPreferences.getInstance().putString("last_name", "");
        AppPreferences.getInstance().putString("email", "");
        AppPreferences.getInstance().putString("EMAIL_ID", "");
        AppPreferences.getInstance().putString("USER_ID", "");
        AppPreferences.getInstance().putString("authToken", "");
        AppPreferences.getInstance().putString("changepassword", "");
        AppPreferences.getInstance().putInt("id_card_count", 0);
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("partially_logout", false);
        AppPreferences.getInstance().putBoolean("geo_switch_on", false);
        AppPreferences.getInstance().putBoolean("is_app_rater_visible", false);
        AppPreferences.getInstance().putInt("unread_count", -1);
        AppPreferences.getInstance().putString("last_notification_fetch", "0");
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

        AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
        AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0L);
        AppPreferences.getInstance().putInt("daily_value", 0);
        AppPreferences.getInstance().putInt("weekly_value", 0);
        AppPreferences.getInstance().putInt("monthly_value", 0);
    }

    /**
     * Hops to the UI thread because the API callback may arrive on another thread. It always hides
     * the loading dialog first, then branches on the status code. A null response, or a code not
     * listed here, leaves the user on this screen with nothing else shown.
     */
    private void handleVerifyResponse(final VerifyEmailAddressResponseModel response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(UserEmailVerifyActivity.this);
                if (response != null) {
                    // Status 200 means a known address: the typed email and the returned first
                    // name are stored, then the login screen opens. For example, a 200 reply with
                    // an empty first name stores first_name as empty.
                    if (response.getStatus_code() == 200) {
                        //navigate to login screen with registered email address id
                        if (emailField != null && !TextUtils.isEmpty(emailField.getText().toString()))
                            AppPreferences.getInstance().putString("EMAIL_ID", emailField.getText().toString());
                        if (!TextUtils.isEmpty(response.getFirst_name()))
                            AppPreferences.getInstance().putString("first_name", response.getFirst_name());
                        else
                            AppPreferences.getInstance().putString("first_name", "");
                        navigateToLogin();
                    } else if (response.getStatus_code() == 201) {
                        // Status 201: a non-empty message is shown through ServerMessageRunnable.
                        // This code already runs on the UI thread, so runOnUiThread executes it at
                        // once, before sign-up opens. Sign-up opens without the service-key flag
                        // whether or not there is a message.
                        if (!TextUtils.isEmpty(response.getMessage()))
                            runOnUiThread(new ServerMessageRunnable(UserEmailVerifyActivity.this, response));

                        //navigate to Signup Screen
                        navigateToSignUp(false);
                    } else if (response.getStatus_code() == 202) {
                        // Status 202: when the reply says the service key is disabled, the screen
                        // stays open and ServerMessageRunnable shows its message. Otherwise sign-up opens
                        // with SERVICE_KEY true.
                        if (!response.isIs_servicekey_enabled()) {
                            runOnUiThread(new ServerMessageRunnable(UserEmailVerifyActivity.this, response));
                        } else
                            //navigate to Signup Screen with the service key enabled
                            navigateToSignUp(true);
                    } else if (response.getStatus_code() == 400) {
                        //verification failed.
                        if (!TextUtils.isEmpty(response.getMessage()))
                            runOnUiThread(new ServerMessageRunnable(UserEmailVerifyActivity.this, response));
                    }

                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view. With no focused view, getCurrentFocus()
     * returns null; the resulting exception is recorded to Crashlytics instead of ending the
     * activity.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns false for null or empty input without compiling the pattern.
     */
    private boolean isValidEmail(String email) {
        boolean valid = false;
        if (!TextUtils.isEmpty(email)) {
            String ePattern = "^[\\w-']+(\\.[\\w-']+)*@([a-z0-9-]+(\\.[a-z0-9-]+)*?\\.[a-z]{2,6}|(\\d{1,3}\\.){3}\\d{1,3})(:\\d{4})?$";
            Pattern p = Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(email);
            valid = m.matches();
        }
        return valid;
    }

    private void showInfoDialog() {
        try {
            AnalyticsLogger.logAction(UserEmailVerifyActivity.this, "ButtonClick", "InfoBtnClick", "UserEmailScreen");
            // Each call builds a fresh dialog into infoDialog, which the close button's listener
            // dismisses. The first text line is the login_dialog_content_0 format filled with the
            // app_name_in_dialog string.
            infoDialog = new Dialog(this, R.style.DialogCustomTheme);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            String dialogText1 = String.format(getResources().getString(R.string.login_dialog_content_0), getResources().getString(R.string.app_name_in_dialog));

            infoDialog.setContentView(R.layout.custom_info_dialog);

            TextView infoTv = infoDialog.findViewById(R.id.tv0);
            infoTv.setText(dialogText1);
            infoTv.setTextSize(16);
            ((TextView) infoDialog.findViewById(R.id.tv1)).setTextSize(16);
            ((TextView) infoDialog.findViewById(R.id.tv2)).setTextSize(16);
            ((TextView) infoDialog
                    .findViewById(R.id.tv3))
                    .setTextSize(16);
            ImageButton closeButton = (ImageButton) infoDialog.findViewById(R.id.close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });

            infoDialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog, such as a view missing from the layout, is
            // recorded and the dialog is not shown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Hides the loading dialog and shows the network_problem alert on the UI thread. A missing
     * string resource is logged through AnalyticsLogger instead of thrown. onClick calls it when a
     * link is tapped while offline.
     */
    private void showNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsLogger.logEvent(UserEmailVerifyActivity.this, "NetworkError");
                    LoadingDialog.hide(UserEmailVerifyActivity.this);
                    AlertDialogs.showAlert(UserEmailVerifyActivity.this, getResources().getString(R.string.network_problem), new StayOnScreenDismissListener(this));
                } catch (Resources.NotFoundException e) {
                    AnalyticsLogger.logException(UserEmailVerifyActivity.this, e);
                }
            }
        });
    }

    /**
     * Logs the timeout event on the calling thread, then shows the server_error toast on the UI
     * thread. It does not hide the loading dialog; onApiError does that before calling it.
     */
    private void showServerTimeout() {
        AnalyticsLogger.logEvent(this, "ServerTimeout");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(UserEmailVerifyActivity.this, getResources().getString(R.string.server_error));
            }
        });
    }

    /**
     * Stores the login state as logged out with FORCE_LOGOUT set. It passes the trimmed address to
     * LoginActivity as "Email" and finishes this screen.
     */
    private void navigateToLogin() {
        AnalyticsLogger.logScreenView(this, "LoginScreen", "EmailVerifyScreen", "NA", getSessionElapsed());
        AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
        AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
        AppPreferences.getInstance().putBoolean("partially_logout", Boolean.FALSE);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("Email", emailField.getText().toString().trim());
        startActivity(intent);
        finish();
    }

    /**
     * Clears the stored names and stamps RESEND_OTP_REQUEST_TIME with the current time. It then
     * opens SignUpNewActivity with the trimmed address and the service-key flag, and finishes this
     * screen.
     */
    private void navigateToSignUp(boolean isServiceKeyActivated) {
        AppPreferences.getInstance().putString("first_name", "");
        AppPreferences.getInstance().putString("last_name", "");
        AppPreferences.getInstance().putLong("RESEND_OTP_REQUEST_TIME", System.currentTimeMillis());
        AppPreferences.getInstance().putString("EMAIL_ID", emailField.getText().toString().trim());
        AnalyticsLogger.logScreenView(this, "Signup", "EmailVerifyScreen", "Signup", getSessionElapsed());
        Intent intent = new Intent(UserEmailVerifyActivity.this, SignUpNewActivity.class);
        intent.putExtra("Email", emailField.getText().toString().trim());
        intent.putExtra("SERVICE_KEY", isServiceKeyActivated);
        startActivity(intent);
        finish();
    }

    private void showNetworkProblemDialog() {
        AnalyticsLogger.logEvent(this, "NetworkUnavailable");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide(UserEmailVerifyActivity.this);
                AppUtils.showToast(UserEmailVerifyActivity.this, getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Opens AboutUsNewActivity with the page address under base_page_urls and its heading under
     * url_header. Unlike the login and sign-up paths, this screen is not finished, so the user
     * comes back to it.
     */
    private void openWebPage(String url, String urlHeader) {
        AnalyticsLogger.logScreenView(this, "WebViewScreen", "EmailVerifyScreen", "AboutUs/Terms&Condition", getSessionElapsed());
        Bundle bundle = new Bundle();
        bundle.putString("base_page_urls", url);
        bundle.putString("url_header", urlHeader);
        Intent intent = new Intent(UserEmailVerifyActivity.this, AboutUsNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Request type 50 is the value onApiResponse checks, so the two must stay equal. The loading
     * dialog shown here is hidden by handleVerifyResponse or onApiError.
     */
    private void validateEmail(String emailId, String deviceId) {
        if (NetworkUtils.isNetworkAvailable(this)) {//network available
            LoadingDialog.show(this);
            ValidateEmailApi validateEmail = new ValidateEmailApi(UserEmailVerifyActivity.this, emailId, deviceId);
            validateEmail.execute(50, this);// calling validate email api
        } else {
            AppUtils.showToast(UserEmailVerifyActivity.this, getString(R.string.network_problem));
        }
    }

    /**
     * method to share via email
     *
     * @param emailId    the email id.
     * @param emailTitle email title
     */
    public void shareEmail(String emailId, String emailTitle) {
        AnalyticsLogger.logScreenView(this, "ShareScreen", "EmailVerifyScreen", "ContactUs", getSessionElapsed());
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single contact address is wrapped in one. The chooser
        // lets the user pick a mail app and shows emailTitle as its title.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        startActivity(Intent.createChooser(emailIntent, emailTitle));
    }

    @Override
    public void onApiError(APIBaseClass apiBaseClass, final ConnectionResponse response) {

        try {
            // The email field is cleared on every API error. A failure while clearing is recorded
            // and does not stop the rest of the error handling.
            AppUtils.clearInput(this, emailField);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        LoadingDialog.hide(this);
        // Code 1004 leads to the network-problem toast and 1007 to the server-error toast. Any
        // other code shows the response's own error message on the UI thread.
        if (response.getResponseCode() == APIBaseClass.NO_NETWORK) {
            showNetworkProblemDialog();
        } else if (response.getResponseCode() == APIBaseClass.SERVER_TIMEOUT) {
            showServerTimeout();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(UserEmailVerifyActivity.this, response.getErrorMessage());
                }
            });
        }


    }

    @Override
    public void onApiResponse(APIBaseClass apiBaseClass, int reqType) {

        // Only request type 50, the validation started by validateEmail, is handled; replies of
        // any other type are ignored.
        if (reqType == 50) {
            ValidateEmailApi validateEmailApi = (ValidateEmailApi) apiBaseClass;
            VerifyEmailAddressResponseModel responseModel = validateEmailApi.getResponseModel();
            // Status 402 opens the update-PIN screen and returns before the stored names are
            // cleared and before handleVerifyResponse runs.
            if (responseModel != null && responseModel.getStatus_code() == 402) {//navigate to Update Pinscreen with appropriate message.
                AnalyticsLogger.logScreenView(this, "UpdatePinScreen", "EmailVerifyScreen", "NA", getSessionElapsed());
                AppPreferences.getInstance().putString("EMAIL_ID", emailField.getText().toString().trim());
                LoadingDialog.hide(this);
                AppUtils.openUpdatePin(this, false);
                return;

            }
            //reset the values in shared preferences which are having last registration details till the first name and last name is available
            AppPreferences.getInstance().putString("first_name", "");
            // Clearing both names before handleVerifyResponse means that only a 200 reply that
            // carries a name leaves first_name set.
            AppPreferences.getInstance().putString("last_name", "");

            handleVerifyResponse(validateEmailApi.getResponseModel());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard and takes focus off the email field, then
        // dispatches on the view id.
        hideKeyboard();
        if (emailField != null && emailField.hasFocus())
            emailField.clearFocus();
        switch (v.getId()) {
            case R.id.about_us:
                AnalyticsLogger.logScreenView(this, "WebViewScreen", "EmailVerifyScreen", getString(R.string.about_us_header), getSessionElapsed());
                // The link title and address come from preferences, with the title falling back to
                // a string resource. A tap while offline shows the network alert instead of
                // opening the page.
                String about_us_header = AppPreferences.getInstance().getString("about_us_reference_title", getString(R.string.about_us_header));
                if (AppUtils.isNetworkAvailable(this))//network available
                    openWebPage(AppPreferences.getInstance().getString("about_us_reference_url", ""), about_us_header);
                else
                    showNetworkError();
                break;
            case R.id.terms_and_conditions:
                AnalyticsLogger.logScreenView(this, "WebViewScreen", "EmailVerifyScreen", getString(R.string.terms_of_use_header), getSessionElapsed());
                String terms_header = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_of_use_header));
                if (AppUtils.isNetworkAvailable(this))//network available
                    openWebPage(AppPreferences.getInstance().getString("terms_and_conditions_url", ""), terms_header);
                else
                    showNetworkError();

                break;
            case R.id.contact_us:
                if (AppUtils.isNetworkAvailable(this)) {//network available

                    String subject = AppPreferences.getInstance().getString("contact_us_reference_title", getString(R.string.send_email_text));
                    shareEmail(AppPreferences.getInstance().getString("contact_us_reference_url", ""), subject);
                } else
                    showNetworkError();
                break;
            case R.id.info_btn:
                // Clicks arrive on the UI thread, so this posted runnable runs showInfoDialog at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfoDialog();
                    }
                });
                break;
            default:
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentChecked = false;
        // currentActivity is the static reference shared through ScreenTimerActivity. It is set
        // here and in onResume, and cleared in onDestroy.
        ScreenTimerActivity.currentActivity = this;
        //do not allow to take the screenshot
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_pre_login);

        appId = "com.example.benefits";
        logoView = findViewById(R.id.logo);
        logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo, null));


        if (!TextUtils.isEmpty(appId) && appId.equalsIgnoreCase("com.example.partner")) {
            logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_1, null));

        }

        String aboutUsTitle = AppPreferences.getInstance().getString("about_us_reference_title", getString(R.string.about_us));
        String termsTitle = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(R.string.terms_and_conditions));
        String contactUsTitle = AppPreferences.getInstance().getString("contact_us_reference_title", getString(R.string.contact_us));
        infoButton = findViewById(R.id.info_btn);
        infoButton.setOnClickListener(this);
        consentCheckBox = findViewById(R.id.user_consent_cb);
        // The box starts checked with consentChecked set to match, so a first submit needs no
        // extra tap. The listener below keeps the flag in step with later toggles.
        consentCheckBox.setChecked(true);
        consentChecked = true;
        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logAction(UserEmailVerifyActivity.this, "CheckboxClick", "TermsCheckboxClick", "UserEmailScreen");
                if (consentCheckBox.isChecked()) {
                    consentChecked = true;
                } else {
                    consentChecked = false;
                }
            }
        });
        aboutUsLink = findViewById(R.id.about_us);
        aboutUsLink.setText(aboutUsTitle);
        aboutUsLink.setOnClickListener(this);

        termsLink = findViewById(R.id.terms_and_conditions);
        termsLink.setText(termsTitle);
        termsLink.setOnClickListener(this);

        contactUsLink = findViewById(R.id.contact_us);
        contactUsLink.setText(contactUsTitle);
        contactUsLink.setOnClickListener(this);


        emailField = findViewById(R.id.user_email);
        emailField.requestFocus();
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the hardware Enter key or the keyboard Done action. Unlike
                // verifyServiceKey, an empty or badly formed address is ignored here without a
                // message. Returning false lets the system keep its default handling of the
                // action.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    if (NetworkUtils.isNetworkAvailable(UserEmailVerifyActivity.this)) {//network available
                        if (emailField != null && !TextUtils.isEmpty(emailField.getText().toString()) && isValidEmail(emailField.getText().toString().trim())) {
                            String deviceId = AppPreferences.getInstance().getString("device_id", "");


                            if (consentChecked) {
                                AnalyticsLogger.logAction(UserEmailVerifyActivity.this, "ButtonClick", "LoginArrowBtnClick", "UserEmailScreen");
                                // The format check ran on the trimmed text, but validateEmail
                                // receives the untrimmed text.
                                validateEmail(emailField.getText().toString(), deviceId);
                            } else {
                                AlertDialogs.showAlert(UserEmailVerifyActivity.this,
                                        getResources().getString(R.string.user_checkbox_required),
                                        new StayOnScreenDismissListener(this));
                            }
                        }
                    } else
                        AppUtils.showToast(UserEmailVerifyActivity.this, getString(R.string.network_problem));

                }
                return false;
            }
        });

        // Records the session as not partially logged out each time this screen is created.
        AppPreferences.getInstance().putBoolean("partially_logout", Boolean.FALSE);


        String termsText = getResources().getString(R.string.terms_condition_text);
        String privacyText = getResources().getString(R.string.privacy_policy_text);

        consentText = findViewById(R.id.user_consent_tv);
        // The consent text is a format string filled with the terms and privacy labels.
        // LinkMovementMethod is what makes the links added below respond to taps.
        consentText.setText(String.format(getResources().getString(R.string.user_consent_text), termsText, privacyText));
        consentText.setTextColor(getResources().getColor(R.color.white, null));
        consentText.setLinkTextColor(getResources().getColor(R.color.white, null));
        consentText.setMovementMethod(LinkMovementMethod.getInstance());


        // Each label is compiled as a regular expression, so its characters keep their regex
        // meaning. Linkify turns each match into a link whose target is the scheme followed by the
        // matched text; a label "Terms" yields the target "terms:Terms".
        Pattern pattern = Pattern.compile(termsText);
        Linkify.addLinks(consentText, pattern, "terms:");

        Pattern pattern1 = Pattern.compile(privacyText);
        Linkify.addLinks(consentText, pattern1, "privacy:");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenTimerActivity.currentActivity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPreferences.getInstance().putLong("time_to_finish", 0L);
    }


    /**
     * Back does nothing here, so the user can leave only forward: to login, to sign-up or to a
     * link screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wiping the user preferences on every resume, including after coming back from the web or
        // share screens, keeps this screen signed out.
        clearUserPrefs();
        ScreenTimerActivity.currentActivity = this;
        AppPreferences.getInstance().putLong("time_to_finish", 0L);
    }

    /**
     * Public submit handler taking a View. It checks network, empty field, address format and
     * consent in that order, shows a toast or alert at the first check that fails, and only then
     * calls validateEmail.
     */
    public void verifyServiceKey(View view) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(this)) {//network available
            if (!TextUtils.isEmpty(emailField.getText().toString())) {
                if (isValidEmail(emailField.getText().toString().trim())) {
                    String deviceId = AppPreferences.getInstance().getString("device_id", "");
                    if (consentChecked) {
                        AnalyticsLogger.logAction(UserEmailVerifyActivity.this, "ButtonClick", "LoginArrowBtnClick", "UserEmailScreen");
                        validateEmail(emailField.getText().toString(), deviceId);
                    } else {
                        // The consent alert's dismiss callback does nothing, so the user stays on
                        // the screen to tick the box.
                        AlertDialogs.showAlert(this,
                                getResources().getString(R.string.user_checkbox_required),
                                new DialogHelper.OnTourDismiss() {
                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                    }
                } else {
                    AppUtils.showToast(UserEmailVerifyActivity.this, getString(R.string.enter_valid_email));
                }
            } else {
                AppUtils.showToast(UserEmailVerifyActivity.this, getString(R.string.email_empty));
            }


        }
        else {
            AppUtils.showToast(UserEmailVerifyActivity.this, getString(R.string.network_problem));
        }
    }


}
