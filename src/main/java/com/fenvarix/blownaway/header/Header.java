/*
 * Fills a horizontal bar at run time rather than from the layout. setActivityAndTitle adds a
 * button that finishes the given activity, then a title text after it.
 */
package com.fenvarix.blownaway.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar at the top of each screen: a "Back" button that closes the screen, and its title.
 */
public class Header extends LinearLayout {

    public Header(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Call once per screen: each call appends another button and title after any views already
     * present, with Back always before its title.
     */
    public void setActivityAndTitle(final Activity activity, String title) {
        Button back = new Button(getContext());
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        TextView titleText = new TextView(getContext());
        titleText.setText(title);
        titleText.setTextSize(20);
        titleText.setPadding(16, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(back);
        addView(titleText);
    }
}
