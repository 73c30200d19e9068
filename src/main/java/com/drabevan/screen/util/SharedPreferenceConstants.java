/*
 * Holds the name of the preferences file that SharedPreferenceManager reads and writes.
 */
package com.drabevan.screen.util;

public class SharedPreferenceConstants {

    public static final String PREFS_NAME = "RecPrefs";

}
