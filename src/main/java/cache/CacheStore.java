package cache;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppPreferences;

/**
 * Cached server payloads (the dashboard, side-menu, bottom-bar and ID-card JSON strings), kept in
 * their own SharedPreferences file so they can be dropped apart from the settings.
 */
public class CacheStore {

    private static final String FILE = "cache_store";
    private static CacheStore instance;

    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore(AppPreferences.getAppContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** The stored string, or null when there is none. */
    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Drops every entry; {@code now} writes at once instead of in the background. */
    public void clearAllData(boolean now) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
