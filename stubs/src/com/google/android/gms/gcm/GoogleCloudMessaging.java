// Stand-in for Google Play services' GoogleCloudMessaging (push registration and delivery): hands
// out a token kept in the SharedPreferences file "gcm_standin", stable for the app install, and
// delivers a message to the app as the push service does, a RECEIVE broadcast to its package.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Push registration without a push service: register() returns the same token until the app's
 * data is cleared; send() stands in for the service delivering a message to the app.
 */
public class GoogleCloudMessaging {

    /** The action of the broadcast that delivers a message to the app. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFS = "gcm_standin";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new GoogleCloudMessaging(app != null ? app : context);
    }

    /** The registration token of this install; created and stored on the first call. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        // The real register asks Google's servers for a token over the network and blocks; this
        // stub makes a random one locally.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                throw new IOException("Could not store the token");
            }
        }
        return token;
    }

    /**
     * Delivers a message the way the push service does: a broadcast to the app's package, the
     * message's data as its extras. The server stand-in's caller (a test, a run) sends with this.
     */
    public static void send(Context context, Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }
}
