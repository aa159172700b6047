package com.fenvarix.blownaway.newbookonline;

import com.fenvarix.blownaway.bookonline.BookConfirm;

/**
 * Where a booking's date and time are chosen; opened to rebook, it shows the same appointment
 * details as BookConfirm.
 */
public class BookingDateTime extends BookConfirm {

    /**
     * Only the title differs from BookConfirm; the layout and the "millObj" extra are the same.
     */
    @Override
    protected String title() {
        return "Choose Date & Time";
    }
}
