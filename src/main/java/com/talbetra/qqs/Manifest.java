/*
 * Holds one custom permission name for the app as a string constant.
 */
package com.talbetra.qqs;

public final class Manifest{
    public static final class permission { 
        public static final java.lang.String JPUSH_MESSAGE="com.talbetra.qqs.permission.JPUSH_MESSAGE"; 
    } 
}
