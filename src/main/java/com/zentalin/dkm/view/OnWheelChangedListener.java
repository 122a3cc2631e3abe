package com.zentalin.dkm.view;

/**
 * Wheel changed listener interface. 滚轮改变监听器接口
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed: 当前滚轮位置改变时调用：
 * New Wheel position is set 新的滚轮位置设置
 * Wheel view is scrolled 滚轮视图滚动
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed 当当前项改变时调用
     *
     * @param wheel    the wheel view 滚轮视图
     * @param oldValue the old value of current item 当前项的旧值
     * @param newValue the new value of current item 当前项的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
