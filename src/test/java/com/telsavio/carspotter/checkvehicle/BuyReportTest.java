/*
 * Walks the purchase of a full report in the vehicle tab on a fresh app, against the vehicle data
 * server that setUp starts. Helpers open the tab once per test, check a plate up to the
 * pre-report, fill the two email fields and tap Buy, then Agree; BillingService.setPaidForTests
 * chooses whether the purchase is paid, and tearDown resets it. Results are read from the screen
 * on top of the tab group, the shown dialogs, and the carSpotterSearch and carspotterUser tables
 * through raw SQL. Paid tests then check the report list, its detail pages and back navigation.
 */
package com.telsavio.carspotter.checkvehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavio.carspotter.Error;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.Start;
import com.telsavio.carspotter.billing.BillingService;
import com.telsavio.carspotter.billing.ResponseHandler;
import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.VehicleDataServer;

/** Issue 4: buying the full report from the pre-report (jobs 1-5) and reading it (jobs 6-8). */
@RunWith(RobolectricTestRunner.class)
public class BuyReportTest {
    /**
     * The eight register names in report row order; row 0 is the details row, rows 1 to 7 the
     * registers, and each detail page's banner repeats its name.
     */
    private static final String[] NAMES = {"Vehicle Details", "Stolen", "Insurance Theft",
        "Outstanding Finance", "Security Watch", "Written Off", "Written Off and Inspected",
        "Plate transfer"};
    /**
     * Icons are compared as the resource ids the backgrounds were created from.
     */
    private static final int TICK = R.drawable.tick_large;
    private static final int QUESTION = R.drawable.question_icon;
    private static final int EXCLAMATION = R.drawable.exclamation_icon;

    /**
     * Started fresh in setUp and stopped in tearDown, so each test has its own server.
     */
    private VehicleDataServer server;
    /**
     * The vehicle tab's group, opened on the first preReport call of a test and reused after.
     */
    private TabGroupActivity group;
    /**
     * The default zone before setUp, put back in tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        server = Start.startVehicleData();
        // Fixes the default zone so dates the app formats do not depend on the machine running the
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Back to unpaid so the next test starts from the default.
        BillingService.setPaidForTests(false);
        server.stop();
    }

    /** Job 1. */
    @Test
    public void buyWithoutAValidMatchingPairOnlyShowsItsDialog() throws Exception {
        CheckVehiclePreReport pre = preReport("AB12CDE");
        // Each refused pair raises only its dialog: the terms stay hidden, the banner keeps the
        // plate, no email is saved and the pre-report stays on top.
        assertEquals("Email is required to purchase a report", buy(pre, "", ""));
        assertEquals("One of the fields are empty", buy(pre, "a@b.com", ""));
        assertEquals("Please enter a valid email address", buy(pre, "a@b", "a@b"));
        assertEquals("The emails do not match", buy(pre, "a@b.com", "c@d.com"));
        assertEquals(View.GONE, pre.findViewById(R.id.webViewAgree).getVisibility());
        assertEquals("AB12CDE", text(pre, R.id.textViewRedBanner));
        assertEquals("", app().getEmail());
        assertSame(pre, Tabs.top(group));
    }

