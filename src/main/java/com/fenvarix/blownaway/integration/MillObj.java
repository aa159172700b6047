package com.fenvarix.blownaway.integration;

import java.io.Serializable;

/**
 * One appointment as the server lists it; handed to the booking screens to rebook it.
 */
public class MillObj implements Serializable {
    /**
     * Serializable so a whole appointment can travel as an Intent extra.
     */
    public String apptId, apptService, empName, Salon_id, ap_id, apd_id, staff_id, service_id, time, date, location;
}
