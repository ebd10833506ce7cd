/*
 * Stand-in for Firebase Remote Config's settings, which no reachable registry serves. a() says
 * whether developer mode is on; the builder f.a sets it.
 */
package com.google.firebase.d;

public class f {
    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean a() {
        return developerMode;
    }

    public static class a {
        private boolean developerMode;

        public a a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public f a() {
            return new f(developerMode);
        }
    }
}
