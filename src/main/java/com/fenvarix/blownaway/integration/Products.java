/*
 * Shows the product names of the static obj as a plain list, one row per string.
 */
package com.fenvarix.blownaway.integration;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvarix.blownaway.R;
import com.fenvarix.blownaway.header.Header;

/**
 * Lists the products of the prescription that Prescriptions set in obj before starting it.
 */
public class Products extends Activity {
    /**
     * Must be set before this activity starts; a null obj fails in onCreate.
     */
    static PrescObj obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Products");
        ListView lv = findViewById(R.id.products_listview);
        // simple_list_item_1 makes each row a single TextView that is a direct child of the list.
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, obj.products));
    }
}
