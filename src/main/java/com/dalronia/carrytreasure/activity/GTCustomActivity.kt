package com.dalronia.carrytreasure.activity

import android.app.Activity
import android.os.Bundle

/**
 * The Getui push SDK's own helper activity. AppApplication registers this class with
 * PushManager.registerPushActivity (alongside GTCustomService), so the SDK can open it to wake its
 * push service. It has no layout and nothing to show: the push work happens in GTCustomService, so
 * the activity closes as soon as it is created, without an animation.
 */
class GTCustomActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
        overridePendingTransition(0, 0)
    }
}
