/*
 * Turns every analytics call into one Logcat line under the "Analytics" tag, made of the event
 * name, a space and the parameter array; logException also hands the throwable to Crashlytics. The
 * public methods differ only in the fixed event name they pass to log, and several share a name,
 * so their lines cannot be told apart in the log. Nothing is stored between calls, so the methods
 * can be called in any order.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

/**
 * Analytics events, written to Logcat (no analytics backend is served here). Each event name the
 * screens use is a one-line delegate to {@link #log}.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    /** Logs {@code event} with its parameters; the context is not needed for Logcat. */
    public static void log(Context context, String event, Object... params) {
        // Arrays.toString formats each parameter with String.valueOf, so log(ctx, "tour", "step",
        // 2) writes "tour [step, 2]"; a call with no parameters writes "tour []", and a null array
        // writes "tour null".
        Log.i(TAG, event + " " + Arrays.toString(params));
    }

    /** Logs the exception and hands it to Crashlytics. */
    public static void logException(Context context, Throwable e) {
        // The throwable's toString, its class name and message, becomes the only parameter, e.g.
        // "exception [java.io.IOException: timeout]".
        log(context, "exception", String.valueOf(e));
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * logEvent and logEventWithParams both pass "event", so their lines look the same.
     */
    public static void logEvent(Context context, Object... params) { log(context, "event", params); }

    public static void logEventWithParams(Context context, Object... params) { log(context, "event", params); }

    public static void logAction(Context context, Object... params) { log(context, "action", params); }

    public static void logButtonClick(Context context, Object... params) { log(context, "button_click", params); }

    public static void logClick(Context context, Object... params) { log(context, "click", params); }

    public static void logDashboardClick(Context context, Object... params) { log(context, "dashboard_click", params); }

    public static void logTourEvent(Context context, Object... params) { log(context, "tour", params); }

    public static void logAppTourChoice(Context context, Object... params) { log(context, "app_tour_choice", params); }

    public static void logScreen(Context context, Object... params) { log(context, "screen", params); }

    /**
     * logScreen, logScreenView and logScreenChange all log under the same name, "screen".
     */
    public static void logScreenView(Context context, Object... params) { log(context, "screen", params); }

    public static void logScreenChange(Context context, Object... params) { log(context, "screen", params); }

    public static void logScreenEvent(Context context, Object... params) { log(context, "screen_event", params); }

    public static void logScreenTime(Context context, Object... params) { log(context, "screen_time", params); }

    public static void logNavigation(Context context, Object... params) { log(context, "navigation", params); }

    public static void logExternalLink(Context context, Object... params) { log(context, "external_link", params); }

    public static void logSplashExit(Context context, Object... params) { log(context, "splash_exit", params); }

    public static void logLogin(Context context, Object... params) { log(context, "login", params); }

    /**
     * Writes under the name "login", the same as logLogin, and keeps nothing as a user property.
     */
    public static void setUserProperties(Context context, Object... params) { log(context, "login", params); }

    public static void setUserId(Context context, Object... params) { log(context, "user_id", params); }
}
