/*
 * Stand-in for the Tasks API's completion listener, which no reachable registry serves: a(task)
 * is called once the task is complete.
 */
package com.google.android.gms.f;

public interface c<T> {
    void a(g<T> task);
}
