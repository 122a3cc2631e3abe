/*
 * Draws COUNT dots centred horizontally and vertically, the one at currentPage in opaque white at
 * 1.3 times the radius, the others in half-transparent white. setCurrentPage only stores the
 * index, so the owner must call invalidate for the change to show.
 */
package com.zentalin.dkm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 引导页下方的圆点指示器, 当前页的圆点高亮
 */
public class ViewPagerIndicatorView extends View {

	/** 引导页数 */
	private static final int COUNT = 3;

	private Activity activity;
	/** 当前页 */
	private int currentPage = 0;
	private Paint paint;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DisplayMetrics dm = new DisplayMetrics();
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			dm = getResources().getDisplayMetrics();
		}
		float radius = 4 * dm.density;
		float space = 16 * dm.density;
		// Centres the row of dots: width 300px at density 2 gives space 32, so the dots sit at x =
		// 118, 150 and 182.
		float startX = getWidth() / 2f - space * (COUNT - 1) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < COUNT; i++) {
			// A currentPage outside 0..COUNT-1 matches no dot, so all three are drawn dim.
			if (i == currentPage) {
				paint.setColor(0xFFFFFFFF);
				canvas.drawCircle(startX + i * space, cy, radius * 1.3f, paint);
			} else {
				paint.setColor(0x80FFFFFF);
				canvas.drawCircle(startX + i * space, cy, radius, paint);
			}
		}
	}
}
