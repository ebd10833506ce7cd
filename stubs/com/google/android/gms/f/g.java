/*
 * Stand-in for the Tasks API's task, which no reachable registry serves. The stand-in's tasks are
 * complete when they are made, so a listener is called at once.
 */
package com.google.android.gms.f;

import android.app.Activity;

public class g<T> {
    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    public g<T> a(Activity activity, c<T> listener) {
        listener.a(this);
        return this;
    }

    public boolean b() {
        return successful;
    }
}
