package com.fenvarix.blownaway.constants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Values and helpers shared by the screens.
 */
public class Globals {
    /** The salon whose appointments, settings and prescriptions the app reads. */
    public static final String SALON_ID = "101";

    /** A string saved at sign-in, or "" when it was never saved. */
    public static String loadPreferences(Context ctx, String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
    }

    /**
     * Offline means no active network, or one that is not connected.
     */
    public static boolean haveInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Rewrites value from one date pattern to another; a value that does not parse is returned as it is. */
    public static String formatDateStr(String value, String fromPattern, String toPattern) {
        try {
            // With an English locale, ("14:30", "HH:mm", "hh:mm a") gives "02:30 PM". parse reads
            // from the start of the text, so trailing text may be ignored.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static void log(Context ctx, String msg) {
        // The log tag is the simple class name of ctx, e.g. "SpaHome".
        Log.d(ctx.getClass().getSimpleName(), msg);
    }
}
