/*
 * Stand-in for Firebase's app class, which no reachable registry serves. a(Context) initialises
 * Firebase: it keeps the application context, which Remote Config reads its defaults through.
 */
package com.google.firebase;

import android.content.Context;

public class b_2 {
    private static Context applicationContext;

    public static void a(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context applicationContext() {
        return applicationContext;
    }
}
