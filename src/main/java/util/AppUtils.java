package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.mybenefitplace.R;
import com.rennetra.activity.ForgotPasswordActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.SignUpNewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import security.Decryptor;

/** Small static helpers shared by the screens. */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    /** The digits of a formatted number, e.g. "(555) 123-4567" gives "5551234567". */
    public static String unformatPhoneNumber(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** True when a link is not a web address (tel:, mailto:, market: ...), so it opens outside the app. */
    public static boolean isExternalLink(String url) {
        String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https");
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** A short toast, posted to the UI thread. */
    public static void showToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    /** A long toast, posted to the UI thread. */
    public static void showMessage(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    private static void toast(final Context context, final String message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * Status 402 from the server: the user has signed in elsewhere. Shows the multi-login alert,
     * then starts the login screen on a fresh task.
     */
    public static void handlePaymentRequired(final Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialogs.showMessage(activity, activity.getString(R.string.multi_login_text), () -> {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
    }

    /**
     * Opens the update-PIN step of the sign-up screen for the stored email; {@code serviceKey} is
     * its SERVICE_KEY extra (false goes straight to the code entry). The server takes a new PIN
     * only after a code check, which only the forgot-PIN screen has just made: from any other
     * screen (a 402) that screen comes first, sends and checks the code, and then comes here.
     */
    public static void openUpdatePin(Activity activity, boolean serviceKey) {
        Intent intent = new Intent(activity, activity instanceof ForgotPasswordActivity ? SignUpNewActivity.class : ForgotPasswordActivity.class);
        intent.putExtra("Email", AppPreferences.getInstance().getString("EMAIL_ID", ""));
        intent.putExtra("SERVICE_KEY", serviceKey);
        intent.putExtra("UPDATE_PIN", true);
        activity.startActivity(intent);
    }

    /** The PIN as stored and sent to the server. */
    public static String encryptPin(String pin) {
        return Decryptor.encrypt(pin);
    }

    /** The PIN back from {@link #encryptPin}; empty when it cannot be read. */
    public static String decryptPin(String serverPin) {
        try {
            return Decryptor.decrypt(serverPin);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    public static boolean isFingerprintEnabled(String email) {
        return AppPreferences.getInstance().getBoolean("FINGERPRINT_" + email, false);
    }

    public static void setFingerprintEnabled(String email, boolean enabled) {
        AppPreferences.getInstance().putBoolean("FINGERPRINT_" + email, enabled);
    }

    public static String getString(int resId) {
        return AppPreferences.getAppContext().getString(resId);
    }

    /** Milliseconds of a yyyy-MM-dd date (anything after the date is ignored); 0 when it cannot be read. */
    public static long parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** -1, 0 or 1 as {@code current} is older than, the same as or newer than {@code latest}. */
    public static int compareBuildNumber(int current, int latest) {
        return Integer.compare(current, latest);
    }

    /** True once {@code days} days (none when null) have passed since {@code lastTime}. */
    public static boolean isIntervalElapsed(long lastTime, Integer days) {
        long interval = days == null ? 0 : days * DAY_MS;
        return System.currentTimeMillis() - lastTime >= interval;
    }

    /** The id of the drawable with this name, 0 when there is none. */
    public static int getDrawableId(String name) {
        Context context = AppPreferences.getAppContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static double getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Nothing to prepare: the metrics are read from the display wherever they are needed. */
    public static void initScreenMetrics(Activity activity) {
    }

    /** The theme's action bar height in pixels, 0 when the theme has none. */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static Typeface getTourTypeface(Activity activity) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Drawable getTourImage(Activity activity) {
        return ContextCompat.getDrawable(activity, R.drawable.logo);
    }

    public static Drawable getCloseIcon(Activity activity) {
        return ContextCompat.getDrawable(activity, android.R.drawable.ic_menu_close_clear_cancel);
    }

    /** An image address for Glide: a scheme-relative "//host/..." gets "https:" in front. */
    public static String toImageSource(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    /** Clears the field and hides the keyboard. */
    public static void clearInput(Activity activity, EditText input) {
        if (input == null) {
            return;
        }
        input.setText("");
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }
    }

    /**
     * A one-time welcome for an email that has none on record: NEW_USER_&lt;email&gt; is set (as
     * sign-up sets it for a new account), so it is not shown again.
     */
    public static void showWelcome(Activity activity, String email) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppPreferences.getInstance().putBoolean("NEW_USER_" + email, true);
        showToast(activity, activity.getString(R.string.util_welcome_text));
    }

    /** An ID card upload was accepted by the server. */
    public static void onIdCardsSynced() {
        Log.i(TAG, "ID cards synced");
    }

    /** True when the system download provider is there and not disabled. */
    public static boolean canUseDownloadManager(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            return false;
        }
    }
}
