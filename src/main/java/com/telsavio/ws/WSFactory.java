package com.telsavio.ws;

import android.content.Context;

import com.google.inject.Key;
import com.google.inject.name.Names;

import roboguice.application.RoboApplication;

/**
 * Serves the commands that the application's module binds by name, e.g. "id_request".
 */
public class WSFactory {

    public static WSCommand getCommand(Context context, String name) {
        RoboApplication application = (RoboApplication) context.getApplicationContext();
        return application.getInjector().getInstance(
                Key.get(WSCommand.class, Names.named(name)));
    }
}
