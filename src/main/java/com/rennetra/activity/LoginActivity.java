/*
 * Runs a PIN login screen for a remembered email address, with an optional biometric shortcut that
 * resends the PIN stored by the last manual login. onCreate wires the views and the biometric
 * prompt, and onResume then puts the screen into one of three modes: locked, fingerprint, or PIN
 * entry. Both login paths go through validatePassword, whose result comes back through
 * onApiResponse or onApiError. handlePasswordResponse stores the profile, branding and menu data
 * in AppPreferences and CacheStore, then opens the dashboard or the benefits screen depending on
 * the license. The email field, the manualLogin flag, the failedAttempts counter and the
 * "serverPin" preference are the state these paths share.
 */
package com.rennetra.activity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.recode.mybenefitplace.R;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.ValidatePasswordApi;
import com.rennetra.model.FeatureModel;
import com.rennetra.model.PasswordValidateResponseNew;
import com.tarento.android.bean.ConnectionResponse;

import cache.CacheStore;
import database.NotificationDao;
import androidx.core.content.ContextCompat;
import dialog.DialogHelper;
import callbacks.ApiCallback;
import util.AlertDialogs;
import util.AnalyticsLogger;
import util.AppPreferences;
import util.AppUtils;
import util.FileStorage;
import util.LoadingDialog;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class LoginActivity extends ScreenTimerActivity implements ApiCallback, View.OnClickListener {

	/**
	 * Main-thread executor that the biometric callbacks run on. It is set together with the prompt
	 * in setupBiometricPrompt.
	 */
	private Executor biometricExecutor;
	/**
	 * Rebuilt by setupBiometricPrompt in onCreate and again after the biometric permission is
	 * granted. onClick checks it for null before authenticating.
	 */
	private BiometricPrompt biometricPrompt;
	/**
	 * Dialog settings used on each fingerprint tap. They are built at the end of onCreate, after
	 * the prompt itself.
	 */
	private BiometricPrompt.PromptInfo promptInfo;
	OtpView pinView;
	private TextView greetingText;
	private ImageView logoImage;
	private TextView aboutUsLink, contactUsLink, termsLink, resendOtpLink, changeUsernameLink;
	TextView primaryText, secondaryText, emailText;
	private LinearLayout fingerprintLayout;
	private RelativeLayout fingerprintImageContainer;
	private TextView footerText;
	/**
	 * Filled in onCreate from the "Email" intent extra, or from the stored EMAIL_ID when that
	 * extra is empty. Both login paths and the onResume mode choice depend on it.
	 */
	String email = "";
	/**
	 * True after a PIN entry and false after a biometric login. It selects the "Manual" or
	 * "FingerPrint" method label that is logged on a full_strive login.
	 */
	private boolean manualLogin = true;
	/**
	 * Read from the "NF" intent extra and passed unchanged to the dashboard under the same key.
	 */
	private boolean fromNotification = false;
	private String deviceId;
	private Boolean pageStatus;
	private Activity activity;
	/**
	 * Counts 401 replies for this activity instance and is reset in onCreate. Replies 1 and 2 only
	 * show an alert. Reply 3 gives 3 > 2, so the email is disabled and the screen closes.
	 */
	private int failedAttempts = 0;
	private String firstName = "";
	public String appPackageName;

	/**
	 * Request code 23 is the only code onApiResponse acts on. This activity receives both the
	 * success and the error callback.
	 */
	private void validatePassword(String email, String password, String deviceToken) {
		ValidatePasswordApi api = new ValidatePasswordApi(this, email, password, deviceToken);
		api.execute(23, this);
	}


	/**
	 * Empty handler, so after the alert closes the user stays on the login screen and can try
	 * again.
	 */
	DialogHelper.OnTourDismiss dismissCallback = () -> {
	};

	/**
	 * Closes the login screen once the alert is dismissed. It is used for the final failed
	 * attempt, server timeouts and API-level network loss.
	 */
	DialogHelper.OnTourDismiss finishCallback = () -> {
        finish();
	};

	/**
	 * Below API level M the result is always false. Otherwise it needs a fingerprint sensor and a
	 * secure keyguard. If the permission is missing, it asks hasBiometricPermission, which may
	 * start a permission request and returns false for now.
	 */
	private Boolean isBiometricAvailable() {
		Boolean fingerPrintEnabled = false;
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		PackageManager packageManager = getPackageManager();
		if (android.os.Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT) {
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
				return false;
			}
			if (!keyguardManager.isKeyguardSecure()) {
				return false;
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
				return hasBiometricPermission();
			} else {
				return true;
			}

		}
		return fingerPrintEnabled;
	}

	/**
	 * Empties the OTP boxes and drops focus after a rejected email, so the next PIN starts fresh.
	 */
	private void clearPinField() {
		pinView.setText("");
		pinView.clearFocus();
	}

	/**
	 * Requests the permission only when no rationale should be shown, using code 9999, which
	 * onRequestPermissionsResult matches. It returns false whenever the permission is not granted
	 * yet, so callers treat biometrics as unavailable until the grant callback arrives.
	 */
	private boolean hasBiometricPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_BIOMETRIC)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_BIOMETRIC},
						9999);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Posted with runOnUiThread so that the dialog dismissal, alerts and navigation run on the
	 * main thread. A null response only dismisses the loading dialog. A status other than 200 or
	 * 401 stores the two feedback flags and leaves the user on the screen.
	 */
	private void handlePasswordResponse(final PasswordValidateResponseNew response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss(LoginActivity.this);
				int status;
				if (response != null) {
					// These two flags are written for any non-null response, whatever its status
					// code.
					AppPreferences.getInstance().putBoolean("is_feedback", response.isIs_feedback());
					AppPreferences.getInstance().putBoolean("show_feedback", response.isShow_feedback());
					status = response.getStatus_code();
					// Status 200 is a successful login: the session data below is saved before
					// navigating away.
					if (status == Integer.parseInt("200")) {
						// Update auth token with the new one
						AppPreferences.getInstance().putString("authToken", response.getAuth_token());
						AppPreferences.getInstance().putString("terms_of_use", response.getTerms_url());
						AppPreferences.getInstance().putString("privacy_policy", response.getPrivacy_url());
						// Branding keys are written only when page_status is true. When it is
						// false, any branding values stored by an earlier login remain.
						if (response.getBranding_page().getPage_status()) {
							AppPreferences.getInstance().putBoolean("page_status", response.getBranding_page().getPage_status());
							AppPreferences.getInstance().putString("broker_logo", response.getBranding_page().getBroker_logo());
							AppPreferences.getInstance().putString("employer_logo", response.getBranding_page().getEmployer_logo());
							AppPreferences.getInstance().putString("page_text", response.getBranding_page().getBranding_text());

						}
						if (response.getUniversal_id_card() != null) {
							CacheStore.getInstance().putString("your_benefits_key", response.getUniversalIdCardString());
						}

						// Each menu list is cached only when it is non-empty. A missing or empty
						// list leaves the previously cached JSON in place.
						if (response.getDashboard() != null && response.getDashboard().size() > 0)
							CacheStore.getInstance().putString("dashboard_icons_key", response.getDashboardString());
						if (response.getSide_menu() != null && response.getSide_menu().size() > 0)
							CacheStore.getInstance().putString("side_menu_icons_key", response.getSideMenuString());
						if (response.getBottomBar() != null && response.getBottomBar().size() > 0)
							CacheStore.getInstance().putString("bottom_bar_icons_key", response.getBottomBarString());

						AppPreferences.getInstance().putString("USER_ID", response.getUser_id());
						AppPreferences.getInstance().putString("BROKER_ID", response.getBroker_id());
						AppPreferences.getInstance().putString("employer_id", response.getEmployer_id());
						if (response != null && !TextUtils.isEmpty(response.getUser_id())) {
							AnalyticsLogger.setUserId(LoginActivity.this, response.getUser_id());
						}

						// Each profile field is written on every success, with "" standing in for
						// a missing value, so nothing from an earlier account survives in these
						// keys.
						if (!TextUtils.isEmpty(response.getFirst_name())) {
							AppPreferences.getInstance().putString("first_name", response.getFirst_name());
						} else {
							AppPreferences.getInstance().putString("first_name", "");
						}


						if (!TextUtils.isEmpty(response.getLast_name())) {
							AppPreferences.getInstance().putString("last_name", response.getLast_name());
						} else {
							AppPreferences.getInstance().putString("last_name", "");
						}


						if (!TextUtils.isEmpty(response.getDob())) {
							AppPreferences.getInstance().putString("dob", response.getDob());
						} else {
							AppPreferences.getInstance().putString("dob", "");
						}


						if (!TextUtils.isEmpty(response.getGender())) {
							AppPreferences.getInstance().putString("gender", response.getGender());

						} else {
							AppPreferences.getInstance().putString("gender", "");
						}

						if (!TextUtils.isEmpty(response.getEmployee_id())) {
							AppPreferences.getInstance().putString("employee_id", response.getEmployee_id());
						} else {
							AppPreferences.getInstance().putString("employee_id", "");
						}

						if (!TextUtils.isEmpty(response.getAddress_line1())) {
							AppPreferences.getInstance().putString("address_line1", response.getAddress_line1());
						} else {
							AppPreferences.getInstance().putString("address_line1", "");
						}
						if (!TextUtils.isEmpty(response.getAddress_line2())) {
							AppPreferences.getInstance().putString("address_line2", response.getAddress_line2());
						} else {
							AppPreferences.getInstance().putString("address_line2", "");
						}
						if (!TextUtils.isEmpty(response.getCity())) {
							AppPreferences.getInstance().putString("city", response.getCity());
						} else {
							AppPreferences.getInstance().putString("city", "");
						}
						if (!TextUtils.isEmpty(response.getState())) {
							AppPreferences.getInstance().putString("state", response.getState());
						} else {
							AppPreferences.getInstance().putString("state", "");
						}
						if (!TextUtils.isEmpty(response.getZipcode())) {
							AppPreferences.getInstance().putString("zipcode", response.getZipcode());
						} else {
							AppPreferences.getInstance().putString("zipcode", "");
						}
						if (!TextUtils.isEmpty(response.getProfile_url())) {
							AppPreferences.getInstance().putString("profile_image", response.getProfile_url());
						} else {
							AppPreferences.getInstance().putString("profile_image", "");
						}
						if (!TextUtils.isEmpty(response.getMobile())) {
							AppPreferences.getInstance().putString("mobile", response.getMobile());
						} else {
							AppPreferences.getInstance().putString("mobile", "");
						}
						// Only the value 1 marks a demo account; 0 or any other number stores
						// false.
						if (response.getIs_demo_account() == 1) {
							AppPreferences.getInstance().putBoolean("is_demo_account", true);
						} else {
							AppPreferences.getInstance().putBoolean("is_demo_account", false);
						}

						// Only 0 hides the extra employee fields; any other value, negatives
						// included, stores true.
						if (response.getShow_all_employee_data() == 0) {
							AppPreferences.getInstance().putBoolean("show_all_feilds", false);
						} else {
							AppPreferences.getInstance().putBoolean("show_all_feilds", true);
						}
						// A negative count is skipped. The key then keeps the -1 that onResume
						// writes, because onResume always runs before the user can log in.
						if (response.getUnread_count() >= 0) {
							AppPreferences.getInstance().putInt("unread_count", response.getUnread_count());
						}

						// Negative values leave the preference untouched. 1 stores true, and 0 or
						// any other non-negative value stores false.
						if (response.getFeedback_version() >= 0) {
							AppPreferences.getInstance().putBoolean("feedback_version", (response.getFeedback_version() == 1));
						}

						if (response.getIs_family_user() >= 0) {
							AppPreferences.getInstance().putBoolean("is_family_user", (response.getIs_family_user() == 1));
						}

						AppPreferences.getInstance().putBoolean("wellnessConsent", response.isWellnessConsent());
						AppPreferences.getInstance().putString("talk_to_a_doctor_play_store_url", response.getTalk_to_doctor_playstore_url());

						AppPreferences.getInstance().putInt("is_help_to_shown", response.getHelp());
						AppPreferences.getInstance().putString("help_number_reference", response.getHelp_number());
						AppPreferences.getInstance().putString("help_logo_reference", response.getHelpLogo());
						AppPreferences.getInstance().putString("rx_shop_locally_url", response.getRx_shop_locally_url());
						AppPreferences.getInstance().putString("rx_90days_trial_url", response.getRx_90days_trial_url());
						AppPreferences.getInstance().putBoolean("is_app_rater_visible", false);
						// Counts successful logins across sessions. For example, a stored 4
						// becomes 5.
						int loginCount = AppPreferences.getInstance().getInt("login_count", 0);

						AppPreferences.getInstance().putInt("login_count", loginCount + 1);

						// Without a header object both keys are reset to "", so no previous
						// account's color or banner is reused.
						if (response.getDashboard_header() != null) {
							String dashboardColor = response.getDashboard_header().getBgColor();
							String dashboardLogo = response.getDashboard_header().getLogoImageUrl();
							AppPreferences.getInstance().putString("dashboard_color_bg", dashboardColor);
							AppPreferences.getInstance().putString("dashboard_banner", dashboardLogo != null && !TextUtils.isEmpty(dashboardLogo) ? dashboardLogo : "");
						} else {
							AppPreferences.getInstance().putString("dashboard_color_bg", "");
							AppPreferences.getInstance().putString("dashboard_banner", "");
						}

						// These three keys are overwritten only when the server sends a value;
						// otherwise the stored value remains.
						if(response.getTalk_to_doctor_webview_url()!=null){
							AppPreferences.getInstance().putString("talk_to_doctor_webview_url",response.getTalk_to_doctor_webview_url());
						}

						if(response.getTalk_to_doctor_has_webview_url()!=null){
							AppPreferences.getInstance().putString("talk_to_doctor_has_webview_url",response.getTalk_to_doctor_has_webview_url());
						}

						if(response.getTalk_to_doctor_playstore_url()!=null){
							AppPreferences.getInstance().putString("talk_to_doctor_playstore_url",response.getTalk_to_doctor_playstore_url());
						}
						// The start date is stored in milliseconds only when the string is
						// non-empty and parseDate returns something other than 0.
						if(!TextUtils.isEmpty(response.getWellness_start_date())) {
							long millisTime = AppUtils.parseDate(response.getWellness_start_date());
							if (millisTime != 0) {
								AppPreferences.getInstance().putLong("wellness_join_date", millisTime);
							}
						}
						// The license string decides the landing screen. "full_strive" stores the
						// "dashboard" side-menu label and opens BaseActivity. Any other license
						// stores the "benefits_card" label and opens YourBenefitsActivity.
						if (response.getLicense().equals("full_strive")) {
							AppPreferences.getInstance().putString("strive_user_type", response.getLicense());
							saveFeatureLabel("dashboard", response.getSide_menu());
							pageStatus = AppPreferences.getInstance().getBoolean("page_status", false);
							AnalyticsLogger.logLogin(LoginActivity.this, response.getUser_id(), response.getBroker_id(), response.getEmployer_id(), manualLogin ? "Manual" : "FingerPrint");
							goToDashboard(null);
						} else {

							AppPreferences.getInstance().putString("strive_user_type", response.getLicense());
							saveFeatureLabel("benefits_card", response.getSide_menu());
							goToBenefits();
						}
					} else if (response.getStatus_code() == 401) {
						failedAttempts = failedAttempts + 1;

						// On attempts 1 and 2 the stored session is wiped and the server message
						// is shown with a handler that keeps the screen open.
						if (failedAttempts <= 2) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// Each step sits inside one try block, so a failure is
										// recorded to Crashlytics and the remaining clear calls in
										// that block are skipped, but the alert below still
										// appears.
										CacheStore.getInstance().clearAllData(true);

                                        AppPreferences.getInstance().clear(LoginActivity.this, false);

										CacheStore.getInstance().clearAllData(true);
										NotificationDao.clearAll();
									} catch (Exception e) {
										FirebaseCrashlytics.getInstance().recordException(e);
									}
									AlertDialogs.showAlert(LoginActivity.this, response.getMessage(), dismissCallback);
								}
							});
						} else {
							if (!TextUtils.isEmpty(email)) {
								try {
									AppPreferences.getInstance().putBoolean("DISABLE_" + email.trim(), true);
								} catch (Exception e) {
									FirebaseCrashlytics.getInstance().recordException(e);
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										CacheStore.getInstance().clearAllData(true);
                                        AppPreferences.getInstance().clear(LoginActivity.this, false);
										CacheStore.getInstance().clearAllData(true);
										NotificationDao.clearAll();
									} catch (Exception e) {
										FirebaseCrashlytics.getInstance().recordException(e);
									}
									// After the lock the alert closes the activity rather than
									// letting the user retry.
									AlertDialogs.showAlert(LoginActivity.this, response.getMessage(), finishCallback);
								}
							});
						}
					}


				}
			}
		});

	}


	/**
	 * Posted to the UI thread because it is also called from the permission result and the
	 * biometric error handling. The layout is made INVISIBLE so it keeps its space, while the
	 * footer and image are removed with GONE.
	 */
	final void hideFingerprintUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fingerprintLayout.setVisibility(View.INVISIBLE);
				footerText.setVisibility(View.GONE);
				fingerprintImageContainer.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * getCurrentFocus returns null when no view has focus, which would throw here. The exception
	 * is recorded rather than propagated, so a click still proceeds.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Called by the OTP view once every box is filled. Both network and email are checked before
	 * the loading dialog appears, so a rejected attempt never leaves a spinner behind.
	 */
	private void onPinEntered(String pin) {
		if (!AppUtils.isNetworkAvailable(this)) {
			showNetworkError();
		} else {
			if (!(email.equals(""))) {
				if (AppUtils.isValidEmail(email)) {
					LoadingDialog.show(activity);
					deviceId = AppPreferences.getInstance().getString("device_id", "");
					// Only the encrypted form is stored and sent. loginWithSavedPin later resends
					// the same stored value for a biometric login.
					String serverPin = AppUtils.encryptPin(pin);
					AppUtils.clearInput(this, pinView);
					AppPreferences.getInstance().putString("EMAIL_ID", email);
					AppPreferences.getInstance().putString("serverPin", serverPin);
					manualLogin = true;
					validatePassword(email, serverPin, deviceId);

				} else {
					AppUtils.showToast(activity, getString(com.recode.mybenefitplace.R.string.valid_email_text));
					clearPinField();
				}
			} else {
				AppUtils.showToast(activity, getString(com.recode.mybenefitplace.R.string.valid_email_text));
				clearPinField();
			}
		}
	}

	/**
	 * Stores the display name of the first menu entry whose key matches case-insensitively, under
	 * two keys. A null list or no match leaves both keys as they were.
	 */
	private void saveFeatureLabel(String name, ArrayList<FeatureModel> models) {
		if (models == null) {
			return;
		}
		for(FeatureModel obj : models) {
			if(obj.getFeature_key().equalsIgnoreCase(name)) {
				AppPreferences.getInstance().putString("feature_name", obj.getDisplay_name());
				AppPreferences.getInstance().putString("landing_screen_feature_name", obj.getDisplay_name());
				break;
			}
		}
	}

	/**
	 * Called from onCreate and again after the permission is granted. Each call replaces the
	 * prompt, and the main executor keeps the callbacks on the UI thread.
	 */
	private void setupBiometricPrompt() {

		biometricExecutor = ContextCompat.getMainExecutor(this);


		biometricPrompt =
				new BiometricPrompt(this, biometricExecutor, new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationError(int errorCode, CharSequence errString) {
						super.onAuthenticationError(errorCode, errString);
						switch (errorCode) {
							// Missing or unavailable hardware hides the fingerprint option and
							// records that in "fingerprint_hw_not_present".
							case BiometricPrompt.ERROR_HW_NOT_PRESENT:
							case BiometricPrompt.ERROR_HW_UNAVAILABLE:
								hideFingerprintUi();
								AppPreferences.getInstance().putBoolean("fingerprint_hw_not_present", true);
								AppUtils.showToast(LoginActivity.this, getString(com.recode.mybenefitplace.R.string.biometric_error_text));
								break;
							// Cancelling or choosing the negative button keeps fingerprint login
							// enabled, so it is offered again next time.
							case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
							case BiometricPrompt.ERROR_USER_CANCELED:
								AppPreferences.getInstance().putBoolean("fingerprint_hw_not_present", false);
								AppPreferences.getInstance().putBoolean("is_finger_print_enable", true);
								break;
							// No enrolled biometrics or device credential turns the option off
							// without marking the hardware as missing.
							case BiometricPrompt.ERROR_NO_BIOMETRICS:
							case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
								hideFingerprintUi();
								AppPreferences.getInstance().putBoolean("fingerprint_hw_not_present", false);
								AppPreferences.getInstance().putBoolean("is_finger_print_enable", false);
								AppUtils.showToast(LoginActivity.this, getString(com.recode.mybenefitplace.R.string.biometric_error_text));
								break;
							// Any other error also clears the per-email fingerprint setting.
							// onResume checks that setting, so the fingerprint mode is not offered
							// for this email again until it is turned back on.
							default:
								hideFingerprintUi();
								AppUtils.showToast(LoginActivity.this, getString(com.recode.mybenefitplace.R.string.biometric_error_text));
								AppPreferences.getInstance().putBoolean("is_finger_print_enable", false);

								if (!TextUtils.isEmpty(email)) {
									AppUtils.setFingerprintEnabled(email, false);
								}
								break;
						}

					}

					@Override
					public void onAuthenticationFailed() {
						super.onAuthenticationFailed();
						AppUtils.showToast(LoginActivity.this, getString(com.recode.mybenefitplace.R.string.auth_error_text));
						AppPreferences.getInstance().putBoolean("is_finger_print_enable", false);
					}

					@Override
					public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
						super.onAuthenticationSucceeded(result);
						loginWithSavedPin();
						AppPreferences.getInstance().putBoolean("is_finger_print_enable", true);
					}
				});


	}

	/**
	 * Not posted to the UI thread, because its only caller is onResume, which already runs there.
	 */
	private void showFingerprintUi() {
		fingerprintLayout.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);
		fingerprintImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses dismissCallback, so a missing connection before a request leaves the user on the
	 * screen. A missing string resource is logged instead of crashing.
	 */
	private void showNetworkError() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AnalyticsLogger.logEvent(LoginActivity.this, "NetworkError");

					LoadingDialog.dismiss(LoginActivity.this);
					AlertDialogs.showAlert(LoginActivity.this, getResources().getString(com.recode.mybenefitplace.R.string.network_problem),
							dismissCallback);
				} catch (Resources.NotFoundException e) {
					AnalyticsLogger.logException(LoginActivity.this, e);
				}
			}
		});

	}

	/**
	 * A timeout reported by the API closes the screen through finishCallback.
	 */
	private void showServerError() {
		AnalyticsLogger.logEvent(this, "ServerTimeout");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialogs.showAlert(LoginActivity.this, getResources().getString(com.recode.mybenefitplace.R.string.server_error),
						finishCallback);
			}
		});

	}

	/**
	 * Marks the app as logged out and forcing a logout before opening email verification, and
	 * finishes so Back cannot return here.
	 */
	private void goToEmailVerify() {
		AnalyticsLogger.logScreen(this, "EmailVerifyScreen", "LoginScreen", "NA", getSessionElapsed());

		AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", false);
		AppPreferences.getInstance().putBoolean("FORCE_LOGOUT", true);
		AppPreferences.getInstance().getBoolean("partially_logout", false);
		startActivity(new Intent(getApplicationContext(), UserEmailVerifyActivity.class));
		finish();
	}

	/**
	 * Stamps app_exit_time and passes the user id, a refresh request and the notification origin.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing BaseActivity instance in the task.
	 */
	private void goToDashboard(Bundle savedInstanceState) {
		AnalyticsLogger.logScreen(this, "Dashboard", "LoginScreen", "NA", getSessionElapsed());

		AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", true);
		AppPreferences.getInstance().putBoolean("is_first_login", true);

		String userId = AppPreferences.getInstance().getString("USER_ID", "");
		AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());

		if (!TextUtils.isEmpty(userId)) {
			AnalyticsLogger.setUserId(this, userId);
		}

		Bundle b = new Bundle();
		b.putString("USER_ID", userId);
		b.putBoolean("refresh", true);
		b.putBoolean("NF", fromNotification);
		Intent intent = new Intent(activity, BaseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	/**
	 * Used for licenses other than full_strive and opens the benefits screen with no extras.
	 */
	private void goToBenefits(){
		AnalyticsLogger.logScreen(this, "YourBenefitsScreen", "LoginScreen", "NA", getSessionElapsed());

		AppPreferences.getInstance().putBoolean("APP_LOGIN_STATUS", true);
		AppPreferences.getInstance().putBoolean("is_first_login", true);

		Intent intent = new Intent(activity, YourBenefitsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Unlike showNetworkError, this closes the login screen after the alert. onApiError calls it
	 * when the request itself failed with NO_NETWORK.
	 */
	private void showNetworkProblemDialog() {
		AnalyticsLogger.logEvent(this, "NetworkUnavailable");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss(LoginActivity.this);
				AlertDialogs.showAlert(LoginActivity.this, getResources().getString(com.recode.mybenefitplace.R.string.network_problem),
						finishCallback);
			}
		});

	}

	/**
	 * The login screen is not finished, so Back returns here from forgot-password.
	 */
	private void openForgotPassword() {
		AnalyticsLogger.logScreen(this, "ForgotPasswordScreen", "LoginScreen",
				"ForgotPasswordScreen", getSessionElapsed());

		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		Bundle data = new Bundle();
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * The URL and title come from preferences, with the URL defaulting to "". They are passed
	 * under the keys base_page_urls and url_header.
	 */
	private void openWebPage(String webPage, String header) {
		AnalyticsLogger.logScreen(this, "WebViewScreen", "LoginScreen", "AboutUs/Terms&Condition",
				getSessionElapsed());

		Bundle b = new Bundle();
		b.putString("base_page_urls", webPage);
		b.putString("url_header", header);
		Intent intent = new Intent(this, AboutUsNewActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Logs in with the PIN stored by the last manual login, after a
	 * successful biometric authentication.
	 */
	public void loginWithSavedPin() {
		String dePin;
		if (!AppUtils.isNetworkAvailable(this)) {
			showNetworkError();
		} else {
			if (!(email.equals(""))) {
				if (AppUtils.isValidEmail(email)) {
					LoadingDialog.show(activity);
					deviceId = AppPreferences.getInstance().getString("device_id", "");
					// Reads the value saved by the last onPinEntered. onResume shows the
					// fingerprint option only when this value is non-empty.
					String serverPin = AppPreferences.getInstance().getString("serverPin", "");
					AppUtils.clearInput(this, pinView);

					AppPreferences.getInstance().putString("EMAIL_ID", email);
					AppPreferences.getInstance().putString("serverPin", serverPin);

					for (int i = 0; i <= 6; i++) {

						if (i == 6) {
							dePin = AppUtils.decryptPin(serverPin);
						}
					}


					// Marks the login as biometric before the request, so handlePasswordResponse
					// logs the FingerPrint method.
					manualLogin = false;
					validatePassword(email, serverPin, deviceId);

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							AppUtils.showToast(activity, getString(com.recode.mybenefitplace.R.string.valid_email_text));
							clearPinField();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						AppUtils.showToast(activity, getString(com.recode.mybenefitplace.R.string.valid_email_text));
						clearPinField();
					}
				});
			}
		}
	}

	/**
	 * Sends a plain-text ACTION_SEND with the recipient in EXTRA_EMAIL. The message is used only
	 * as the chooser title, not as the email body.
	 */
	public void shareEmail(String recepient, String message) {

		AnalyticsLogger.logScreen(this, "ShareScreen", "LoginScreen", "ContactUs",
				getSessionElapsed());

		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{recepient});
		startActivity(Intent.createChooser(i, message));

	}

	/**
	 * The PIN boxes are emptied first so a failed request needs a fresh entry. Then the loading
	 * dialog closes and the error type chooses the outcome: a closing alert for no network or a
	 * timeout, otherwise a toast with the server's message.
	 */
	@Override
	public void onApiError(APIBaseClass api, final ConnectionResponse resp) {

		try {
			AppUtils.clearInput(this, pinView);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		LoadingDialog.dismiss(LoginActivity.this);
		if (resp.getResponseCode() == APIBaseClass.NO_NETWORK) {
			showNetworkProblemDialog();
		} else if (resp.getResponseCode() == APIBaseClass.SERVER_TIMEOUT) {
			showServerError();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showToast(LoginActivity.this, resp.getErrorMessage());
				}
			});

		}
	}

	/**
	 * A 402 status opens the update-PIN flow instead of the normal handling. Every other result,
	 * including a null response, goes to handlePasswordResponse.
	 */
	@Override
	public void onApiResponse(APIBaseClass api, int requestCode) {
		if (requestCode == 23) {
			ValidatePasswordApi loginApi = (ValidatePasswordApi) api;
			if (!(loginApi.getResponse() != null && loginApi.getResponse().getStatus_code() == 402)) {
				handlePasswordResponse(loginApi.getResponse());
			} else {
				AnalyticsLogger.logScreen(this, "UpdatePinScreen", "LoginScreen", "NA",
						getSessionElapsed());
				AppUtils.openUpdatePin(this, false);
			}
		}
	}

	/**
	 * The keyboard is hidden and the PIN view loses focus before any click is dispatched, so links
	 * do not open with the keyboard still up.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (pinView != null) {
			if (pinView.hasFocus()) {
				pinView.clearFocus();
			}
		}

		switch (v.getId()) {
			// Changing the username clears notifications and every profile key that
			// handlePasswordResponse fills, so the next account starts empty. It then leaves for
			// email verification.
			case com.recode.mybenefitplace.R.id.change_username:
				// Reset the last notification fetch time
				AppPreferences.getInstance().putString("last_notification_fetch", "0");
				NotificationDao.clearAll();
				AppPreferences.getInstance().putInt("unread_count", -1);
				AppPreferences.getInstance().putString("first_name", "");
				AppPreferences.getInstance().putString("last_name", "");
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
				AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);
				AnalyticsLogger.logClick(this, "ButtonClick", "EmailVerifyScreen",
						"LoginScreen");
				goToEmailVerify();
				break;
			// This link opens the forgot-password screen rather than resending anything directly.
			case com.recode.mybenefitplace.R.id.resend_otp:
				AnalyticsLogger.logClick(this, "ButtonClick", "ForgotPasswordScreen",
						"LoginScreen");

				openForgotPassword();
				break;
			// The title falls back to the bundled string when no title was saved. The network is
			// checked before opening the web view.
			case com.recode.mybenefitplace.R.id.about_us:
				AnalyticsLogger.logScreen(this, "WebViewScreen", "LoginScreen",
						getString(com.recode.mybenefitplace.R.string.about_us_header), getSessionElapsed());

				String aboutUsTitle = AppPreferences.getInstance().getString("about_us_reference_title", getString(com.recode.mybenefitplace.R.string.about_us_header));
				if (!AppUtils.isNetworkAvailable(this)) {
					showNetworkError();
				} else {
					String aboutUsPage = AppPreferences.getInstance().getString("about_us_reference_url", "");
					openWebPage(aboutUsPage, aboutUsTitle);
				}
				break;
			case com.recode.mybenefitplace.R.id.terms_and_conditions:
				AnalyticsLogger.logScreen(this, "WebViewScreen", "LoginScreen",
						getString(com.recode.mybenefitplace.R.string.terms_of_use_header), getSessionElapsed());

				String termsTitle = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(com.recode.mybenefitplace.R.string.terms_of_use_header));
				if (!AppUtils.isNetworkAvailable(this)) {
					showNetworkError();
				} else {
					String termsPage = AppPreferences.getInstance().getString("terms_and_conditions_url", "");
					openWebPage(termsPage, termsTitle);
				}
				break;
			// The recipient address comes from the contact_us_reference_url preference, which
			// defaults to "".
			case com.recode.mybenefitplace.R.id.contact_us:
				if (!AppUtils.isNetworkAvailable(this)) {
					showNetworkError();
				} else {
					String emailSubject = AppPreferences.getInstance().getString("contact_us_reference_title", getString(com.recode.mybenefitplace.R.string.send_email_text));
					String emailReceipents = AppPreferences.getInstance().getString("contact_us_reference_url", "");
					shareEmail(emailReceipents, emailSubject);
				}
				break;

			// Tapping the fingerprint image shows the prompt. The outcome arrives in the callbacks
			// set up in setupBiometricPrompt.
			case com.recode.mybenefitplace.R.id.finger_print_image:
				if (biometricPrompt != null) {
					biometricPrompt.authenticate(promptInfo);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Prepares the views and the prompt but leaves the choice of mode to onResume. The text views
	 * and the fingerprint layout therefore start hidden here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		failedAttempts = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// FLAG_SECURE is set before the content view, which blocks screenshots and screen
			// capture of the PIN screen.
			getWindow().setFlags(LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE);
		}

		setContentView(com.recode.mybenefitplace.R.layout.activity_new_login);
		appPackageName = "com.example.benefits";
		// getStringExtra returns null when the extra is absent, which TextUtils.isEmpty below
		// treats as empty, so the stored EMAIL_ID is used instead.
		email = getIntent().getStringExtra("Email");
		fromNotification = getIntent().getBooleanExtra("NF", false);

		if (TextUtils.isEmpty(email)) {
			email = AppPreferences.getInstance().getString("EMAIL_ID", "");
		}

		String aboutUsTitle = AppPreferences.getInstance().getString("about_us_reference_title", getString(com.recode.mybenefitplace.R.string.about_us));
		String termsTitle = AppPreferences.getInstance().getString("terms_and_conditions_title", getString(com.recode.mybenefitplace.R.string.terms_and_conditions));
		String contactUsTitle = AppPreferences.getInstance().getString("contact_us_reference_title", getString(com.recode.mybenefitplace.R.string.contact_us));
		firstName = AppPreferences.getInstance().getString("first_name", "");

		logoImage = findViewById(com.recode.mybenefitplace.R.id.logo);
		logoImage.setImageDrawable(getResources().getDrawable(com.recode.mybenefitplace.R.drawable.logo, null));

		if(!TextUtils.isEmpty(appPackageName) && appPackageName.equalsIgnoreCase("com.example.partner")) {
			logoImage.setImageDrawable(getResources().getDrawable(com.recode.mybenefitplace.R.drawable.logo_1, null));
		}

		aboutUsLink = findViewById(com.recode.mybenefitplace.R.id.about_us);
		aboutUsLink.setText(aboutUsTitle);
		aboutUsLink.setOnClickListener(this);

		termsLink = findViewById(com.recode.mybenefitplace.R.id.terms_and_conditions);
		termsLink.setText(termsTitle);
		termsLink.setOnClickListener(this);

		contactUsLink = findViewById(com.recode.mybenefitplace.R.id.contact_us);
		contactUsLink.setText(contactUsTitle);
		contactUsLink.setOnClickListener(this);

		pinView = (OtpView) findViewById(com.recode.mybenefitplace.R.id.password);
		greetingText = findViewById(com.recode.mybenefitplace.R.id.userText3);
		// With no stored first name a generic greeting is shown; otherwise the name is formatted
		// into the greeting string.
		if (TextUtils.isEmpty(firstName)) {
			greetingText.setTextSize(40);
			greetingText.setText(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_5));
		} else {
			greetingText.setTextSize(40);
			greetingText.setText(String.format(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_15), firstName));
		}

		primaryText = findViewById(com.recode.mybenefitplace.R.id.userText1);
		secondaryText = findViewById(com.recode.mybenefitplace.R.id.userText2);
		emailText = findViewById(com.recode.mybenefitplace.R.id.userText5);
		primaryText.setVisibility(View.GONE);
		secondaryText.setVisibility(View.GONE);
		emailText.setVisibility(View.GONE);

		if (TextUtils.isEmpty(this.email)) {
			primaryText.setText("");
			secondaryText.setText("");
			emailText.setText("");
		}


		resendOtpLink = findViewById(com.recode.mybenefitplace.R.id.resend_otp);
		resendOtpLink.setOnClickListener(this);

		changeUsernameLink = findViewById(com.recode.mybenefitplace.R.id.change_username);
		changeUsernameLink.setOnClickListener(this);

		AppPreferences.getInstance().getBoolean("partially_logout", false);

		fingerprintLayout = findViewById(com.recode.mybenefitplace.R.id.fingerprint_layout);
		fingerprintLayout.setVisibility(View.INVISIBLE);
		fingerprintImageContainer = findViewById(com.recode.mybenefitplace.R.id.finger_print_image);
		fingerprintImageContainer.setOnClickListener(this);
		footerText = findViewById(com.recode.mybenefitplace.R.id.userText4);

		// Submitting a full PIN starts a login at once; there is no separate submit button.
		pinView.setOtpCompletionListener(pin -> {
			onPinEntered(pin);
		});

		// Must run before any fingerprint tap, because onClick uses biometricPrompt together with
		// the promptInfo built just below.
		setupBiometricPrompt();

		// Prompt shown when the fingerprint image is tapped
		promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle("Biometric login for my app")
				.setSubtitle("Log in using your biometric credential")
				.setNegativeButtonText("Use account password")
				.build();

	}


	/**
	 * Clears the static reference that onResume sets to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ScreenTimerActivity.currentActivity = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 9999 matches the request made in hasBiometricPermission. A grant rebuilds the prompt,
	 * and a denial or an empty result hides the fingerprint UI.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 9999) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setupBiometricPrompt();
			} else {
				hideFingerprintUi();
			}
		}
	}

	/**
	 * Each return to this screen resets the unread count to -1, stamps app_exit_time, resets the
	 * app-rater tracking and stores the email. With an empty email none of the three modes is
	 * chosen, and the texts stay hidden from onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppPreferences.getInstance().putInt("unread_count", -1);
		AppPreferences.getInstance().putLong("app_exit_time", System.currentTimeMillis());
		AppPreferences.getInstance().putBoolean("App_Rater_user_action", false);
		AppPreferences.getInstance().putLong("App_Rater_Time_Tracker", 0);

		firstName = AppPreferences.getInstance().getString("first_name", "");

		if (!TextUtils.isEmpty(email)) {
			AppPreferences.getInstance().putString("EMAIL_ID", email);
		}

		pinView.clearFocus();

		ScreenTimerActivity.currentActivity = this;

		String savedPin = AppPreferences.getInstance().getString("serverPin", "");
		String loginText1_span1 = "";
		String loginText1_span2 = !TextUtils.isEmpty(email)
				? " " + String.format(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_7), email)
				: "";

		if (!TextUtils.isEmpty(this.email)) {

			boolean disable_button = false;
			try {
				// The lock flag is written on the third 401 in handlePasswordResponse. A failed
				// read is recorded and treated as not locked.
				disable_button = AppPreferences.getInstance().getBoolean("DISABLE_"+email.trim(), false);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			// Locked mode disables and greys out the PIN boxes, hides the fingerprint option and
			// shows only the locked-account message.
			if(disable_button){

				hideFingerprintUi();
				pinView.clearFocus();
				pinView.setEnabled(false);
				pinView.setFocusable(false);
				pinView.setItemBackground(getResources().getDrawable(com.recode.mybenefitplace.R.drawable.edit_text_shape_grey,null));
				loginText1_span1 = String.format(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_14),email);
				primaryText.setText(loginText1_span1);
				primaryText.setTypeface(primaryText.getTypeface(), Typeface.BOLD);
				primaryText.setVisibility(View.VISIBLE);
				secondaryText.setVisibility(View.GONE);
				emailText.setVisibility(View.GONE);

			} else {
				pinView.setEnabled(true);
				pinView.setFocusable(true);
				pinView.setItemBackground(getResources().getDrawable(com.recode.mybenefitplace.R.drawable.edit_text_shape_white,null));
				// Fingerprint mode needs all three: fingerprint enabled for this email, a stored
				// PIN, and available biometrics. isBiometricAvailable may start a permission
				// request as a side effect.
				if (AppUtils.isFingerprintEnabled(email.trim()) && !TextUtils.isEmpty(savedPin) && isBiometricAvailable()) {
					if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(savedPin)) {
						loginText1_span1 = getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_6);
						loginText1_span2 = String.format(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_7), email);
					}

					primaryText.setText(loginText1_span1);
					emailText.setText(loginText1_span2);

					emailText.setTypeface(emailText.getTypeface(), Typeface.BOLD);
					primaryText.setVisibility(View.VISIBLE);
					secondaryText.setVisibility(View.GONE);
					emailText.setVisibility(View.VISIBLE);
					showFingerprintUi();
					AppUtils.clearInput(this, pinView);
					pinView.clearFocus();
				} else {
					String subText;
					if (!TextUtils.isEmpty(email)) {
						loginText1_span1 = getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_8);
						subText = String.format(getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_7), email);
						Pattern.compile(this.email);
					} else {
						subText = getResources().getString(com.recode.mybenefitplace.R.string.user_login_text_9);
					}

					primaryText.setText(loginText1_span1);
					emailText.setText(subText);
					emailText.setTypeface(emailText.getTypeface(), Typeface.BOLD);
					primaryText.setVisibility(View.VISIBLE);
					secondaryText.setVisibility(View.GONE);
					emailText.setVisibility(View.VISIBLE);


					pinView.requestFocus();

					hideFingerprintUi();
					AppPreferences.getInstance().putBoolean("is_finger_print_enable", false);
				}
			}
		}
	}

	/**
	 * Because super is not called, the system never receives the Back press and so never finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}
}
