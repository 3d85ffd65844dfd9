/*
 * Response callback that ignores both success and error results, for requests whose outcome needs
 * no handling.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import unnamed.ResponseCallback

class NoOpStringCallback : ResponseCallback {
    override fun onError(s: String?) {
        // Intentionally empty.
    }

    override fun onResponse(s: String?) {
        // Intentionally empty.
    }
}
