/*
 * Counts single-player games played and won in a private preferences file, mirrored in two static
 * fields.
 */
package com.galrelio.buracoitaliano;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeren.gamestats.model.GameStatsValue;

/** The player's single-player record, kept in the app's preferences. */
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
		// Reloads before counting, so the increment starts from the stored totals and not from
		// stale statics.
		load(context);
		gamesPlayed++;
		gamesWon += won ? 1 : 0;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("gamesPlayed", gamesPlayed).putInt("gamesWon", gamesWon).apply();
	}

	/** The record as the statistics screen shows it: games played, games won and the share won. */
	public static GameStatsValue[] values(Context context) {
		load(context);
		GameStatsValue rate = new GameStatsValue(context.getString(R.string.stats_win_rate), 0);
		// Example: 3 wins in 4 games gives 75%. With no games the rate is 0, so there is no
		// division by zero.
		rate.update(gamesPlayed == 0 ? 0 : 100f * gamesWon / gamesPlayed, "%");
		return new GameStatsValue[] {new GameStatsValue(context.getString(R.string.stats_games_played), gamesPlayed),
				new GameStatsValue(context.getString(R.string.stats_games_won), gamesWon), rate};
	}
}
