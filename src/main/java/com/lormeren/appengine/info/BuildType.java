/*
 * Two build kinds, debug and release; no other values exist.
 */
package com.lormeren.appengine.info;

public enum BuildType {
    DEBUG,
    RELEASE
}
