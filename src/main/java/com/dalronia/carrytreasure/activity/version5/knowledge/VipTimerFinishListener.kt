/*
 * Timer finish listener; the end of the countdown triggers no action here.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import unnamed.TimerHelper

/**
 * 定时器完成监听
 */
class VipTimerFinishListener : TimerHelper.OnFinishListener {
	override fun onFinish() {}
}
