/*
 * Loads three short sounds into one SoundPool when init runs and plays them on demand, each play
 * checking the sound switch and whether its file loaded. The switch lives in memory and in a
 * private preferences file; init reads the stored value, and every later change writes through. A
 * second call to init returns at once, leaving the first pool and ids in place.
 */
package com.galrelio.buracoitaliano.sound

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.SoundPool
import java.io.IOException

/**
 * Short UI sounds from the assets sounds/action.ogg, sounds/warning.ogg and sounds/menu.ogg,
 * played unless the player turned sound off. A sound whose file is missing stays silent. Nothing
 * plays before init(Context).
 */
object GameSoundsManager {

    private const val PREFS = "game_sounds"
    private const val KEY_ENABLED = "soundEnabled"

    private var prefs: SharedPreferences? = null
    private var soundPool: SoundPool? = null
    private var actionId = 0
    private var warningId = 0
    private var menuId = 0

    var isSoundEnabled: Boolean = true
        set(value) {
            field = value
            // Before init prefs is null, so a change only alters memory, and init later replaces
            // it with the stored value.
            prefs?.edit()?.putBoolean(KEY_ENABLED, value)?.apply()
        }

    fun init(context: Context) {
        // soundPool is assigned only after all three loads, so it doubles as the done-once flag.
        if (soundPool != null) return
        val app = context.applicationContext
        val preferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = preferences
        isSoundEnabled = preferences.getBoolean(KEY_ENABLED, true)
        // At most four sounds play at once; the attributes mark them as game sonification.
        val pool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
        actionId = load(pool, app, "sounds/action.ogg")
        warningId = load(pool, app, "sounds/warning.ogg")
        menuId = load(pool, app, "sounds/menu.ogg")
        soundPool = pool
    }

    private fun load(pool: SoundPool, context: Context, path: String): Int =
        try {
            context.assets.openFd(path).use { pool.load(it, 1) }
        } catch (e: IOException) {
            // openFd throws IOException for a missing asset; id 0 then makes play skip that sound.
            0
        }

    fun playAction() = play(actionId)

    fun playWarning() = play(warningId)

    fun playMenu() = play(menuId)

    private fun play(soundId: Int) {
        if (isSoundEnabled && soundId != 0) {
            soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }
}
