package com.fenvarix.utilslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for the maker's own utility library, which cannot be had here: only the members that
 * the app calls, written from those calls.
 */
public class Utils {

    /** An alert with an "OK" button that only closes it. */
    public static void showIosAlert(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showIosAlertAndGoBack(Activity activity, String title, String msg) {
        showIosAlertAndGoBack(activity, title, msg, true);
    }

    /** An alert whose "OK" closes it and then the activity. */
    public static void showIosAlertAndGoBack(final Activity activity, String title, String msg, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).show();
    }

    public static void log(Object from, String msg) {
        Log.d(from.getClass().getSimpleName(), msg);
    }
}
