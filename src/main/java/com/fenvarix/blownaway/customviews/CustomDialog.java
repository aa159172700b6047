/*
 * Wraps AlertDialog.Builder with chainable setters that return CustomDialog, plus two one-method
 * listener interfaces. A caller can set the message and buttons in one expression, and a button
 * press hands the listener this builder rather than the DialogInterface.
 */
package com.fenvarix.blownaway.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with up to two buttons; a press closes the dialog, then calls that button's listener.
 */
public class CustomDialog extends AlertDialog.Builder {

    public interface OnPositiveButtonClick {
        void positiveButtonClick(CustomDialog dialog);
    }

    public interface OnNegativeButtonClick {
        void negativeButtonClick(CustomDialog dialog);
    }

    public CustomDialog(Context ctx) {
        super(ctx);
    }

    public CustomDialog message(String message) {
        setMessage(message);
        return this;
    }

    public CustomDialog positiveButton(String label, final OnPositiveButtonClick listener) {
        setPositiveButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must be non-null; it runs on each press of this button and receives
                // the builder that made the dialog.
                listener.positiveButtonClick(CustomDialog.this);
            }
        });
        return this;
    }

    public CustomDialog negativeButton(String label, final OnNegativeButtonClick listener) {
        setNegativeButton(label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.negativeButtonClick(CustomDialog.this);
            }
        });
        return this;
    }
}
