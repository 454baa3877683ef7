/*
 * Wraps the single IAB string value of a consent category.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class IabVO(val value: String)
