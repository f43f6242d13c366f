/*
 * Preference key names. TrialGate reads and decrements the counter stored under MODE_KEY.
 */
package com.android.carl.trans;

public final class PrefKeys {
	public static String INI_KEY = "KEY_INI";
	public static String MODE_KEY = "AC_MODE";
}
