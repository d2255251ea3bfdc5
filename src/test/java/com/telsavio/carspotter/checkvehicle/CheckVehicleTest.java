/*
 * Drives the Check Vehicle tab through the real TabsActivity host. Each test types plates into the
 * form, then checks which child the vehicle group shows on top, which dialogs appear and which
 * rows land in the carSpotterSearch table. setUp starts the vehicle data server for each test, and
 * tearDown stops it and clears the carspotter.ws system property that one test points elsewhere.
 * The helpers share the tabs and group fields, so openVehicleTab must run before anything reads
 * group. Work behind a tap is awaited by spinning the main looper through Tabs.waitFor, not by
 * fixed delays.
 */
package com.telsavio.carspotter.checkvehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telsavio.carspotter.R;
import com.telsavio.carspotter.Start;
import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.information.AboutUs;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.VehicleDataServer;

/** The "Check Vehicle" tab, run as the app joins it, against the vehicle data stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckVehicleTest {

    /**
     * A new server is started for each test. The stored-plate test also stops it early, so
     * tearDown then calls stop a second time.
     */
    private VehicleDataServer server;
    private CarSpotterApp app;
    private TabsActivity tabs;
    /**
     * Both fields are set by openVehicleTab. group is the vehicle tab's TabGroupActivity, whose
     * top child the helpers inspect.
     */
    private TabGroupActivity group;

    @Before
    public void setUp() {
        server = Start.startVehicleData();
        app = (CarSpotterApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the service address override, so it does not carry over into later tests in the
        // same JVM.
        System.clearProperty("carspotter.ws");
    }

    /** Job 1: a plate that the data holds, never checked: service call, "free" row, pre-report. */
    @Test
    public void newPlateIsFetchedStoredAndOpensPreReportInTheTab() throws Exception {
        Tabs.check(openVehicleTab(), "ab12 cde");
        // The tap shows a ProgressDialog before the fetch finishes, so right after check returns
        // it is the latest dialog.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());

        waitForTop(CheckVehiclePreReport.class);
        assertFalse(waiting.isShowing());
        // The pre-report must open as a child inside the tab group, so the application records no
        // separately started activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        Cursor row = app.getAdapter().fetchUser("select Plate, Status, Make from carSpotterSearch");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The typed "ab12 cde" is stored upper-cased with its space removed, as "AB12CDE".
        assertEquals("AB12CDE", row.getString(0));
        assertEquals("free", row.getString(1));
        assertEquals("FORD", row.getString(2));
        row.close();
    }

    /**
     * Job 2: the pre-report shows the stored row (a null colour as N/A, a zero-padded engine size
     * without its zero), plate and price.
     */
    @Test
    public void preReportShowsStoredVehicleAndPrice() throws Exception {
        Tabs.check(openVehicleTab(), "GH03JKL");
        Activity pre = waitForTop(CheckVehiclePreReport.class);

        assertEquals("NISSAN", text(pre, R.id.textViewVehicleMake));
        assertEquals("MICRA S", text(pre, R.id.TextViewVehicleModel));
        assertEquals("2003", text(pre, R.id.TextViewVehicleDate));
        assertEquals("PETROL", text(pre, R.id.textViewVehicleFuel));
        assertEquals("998", text(pre, R.id.TextViewVehicleEngine));
        assertEquals("N/A", text(pre, R.id.textViewVehicleColour));
        assertEquals("GH03JKL", text(pre, R.id.textViewRedBanner));
        assertEquals("Buy Report £2.99", text(pre, R.id.buttonVehicleBuy));
    }

    /**
     * Job 3: a stored plate opens the pre-report at once, with the service gone; product_id then
     * fails, so the buy button says "Service Unavailable" (job 2).
     */
    @Test
    public void storedPlateOpensPreReportWithoutTheService() throws Exception {
        Tabs.check(openVehicleTab(), "CD58EFG");
        waitForTop(CheckVehiclePreReport.class);
        // Backing out returns to the form. Stopping the server afterwards shows that the second
        // check is answered from the row stored by the first.
        Tabs.back(group);
        server.stop();

        Tabs.check(Tabs.top(group), "CD58EFG");
        // No waitFor is used here: the pre-report is expected on top after a single looper pass.
        Tabs.idle();
        Activity pre = Tabs.top(group);
        assertTrue(pre instanceof CheckVehiclePreReport);
        assertEquals("VAUXHALL", text(pre, R.id.textViewVehicleMake));
        assertEquals("Service Unavailable", text(pre, R.id.buttonVehicleBuy));
    }

    /** Job 4: invalid plates get the alert, and nothing is fetched or opened. */
    @Test
    public void invalidPlateShowsAlertAndCallsNothing() throws Exception {
        CheckVehicle cv = openVehicleTab();
        // Tries the empty plate and an eight-digit one; both must be rejected before any fetch.
        for (String plate : new String[] {"", "12345678"}) {
            // The latest alert is captured before each attempt, so newAlert waits for a fresh one
            // instead of accepting the previous loop's alert.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Tabs.check(cv, plate);
            assertEquals("Please enter a valid registration number.", newAlert(before));
        }
        assertEquals(cv, Tabs.top(group));
        // An empty table shows that no fetch reached the store.
        assertEquals(0, storedChecks());
    }

    /** Job 5: codes 3 and 4 give the not-found alert; an unreachable service opens Error. */
    @Test
    public void unknownPlateAlertsAndUnreachableServiceOpensError() throws Exception {
        CheckVehicle cv = openVehicleTab();
        // The server answers both plates with not-found codes, and both lead to the same message.
        // The form stays on top.
        for (String plate : new String[] {"ZZ99ZZZ", "NO11DAT"}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Tabs.check(cv, plate);
            assertEquals("Sorry we cannot find a record of the registration", newAlert(before));
            assertEquals(cv, Tabs.top(group));
        }

        // Points the service at port 1 on the loopback address, where the connection is expected
        // to fail.
        System.setProperty("carspotter.ws", "http://127.0.0.1:1/c5bb1"); // cleared in tearDown
        Tabs.check(cv, "AB12CDE");
        waitForTop(com.telsavio.carspotter.Error.class);
        // The failed fetch must store nothing.
        assertEquals(0, storedChecks());
    }

    /**
     * Job 6: "More" opens About Us in the tab; the keyboard's action checks like the button,
     * also after an invalid plate was entered that way.
     */
    @Test
    public void moreOpensAboutAndKeyboardActionChecksThePlate() throws Exception {
        CheckVehicle cv = openVehicleTab();
        // textView2 is the "More" link on the form.
        cv.findViewById(R.id.textView2).performClick();
        Tabs.idle();
        assertTrue(Tabs.top(group) instanceof AboutUs);
        Tabs.back(group);

        // The top is read again after going back, because the form now on top is the one that
        // receives the typed plate.
        Activity form = Tabs.top(group);
        EditText plate = (EditText) form.findViewById(R.id.editTextVehiclePlate);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        plate.setText("12345678");
        // Simulates the keyboard's Done action, which must behave like tapping Check.
        plate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter a valid registration number.", newAlert(before));

        // A valid plate entered after the alert shows that the keyboard path still checks and
        // opens the pre-report.
        plate.setText("ef56 ghi");
        plate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity pre = waitForTop(CheckVehiclePreReport.class);
        assertEquals("VOLKSWAGEN", text(pre, R.id.textViewVehicleMake));
    }

    /** Job 7: offline, the tab shows error_page instead of the form, and the form once back. */
    @Test
    public void offlineTabShowsErrorPage() throws Exception {
        ConnectivityManager cm =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckVehicle cv = openVehicleTab();
        // Offline, the form layout is absent, so the plate field lookup gives null and textView2
        // carries the error text.
        assertNull(cv.findViewById(R.id.editTextVehiclePlate));
        assertTrue(text(cv, R.id.textView2).startsWith("Cannot connect"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The form is expected to reappear only after the tab is selected again. The same cv
        // instance then holds it.
        Tabs.select(tabs, "info");
        Tabs.select(tabs, "vehicle");
        assertTrue(cv.findViewById(R.id.editTextVehiclePlate) != null);
    }

    /**
     * Builds a new TabsActivity on every call and resets both fields, so call it once per test
     * before any helper that uses group.
     */
    private CheckVehicle openVehicleTab() {
        tabs = Tabs.open();
        group = Tabs.select(tabs, "vehicle");
        return (CheckVehicle) Tabs.top(group);
    }

    /**
     * Spins the looper until the group's top child is of the given type, or fails once
     * Tabs.waitFor runs out of time, then returns that child.
     */
    private Activity waitForTop(Class<? extends Activity> type) throws Exception {
        Tabs.waitFor(() -> type.isInstance(Tabs.top(group)));
        return Tabs.top(group);
    }

    /** Waits for an alert (not a waiting dialog) other than before, and returns its message. */
    private static String newAlert(AlertDialog before) throws Exception {
        Tabs.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the waiting dialog shown during a fetch has
            // to be skipped explicitly.
            return latest != before && !(latest instanceof ProgressDialog);
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    /**
     * Counts every stored check row; tests use it to show that a path stored nothing.
     */
    private int storedChecks() {
        Cursor rows = app.getAdapter().fetchUser("select * from carSpotterSearch");
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /**
     * The id must name a TextView, or a subclass such as a Button, in the current layout. A
     * missing id gives null and getText throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
