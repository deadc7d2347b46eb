/*
 * Holds the shared log tag and a flag that gates some debug log calls.
 */
package com.htc.rosiewidgets.quickrecord;

public class Constants {
    public static final String TAG = "QuickRecord";
    public static final boolean LOGV = true;
}
