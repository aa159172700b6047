package com.fenvarix.blownaway.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that the screens show while they wait for the server.
 */
public class CustomProgressDialog extends ProgressDialog {
    /**
     * This behaves as a plain ProgressDialog; it adds only this constructor.
     */
    public CustomProgressDialog(Context ctx) {
        super(ctx);
    }
}
