/*
 * Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which
 * is not served by any Maven repository. Written from the app's calls only: a RelativeLayout that
 * holds a content frame and a menu panel (the layout given to setMenu, so findViewById finds its
 * views). attachToActivity moves the activity's content views into the content frame. The panel
 * starts hidden; showMenu()/toggle() show it at the LEFT (or RIGHT) edge, parent width minus the
 * behind offset wide, with the content moved aside; touching the uncovered strip of content or
 * showContent()/toggle() hide it again. No animation: the open/close listeners are called in
 * order around the change. Shadow, fade and touch mode are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout contentFrame;
	private final FrameLayout menuFrame;

	private int mode = LEFT;
	private int behindOffset;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int shadowDrawableRes;
	private boolean fadeEnabled;
	private float fadeDegree;
	private boolean menuShowing;

	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;
	private OnCloseListener onCloseListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		contentFrame = new FrameLayout(context);
		addView(contentFrame, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame = new FrameLayout(context);
		// Touches on the open menu never reach the content under it.
		menuFrame.setClickable(true);
		menuFrame.setVisibility(GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(menuFrame, lp);
	}

	/** Inflates the menu layout into the (hidden) menu panel. */
	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
	}

	public View getMenu() {
		return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
	}

	/**
	 * Moves the views of the activity's content (android.R.id.content) into this layout's content
	 * frame and puts this layout in their place. Both slide styles wrap the content here.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu appears to already be attached");
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			children.add(content.getChildAt(i));
		}
		content.removeAllViews();
		for (View child : children) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof FrameLayout.LayoutParams) {
				contentFrame.addView(child, lp);
			} else {
				contentFrame.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** How much of the content (px) stays uncovered while the menu is open. */
	public void setBehindOffset(int offset) {
		this.behindOffset = offset;
		requestLayout();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		}
		this.mode = mode;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuFrame.getLayoutParams();
		lp.removeRule(ALIGN_PARENT_LEFT);
		lp.removeRule(ALIGN_PARENT_RIGHT);
		lp.addRule(mode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		menuFrame.setLayoutParams(lp);
		applyState();
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeBehind(int touchMode) {
		this.touchModeBehind = touchMode;
	}

	public void setShadowWidth(int width) {
		this.shadowWidth = width;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawableRes = resId;
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.onOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.onCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
		menuShowing = true;
		applyState();
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		if (onCloseListener != null) {
			onCloseListener.onClose();
		}
		menuShowing = false;
		applyState();
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	private int menuWidth(int parentWidth) {
		return Math.max(0, parentWidth - behindOffset);
	}

	/** Shows or hides the panel and moves the content beside it. */
	private void applyState() {
		menuFrame.setVisibility(menuShowing ? VISIBLE : GONE);
		int shift = menuShowing ? menuWidth(getWidth()) : 0;
		contentFrame.setTranslationX(mode == RIGHT ? -shift : shift);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		ViewGroup.LayoutParams lp = menuFrame.getLayoutParams();
		if (lp.width != width) {
			lp.width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	private boolean onUncoveredContent(MotionEvent ev) {
		int width = menuWidth(getWidth());
		return mode == RIGHT ? ev.getX() < getWidth() - width : ev.getX() >= width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While open, a touch on the uncovered strip of content closes the menu instead.
		if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN && onUncoveredContent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
