/*
 * Shows a modal, non-cancelable progress dialog and lets any thread end it. close posts a message
 * to a handler, which dismisses the dialog on the thread that built this object. On success the
 * handler calls the postAction hook with true; on failure it shows an alert with the given message
 * and calls postAction(false) once the user taps Ok. show must run before close or isShowing,
 * since both use the dialog it creates, and each show empties the attribute table callers use to
 * carry values between steps.
 */
package com.telsavio.carspotter.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Hashtable;

public class WaitingDialogHandler {
    private ProgressDialog dialog = null;
    private Context context;
    private Hashtable<String, Object> attributes;
    private Handler handler;
    AlertDialog alert = null;

    public WaitingDialogHandler(Context context) {
        this.init(context);
    }

    @Inject
    public WaitingDialogHandler(Provider<Context> provider) {
        this.init(provider.get());
    }

    private void init(Context ctx) {
        this.context = ctx;
        attributes = new Hashtable<String, Object>();
        // A Handler built without a Looper uses the calling thread's, so this object should be
        // constructed on the UI thread for its dialogs to be touched there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle params = msg.getData();
                // close() sets ok to true; close(String) sets it to false and adds the text shown
                // in the alert.
                boolean ok = params.getBoolean("ok");
                if(ok) {
                    dialog.dismiss();
                    postAction(true);
                }
                else {
                    dialog.dismiss();
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                    alertbox.setMessage(params.getString("message"));
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            postAction(false);
                            alert.dismiss();
                        }
                    });
                    alert = alertbox.create();
                    alert.show();
                }
            }
        };
    }

    public void show() {
        attributes.clear();
        dialog = ProgressDialog.show(context, "Loading data...",
                "Wait a few seconds", true);
        dialog.setCancelable(false);
    }

    public void show(String title) {
        attributes.clear();
        dialog = ProgressDialog.show(context, title,
                "Wait a few seconds", true);
        dialog.setCancelable(false);
    }

    public void close() {
        Message msg = Message.obtain();
        Bundle params = new Bundle();
        params.putBoolean("ok", true);
        msg.setData(params);
        // sendMessage only queues the work, so close can be called from a background thread.
        handler.sendMessage(msg);
    }

    public void close(String message) {
        Message msg = Message.obtain();
        Bundle params = new Bundle();
        params.putBoolean("ok", false);
        params.putString("message", message);
        msg.setData(params);
        handler.sendMessage(msg);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Empty hook for subclasses; it runs on the handler's thread after the progress dialog is
     * gone.
     */
    public void postAction(boolean success) {
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns the builder, not a dialog: callers still create and show it, and its Ok button adds
     * nothing beyond the default dismiss.
     */
    public static final AlertDialog.Builder getOkDialog(Context context, String msg) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(msg);
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        return alertbox;
    }

}
