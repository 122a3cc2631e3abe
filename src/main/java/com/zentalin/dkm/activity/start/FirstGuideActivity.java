/*
 * Shows the three first-launch guide pages in a swipeable pager and keeps a page indicator in step
 * with it. onCreate runs findViews, setViews and setIndicators in that order, because the adapter
 * and the page listener need the views found first. Each page change pushes the new position into
 * the indicator and redraws it.
 */
package com.zentalin.dkm.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zentalin.dkm.BaseActivity;
import com.zentalin.dkm.R;
import com.zentalin.dkm.adapter.FirstGuideAdapter;
import com.zentalin.dkm.listener.SimpleOnPageChangeListener;
import com.zentalin.dkm.view.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends BaseActivity{

	private ViewPager vp;
	/**
	 * Page order in this list is the swipe order: position 0 is the first guide and 2 the last.
	 */
	private List<Fragment> data = new ArrayList<Fragment>();
	private ViewPagerIndicatorView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_guide);
		findViews();
		setViews();
		setIndicators();
	}
	private void findViews() {
		vp = (ViewPager) findViewById(R.id.vp_guides);
		indicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);
		indicator.setActivity(this);
	}

	private void setViews() {
		Guide01Fragment guide01 = new Guide01Fragment();
		Guide02Fragment guide02 = new Guide02Fragment();
		Guide03Fragment guide03 = new Guide03Fragment();
		data.add(guide01);
		data.add(guide02);
		data.add(guide03);
		vp.setAdapter(new FirstGuideAdapter(getSupportFragmentManager(), data));
	}

	private void setIndicators() {
		vp.setOnPageChangeListener(new SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentPage(position);
				// Forces a redraw so the indicator shows the page just set.
				indicator.invalidate();
			}
		});
	}
	
}
