/*
 * Response callback whose success and error handlers both do nothing.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import unnamed.ResponseCallback

class NoOpStringListener : ResponseCallback {

    override fun onError(s: String?) {
        // no-op
    }

    override fun onResponse(s: String?) {
        // no-op
    }
}
