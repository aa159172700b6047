/*
 * Runs the app under Robolectric and renders it as text. start stores preferences, makes
 * AsyncTasks run inline and creates SpaHome. tap finds a label and clicks it or its list item.
 * settle then drains the main looper and follows started and finished activities on a controller
 * stack until nothing changes, and prints the top screen with its showing dialog. AppTest calls
 * these same methods, while run replays -Dtaps.
 */
package com.fenvarix.blownaway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part for the app. It stores the sign-in preferences from -Dclient_id,
 * -Dslc_id and -Dui_type, as sign-in would, starts SpaHome with AsyncTasks run at once, then taps
 * each label of -Dtaps ("A|B|C") and prints the screen after the start and after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Controllers of the open activities, with the last one current; settle pushes onto it and
     * pops from it.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    @Test
    public void run() {
        System.out.println(start());
        for (String label : System.getProperty("taps", "").split("\\|")) {
            if (label.isEmpty()) {
                continue;
            }
            String screen = tap(label);
            System.out.println(screen);
            // Replay stops at the first label not found; rendered screens start with "== ", so
            // they never match.
            if (screen.startsWith("no ")) {
                return;
            }
        }
    }

    /** Starts SpaHome signed in as the -D values say, and returns its screen. */
    public String start() {
        // Background work runs on the calling thread; the result is still delivered through the
        // main looper, which settle idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Unset properties are stored as "", which matches the default of loadPreferences.
        for (String key : new String[] {"client_id", "slc_id", "ui_type"}) {
            prefs.putString(key, System.getProperty(key, ""));
        }
        // commit writes synchronously, so SpaHome can read these values in onCreate.
        prefs.commit();
        // setup creates, starts and resumes the activity; its onCreate starts the settings
        // download.
        stack.add(Robolectric.buildActivity(SpaHome.class).setup());
        return settle();
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Presses the first visible view showing label, in the showing dialog first; returns the screen after. */
    public String tap(String label) {
        Dialog dialog = dialog();
        // The dialog is searched first, so a label shown both in a row and on a dialog button,
        // such as Cancel, hits the dialog.
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), label);
        if (view == null) {
            view = find(current().getWindow().getDecorView(), label);
        }
        if (view == null) {
            return "no " + label + " on screen";
        }
        // Walks up from the text. The first view with a click listener, or the root, gets
        // performClick; a view whose parent is an AdapterView gets an item click at its position
        // instead. So a list-row TextView with no listener triggers the list's item click.
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || !(v.getParent() instanceof View)) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        return settle();
    }

    /** Runs what is due, opens each activity started and goes back from each one finished. */
    String settle() {
        for (; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only intents started by the current activity are followed.
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null) {
                // The old top is paused, then the new activity is created, started and resumed
                // with the intent, so its extras are available.
                stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(activityClass(next), next).setup());
            } else if (current().isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).resume();
            } else {
                // The loop ends only when the looper is idle, no activity was started, and the top
                // is not a finishing activity that can be popped.
                break;
            }
        }
        StringBuilder screen = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        texts(current().getWindow().getDecorView(), screen);
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        // trim drops the final newline, so expected strings end without one.
        return screen.toString().trim();
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class the intent names; a ClassNotFoundException is rethrown unchecked, so
            // tap declares no exception.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current screen's dialog shown last that is still showing, or null. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so the alert shown last wins over older ones still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            // A dialog's context may wrap its activity, so it is unwrapped until an Activity or a
            // non-wrapper is reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == current() && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so hidden branches print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print, while empty texts are skipped. The
        // walk is depth-first with parents before children, which gives the header's
        // Back-then-title order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        // Only an exact whole-text match counts; the first one in the same depth-first order as
        // texts is returned.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
