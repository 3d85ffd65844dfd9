/*
 * A ResponseCallback whose success and failure handlers both ignore the result.
 */
package com.dalronia.carrytreasure.activity.version7

import unnamed.ResponseCallback

class EmptyRequestCallback : ResponseCallback{
    override fun onSuccess(result: String?) {

    }

    override fun onFailure(result: String?) {

    }
}
