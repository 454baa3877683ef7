/*
 * Wraps one private SharedPreferences file for reading and writing string and int values by key.
 * Missing keys read as an empty string or zero, so callers cannot tell absence from a stored empty
 * value.
 */
package com.galrelio.util

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceBuracoItalianoHandler(
    context: Context,
) {
    private val prefs: SharedPreferences = sharedPreferences(context)

    private fun sharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun saveStr(
        key: String,
        valor: String,
    ) {
        val editor = prefs.edit()
        editor.putString(key, valor)
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getStr already sees the new value.
        editor.apply()
    }

    fun getStr(key: String): String {
        return prefs.getString(key, "") ?: ""
    }

    fun saveInt(
        key: String,
        value: Int,
    ) {
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    /**
     * Picks the typed getter from the reified type, so get(key, 3) reads an Int that defaults to
     * 3. A Set default is read as a string set, and any other type returns the default without
     * reading.
     */
    inline fun <reified T> SharedPreferences.get(
        key: String,
        defaultValue: T,
    ): T {
        return when (T::class) {
            Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
            Float::class -> getFloat(key, defaultValue as Float) as T
            Int::class -> getInt(key, defaultValue as Int) as T
            Long::class -> getLong(key, defaultValue as Long) as T
            String::class -> getString(key, defaultValue as String) as T
            else -> {
                if (defaultValue is Set<*>) {
                    // Undefined behaviour when Set contains not pure Strings.
                    @Suppress("UNCHECKED_CAST")
                    getStringSet(key, defaultValue as Set<String>) as T
                } else {
                    defaultValue
                }
            }
        }
    }

    companion object {
        const val PREFS_FILENAME = "br.com.buracoitalinao.prefs"

        fun newInstance(context: Context) = SharedPreferenceBuracoItalianoHandler(context)
    }
}
