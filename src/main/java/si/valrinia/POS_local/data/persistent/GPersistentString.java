package si.valrinia.POS_local.data.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import si.valrinia.POS_local.GGlobals;

/**
 * Strings kept in SharedPreferences; the file name is the key unless a file is given.
 * Returns "" when nothing is stored.
 */
public class GPersistentString {

    static public String Get(String key) {
        return Get(key, key);
    }

    static public String Get(String file, String key) {
        return prefs(file).getString(key, "");
    }

    static public void Set(String key, String value) {
        Set(key, key, value);
    }

    static public void Set(String file, String key, String value) {
        prefs(file).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(String file) {
        return GGlobals.APPLICATION_CONTEXT.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
