/*
 * Stand-in for Firebase Remote Config's info object, which no reachable registry serves: a() is
 * the settings in force.
 */
package com.google.firebase.d;

public class Info {
    private final f settings;

    Info(f settings) {
        this.settings = settings;
    }

    public f a() {
        return settings;
    }
}
