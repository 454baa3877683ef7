/*
 * Keeps a named stat as a float plus a display string, and rebuilds the string from the number
 * whenever the number changes. Each numeric update empties the same StringBuilder and refills it
 * through the shared "#.#" format, so text and number stay in step. update(String) is the
 * exception: it replaces only the text and leaves the number as it was.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GameStatsValue implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every instance formats through this one object. "#.#" keeps at most one fraction
     * digit and drops a trailing zero: 3.0f becomes "3" and 12.34f becomes "12.3".
     */
    public static DecimalFormat format = new DecimalFormat("#.#");
    public String name;
    public float value;
    public StringBuilder valueStr;

    public GameStatsValue(String name, float value) {
        this.name = "";
        this.valueStr = new StringBuilder();
        this.name = name;
        this.value = value;
        this.valueStr.setLength(0);
        this.valueStr.append(format.format(value));
    }

    /**
     * The number starts at 0 while the text shows the given string, so getValue returns 0 until a
     * numeric update or increment sets it.
     */
    public GameStatsValue(String name, String value) {
        this.name = "";
        this.valueStr = new StringBuilder();
        this.value = 0.0f;
        this.name = name;
        this.valueStr.setLength(0);
        this.valueStr.append(value);
    }

    public void update(float value) {
        this.value = value;
        this.valueStr.setLength(0);
        this.valueStr.append(format.format(value));
    }

    /**
     * Changes only the text; getValue keeps returning the last number set.
     */
    public void update(String value) {
        this.valueStr.setLength(0);
        this.valueStr.append(value);
    }

    /**
     * The prefix goes in front of the formatted number: a prefix "x" with 2.0f gives "x2".
     */
    public void update(String valuePrefix, float value) {
        this.value = value;
        this.valueStr.setLength(0);
        this.valueStr.append(valuePrefix).append(format.format(value));
    }

    public void update(float value, String valueSuffix) {
        this.value = value;
        this.valueStr.setLength(0);
        this.valueStr.append(format.format(value)).append(valueSuffix);
    }

    public void update(String valuePrefix, float value, String valueSuffix) {
        this.value = value;
        this.valueStr.setLength(0);
        this.valueStr.append(valuePrefix).append(format.format(value)).append(valueSuffix);
    }

    /**
     * Adds exactly 1 and reformats: 2.0f becomes 3.0f, shown as "3".
     */
    public void increment() {
        this.value += 1.0f;
        this.valueStr.setLength(0);
        this.valueStr.append(format.format(this.value));
    }

    public void decrement() {
        this.value -= 1.0f;
        this.valueStr.setLength(0);
        this.valueStr.append(format.format(this.value));
    }

    public String getName() {
        return this.name;
    }

    public String getStringValue() {
        return this.valueStr.toString();
    }

    public float getValue() {
        return this.value;
    }

    /**
     * Writes "0" directly, which matches what the format gives for 0.
     */
    public void clear() {
        this.value = 0.0f;
        this.valueStr.setLength(0);
        this.valueStr.append("0");
    }
}
