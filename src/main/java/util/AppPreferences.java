package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's key-value settings, one SharedPreferences file. The application hands in its context
 * at start (MainApplication), so callers take no Context.
 */
public class AppPreferences {

    private static final String FILE = "app_preferences";
    private static Context appContext;
    private static AppPreferences instance;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        instance = null;
    }

    /** The application context handed in at start, for the shared classes that take none. */
    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    public static void saveBoolean(String key, boolean value) {
        getInstance().putBoolean(key, value);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void save(String key, int value) {
        putInt(key, value);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Clears the settings; unless {@code all}, the per-email lock flags (DISABLE_&lt;email&gt;)
     * stay, since the login screen sets one just before it clears the rest.
     */
    public void clear(Context context, boolean all) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (all || !entry.getKey().startsWith("DISABLE_")) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
