package com.dalronia.carrytreasure.WheelView;

import com.dalronia.carrytreasure.pickerview.wheel.WheelView;

/**
 * 滚轮改变侦听器接口
 */
public interface OnWheelChangedListener {
    /**
     * 回调方法的时候改变滚轮
     *
     * @param wheel WheelView组件的值改变了
     * @param oldValue 以前的值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
