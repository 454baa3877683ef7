package com.lormeren.appengine.privacymanager.jsonmodel

/** Consent values handed to Adjust ("1"/"0"); all null when nothing is known. */
data class AdjustGdpr(
    val eea: String? = null,
    val storage: String? = null,
    val advertising: String? = null,
    val analytics: String? = null
)
