/*
 * Drives the tabbed app under Robolectric to check the tab labels, how selecting a tab changes the
 * application's current plate, the searches and reports lists that RecentChecks builds from the
 * search table, and the table's row limit. The tests share the application object and its database
 * adapter, and they set plates and table rows on it directly. Rows are read back by asking the
 * list's adapter for fresh views, offset past the list's header views. The head buttons are
 * clicked on the view at adapter position 0. Only the list test starts the vehicle data server,
 * and stopServer stops it afterwards.
 */
package com.telsavio.carspotter.recentchecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telsavio.carspotter.R;
import com.telsavio.carspotter.Start;
import com.telsavio.carspotter.checkvehicle.CheckVehicle;
import com.telsavio.carspotter.checkvehicle.CheckVehiclePreReport;
import com.telsavio.carspotter.checkvehicle.VehicleReport;
import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.information.Information;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VehicleDataServer;

/** Jobs 3, 4 and 5 of issue 5: the tabs, the recent checks lists and the search table limit. */
@RunWith(RobolectricTestRunner.class)
public class RecentChecksTest {

    /**
     * The application as the runner built it; its plates and adapter are read and written without
     * going through the screens.
     */
    private final CarSpotterApp app = (CarSpotterApp) RuntimeEnvironment.getApplication();
    /**
     * Set only by the test that needs network answers, so stopServer skips it when null.
     */
    private VehicleDataServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sets the first and second plates on the application, then checks which one is current after
     * each tab is selected: "checks" and "info" give the second, and "vehicle" gives the first
     * again.
     */
    @Test
    public void tabsShowFirstScreensAndSwitchingRestoresPlates() {
        TabsActivity tabs = Tabs.open();
        TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
        assertEquals(Arrays.asList("Check Vehicle", "Recent Checks", "Information"),
                Start.texts(host.getTabWidget()));
        TabGroupActivity vehicle = Tabs.select(tabs, "vehicle");
        CheckVehicle form = (CheckVehicle) Tabs.top(vehicle);
        EditText plate = (EditText) form.findViewById(R.id.editTextVehiclePlate);
        // "AB12" differs from both stored plates, so the empty refreshed field below shows that
        // the typed text was not carried over.
        plate.setText("AB12");
        app.setPlacaFirst("AB12CDE");
        app.setPlacaSecond("CD58EFG");

        assertTrue(Tabs.top(Tabs.select(tabs, "checks")) instanceof RecentChecks);
        assertEquals("CD58EFG", app.getPlaca());
        assertTrue(Tabs.top(Tabs.select(tabs, "info")) instanceof Information);
        assertEquals("CD58EFG", app.getPlaca());

        // Reselecting the vehicle tab gives the same form a new plate field, which assertNotSame
        // and the empty text confirm.
        Tabs.select(tabs, "vehicle");
        assertEquals("AB12CDE", app.getPlaca());
        EditText refreshed = (EditText) form.findViewById(R.id.editTextVehiclePlate);
        assertNotSame(plate, refreshed);
        assertEquals("", refreshed.getText().toString());
    }

