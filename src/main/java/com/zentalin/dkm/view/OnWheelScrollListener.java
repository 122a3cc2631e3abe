package com.zentalin.dkm.view;

/**
 * Wheel scrolled listener interface. 滚轮监听接口
 * <p/>
 * The onScrollingStarted() and onScrollingFinished() methods are called
 * when the wheelview is scrolled by user. Scrolling state changes cause by other
 * reasons will not be notified 滚轮滚动时使用的方法
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.  当滚动开始时调用回调方法
     *
     * @param wheel the wheelview
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended. 当滚动结束时调用的回调方法
     *
     * @param wheel the wheelview
     */
    void onScrollingFinished(WheelView wheel);
}
