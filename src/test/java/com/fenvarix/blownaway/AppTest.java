/*
 * Drives the whole app in one JVM through Launch, tapping labels and comparing printed screens.
 * Before each test a server process starts on a free port, and the test waits for its first output
 * line. appts.server is then pointed at that port so ServerMethod.post sends every request there.
 * signIn sets the -D values that Launch.start copies into preferences. SpaHome's flags are static,
 * so tests that depend on them set them after start, which would otherwise overwrite them from the
 * settings answer.
 */
package com.fenvarix.blownaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenvarix.blownaway.constants.Globals;
import com.fenvarix.blownaway.integration.MillObj;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;

/**
 * Each screen of the app, and the branches it rests on, through Launch against a fresh stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The two upcoming rows in the order Launch.texts prints them: service, date and time, stylist
     * line, then the row's button.
     */
    static final String UPCOMING = "Haircut\n01/15/2099 02:30 PM\nStylist : Anna\nCancel\nColour\n02/20/2099 09:05 AM\nStylist : Ben\nCancel";
    Process server;
    Launch app = new Launch();

    @Before
    public void serve() throws Exception {
        int port = freePort();
        server = new ProcessBuilder("python3", "stubs/server.py", "" + port).start();
        // Blocks until the server prints its first line, so no request is sent before it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("appts.server", "http://127.0.0.1:" + port);
        // Client 7 with ui_type 0 is the default; tests that need another client call signIn again
        // before start.
        signIn("7", "0");
    }

    @After
    public void stop() {
        // Stops the server process so that each test gets a fresh one.
        server.destroy();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes on return, so nothing
        // listens there until the server binds it, and in noServerSaysSo nothing ever does.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void signIn(String clientId, String uiType) {
        System.setProperty("client_id", clientId);
        // slc_id is the client id with "0" appended, so "7" gives "70", the value the direct
        // cancel call below sends.
        System.setProperty("slc_id", clientId + "0");
        System.setProperty("ui_type", uiType);
    }

    @Test
    public void homeLoadsTheSalonFlagsAndOffersItsScreens() {
        // Zeroed first, so that reading 1 afterwards proves the settings download in start set
        // them, and not an earlier test.
        SpaHome.show_cancel = SpaHome.show_appt = 0;
        assertTrue(app.start().startsWith("== SpaHome\nBack\nHome\nMy Appointments\nRebook\nMy Prescriptions"));
        assertEquals(1, SpaHome.show_cancel);
        assertEquals(1, SpaHome.show_appt);
    }

    @Test
    public void myAppointmentsListsTheUpcomingOnes() {
        app.start();
        assertTrue(app.tap("My Appointments").startsWith("== NewAppts\nBack\nAppointments\nUpcoming\nPast\n" + UPCOMING + "\n"));
    }

    @Test
    public void pastTabListsThePastOnesAndUpcomingGoesBack() {
        app.start();
        app.tap("My Appointments");
        // The expected past row carries Rebook where upcoming rows carry Cancel.
        assertTrue(app.tap("Past").contains("Past\nBlow Dry\n03/10/2020 11:00 AM\nStylist : Cara\nRebook\n"));
        assertTrue(app.tap("Upcoming").contains(UPCOMING));
    }

    @Test
    public void cancelRemovesTheAppointment() {
        app.start();
        app.tap("My Appointments");
        // With no dialog showing, this Cancel is the Haircut row's button. The next tap finds
        // Cancel in the dialog, because tap searches the dialog before the screen.
        assertTrue(app.tap("Cancel").endsWith("-- dialog\nDo you want to reschedule this appointment, or cancel?\nNo\nCancel"));
        assertTrue(app.tap("Cancel").endsWith("-- dialog\nYour appointment has been cancelled.\nOK"));
        String after = app.tap("OK");
        assertFalse(after.contains("Haircut"));
        assertTrue(after.contains("Colour"));
    }

    @Test
    public void noKeepsTheRowAndTheLastCancelClosesTheScreen() {
        app.start();
        app.tap("My Appointments");
        app.tap("Cancel");
        String screen = app.tap("No");
        // No closes the dialog with both rows still listed.
        assertTrue(screen.endsWith(UPCOMING + "\nSalon"));
        // Two rounds of row Cancel, dialog Cancel and OK remove both rows; after the second round
        // the test expects the empty-list alert, and expects its OK to lead back to SpaHome.
        for (int i = 0; i < 2; i++) {
            app.tap("Cancel");
            app.tap("Cancel");
            screen = app.tap("OK");
        }
        assertTrue(screen.endsWith("-- dialog\nNo upcoming appointments found\nOK"));
        assertTrue(app.tap("OK").startsWith("== SpaHome"));
    }

    @Test
    public void aRefusedCancelShowsTheMessageAndClosesTheScreen() {
        app.start();
        app.tap("My Appointments");
        // The salon cancels the listed Haircut first.
        ServerMethod.cancelBizAppt("https://booking.appts.example/api/onlinebooking/cancel-appointment", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("client_id", "7"), new BasicNameValuePair("slc_id", "70"), new BasicNameValuePair("appt_id", "1001")));
        // The Haircut row is still on screen, so the row's Cancel opens the dialog, and the
        // dialog's Cancel reaches a server that refuses it.
        app.tap("Cancel");
        assertTrue(app.tap("Cancel").endsWith("-- dialog\nThis appointment cannot be cancelled.\nOK"));
        assertTrue(app.tap("OK").startsWith("== SpaHome"));
    }

    @Test
    public void rebookOpensBookConfirmWithTheAppointmentForUiType0() {
        app.start();
        // Rebook on the home screen opens the list; the next tap presses the first visible Rebook,
        // which the test expects to belong to the Haircut row, appointment 1001.
        assertTrue(app.tap("Rebook").contains("Stylist : Anna\nRebook\n"));
        assertEquals("== BookConfirm\nBack\nConfirm Booking\nHaircut\nStylist : Anna\nSalon", app.tap("Rebook"));
        assertTrue(app.current().getIntent().getBooleanExtra("is_rebook", false));
        assertEquals("1001", ((MillObj) app.current().getIntent().getSerializableExtra("millObj")).apptId);
    }

    @Test
    public void rebookOpensBookingDateTimeForAnotherUiType() {
        // ui_type 1 is stored before start, so the row's Rebook is expected to open
        // BookingDateTime with the isToReebook extra instead.
        signIn("7", "1");
        app.start();
        app.tap("Rebook");
        app.tap("Past");
        app.tap("Upcoming");
        assertEquals("== BookingDateTime\nBack\nChoose Date & Time\nHaircut\nStylist : Anna\nSalon", app.tap("Rebook"));
        assertTrue(app.current().getIntent().getBooleanExtra("isToReebook", false));
    }

    @Test
    public void myPrescriptionsListsDateAndStylist() {
        app.start();
        assertEquals("== Prescriptions\nBack\nMy Prescriptions\n03/10/2020\nCara\nSalon", app.tap("My Prescriptions"));
    }

    @Test
    public void aPrescriptionOpensItsProducts() {
        app.start();
        app.tap("My Prescriptions");
        assertEquals("== Products\nBack\nProducts\nRepair Shampoo\nArgan Oil\nSalon", app.tap("03/10/2020"));
    }

    @Test
    public void theFlagsDecideTheRowButtonAndTheDialogText() {
        app.start();
        // Index 0 is show_cancel 0 with show_appt 1, and index 1 is the reverse; the row button
        // reads Cancel in both cases.
        String[] texts = {"Do you want to reschedule this appointment?\nNo\nReschedule", "Do you want to cancel this appointment?\nNo\nCancel"};
        for (int cancel = 0; cancel <= 1; cancel++) {
            // Set after start so the settings answer cannot overwrite them; each round opens a
            // fresh list screen, and Back leaves it.
            SpaHome.show_cancel = cancel;
            SpaHome.show_appt = 1 - cancel;
            app.tap("My Appointments");
            assertTrue(app.tap("Cancel").endsWith("-- dialog\n" + texts[cancel]));
            app.tap("No");
            app.tap("Back");
        }
        // With both flags 0, the test expects rows without any Cancel button.
        SpaHome.show_cancel = 0;
        SpaHome.show_appt = 0;
        String screen = app.tap("My Appointments");
        assertTrue(screen.contains("Stylist : Anna"));
        assertFalse(screen.contains("Cancel"));
    }

    @Test
    public void rescheduleOnlyOpensTheBookingScreenAndKeepsTheAppointment() {
        app.start();
        // show_appt stays 1 from the settings answer, so the dialog offers Reschedule.
        SpaHome.show_cancel = 0;
        app.tap("My Appointments");
        app.tap("Cancel");
        assertEquals("== BookConfirm\nBack\nConfirm Booking\nHaircut\nStylist : Anna\nSalon", app.tap("Reschedule"));
        app.tap("Back");
        // After Back from the booking screen, the Upcoming tab must still hold both rows.
        assertTrue(app.tap("Upcoming").contains(UPCOMING));
    }

    /** Each download, the appointments' and the prescriptions', ends in an alert with its message. */
    void assertListsSay(String appointments, String prescriptions) {
        assertTrue(app.tap("My Appointments").endsWith("-- dialog\n" + appointments + "\nOK"));
        app.tap("OK");
        // If the list screen is still open, Back leaves it. On SpaHome, which settle never pops,
        // Back changes nothing shown, so either way My Prescriptions is sought on the home screen.
        app.tap("Back");
        assertTrue(app.tap("My Prescriptions").endsWith("-- dialog\n" + prescriptions + "\nOK"));
    }

    @Test
    public void anEmptyListShowsTheMessage() {
        // Client 8, for whom the test expects both lists to come back empty.
        signIn("8", "0");
        app.start();
        assertListsSay("No upcoming appointments found", "No prescriptions found");
    }

    @Test
    public void anUnknownClientGetsTheServersMessage() {
        // Client 9, for whom the server is expected to answer status false with its own message.
        signIn("9", "0");
        app.start();
        assertListsSay("Client not found", "Client not found");
    }

    @Test
    public void noServerSaysSo() throws Exception {
        String message = "Cannot connect to the server. Please try again later.";
        // A port just freed and left unbound refuses the connection, so post returns "". Every
        // task then shows the cannot-connect alert, starting with the settings download in start.
        System.setProperty("appts.server", "http://127.0.0.1:" + freePort());
        assertTrue(app.start().endsWith("-- dialog\n" + message + "\nOK"));
        app.tap("OK");
        assertListsSay(message, message);
    }

    @Test
    public void noInternetSaysSo() {
        String message = "Please check your internet connection.";
        Context ctx = RuntimeEnvironment.getApplication();
        // With no active network haveInternet is false, so ServerTask.start shows the alert and
        // never executes.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(app.start().endsWith("-- dialog\n" + message + "\nOK"));
        app.tap("OK");
        assertListsSay(message, message);
    }

    @Test
    public void aTimeThatDoesNotParseStaysAsItIs() {
        // "soon" does not parse as HH:mm, so formatDateStr returns it unchanged.
        assertEquals("soon", Globals.formatDateStr("soon", "HH:mm", "hh:mm a"));
    }
}
