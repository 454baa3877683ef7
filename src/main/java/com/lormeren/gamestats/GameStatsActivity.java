/*
 * Builds one row per value from Stats.values(this) once in onCreate; values that change while the
 * screen is shown appear only when it is created again.
 */
package com.lormeren.gamestats;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelio.buracoitaliano.R;
import com.galrelio.buracoitaliano.Stats;
import com.lormeren.gamestats.model.GameStatsValue;

/** The player's statistics: a row for each value Stats records. */
public class GameStatsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_stats);
		ViewGroup table = findViewById(R.id.stats_table);
		for (GameStatsValue value : Stats.values(this)) {
			// Each row layout must have the name TextView as child 0 and the value TextView as
			// child 1.
			ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.game_stats_row, table, false);
			((TextView) row.getChildAt(0)).setText(value.getName());
			((TextView) row.getChildAt(1)).setText(value.getStringValue());
			table.addView(row);
		}
	}
}
