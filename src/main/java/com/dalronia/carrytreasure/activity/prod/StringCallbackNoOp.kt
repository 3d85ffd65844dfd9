/*
 * ResponseCallback whose onSuccess and onFailure both ignore the response string.
 */
package com.dalronia.carrytreasure.activity.prod

import unnamed.ResponseCallback

class StringCallbackNoOp : ResponseCallback {
    override fun onSuccess(response: String) {
    }

    override fun onFailure(response: String) {
    }
}
