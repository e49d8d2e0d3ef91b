/*
 * Stores the application context of whatever context it is given, and has no other members.
 */
package com.talbetra.util;

import android.content.Context;

public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }
}
