package com.priraren.matrimonio.util;

import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Plain stand-in for the analytics service, which is not rebuilt: the event goes to the Android log.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logClick(Fragment fragment) {
        Log.i("AnalyticsLogger", "click in " + fragment.getClass().getSimpleName());
    }
}
