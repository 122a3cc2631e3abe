package com.zentalin.dkm.view;

/**
 * Adapter interface for wheelview. 通用数据适配器
 */
public interface WheelAdapter {
    /**
     * Gets items count 获取项目数
     *
     * @return the count of wheel items 的数量滚轮项目
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index. 根据索引获取项
     *
     * @param index the item index  项索引
     * @return the wheel item text or null  轮项的文字或为null
     */
    String getItem(int index);

    /**
     * Gets maximum item length.
     *
     * @return the maximum item length 最大项目长度
     */
    int getMaximumLength();
}