    /** Job 2. */
    @Test
    public void validPairShowsTheTermsUntilCancelOrBack() throws Exception {
        CheckVehiclePreReport pre = preReport("AB12CDE");
        View terms = pre.findViewById(R.id.webViewAgree);
        // Pass 0 closes the terms with Cancel, pass 1 with Back; both must restore the plate
        // banner.
        for (int way = 0; way < 2; way++) {
            // A valid pair raises no dialog; it opens the terms page instead.
            assertEquals(null, buy(pre, "a@b.com", "a@b.com"));
            assertEquals(View.VISIBLE, terms.getVisibility());
            assertEquals("http://www.vehiclereports.example/cms/carspotters/termsconditions.html",
                    shadowOf((WebView) pre.findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals("Terms & Conditions", text(pre, R.id.textViewRedBanner));
            if (way == 0) {
                pre.findViewById(R.id.buttoncancel).performClick();
            } else {
                pre.onBackPressed();
            }
            assertEquals(View.GONE, terms.getVisibility());
            assertEquals("AB12CDE", text(pre, R.id.textViewRedBanner));
            assertSame(pre, Tabs.top(group));
        }
    }

    /** Job 3: unpaid (the billing stand-in's default). */
    @Test
    public void agreeStartsThePurchaseAndUnpaidFetchesNoReport() throws Exception {
        // The email is later written to user row 1, and query asserts that this row exists.
        Start.launch(); // the splash writes the user row 1 on first use
        CheckVehiclePreReport pre = preReport("AB12CDE");
        buy(pre, "a@b.com", "a@b.com");
        pre.findViewById(R.id.buttonAgree).performClick();
        // An unpaid purchase ends with the Purchase Cancelled alert; the download progress dialog
        // was shown on the way.
        Tabs.waitFor(() -> "Purchase Cancelled.".equals(alert()));
        assertTrue(downloadingShown());
        assertEquals("a@b.com", app().getEmail());
        assertEquals(Arrays.asList("a@b.com"), query("select email from carspotterUser where id=1"));
        assertEquals("full_report", app().getProductid());
        assertEquals(View.GONE, pre.findViewById(R.id.webViewAgree).getVisibility());
        // Dismissing the alert leaves the pre-report on top, the purchase unsucceeded and the
        // stored row still free with no reference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL)
                .performClick();
        Tabs.idle();
        assertSame(pre, Tabs.top(group));
        assertFalse(app().purchaseSucceed);
        assertEquals(Arrays.asList("free", ""), stored("AB12CDE", "Status,Reference"));
    }

    /** Job 4: paid, check_request fills the stored row and the report opens. */
    @Test
    public void paidPurchaseFillsTheRowAndOpensTheReport() throws Exception {
        buyReport("EF56GHI");
        assertTrue(app().purchaseSucceed);
        // Values come back in the order of the select list.
        assertEquals(Arrays.asList("2", "2", "0", "0", "0", "0", "0", "0", "estadoFinal",
                "1615161600", "N/A", "1157414400"), stored("EF56GHI", "Status,flagStolen,"
                + "flagSecurity,flagFinance,flagDamage,flagTheft,flagInspected,flagPlateTranfer,"
                + "StatusRequest,ExportedDate,scrappedDate,UkFirstRegister"));
        // The reference is generated, so only its form is checked, e.g. CS1-42.
        assertTrue(stored("EF56GHI", "Reference").get(0).matches("CS1-\\d+"));
    }

    /** Job 4: a paid purchase whose check_request the service refuses opens the Error screen. */
    @Test
    public void refusedCheckRequestOpensTheErrorScreen() throws Exception {
        // A free row (as saveData leaves it) for a plate the service does not know: the
        // pre-report opens from the database and check_request answers code 3.
        ArrayList<String> row = new ArrayList<String>(Arrays.asList("ZZ99ZZZ", "01/01/12 10:00",
                "", "dummy", "free", "MODEL", "MAKE", "1000", "RED", "PETROL", "2001"));
        row.addAll(Collections.nCopies(21, ""));
        assertTrue(app().getAdapter().insertRow(row, app().getSearchTable()) > 0);
        BillingService.setPaidForTests(true);
        agree(preReport("ZZ99ZZZ"));
        // Waits until something replaces the pre-report, then requires it to be the Error screen
        // holding the service's code "3".
        Tabs.waitFor(() -> !(Tabs.top(group) instanceof CheckVehiclePreReport));
        assertTrue(Tabs.top(group) instanceof Error);
        assertEquals("3", app().getError());
        assertFalse(app().purchaseSucceed);
        // The row stays as inserted: free and without a reference.
        assertEquals(Arrays.asList("free", ""), stored("ZZ99ZZZ", "Status,Reference"));
    }

    /** Job 5. */
    @Test
    public void billingNotSupportedOpensTheHelpPage() throws Exception {
        CheckVehiclePreReport pre = preReport("AB12CDE");
        // The answer is posted to the observer's Handler, so the posted work must run before the
        // help intent is recorded.
        ResponseHandler.checkBillingSupportedResponse(false);
        Tabs.idle();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The address ends with hl= and the default locale's language, so it is built the same way
        // here.
        assertEquals("http://market.android.com/support/bin/answer.py?answer=1050566&hl="
                + Locale.getDefault().getLanguage(), help.getDataString());
        assertSame(pre, Tabs.top(group));
    }

    /** Job 6: header and the eight register rows, from the stored row. */
    @Test
    public void reportSummaryShowsTheStoredCheck() throws Exception {
        VehicleReport report = buyReport("EF56GHI");
        View head = row(report, -1);
        // Reference and performed date are read back from the database, since neither is fixed in
        // advance.
        List<String> stored = stored("EF56GHI", "Reference,PerformedDate");
        assertEquals(stored.get(0), text(head, R.id.textViewHeadvehicleRef));
        assertEquals(stored.get(1), text(head, R.id.textViewHeadVehicleperformed));
        assertEquals("Warning!", text(head, R.id.textViewHeadVehicleBigTitle));
        assertEquals(EXCLAMATION, icon(head, R.id.imageViewHeadVehicle));
        // For this plate only the stolen register is recorded; the header shows the warning title
        // and the exclamation icon.
        assertRows(report, "Recorded by Police as stolen", EXCLAMATION,
                "Not recorded as an insurance theft", TICK,
                "Not recorded as still on finance", TICK,
                "Not recorded as on security watch", TICK,
                "Not recorded as an insurance total loss", TICK,
                "Not recorded as inspected after total loss", TICK,
                "Not recorded as having previous plates", TICK);
        // Row backgrounds frame the list: table_top for the first row, table_bottom for the
        // eighth, table_middle between.
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(i == 0 ? R.drawable.table_top : i == 7 ? R.drawable.table_bottom
                    : R.drawable.table_middle, icon(row(report, i), R.id.relativeLayoutCustomRow));
        }
    }

    /** Job 6 branches: the other statuses, and flag values the data doesn't hold. */
    @Test
    public void reportSummaryFollowsEachStatusAndFlagValue() throws Exception {
        // A plate whose header shows the caution title and question icon, with previous plates
        // marked by the question icon too.
        VehicleReport report = buyReport("CD58EFG");
        assertEquals("Caution!", text(row(report, -1), R.id.textViewHeadVehicleBigTitle));
        assertEquals(QUESTION, icon(row(report, -1), R.id.imageViewHeadVehicle));
        assertEquals("Recorded as having previous plates",
                text(row(report, 7), R.id.textViewCustomRowName));
        assertEquals(QUESTION, icon(row(report, 7), R.id.imageViewCustomRow));
        // Back from the report returns to the check form, which the next preReport needs on top.
        group.onBackPressed();
        report = buyReport("GH03JKL");
        assertEquals("Good news!", text(row(report, -1), R.id.textViewHeadVehicleBigTitle));
        assertEquals(TICK, icon(row(report, -1), R.id.imageViewHeadVehicle));
        // Other values stored for two registers, then the report started as the app starts it.
        app().getAdapter().updateTable(app().getSearchTable(),
                new ArrayList<String>(Arrays.asList("flagSecurity", "flagTheft")),
                new ArrayList<String>(Arrays.asList("2", "null")), "Plate", "'GH03JKL'");
        // Started anew, as the app starts it, so the report is built from the changed row.
        group.startChildActivity("Report", new Intent(group, VehicleReport.class));
        report = (VehicleReport) Tabs.top(group);
        // A "2" shows the recorded message with the exclamation icon; a value the report does not
        // handle shows Not available with the question icon.
        assertRows(report, "Not recorded as stolen", TICK,
                "Not available", QUESTION, "Not recorded as still on finance", TICK,
                "Recorded as on security watch", EXCLAMATION,
                "Not recorded as an insurance total loss", TICK, "Not available", QUESTION,
                "Not recorded as having previous plates", TICK);
        String[] recorded = {"Recorded by Police as stolen", "Recorded as an insurance theft",
            "Recorded as still on finance", "Recorded as on security watch",
            "Recorded as an insurance total loss", "Recorded as inspected after total loss"};
        // flagsApi with "2" gives each register's recorded message, registers 0 to 5 in the order
        // of the array.
        for (int register = 0; register < recorded.length; register++) {
            assertEquals(recorded[register], report.flagsApi("2", register));
        }
    }

    /** Job 7: Vehicle Details and the register explanation pages. */
    @Test
    public void rowsOpenTheDetailsAndTheRegisterPages() throws Exception {
        VehicleReport report = buyReport("GH03JKL");
        // Row 0 opens VehicleDetails rather than a generic register page.
        row(report, 0).findViewById(R.id.relativeLayoutCustomRow).performClick();
        Activity details = Tabs.top(group);
        assertTrue(details instanceof VehicleDetails);
        int[] fields = {R.id.TextViewDetailVRm, R.id.TextView1DetailMake,
            R.id.TextViewDetailModel, R.id.TextViewDetailYear, R.id.TextViewDetailEngine,
            R.id.TextViewDetailFuel, R.id.TextViewDetailKeeper, R.id.TextViewDetailDoor,
            R.id.TextViewDetailGearbox, R.id.TextViewDetailColour,
            R.id.TextViewDetailEngineNumber, R.id.TextViewDetailCO2Rating,
            R.id.TextViewDetailCO2Emmisions, R.id.TextViewDetailYearManufacture,
            R.id.TextViewDetailcurrentKeeper, R.id.TextViewDetailExported,
            R.id.TextViewdetailScrapped, R.id.textView2};
        List<String> shown = new ArrayList<String>();
        for (int field : fields) {
            shown.add(text(details, field));
        }
        // One expected text per field, in the order of the fields array.
        assertEquals(Arrays.asList("GH03JKL", "NISSAN", "MICRA S", "11/04/2003", "998",
                "PETROL", "2", "3 DOOR HATCHBACK", "MANUAL", "N/A", "CR10DE719230", "N/A", "167",
                "2003", "23/10/2009", "N/A", "14/05/2018", "This vehicle is clear."), shown);
        assertEquals(TICK, icon(details.getWindow().getDecorView(), R.id.imageViewVehicleDetailA));
        // Rows 1 to 7: back to the report first, then each row opens a generic page with its
        // register name as banner and an explanation longer than 100 characters.
        for (int i = 1; i < NAMES.length; i++) {
            group.onBackPressed();
            row((VehicleReport) Tabs.top(group), i).findViewById(R.id.relativeLayoutCustomRow)
                    .performClick();
            Activity page = Tabs.top(group);
            assertTrue(page instanceof VehicleDetailGeneric);
            assertEquals(NAMES[i], text(page, R.id.textViewRedBanner));
            assertTrue(NAMES[i], text(page, R.id.textView1).length() > 100);
        }
    }

    /** Job 8: back from a detail page, then back from the report at depth three. */
    @Test
    public void backLeavesTheReportForTheCheckForm() throws Exception {
        VehicleReport report = buyReport("AB12CDE");
        row(report, 3).findViewById(R.id.relativeLayoutCustomRow).performClick();
        assertTrue(Tabs.top(group) instanceof VehicleDetailGeneric);
        // Back from a detail page returns to the report and keeps the purchase flag set.
        group.onBackPressed();
        assertTrue(Tabs.top(group) instanceof VehicleReport);
        assertTrue(app().purchaseSucceed);
        // Back from the report goes past the pre-report to the check form and clears the purchase
        // flag.
        group.onBackPressed();
        assertTrue(Tabs.top(group) instanceof CheckVehicle);
        assertFalse(app().purchaseSucceed);
        assertEquals("Carspotter Car Check", text(Tabs.top(group), R.id.textViewRedBanner));
    }

    /** Checks the plate on the check form (opening the tabs once) up to the pre-report. */
    private CheckVehiclePreReport preReport(String plate) throws Exception {
        // The tabs are opened once per test; later calls check another plate from the same group.
        if (group == null) {
            group = Tabs.select(Tabs.open(), "vehicle");
        }
        Tabs.check(Tabs.top(group), plate);
        // Waits until the check's answer puts the pre-report on top.
        Tabs.waitFor(() -> Tabs.top(group) instanceof CheckVehiclePreReport);
        return (CheckVehiclePreReport) Tabs.top(group);
    }

    /** Fills both email fields, taps Buy and answers the message of a new dialog, or null. */
    private static String buy(CheckVehiclePreReport pre, String email, String confirm) {
        // The latest dialog before the tap; the same latest dialog afterwards means the tap raised
        // none, and buy answers null.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pre.findViewById(R.id.editTextVehicleEmail)).setText(email);
        ((EditText) pre.findViewById(R.id.EditTextVehicleEmailConfirm)).setText(confirm);
        pre.findViewById(R.id.buttonVehicleBuy).performClick();
        Tabs.idle();
        return ShadowAlertDialog.getLatestAlertDialog() == before ? null : alert();
    }

    /**
     * A valid matching pair followed by Agree, which starts the purchase.
     */
    private static void agree(CheckVehiclePreReport pre) {
        buy(pre, "a@b.com", "a@b.com");
        pre.findViewById(R.id.buttonAgree).performClick();
    }

    /** Buys the plate's report, paid, and answers the report screen. */
    private VehicleReport buyReport(String plate) throws Exception {
        // Paid must be set before Agree, since Agree starts the purchase.
        BillingService.setPaidForTests(true);
        agree(preReport(plate));
        Tabs.waitFor(() -> Tabs.top(group) instanceof VehicleReport);
        return (VehicleReport) Tabs.top(group);
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was made or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null
                : shadowOf(dialog).getMessage().toString();
    }

    private static boolean downloadingShown() {
        // Searches every dialog shown so far, since the progress dialog may be gone by the time
        // this is asked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog
                    && "Downloading data ...".equals(shadowOf(dialog).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The report's list view for row i (-1 is the header). */
    private static View row(VehicleReport report, int i) {
        ListView list = (ListView) report.findViewById(R.id.listViewVehicleReport);
        // Nine items: the header at position 0 and the eight register rows, so row i sits at
        // position i + 1.
        assertEquals(9, list.getAdapter().getCount());
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Rows 1-7: message and icon each; row 0 and every row's name are fixed. */
    private static void assertRows(VehicleReport report, Object... messagesAndIcons) {
        // Row 0's message and icon are fixed; the arguments add a message and an icon for each of
        // rows 1 to 7, fourteen in all.
        List<Object> expected = new ArrayList<Object>(Arrays.asList(
                "Vehicle details available", TICK));
        expected.addAll(Arrays.asList(messagesAndIcons));
        for (int i = 0; i < NAMES.length; i++) {
            View row = row(report, i);
            assertEquals(NAMES[i], text(row, R.id.textViewCustomRowPlaca));
            // Row i's message is at 2 * i and its icon at 2 * i + 1; e.g. row 3 reads positions 6
            // and 7.
            assertEquals(expected.get(2 * i), text(row, R.id.textViewCustomRowName));
            assertEquals(NAMES[i], expected.get(2 * i + 1), icon(row, R.id.imageViewCustomRow));
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The drawable resource of the view's background. */
    private static int icon(View parent, int id) {
        // The resource id the background drawable was created from, as Robolectric's shadow
        // records it.
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static CarSpotterApp app() {
        return (CarSpotterApp) RuntimeEnvironment.getApplication();
    }

    private static List<String> stored(String plate, String columns) {
        // Selects the named columns for one plate from the search table.
        return query("select " + columns + " from carSpotterSearch where Plate='" + plate + "'");
    }

    /** The values of the query's only row. */
    private static List<String> query(String sql) {
        Cursor c = app().getAdapter().fetchUser(sql);
        // Exactly one row is required; its values come back as strings in select order.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            values.add(c.getString(i));
        }
        c.close();
        return values;
    }
}
