package com.lormeren.appengine.privacymanager

/** idGdpr: 0 no purpose accepted, 1 some, 2 all (see PrivacyGdpr.isGDPR). */
data class GdprDto(val isStatus: Boolean, val tcString: String, val idGdpr: Long)
