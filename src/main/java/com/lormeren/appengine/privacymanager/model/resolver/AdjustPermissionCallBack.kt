/*
 * Receives one AdjustGdpr, whose four consent fields may all be null.
 */
package com.lormeren.appengine.privacymanager.model.resolver

import com.lormeren.appengine.privacymanager.jsonmodel.AdjustGdpr

interface AdjustPermissionCallBack {
    fun onPermissionAdjust(adjustGdpr: AdjustGdpr)
}
