/*
 * getInstance stores the app-wide "prefs" file in a static field that every accessor reads. It
 * must run before getString or putString, or they throw NullPointerException. Each call sets the
 * field again, and using the application context keeps it from holding an activity.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences behind static accessors; getInstance sets them up.
 */
public class PrefsHelper {
    private static final PrefsHelper INSTANCE = new PrefsHelper();
    private static volatile SharedPreferences prefs;

    public static PrefsHelper getInstance(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return INSTANCE;
    }

    public static String getString(String key) {
        // A missing key reads as "".
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; getString sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }
}
