/*
 * Builds the home screen and drives its server calls through one inner task type. onCreate wires
 * three buttons and at once fetches the salon settings, whose two integers land in static fields
 * that outlive the activity. The appointments and rebook buttons open NewAppts with is_past false
 * or true. The prescriptions button downloads the list, fills Prescriptions.presc_list and only
 * then opens Prescriptions. Each download goes through ServerTask, which checks connectivity,
 * shows a blocking dialog and posts on a background thread; back on the main thread it passes only
 * a status-true JSON answer to its subclass.
 */
package com.fenvarix.blownaway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.blownaway.constants.Globals;
import com.fenvarix.blownaway.customviews.CustomProgressDialog;
import com.fenvarix.blownaway.header.Header;
import com.fenvarix.blownaway.integration.NewAppts;
import com.fenvarix.blownaway.integration.PrescObj;
import com.fenvarix.blownaway.integration.Prescriptions;
import com.fenvarix.utilslib.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen. It loads the salon's settings into show_cancel and show_appt, which decide
 * the row buttons of NewAppts, and opens the appointments, rebooking and prescriptions.
 */
public class SpaHome extends Activity {
    /**
     * Static, so they keep the last downloaded values across screens and instances, and stay 0
     * until a settings answer with status true arrives.
     */
    public static int show_cancel, show_appt;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spahome);
        ctx = this;
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Home");

        findViewById(R.id.myappts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, NewAppts.class).putExtra("is_past", false));
            }
        });
        findViewById(R.id.rebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, NewAppts.class).putExtra("is_past", true));
            }
        });
        findViewById(R.id.myprescriptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<NameValuePair> postValues = new ArrayList<NameValuePair>();
                // A client who never signed in sends empty strings, because loadPreferences
                // defaults to "".
                postValues.add(new BasicNameValuePair("client_id", Globals.loadPreferences(ctx, "client_id")));
                postValues.add(new BasicNameValuePair("slc_id", Globals.loadPreferences(ctx, "slc_id")));
                new ServerTask("https://appts.example/wsuserlogin/get_prescriptions_by_slc_id/" + Globals.SALON_ID, postValues) {
                    @Override
                    void onStatusTrue(JSONObject jo) throws JSONException {
                        JSONArray ja = jo.getJSONArray("prescriptions");
                        // An empty list shows the server's message and leaves the stored list and
                        // the screen as they were.
                        if (ja.length() == 0) {
                            Utils.showIosAlert((Activity) ctx, "", jo.getString("message"));
                            return;
                        }
                        // Cleared first so that a second tap replaces the list instead of
                        // appending duplicates; getJSONArray and getJSONObject throw on missing
                        // keys, and onPostExecute catches that.
                        Prescriptions.presc_list.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            Prescriptions.presc_list.add(new PrescObj(ja.getJSONObject(i)));
                        }
                        startActivity(new Intent(ctx, Prescriptions.class));
                    }
                }.start();
            }
        });

        // Runs on each creation of the screen with an empty form; a failed download leaves the
        // flags at their previous values.
        new ServerTask("https://appts.example/wsuserlogin/get_salon_settings/" + Globals.SALON_ID, new ArrayList<NameValuePair>()) {
            @Override
            void onStatusTrue(JSONObject jo) throws JSONException {
                show_cancel = jo.getInt("show_cancel");
                show_appt = jo.getInt("show_appt");
            }
        }.start();
    }

    /**
     * Posts a form to the server behind a progress dialog and hands an answer with status true to
     * onStatusTrue; no internet, no server or status false each show their message.
     */
    abstract class ServerTask extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String api;
        List<NameValuePair> postValues;

        ServerTask(String api, List<NameValuePair> postValues) {
            this.api = api;
            this.postValues = postValues;
        }

        abstract void onStatusTrue(JSONObject jo) throws JSONException;

        /**
         * An AsyncTask may be executed only once, so each click builds a new task; with no network
         * the alert shows and nothing is posted.
         */
        void start() {
            if (Globals.haveInternet(ctx)) {
                execute();
            } else {
                Utils.showIosAlert((Activity) ctx, "", "Please check your internet connection.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ctx);
            pd.setMessage("Loading..");
            // Not cancelable, so the screen cannot be used until onPostExecute closes the dialog.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.post(api, postValues);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before any alert is shown; "" is how post reports any failure.
            pd.cancel();
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
                return;
            }
            try {
                JSONObject jo = new JSONObject(result);
                // A missing or non-boolean status, or a JSONException from the subclass, lands in
                // the catch below, which only logs, so the user sees no message.
                if (jo.getBoolean("status")) {
                    onStatusTrue(jo);
                } else {
                    Utils.showIosAlert((Activity) ctx, "", jo.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
