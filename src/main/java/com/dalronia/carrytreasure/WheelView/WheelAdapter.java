package com.dalronia.carrytreasure.WheelView;

/**
 * 数字滚轮视图的适配器接口
 */
public interface WheelAdapter {
    /**
     * 获取项目
     * @param index 项目索引
     * @return 内容字符串
     */
    String getItem(int index);
    
    /**
     * 获取项目数
     * @return 项目数
     */
    int getItemsCount();
    
    /**
     * 获取项目的最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}
