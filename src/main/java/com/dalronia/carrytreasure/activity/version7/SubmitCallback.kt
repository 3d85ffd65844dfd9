/*
 * Ignores both the success and error results of answer submission.
 */
package com.dalronia.carrytreasure.activity.version7

import unnamed.DataCallback

class SubmitCallback : DataCallback {
    override fun onSuccess(isSuccess: String?) {
    }

    override fun onError(isDataError: String?) {
    }
}
