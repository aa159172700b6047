package com.fenvarix.blownaway.bookonline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.blownaway.R;
import com.fenvarix.blownaway.header.Header;
import com.fenvarix.blownaway.integration.MillObj;

/**
 * Confirms a booking; opened to rebook, it shows the service and stylist of the appointment in
 * the extra "millObj".
 */
public class BookConfirm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebook);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, title());
        // Requires the extra "millObj". Without it mo is null and the lines below throw.
        MillObj mo = (MillObj) getIntent().getSerializableExtra("millObj");
        ((TextView) findViewById(R.id.service)).setText(mo.apptService);
        ((TextView) findViewById(R.id.stylist)).setText("Stylist : " + mo.empName);
    }

    /**
     * Subclasses override this to retitle the screen; BookingDateTime does.
     */
    protected String title() {
        return "Confirm Booking";
    }
}
