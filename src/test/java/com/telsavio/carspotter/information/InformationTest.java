/*
 * Exercises the information tab and its screens through the real tab host. It taps rows on the top
 * child, checks which activity the group then shows and reads that screen's text. It also covers
 * saving an email in Settings, the help menu item from different tabs, and the Error screen's
 * message chosen by the app's error code. The helpers act on whichever child is on top at the
 * time. Deeper screens are reached by chaining open calls and popped with Tabs.back, so the order
 * of these calls decides which screen each row id is looked up on.
 */
package com.telsavio.carspotter.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telsavio.carspotter.Error;
import com.telsavio.carspotter.R;
import com.telsavio.carspotter.Start;
import com.telsavio.carspotter.checkvehicle.CheckVehicle;
import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9 of issue 5: the information screens, settings, the help menu and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * The application holds the database adapter and the error and email values that the tests
     * read back.
     */
    private final CarSpotterApp app = (CarSpotterApp) RuntimeEnvironment.getApplication();

    @Test
    public void informationRowsOpenTheirScreens() {
        TabGroupActivity info = Tabs.select(Tabs.open(), "info");
        // Terms loads a web page rather than local text, so the test checks the last URL its
        // WebView was given.
        TermsAndConditions terms = (TermsAndConditions) open(info, R.id.RelativeLayoutInfoTerms);
        assertEquals("https://www.terms.example/cms/carspotters/termsconditions.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        Tabs.back(info);
        assertTrue(text(open(info, R.id.RelativeLayoutInfoAbout)).startsWith("About CarSpotter"));
        Tabs.back(info);
        assertTrue(text(open(info, R.id.RelativeLayoutInfoHelp)).startsWith("How to check a vehicle"));
        Tabs.back(info);
        // CarBuy is not backed out of here. The next two rows live on CarBuy, and the two backs
        // that end the sequence return first to CarBuy, then to Information.
        assertTrue(open(info, R.id.relativeLayoutInfoCarBuy) instanceof CarBuy);
        assertTrue(text(open(info, R.id.relativeLayoutBuyPrivatly))
                .startsWith("Buying a used car privately"));
        Tabs.back(info);
        assertTrue(text(open(info, R.id.relativeLayoutBuyForm))
                .startsWith("Buying a used car from a dealer"));
        Tabs.back(info);
        Tabs.back(info);
        assertTrue(open(info, R.id.RelativeLayoutInfoSettings) instanceof Settings);
        Tabs.back(info);

        // With no active network, tapping Terms must open Error instead of the page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(open(info, R.id.RelativeLayoutInfoTerms) instanceof Error);
    }

    @Test
    public void settingsSavesValidEmailOnly() throws Exception {
        // Needed so that user row 1 exists, since storedEmail reads that row by id.
        Start.launch(); // the splash writes the first-use row, user row 1
        TabGroupActivity info = Tabs.select(Tabs.open(), "info");
        Settings settings = (Settings) open(info, R.id.RelativeLayoutInfoSettings);

        // Entries that do not match must show an alert and leave both the stored row and the app's
        // email empty, with no toast.
        save(settings, "new@example.com", "old@example.com");
        assertEquals("The emails do not match",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", storedEmail());
        assertEquals("", app.getEmail());

        save(settings, " new@example.com ", "new@example.com");
        assertEquals("new email address saved", ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", storedEmail());
        assertEquals("new@example.com", app.getEmail());
    }

    @Test
    public void helpMenuOpensHelpInTheSameTab() {
        TabsActivity tabs = Tabs.open();
        TabGroupActivity vehicle = Tabs.select(tabs, "vehicle");
        Activity help = menuHelp(vehicle);
        assertTrue(help instanceof Help);
        // Choosing help while Help is already on top returns the same instance, so no second Help
        // is stacked and one back reaches CheckVehicle.
        assertSame(help, menuHelp(vehicle));
        Tabs.back(vehicle);
        assertTrue(Tabs.top(vehicle) instanceof CheckVehicle);

        TabGroupActivity info = Tabs.select(tabs, "info");
        assertTrue(menuHelp(info) instanceof Help);
        Tabs.back(info);
        assertTrue(Tabs.top(info) instanceof Information);
        // Help must also open from nested children, here BuyPrivately, two levels below
        // Information.
        open(info, R.id.relativeLayoutInfoCarBuy);
        assertTrue(open(info, R.id.relativeLayoutBuyPrivatly) instanceof BuyPrivately);
        assertTrue(menuHelp(info) instanceof Help);
        // Two backs pop Help and BuyPrivately, leaving CarBuy on top for the dealer row.
        Tabs.back(info);
        Tabs.back(info);
        assertTrue(open(info, R.id.relativeLayoutBuyForm) instanceof BuyFrom);
        assertTrue(menuHelp(info) instanceof Help);
    }

    @Test
    public void errorScreenSaysNoDataFoundOnlyForCodeFour() {
        TabGroupActivity info = Tabs.select(Tabs.open(), "info");
        // Code "4" must give "No Data Found"; code "3" gives the connection message.
        app.setError("4");
        assertEquals("No Data Found", errorText(info));
        app.setError("3");
        assertEquals("Cannot connect to the server. Please check your connection and try again.",
                errorText(info));
    }

    private String errorText(TabGroupActivity group) {
        // A new Error child is started on each call, so its message reflects the code set just
        // before.
        group.startChildActivity("Error", new Intent(app, Error.class));
        Tabs.idle();
        return ((TextView) Tabs.top(group).findViewById(R.id.textView2)).getText().toString();
    }

    private static Activity open(TabGroupActivity group, int row) {
        // Clicks the row on whichever child is on top now, then returns the child the click leaves
        // on top.
        Tabs.top(group).findViewById(row).performClick();
        Tabs.idle();
        return Tabs.top(group);
    }

    private static Activity menuHelp(TabGroupActivity group) {
        // Fires the help item of the top child's options menu, as a user choosing Help would.
        shadowOf(Tabs.top(group)).clickMenuItem(R.id.help);
        Tabs.idle();
        return Tabs.top(group);
    }

    private static String text(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * Fills both email fields and taps Save. The idle lets any alert or toast appear before the
     * asserts run.
     */
    private static void save(Settings settings, String email, String confirm) {
        ((EditText) settings.findViewById(R.id.editTextVehicleEmail)).setText(email);
        ((EditText) settings.findViewById(R.id.EditTextVehicleEmailConfirm)).setText(confirm);
        settings.findViewById(R.id.buttonSettingsSave).performClick();
        Tabs.idle();
    }

    private String storedEmail() {
        // The user table's name comes from the app, so the query is built from getUserTable.
        Cursor user = app.getAdapter().fetchUser(
                "select email from " + app.getUserTable() + " where id = 1;");
        // This relies on row 1 existing; without the splash's first-use row the cursor would be
        // empty and getString would fail.
        user.moveToFirst();
        String email = user.getString(0);
        user.close();
        return email;
    }
}
