/*
 * Handles the share record reply from requestShare and ignores both outcomes.
 */
package com.dalronia.carrytreasure.activity

import unnamed.ResponseCallback

class ShareRecordCallback : ResponseCallback {
    override fun onSuccess(data: String?) {
    }

    override fun onFailure(error: String?) {
    }

}
