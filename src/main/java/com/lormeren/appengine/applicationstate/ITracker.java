/*
 * Contract for an object that reports its values as a map from names to values.
 */
package com.lormeren.appengine.applicationstate;

import java.util.Map;

public interface ITracker {
    Map<String, Object> getValuesAsMap();
}
