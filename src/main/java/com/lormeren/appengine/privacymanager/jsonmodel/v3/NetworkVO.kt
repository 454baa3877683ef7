/*
 * One network's name and consent status; true maps to Permission.ON.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class NetworkVO(val name: String, val status: Boolean)
