/*
 * Stand-in for the Tasks API's task, which no reachable registry serves. The stand-in's tasks are
 * complete when they are made, so a listener is called at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /**
     * The activity is ignored here; the Tasks API drops the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
