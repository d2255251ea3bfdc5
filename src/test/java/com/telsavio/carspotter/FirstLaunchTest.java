/*
 * Drives the launcher through Start.launch on a fresh Robolectric app and checks the splash's two
 * outcomes and the Register screen. The first test checks that a first launch lands on Register
 * after writing the one user row, and that a later launch goes to the tabs and loads the email
 * stored in that row. The second test feeds Register refused email pairs, opens its help page,
 * then continues with a good pair and with Skip.
 */
package com.telsavio.carspotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.information.HelpRegister;
import com.telsavio.carspotter.main.CarSpotterApp;
import com.telsavio.carspotter.register.Register;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2 of issue 5: the splash on a first and a later launch, and registration. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * The Robolectric application, whose database adapter and cached email the tests inspect.
     */
    private final CarSpotterApp app = (CarSpotterApp) RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchWritesFirstUseRowAndRegistersLaterLaunchLoadsEmailAndOpensTabs()
            throws Exception {
        assertTrue(Start.launch() instanceof Register);
        Cursor user = userRows();
        // The first launch has written exactly one user row.
        assertEquals(1, user.getCount());
        user.moveToFirst();
        assertEquals("ok", user.getString(user.getColumnIndexOrThrow("valA")));
        user.close();

        // an email stored in row 1 as Register and Settings store it
        app.getAdapter().updateTable(app.getUserTable(), new ArrayList<String>(Arrays.asList("email")),
                new ArrayList<String>(Arrays.asList("me@example.com")), "id", 1);
        // Writing the table does not change the cached email; it is loaded from the row on the
        // next launch.
        assertEquals("", app.getEmail());

        assertTrue(Start.launch() instanceof TabsActivity);
        assertEquals("me@example.com", app.getEmail());
    }

    @Test
    public void registerStoresValidEmailRefusesBadOnesSkipsAndHelps() throws Exception {
        Register register = (Register) Start.launch();
        // Each row: email, confirmation, and the message of the dialog that pair must raise.
        String[][] bad = {
            {"", "me@example.com", "One of the fields are empty"},
            {"me@example", "me@example", "Please enter a valid email address"},
            {"me@example.com", "you@example.com", "The emails do not match"}};
        for (String[] c : bad) {
            fill(register, c[0], c[1]);
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // A refused pair starts no activity and leaves Register open.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(register.isFinishing());
        }

        shadowOf(register).clickMenuItem(R.id.help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpRegister.class.getName(), help.getComponent().getClassName());
        // The help intent is started by hand here, since Robolectric only records it.
        Activity helpScreen = Robolectric.buildActivity(HelpRegister.class, help).setup().get();
        assertTrue(((TextView) helpScreen.findViewById(R.id.textView1)).getText().toString()
                .startsWith("How to check a vehicle"));

        // Spaces around the confirmation still match, and the stored email has none.
        fill(register, "me@example.com", " me@example.com ");
        assertStartedTabs(register);
        assertEquals("me@example.com", app.getEmail());
        Cursor user = userRows();
        user.moveToFirst();
        assertEquals("me@example.com", user.getString(user.getColumnIndexOrThrow("email")));
        user.close();

        // Built directly, not through the splash, to test Skip on its own.
        Register skipping = Robolectric.buildActivity(Register.class).setup().get();
        skipping.findViewById(R.id.buttonRegisterSkip).performClick();
        assertStartedTabs(skipping);
    }

    private Cursor userRows() {
        return app.getAdapter().fetchUser("select * from " + app.getUserTable() + ";");
    }

    /**
     * Fills both fields and taps Continue, then calls Tabs.idle before the caller looks at dialogs
     * or started activities.
     */
    private static void fill(Register register, String email, String confirm) {
        ((EditText) register.findViewById(R.id.editTextRegisterEmail1)).setText(email);
        ((EditText) register.findViewById(R.id.editTextRegisterEmail2)).setText(confirm);
        register.findViewById(R.id.buttonRegisterContinue).performClick();
        Tabs.idle();
    }

    private void assertStartedTabs(Activity from) {
        // Takes the next recorded intent, so each call consumes one started activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
