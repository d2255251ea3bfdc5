package com.telsavio.carspotter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.telsavio.carspotter.R;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;
import com.telsavio.carspotter.tabsactivity.TabsActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers for the app as it joins itself: TabsActivity, its tab groups and their children.
 */
public class Tabs {

    public static TabsActivity open() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        idle();
        return tabs;
    }

    /** Shows the tab ("vehicle", "checks" or "info") and returns its group. */
    public static TabGroupActivity select(TabsActivity tabs, String tabId) {
        TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
        host.setCurrentTabByTag(tabId);
        idle();
        LocalActivityManager manager = ReflectionHelpers.getField(tabs, "mlam");
        return (TabGroupActivity) manager.getActivity(tabId);
    }

    /** The child on top of the group. */
    public static Activity top(TabGroupActivity group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /** Types the plate into the check form and taps Check. */
    public static void check(Activity form, String plate) {
        ((EditText) form.findViewById(R.id.editTextVehiclePlate)).setText(plate);
        form.findViewById(R.id.buttonVehicleCheckvehicle).performClick();
    }

    /** Presses back in the group. */
    public static void back(TabGroupActivity group) {
        group.onBackPressed();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
