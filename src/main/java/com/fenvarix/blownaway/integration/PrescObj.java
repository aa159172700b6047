/*
 * Copies one JSON prescription into plain fields; Products reads the products list directly.
 */
package com.fenvarix.blownaway.integration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One prescription: when it was written, by which stylist, and the products it names.
 */
public class PrescObj {
    String created, stylist;
    List<String> products = new ArrayList<String>();

    /**
     * The opt lookups never throw: a missing created or stylist becomes "", and a missing or
     * non-array products leaves the list empty.
     */
    public PrescObj(JSONObject jo) {
        created = jo.optString("created");
        stylist = jo.optString("stylist");
        JSONArray ja = jo.optJSONArray("products");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            products.add(ja.optString(i));
        }
    }

    public String getCreated() {
        return created;
    }

    public String getStylist() {
        return stylist;
    }
}
