package com.zentalin.dkm.listener;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听，子类只需重写用到的方法
 */
public class SimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

}
