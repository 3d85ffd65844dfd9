/*
 * Another ResponseCallback with the same empty onSuccess and onFailure, discarding every response.
 */
package com.dalronia.carrytreasure.activity.prod

import unnamed.ResponseCallback

class StringCallbackNoOpAlt : ResponseCallback {
    override fun onSuccess(response: String) {
    }

    override fun onFailure(response: String) {
    }
}
