/*
 * Stores one game object in a single private file with Java serialization, replacing any earlier
 * save. getSavedGame returns whatever object was written, and the caller must cast it. A failed
 * write deletes the file, so a half-written save is not left behind to load.
 */
package com.galrelio.library.cards.savegame;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The single-player game in progress, kept as a serialized object in the app's private files. */
public class SaveGameManager {

	private static final String FILE_NAME = "savedgame.dat";

	public static boolean hasSavedGame(Context context) {
		return context.getFileStreamPath(FILE_NAME).exists();
	}

	/** The saved game, or null when there is none or it cannot be read. */
	public static Object getSavedGame(Context context) {
		if (!hasSavedGame(context)) {
			return null;
		}
		// Any read or class error, such as a file written by incompatible classes, yields null and
		// leaves the file in place.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public static void saveGame(Context context, Serializable game) {
		// Opening without append mode overwrites the previous save.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeObject(game);
		} catch (IOException e) {
			clearSavedGame(context);
		}
	}

	public static void clearSavedGame(Context context) {
		context.deleteFile(FILE_NAME);
	}
}
