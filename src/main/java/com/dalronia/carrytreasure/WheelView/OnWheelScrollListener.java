package com.dalronia.carrytreasure.WheelView;

import com.dalronia.carrytreasure.pickerview.wheel.WheelView;

/**
 * 车轮滚动监听器接口
 */
public interface OnWheelScrollListener {		
	/**
	 * 当车轮滚动滚动开启时回调
	 * @param wheel 车轮滚动
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 当车轮滚动滚动结束时回调
	 * @param wheel 车轮滚动
	 */
	void onScrollingFinished(WheelView wheel);
}
