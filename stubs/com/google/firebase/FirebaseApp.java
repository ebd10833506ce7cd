/*
 * Stand-in for Firebase's app class, which no reachable registry serves. initializeApp(Context)
 * keeps the application context, which Remote Config reads its defaults through.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context applicationContext;

    /**
     * Returns nothing, whereas Firebase's initializeApp returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context applicationContext() {
        return applicationContext;
    }
}
