/*
 * Reads and writes the table's display settings as key-value pairs in the app's default
 * SharedPreferences. Each getter supplies its own default when the key has never been written.
 * Each setter stores one value with apply(), which updates memory at once and writes to disk in
 * the background.
 */
package com.galrelio.buracoitaliano;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Display settings of the game table, in the default shared preferences. */
public class PreferenceInterface {

	/**
	 * These key strings are what is stored on the device; renaming one makes saved choices fall
	 * back to the defaults.
	 */
	private static final String KEY_SPEED = "prefSpeed";
	private static final String KEY_DECK = "prefDeck";
	private static final String KEY_BKG = "prefBkg";
	private static final String KEY_ORIENTATION = "prefOrientation";
	private static final String KEY_ORIENTATION_INV = "prefOrientationInv";
	private static final String KEY_REMOVE_SCALE_TABLET = "prefRemoveScaleTablet";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** "slow", "normal" or "fast". */
	public static String getSpeed(Context context) {
		return prefs(context).getString(KEY_SPEED, "normal");
	}

	public static void setSpeed(Context context, String speed) {
		prefs(context).edit().putString(KEY_SPEED, speed).apply();
	}

	/** Card deck 1..4. */
	public static int getDeck(Context context) {
		// Stored as an int, so getInt would throw ClassCastException if a string had been written
		// under this key.
		return prefs(context).getInt(KEY_DECK, 1);
	}

	public static void setDeck(Context context, int deck) {
		prefs(context).edit().putInt(KEY_DECK, deck).apply();
	}

	/** Table background slot 1..4. */
	public static int getBkg(Context context) {
		return prefs(context).getInt(KEY_BKG, 1);
	}

	public static void setBkg(Context context, int bkg) {
		prefs(context).edit().putInt(KEY_BKG, bkg).apply();
	}

	/** "auto", "portrait" or "landscape". */
	public static String getOrientation(Context context) {
		// The default when nothing is stored is portrait, not auto.
		return prefs(context).getString(KEY_ORIENTATION, "portrait");
	}

	public static void setOrientation(Context context, String orientation) {
		prefs(context).edit().putString(KEY_ORIENTATION, orientation).apply();
	}

	public static boolean getOrientationInv(Context context) {
		return prefs(context).getBoolean(KEY_ORIENTATION_INV, false);
	}

	public static void setOrientationInv(Context context, boolean inverted) {
		prefs(context).edit().putBoolean(KEY_ORIENTATION_INV, inverted).apply();
	}

	/** True when cards may grow past 1.5 cm on large screens. */
	public static boolean getRemoveScaleTablet(Context context) {
		return prefs(context).getBoolean(KEY_REMOVE_SCALE_TABLET, false);
	}
}
