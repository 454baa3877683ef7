package com.galrelio.buracoitaliano;

import android.view.Display;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The game table. For now it opens an empty portrait table; the match itself comes with the game.
 * The end-of-round screens call back into it.
 */
public class BuracoItaliano extends BaseGameActivity {

	@Override
	public Engine onLoadEngine() {
		final Display display = getWindowManager().getDefaultDisplay();
		int width = Math.min(display.getWidth(), display.getHeight());
		int height = Math.max(display.getWidth(), display.getHeight());
		Camera camera = new Camera(0, 0, width, height);
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), camera));
	}

	@Override
	public void onLoadResources() {
	}

	@Override
	public Scene onLoadScene() {
		return new Scene();
	}

	@Override
	public void onLoadComplete() {
	}

	/** Multiplayer "play again" vote from the end-of-round screen; no match runs yet. */
	public void onClickEndGamePlayAgain() {
	}

	/** Back from the end-of-round screen leaves the table. */
	public void onClickEndGameBack() {
		finish();
	}

	/** Share from the end-of-round overlay; no match runs yet. */
	public void onClickEndGameShare() {
	}
}
