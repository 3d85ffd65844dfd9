/*
 * A ResponseCallback whose success and failure handlers both do nothing.
 */
package com.dalronia.carrytreasure.activity.zhibo

import unnamed.ResponseCallback

class IgnoreResultCallback: ResponseCallback {

    override fun onSuccess(data: String){

    }

    override fun onFailure(data: String){

    }

}
