/*
 * Two static helpers that share no state. One reports whether the active network is connected. The
 * other writes a boolean into the app's default shared preferences.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/** Network state and the start screens' flags. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when the connectivity service or the active network is missing.
        return info != null && info.isConnected();
    }

    /** Stores a flag in the default SharedPreferences. */
    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes in the background, so a read right after sees the new value in memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
