/*
 * Stand-in for SwipeMenuItem of SwipeMenuListView (com.baoyz.swipemenulistview), which is not
 * served by any Maven repository. One button of a row's menu: title, its size (sp) and color,
 * background resource (drawable or color) and width (px).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context context;
	private String title;
	private int titleSize;
	private int titleColor;
	private int backgroundResId;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int resId) {
		this.backgroundResId = resId;
	}

	/** The background resource as a drawable (a color resource gives a ColorDrawable), or null. */
	public Drawable getBackground() {
		return backgroundResId == 0 ? null : context.getResources().getDrawable(backgroundResId, context.getTheme());
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
