package com.galrelio.buracoitaliano;

import android.content.Context;
import android.content.SharedPreferences;

/** The player's match record, kept in the app's preferences. */
public class Stats {

	private static final String PREFS = "stats";

	public static int gamesPlayed;
	public static int gamesWon;

	public static void load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		gamesPlayed = prefs.getInt("gamesPlayed", 0);
		gamesWon = prefs.getInt("gamesWon", 0);
	}
}
