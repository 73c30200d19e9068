// Stand-in for Firebase Performance Monitoring (a Google service, not rebuilt here): switching collection on or off
// is written to the local log.
package com.google.firebase.perf;

import android.util.Log;

public class FirebasePerformance {

    private static final String TAG = "FirebasePerformance";
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        Log.i(TAG, "Performance collection " + (enabled ? "enabled" : "disabled"));
    }
}
