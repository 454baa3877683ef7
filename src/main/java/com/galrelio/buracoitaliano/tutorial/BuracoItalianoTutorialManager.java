/*
 * Keeps one flag in a private preferences file: mustShowTutorial stays true until
 * registerTutorialShown stores true, because a missing key reads as false.
 */
package com.galrelio.buracoitaliano.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the tutorial was already offered, so it is shown once. */
public enum BuracoItalianoTutorialManager {
	INSTANCE;

	private static final String PREFS = "tutorial";
	private static final String KEY_SHOWN = "tutorialShown";

	public boolean mustShowTutorial(Context context) {
		return !prefs(context).getBoolean(KEY_SHOWN, false);
	}

	public void registerTutorialShown(Context context) {
		prefs(context).edit().putBoolean(KEY_SHOWN, true).apply();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
