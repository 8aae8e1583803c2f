/*
 * Stand-in for com.google.firebase.crash.FirebaseCrash (firebase-crash, not served here).
 * Nothing is reported anywhere; the switch is only kept, and can be read back.
 */
package com.google.firebase.crash;

public class FirebaseCrash {

    private static boolean sCrashCollectionEnabled = true;

    public static void setCrashCollectionEnabled(boolean enabled) {
        sCrashCollectionEnabled = enabled;
    }

    public static boolean isCrashCollectionEnabled() {
        return sCrashCollectionEnabled;
    }
}
