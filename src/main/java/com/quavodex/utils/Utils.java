package com.quavodex.utils;

import android.os.Build;

public class Utils {

    /**
     * True when the device runs Android 3.0 (Honeycomb) or later.
     */
    public static boolean hasHoneycomb() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
