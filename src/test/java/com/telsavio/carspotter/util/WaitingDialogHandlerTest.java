/*
 * Shows WaitingDialogHandler on the vehicle tab group and closes it from a separate thread, once
 * plainly and once with a message. The arguments of each postAction call are recorded in a list,
 * in order, and checked together with the dialogs' showing state.
 */
package com.telsavio.carspotter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.telsavio.carspotter.host.Tabs;
import com.telsavio.carspotter.tabsactivity.TabGroupActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** WaitingDialogHandler as CheckVehicle uses it: shown on the tab group, closed from a worker. */
@RunWith(RobolectricTestRunner.class)
public class WaitingDialogHandlerTest {

    // Job 7: close() dismisses and calls postAction(true); close(message) dismisses, shows the
    // message and calls postAction(false) only on Ok.
    @Test
    public void closeDismissesAndReports() throws Exception {
        TabGroupActivity group = Tabs.select(Tabs.open(), "vehicle");
        final List<Boolean> actions = new ArrayList<Boolean>();
        // An anonymous subclass records each postAction argument, so the order and the count of
        // the calls can be asserted.
        final WaitingDialogHandler handler = new WaitingDialogHandler(group) {
            @Override
            public void postAction(boolean success) {
                actions.add(success);
            }
        };

        handler.show();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(handler.isShowing());
        // The close runs off the main thread, so waitFor runs the main looper until postAction has
        // been recorded.
        onWorker(handler::close);
        Tabs.waitFor(() -> !actions.isEmpty());
        assertFalse(progress.isShowing());
        assertEquals(List.of(true), actions);

        handler.show("Checking");
        Dialog second = ShadowDialog.getLatestDialog();
        onWorker(() -> handler.close("Boom"));
        Tabs.waitFor(() -> !second.isShowing());
        // close(message) replaces the progress dialog with an alert that shows the message, and
        // postAction is not called yet.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Boom", shadowOf(alert).getMessage().toString());
        assertEquals(List.of(true), actions);
        // The neutral button is the one that dismisses the alert and records false.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Tabs.idle();
        assertFalse(alert.isShowing());
        assertEquals(List.of(true, false), actions);
    }

    /**
     * Runs the close on a new thread and waits for it, for at most five seconds.
     */
    private static void onWorker(Runnable close) throws InterruptedException {
        Thread worker = new Thread(close);
        worker.start();
        worker.join(5000);
    }
}