    @Test
    public void recentChecksListSearchesAndReportsAndOpenThem() throws Exception {
        server = Start.startVehicleData();
        TabsActivity tabs = Tabs.open();
        TabGroupActivity checks = Tabs.select(tabs, "checks");
        RecentChecks list = (RecentChecks) Tabs.top(checks);
        // With an empty search table, each list shows its own notice in textView1.
        assertEquals("No searches completed", notice(list));
        head(list, R.id.buttonHeadReports);
        assertEquals("No reports completed", notice(list));
        // Returns to the searches list before the checks run, so the refresh asserted below is
        // read on that list.
        head(list, R.id.buttonHeadSearches);

        TabGroupActivity vehicle = Tabs.select(tabs, "vehicle");
        // Each search waits for the pre-report and goes back, which leaves the form on top for the
        // next plate.
        for (String plate : new String[] {"AB12CDE", "CD58EFG", "EF56GHI", "GH03JKL"}) {
            search(vehicle, plate);
        }
        // the checks refreshed the list that was already open
        assertEquals(Arrays.asList("GH03JKL", "EF56GHI", "CD58EFG", "AB12CDE"), plates(list));
        // The notice is emptied once the list has rows.
        assertEquals("", notice(list));
        View first = row(list, 0);
        assertTrue(((TextView) first.findViewById(R.id.textViewCustomRowName)).getText().toString()
                .matches("Check was performed on \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // A fresh search row carries the grey tick.
        assertEquals(R.drawable.tick_small_grey, icon(first));

        // Status "0", "1" and "2" move those plates from the searches list to the reports list, so
        // only GH03JKL stays a search.
        status("AB12CDE", "0");
        status("CD58EFG", "1");
        status("EF56GHI", "2");
        // Reselecting the tab and tapping the searches head reloads the list from the table.
        Tabs.select(tabs, "checks");
        head(list, R.id.buttonHeadSearches);
        assertEquals(Arrays.asList("GH03JKL"), plates(list));
        // Tapping a search opens its pre-report inside the checks group and makes that plate
        // current.
        row(list, 0).performClick();
        Tabs.idle();
        assertTrue(Tabs.top(checks) instanceof CheckVehiclePreReport);
        assertEquals("GH03JKL", app.getPlaca());
        Tabs.back(checks);

        // The top child is read again after back rather than reusing the earlier reference.
        list = (RecentChecks) Tabs.top(checks);
        head(list, R.id.buttonHeadReports);
        assertEquals(Arrays.asList("EF56GHI", "CD58EFG", "AB12CDE"), plates(list));
        // Reports come newest first, and each icon follows its status: EF56GHI "2" gives
        // exclamation_icon, CD58EFG "1" gives question_icon, and AB12CDE "0" gives tick_large.
        assertEquals(Arrays.asList(R.drawable.exclamation_icon, R.drawable.question_icon,
                R.drawable.tick_large), Arrays.asList(icon(row(list, 0)), icon(row(list, 1)),
                icon(row(list, 2))));
        // Tapping the second report opens VehicleReport, which shows that plate in its red banner.
        row(list, 1).performClick();
        Tabs.idle();
        VehicleReport report = (VehicleReport) Tabs.top(checks);
        assertEquals("CD58EFG",
                ((TextView) report.findViewById(R.id.textViewRedBanner)).getText().toString());

        // back on the list, it opens on the list that was chosen last
        Tabs.back(checks);
        assertEquals(Arrays.asList("EF56GHI", "CD58EFG", "AB12CDE"),
                plates((RecentChecks) Tabs.top(checks)));
    }

    /**
     * Inserts 25 rows, P01 to P25; only the newest 23 are kept, so P01 and P02 are gone. The
     * searches list then shows the newest ten, P25 down to P16.
     */
    @Test
    public void searchTableKeepsTwentyThreeNewestRowsAndSearchesShowsTen() {
        for (int i = 1; i <= 25; i++) {
            // Each row needs 32 values: the plate, the date and the vehicle fields first, then
            // empty strings as padding.
            ArrayList<String> values = new ArrayList<String>(Arrays.asList(
                    String.format("P%02d", i), "01/02/13 10:00", "", "dummy", "free", "FOCUS",
                    "FORD", "1596", "SILVER", "PETROL", "2012"));
            while (values.size() < 32) {
                values.add("");
            }
            assertTrue(app.getAdapter().insertRow(values, app.getSearchTable()) > 0);
        }
        app.getAdapter().close(); // as back from a tab's first screen does; a query reopens it
        // Ordering by id ascending puts the oldest kept row first.
        Cursor rows = app.getAdapter().fetchUser(
                "select Plate from " + app.getSearchTable() + " order by id;");
        assertEquals(23, rows.getCount());
        rows.moveToFirst();
        assertEquals("P03", rows.getString(0));
        rows.moveToLast();
        assertEquals("P25", rows.getString(0));
        rows.close();

        // A new TabsActivity builds the list straight from the limited table.
        RecentChecks list = (RecentChecks) Tabs.top(Tabs.select(Tabs.open(), "checks"));
        assertEquals(Arrays.asList("P25", "P24", "P23", "P22", "P21", "P20", "P19", "P18",
                "P17", "P16"), plates(list));
    }

    /**
     * Types the plate on the form and waits, with the looper running, until the pre-report is on
     * top. It then goes back so the form is on top again.
     */
    private static void search(final TabGroupActivity vehicle, String plate) throws Exception {
        Tabs.check(Tabs.top(vehicle), plate);
        Tabs.waitFor(() -> Tabs.top(vehicle) instanceof CheckVehiclePreReport);
        Tabs.back(vehicle);
    }

    /**
     * Sets the Status column on the row whose Plate matches. The plate is passed wrapped in double
     * quotes as the value to match.
     */
    private void status(String plate, String status) {
        assertTrue(app.getAdapter().updateTable(app.getSearchTable(),
                new ArrayList<String>(Arrays.asList("Status")),
                new ArrayList<String>(Arrays.asList(status)), "Plate", "\"" + plate + "\""));
    }

    /**
     * The view at adapter position 0 is built fresh, and its button is clicked. The looper then
     * runs so the click's work is done before the test reads the list.
     */
    private static void head(RecentChecks checks, int button) {
        ListView list = (ListView) checks.findViewById(R.id.listViewChecks);
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        Tabs.idle();
    }

    private static String notice(RecentChecks checks) {
        return ((TextView) checks.findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * The index is shifted by the header count, so 0 is the first data row. A null convertView
     * makes the adapter build a new view on each call.
     */
    private static View row(RecentChecks checks, int index) {
        ListView list = (ListView) checks.findViewById(R.id.listViewChecks);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /**
     * Counts only data rows: the adapter count minus the header views.
     */
    private static List<String> plates(RecentChecks checks) {
        ListView list = (ListView) checks.findViewById(R.id.listViewChecks);
        List<String> plates = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            plates.add(((TextView) row(checks, i).findViewById(R.id.textViewCustomRowPlaca))
                    .getText().toString());
        }
        return plates;
    }

    /**
     * Answers the resource id that the row icon's background drawable was created from, as
     * Robolectric's shadow records it.
     */
    private static int icon(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.imageViewCustomRow);
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }
}
