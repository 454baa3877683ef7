/*
 * Reads and writes the single-player match settings in the default SharedPreferences, where both
 * are stored as strings.
 */
package com.galrelio.buracoitaliano;

import android.content.Context;
import android.preference.PreferenceManager;

/** Match settings of single-player games, in the default shared preferences. */
public class PreferenceRules {

	private static final String KEY_NUM_PLAYERS = "prefNumPlayers";
	private static final String KEY_DIFFICULT = "prefDifficult";

	/** "2" or "4". */
	public static void setNumPlayers(Context context, String numPlayers) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_NUM_PLAYERS, numPlayers).apply();
	}

	public static int getNumPlayers(Context context) {
		// The count is stored as text and parsed on read; with nothing stored it is 2.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NUM_PLAYERS, "2"));
	}

	/** The robots' level: "1" easy, "2" normal, "3" hard. */
	public static String getDifficult(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DIFFICULT, "2");
	}
}
