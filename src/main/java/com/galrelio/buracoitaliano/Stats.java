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

	public static void registerRound(Context context, boolean won) {
		load(context);
		gamesPlayed++;
		gamesWon += won ? 1 : 0;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("gamesPlayed", gamesPlayed).putInt("gamesWon", gamesWon).apply();
	}
}
