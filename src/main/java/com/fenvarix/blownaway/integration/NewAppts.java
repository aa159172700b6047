/*
 * Shows the signed-in client's upcoming or past appointments in a list, with two tabs that switch
 * between them and re-download from the server. Each download runs in DownloadAppointments, whose
 * result goes through doParse into the shared dataList, and ListBaseAdapter renders rows straight
 * from that list. A row's button either opens a booking screen to rebook (past view) or opens a
 * dialog that cancels or reschedules (upcoming view). A cancellation runs CancelAppt, and on
 * success ReloadAppointments fetches the upcoming list again. The isPast flag, apptText and the
 * adapter's ViewHolder are Activity fields shared by the tabs, the adapter and the click handlers.
 */
package com.fenvarix.blownaway.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.blownaway.R;
import com.fenvarix.blownaway.ServerMethod;
import com.fenvarix.blownaway.SpaHome;
import com.fenvarix.blownaway.bookonline.BookConfirm;
import com.fenvarix.blownaway.constants.Globals;
import com.fenvarix.blownaway.customviews.CustomDialog;
import com.fenvarix.blownaway.customviews.CustomProgressDialog;
import com.fenvarix.blownaway.header.Header;
import com.fenvarix.blownaway.newbookonline.BookingDateTime;
import com.fenvarix.utilslib.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAppts extends Activity {
    /**
     * Prompt for the cancel/reschedule dialog, rewritten on every getView call from the SpaHome
     * flags, so a dialog shows whatever the most recently bound row set; when neither flag is 1 it
     * keeps its earlier value, but the button is hidden then.
     */
    private String apptText;
    Context ctx;
    String clientId, slcId;
    ListView lv;
    TextView upappts, pastappts;
    ArrayList<MillObj> dataList;
    boolean isPast;
    LinearLayout bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newappts);
        ctx = this;
        Header h = findViewById(R.id.header);
        h.setActivityAndTitle(this, "Appointments");
        upappts = findViewById(R.id.upappts);
        pastappts = findViewById(R.id.pastappts);
        dataList = new ArrayList<MillObj>();
        // Chosen by the caller, set by the Past tab and restored by the Upcoming tab; it decides
        // whether row buttons read "Rebook" and open a booking screen, or open the cancel dialog.
        isPast = getIntent().getBooleanExtra("is_past", false);

        // Both ids are read once here for the cancel request; the download tasks read them again
        // from preferences on every run.
        clientId = Globals.loadPreferences(ctx, "client_id");
        slcId = Globals.loadPreferences(ctx, "slc_id");

        lv = findViewById(R.id.androidlist);

        // The screen always opens on the upcoming list, whatever is_past says; only the row
        // buttons follow isPast.
        if (Globals.haveInternet(ctx)) {
            new DownloadAppointments("Future").execute();
        } else {
            Utils.showIosAlert((Activity) ctx, "", "Please check your internet connection.");
        }

        // The selected tab is drawn white on black and the other black on white; the Past handler
        // below swaps the two.
        upappts.setBackgroundColor(Color.parseColor("#000000"));
        upappts.setTextColor(Color.parseColor("#FFFFFF"));

        upappts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upappts.setBackgroundColor(Color.parseColor("#000000"));
                upappts.setTextColor(Color.parseColor("#FFFFFF"));
                pastappts.setBackgroundColor(Color.parseColor("#FFFFFF"));
                pastappts.setTextColor(Color.parseColor("#000000"));
                isPast = getIntent().getBooleanExtra("is_past", false);
                dataList.clear();
                // adapter stays null until a non-empty result has been parsed, so the first refresh
                // can throw here; the catch keeps the download going.
                try {
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (Globals.haveInternet(ctx)) {
                    new DownloadAppointments("Future").execute();
                } else {
                    Utils.showIosAlert((Activity) ctx, "", "Please check your internet connection.");
                }
            }
        });
        pastappts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pastappts.setBackgroundColor(Color.parseColor("#000000"));
                pastappts.setTextColor(Color.parseColor("#FFFFFF"));
                upappts.setBackgroundColor(Color.parseColor("#FFFFFF"));
                upappts.setTextColor(Color.parseColor("#000000"));
                isPast = true;
                dataList.clear();
                try {
                    adapter.notifyDataSetChanged();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (Globals.haveInternet(ctx)) {
                    new DownloadAppointments("Past").execute();
                } else {
                    Utils.showIosAlert((Activity) ctx, "", "Please check your internet connection.");
                }
            }
        });
    }

    /**
     * Replaces dataList with one entry per element of a JSON array string. optString yields an
     * empty string for any missing key, so a partly filled element still becomes a row. A
     * malformed array is only logged, and the list stays cleared.
     */
    void doParse(String json) {
        try {
            dataList.clear();
            JSONArray jarray = new JSONArray(json);
            Log.d("VRV55", "arraytostring      " + jarray.toString());

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = jarray.getJSONObject(i);
                MillObj mo = new MillObj();
                mo.apptId = jo.optString("appt_id");
                mo.apptService = jo.optString("service");
                mo.empName = jo.optString("emp");
                mo.Salon_id = jo.optString("salon_id");
                mo.ap_id = jo.optString("ap_id");
                mo.apd_id = jo.optString("apd_id");
                mo.staff_id = jo.optString("staff_id");
                mo.service_id = jo.optString("service_id");
                mo.time = jo.optString("time");

                // The displayed date joins the raw date and the time reformatted to 12-hour form,
                // e.g. date "D" with time "14:30" gives "D 02:30 PM"; the cancel request later
                // sends this combined string back.
                mo.date = jo.optString("date") + " " + Globals.formatDateStr(jo.optString("time"), "HH:mm", "hh:mm a");

                dataList.add(mo);

            }
            Log.d("VRV55", "dataList lisze           " + dataList.size());


            // A new adapter is only built when rows exist; with an empty list the previous adapter
            // (or null) is set on the list again.
            if (dataList.size() > 0) {
                adapter = new ListBaseAdapter(ctx);
            }
            lv.setAdapter(adapter);

            // An empty parse ends in the alert variant that also takes the back path, with false
            // as its last argument.
            if (dataList.size() == 0) {
                Utils.showIosAlertAndGoBack((Activity) ctx, "", "No Appointments found", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One ViewHolder field for the whole Activity; getView points it at the row being bound before
     * using it.
     */
    ViewHolder holder;
    ListBaseAdapter adapter;

    /**
     * Reads dataList from the enclosing Activity rather than its own list field, so clearing or
     * refilling dataList and calling notifyDataSetChanged is all it takes to change the rows.
     */
    public class ListBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MillObj> list;

        public ListBaseAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the row object; callers wanting the data must index dataList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row gets a new holder, while a recycled row reuses the one stored in its
            // tag; the view lookups below run again either way, and the holder is stored back on
            // the row at the end.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.custom_row, null);
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                final MillObj obj = dataList.get(position);
                holder.locationText = convertView.findViewById(R.id.location);
                holder.locationText.setText(obj.location);
                holder.text = convertView.findViewById(R.id.make);
                holder.text.setText(obj.apptService);
                holder.date = convertView.findViewById(R.id.date);
                holder.date.setText(obj.date);
                Globals.log(ctx, "obj.date ::  " + obj.date);
                Globals.log(ctx, "holder.date  " + holder.date.getText().toString().trim());

                holder.desc = convertView.findViewById(R.id.desc);
                holder.desc.setText("Stylist : " + obj.empName);

                // The add icon and status text are reset on every bind so a recycled row keeps
                // nothing from the row it showed before.
                holder.addAppt = convertView.findViewById(R.id.addappt);
                holder.addAppt.setVisibility(View.GONE);
                holder.status = convertView.findViewById(R.id.status);
                holder.status.setText("");
                holder.cancelAppt = convertView.findViewById(R.id.cancel_appt);
                holder.cancelAppt.setVisibility(View.GONE);
                if (isPast) {
                    holder.cancelAppt.setText("Rebook");
                }

                // Both flags set gives the combined question; otherwise the wording names only the
                // enabled action.
                if (SpaHome.show_cancel == 1 && SpaHome.show_appt == 1) {
                    apptText = "Do you want to reschedule this appointment, or cancel?";
                } else if (SpaHome.show_cancel == 1) {
                    apptText = "Do you want to cancel this appointment?";
                } else if (SpaHome.show_appt == 1) {
                    apptText = "Do you want to reschedule this appointment?";
                }

                // The button appears if either cancelling or rescheduling is enabled, in both the
                // past and upcoming views.
                if (SpaHome.show_cancel == 1 || SpaHome.show_appt == 1) {
                    holder.cancelAppt.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelAppt.setVisibility(View.GONE);
                }

                holder.cancelAppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isPast is checked when the button is clicked, not when the row was
                        // bound, so it reflects the tab selected at that moment.
                        if (isPast) {
                            // A ui_type preference of "0" picks BookConfirm and any other value
                            // BookingDateTime; each screen gets its own rebook extra key plus the
                            // row's object.
                            if (Globals.loadPreferences(ctx, "ui_type").equalsIgnoreCase("0")) {
                                Intent intent = new Intent(NewAppts.this, BookConfirm.class);
                                intent.putExtra("is_rebook", true);
                                intent.putExtra("millObj", dataList.get(position));
                                // Request code 111 is used for every booking screen opened here.
                                startActivityForResult(intent, 111);
                            } else {
                                Intent intent = new Intent(NewAppts.this, BookingDateTime.class);
                                intent.putExtra("isToReebook", true);
                                intent.putExtra("millObj", dataList.get(position));
                                startActivityForResult(intent, 111);
                            }
                        } else {
                            // The positive button cancels the appointment, or, when only
                            // rescheduling is enabled, reads "Reschedule" and opens the booking
                            // screen for it; "No" only closes the dialog.
                            new CustomDialog(ctx).message(apptText).positiveButton(SpaHome.show_cancel == 1 ? "Cancel" : "Reschedule", new CustomDialog.OnPositiveButtonClick() {
                                @Override
                                public void positiveButtonClick(CustomDialog dialog) {
                                    if (SpaHome.show_cancel != 1) {
                                        // Same ui_type rule as the rebook path, but this intent
                                        // carries only the row object and no rebook flag.
                                        boolean oldUi = Globals.loadPreferences(ctx, "ui_type").equalsIgnoreCase("0");
                                        startActivityForResult(new Intent(NewAppts.this, oldUi ? BookConfirm.class : BookingDateTime.class).putExtra("millObj", obj), 111);
                                        return;
                                    }
                                    // The request sends the ids loaded in onCreate plus the row's
                                    // identifiers; obj and dataList.get(position) refer to the
                                    // same row while the list is unchanged.
                                    List<NameValuePair> postValues = new ArrayList<NameValuePair>(1);
                                    postValues.add(new BasicNameValuePair("client_id", clientId));
                                    postValues.add(new BasicNameValuePair("slc_id", slcId));
                                    // appt_date and date both carry the combined display string,
                                    // such as "D 02:30 PM", while time carries the raw 24-hour
                                    // value from the server.
                                    postValues.add(new BasicNameValuePair("appt_date", obj.date));
                                    postValues.add(new BasicNameValuePair("appt_id", obj.apptId));
                                    postValues.add(new BasicNameValuePair("salon_id", obj.Salon_id));
                                    postValues.add(new BasicNameValuePair("time", dataList.get(position).time));
                                    postValues.add(new BasicNameValuePair("date", dataList.get(position).date));
                                    postValues.add(new BasicNameValuePair("service", dataList.get(position).apptService));
                                    postValues.add(new BasicNameValuePair("ap_id", obj.ap_id));
                                    postValues.add(new BasicNameValuePair("apd_id", obj.apd_id));
                                    postValues.add(new BasicNameValuePair("staff_id", obj.staff_id));
                                    new CancelAppt(postValues).execute();
                                }
                            }).negativeButton("No", new CustomDialog.OnNegativeButtonClick() {
                                @Override
                                public void negativeButtonClick(CustomDialog dialog) {
                                }
                            }).show();
                        }
                    }
                });
                convertView.setTag(holder);
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * Caches the row's views between binds; addAppt is always hidden and status always blank in
     * this screen.
     */
    static class ViewHolder {
        TextView text, status;
        TextView date, desc, cancelAppt, locationText;
        ImageView addAppt;
    }

    /**
     * Fetches one list (upcoming for "Future", past for anything else) behind a non-cancelable
     * progress dialog and hands a non-empty array to doParse.
     */
    public class DownloadAppointments extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt;
        String apptType;

        DownloadAppointments(String apptType) {
            this.apptType = apptType;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            // An empty result string is treated as a connection failure.
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
            } else {
                // A non-empty response without the text "status" in it is ignored: no alert and no
                // list change. getBoolean below throws if the key is missing or not boolean, which
                // lands in the catch.
                if (result.contains("status")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.getBoolean("status")) {
                            JSONArray ja = jo.getJSONArray("appointments");
                            // An empty array leaves the old rows in place, and the screen stays
                            // open, unlike ReloadAppointments.
                            if (ja.length() == 0) {
                                Utils.showIosAlert((Activity) ctx, "", jo.getString("message"));
                            } else {
                                doParse(ja.toString());
                            }
                        } else {
                            Utils.showIosAlert((Activity) ctx, "", jo.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(NewAppts.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("VRV55", "appt type      " + apptType);
            // Only the exact string "Future" selects the upcoming endpoint; both endpoints end
            // with Globals.SALON_ID.
            String api = apptType.equals("Future") ? "https://appts.example/wsuserlogin/get_appointments_by_slc_id/" + Globals.SALON_ID : "https://appts.example/wsuserlogin/get_past_appointments_by_slc_id/" + Globals.SALON_ID;

            // Client and slc ids come fresh from preferences on each run, not from the fields set
            // in onCreate.
            return new ServerMethod().getSlcNewAppts(api, Globals.loadPreferences(ctx, "client_id"), Globals.loadPreferences(ctx, "slc_id"));
        }
    }

    // Reload used after a cancellation; leaves the screen when nothing is left to show.
    public class ReloadAppointments extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt;
        String apptType;

        ReloadAppointments(String apptType) {
            this.apptType = apptType;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            if (result.equals("")) {
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
            } else {
                if (result.contains("status")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.getBoolean("status")) {
                            JSONArray ja = jo.getJSONArray("appointments");
                            if (ja.length() == 0) {
                                // An empty list and a false status both use the alert that also
                                // takes the back path; a JSON error still uses the plain alert.
                                Utils.showIosAlertAndGoBack((Activity) ctx, "", jo.getString("message"));
                            } else {
                                doParse(ja.toString());
                            }
                        } else {
                            Utils.showIosAlertAndGoBack((Activity) ctx, "", jo.getString("message"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(NewAppts.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("VRV55", "appt type      " + apptType);
            String api = apptType.equals("Future") ? "https://appts.example/wsuserlogin/get_appointments_by_slc_id/" + Globals.SALON_ID : "https://appts.example/wsuserlogin/get_past_appointments_by_slc_id/" + Globals.SALON_ID;

            return new ServerMethod().getSlcNewAppts(api, Globals.loadPreferences(ctx, "client_id"), Globals.loadPreferences(ctx, "slc_id"));
        }
    }

    /**
     * Converts a 24-hour "HH:mm" time to "hh:mm a", e.g. "14:30" becomes "02:30 PM"; the AM/PM
     * text follows the default locale. Unparseable input comes back unchanged.
     */
    String convertTo12HourFormat(String dt) {
        String s = dt;
        Date date;
        try {
            SimpleDateFormat ss = new SimpleDateFormat("HH:mm");
            date = ss.parse(s);
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
            s = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Parses "MM/dd/yyyy HH:mm"; on a parse failure it returns the current time instead of null.
     */
    Date parseDateTime(String dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        try {
            return sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Posts the cancellation form for one appointment and shows the server's message; success
     * leads to a reload of the upcoming list.
     */
    class CancelAppt extends AsyncTask<Void, String, String> {
        ProgressDialog pd;
        List<NameValuePair> postValues;

        public CancelAppt(List<NameValuePair> postValues) {
            this.postValues = postValues;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A plain ProgressDialog, left cancelable by default unlike the download dialogs;
            // onPostExecute dismisses it before reading the response.
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Cancellation goes to a different host from the listing endpoints, through
            // ServerMethod's form-post helper.
            String url = "https://booking.appts.example/api/onlinebooking/cancel-appointment";
            String response = ServerMethod.cancelBizAppt(url, postValues);
            System.out.println("cancel appt: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                // The server may report success as a boolean or as 1: "true" in any letter case or
                // the string "1" both count, e.g. "1" gives true and "0" gives false. getString
                // also turns a boolean true into "true".
                boolean booleanStatus = Boolean.parseBoolean(status) || status.equals("1");
                String message = json.optString("message");
                // Some responses carry the text under "msg" instead of "message".
                if (TextUtils.isEmpty(message)) {
                    message = json.optString("msg");
                }
                Utils.log(this, "booleanStatus : " + booleanStatus);
                Utils.log(this, "message : " + message);
                if (booleanStatus) {
                    new CustomDialog(ctx).message(message).positiveButton("OK", new CustomDialog.OnPositiveButtonClick() {
                        @Override
                        public void positiveButtonClick(CustomDialog dialog) {
                            // The reload uses ReloadAppointments, so if nothing is left after
                            // cancelling, the screen closes.
                            new ReloadAppointments("Future").execute();
                        }
                    }).show();
                } else {
                    // A rejected cancellation shows the message with the alert variant that takes
                    // the back path, with no reload.
                    Utils.showIosAlertAndGoBack((Activity) ctx, "", message);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON or a missing status key is reported as a connection problem.
                Utils.showIosAlert((Activity) ctx, "", "Cannot connect to the server. Please try again later.");
            }
        }
    }
}
