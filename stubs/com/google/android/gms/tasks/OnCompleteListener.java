/*
 * Stand-in for the Tasks API's completion listener, which no reachable registry serves:
 * onComplete(task) is called once the task is complete.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
