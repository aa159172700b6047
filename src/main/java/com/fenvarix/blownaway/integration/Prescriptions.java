/*
 * Lists prescriptions from the static presc_list, showing each one's created date and stylist, and
 * opens Products for a tapped row. The list is read as it stands when the adapter draws, so it
 * must be filled before this screen opens. The tapped PrescObj is handed over through the static
 * Products.obj field rather than through the intent, so Products has to read that field.
 */
package com.fenvarix.blownaway.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.blownaway.R;
import com.fenvarix.blownaway.header.Header;

import java.util.ArrayList;
import java.util.List;

public class Prescriptions extends Activity {
    Context ctx;
    ListView mPrescriptions;
    PrescriptionsAdapter adapter;

    /**
     * Shared static list; the adapter and the click handler both index it directly, so it must not
     * change between drawing a row and tapping it.
     */
    public static List<PrescObj> presc_list = new ArrayList<PrescObj>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescriptions);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "My Prescriptions");
        ctx = this;
        mPrescriptions = findViewById(R.id.prescription_listview);
        adapter = new PrescriptionsAdapter(ctx);
        mPrescriptions.setAdapter(adapter);
        mPrescriptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      // The static field must be set before startActivity
                                                      // so Products finds the chosen prescription when it
                                                      // starts.
                                                      Products.obj = presc_list.get(position);
                                                      startActivity(new Intent(Prescriptions.this, Products.class));
                                                  }
                                              }
        );
    }

    class PrescriptionsAdapter extends BaseAdapter {
        TextView mDate, mStylist;
        Context c;
        LayoutInflater li;

        public PrescriptionsAdapter(Context c) {
            this.c = c;
        }

        @Override
        public int getCount() {
            return presc_list.size();
        }

        /**
         * Returns the index, not the PrescObj; use presc_list.get(position) for the data.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no views are reused
            // while scrolling.
            li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.prescriptions_listitem, null);
            mDate = view.findViewById(R.id.date);
            mStylist = view.findViewById(R.id.stylist);
            mDate.setText(presc_list.get(pos).getCreated());
            mStylist.setText(presc_list.get(pos).getStylist());
            return view;
        }
    }
}
