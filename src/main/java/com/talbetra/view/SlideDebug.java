/*
 * Holds the "slide" log tag and a verbose-logging flag that is computed once, when the class
 * loads.
 */
package com.talbetra.view;

import android.util.Log;

public class SlideDebug {
    public static final String TAG = "slide";

    public static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
}
