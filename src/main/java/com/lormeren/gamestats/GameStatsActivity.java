package com.lormeren.gamestats;

import android.app.Activity;

/** The player's statistics screen; its content comes in a later step. */
public class GameStatsActivity extends Activity {
}
