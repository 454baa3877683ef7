/*
 * One consent category with its IAB value and per-network on/off statuses.
 */
package com.lormeren.appengine.privacymanager.jsonmodel.v3

data class ConsentListVO(val category: String, val iab: IabVO, val networks: ArrayList<NetworkVO>)
