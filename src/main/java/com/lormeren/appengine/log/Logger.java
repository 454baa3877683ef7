/*
 * getLogger builds a new instance on every call, so callers keep their own in a field; no instance
 * is shared or cached.
 */
package com.lormeren.appengine.log;

import android.util.Log;

/** Tagged wrapper around android.util.Log; each line starts with the logger's name. */
public class Logger {

    private final String tag;
    private final String name;

    private Logger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public static Logger getLogger(String tag, String name) {
        return new Logger(tag, name);
    }

    public void verbose(String message) {
        Log.v(tag, name + ": " + message);
    }

    public void debug(String message) {
        Log.d(tag, name + ": " + message);
    }

    /**
     * String.format runs before Log.d, so a pattern that needs more arguments than given throws
     * instead of logging.
     */
    public void debug(String format, Object... args) {
        debug(String.format(format, args));
    }

    public void error(String message) {
        Log.e(tag, name + ": " + message);
    }
}
