/*
 * Tick listener whose handler ignores each tick's millis value.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import unnamed.TimerHelper

/**
 * 定时器倒计时监听
 */
class VipTimerTickListener : TimerHelper.OnTickListener {
	override fun onTick(millis: Long?) {}
}
