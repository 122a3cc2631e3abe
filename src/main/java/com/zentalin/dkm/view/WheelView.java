/*
 * Draws the adapter's labels in rows of itemHeight around the vertical centre and lets the user
 * drag or fling between them. scrollingOffset is the pixel shift of the rows from currentItem:
 * doScroll adds to it and moves currentItem one step per row crossed, and the animation Runnable
 * feeds Scroller positions into doScroll every FRAME_DELAY ms. When a fling ends, justify animates
 * the remaining offset to the nearest row, and the end of that snap calls finishScrolling.
 * Changing listeners hear every currentItem change; scroll listeners hear only the start and end
 * of a gesture.
 */
package com.zentalin.dkm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zentalin.dkm.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: 显示当前项及上下各两项, 拖动或快速滑动按项滚动, 松手后对齐到最近的一项
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 16;
	/** 对齐动画时长 */
	private static final int SCROLL_DURATION = 200;
	/** 动画每帧间隔 */
	private static final int FRAME_DELAY = 10;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	/**
	 * Row height in pixels is 2.2 times the text size: 16sp at density 2 is 32px, so rows are
	 * 70px.
	 */
	private int itemHeight;
	/**
	 * Positive values move rows down toward earlier items; doScroll leaves it less than one
	 * itemHeight from zero and setCurrentItem resets it to 0.
	 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isJustifying;
	private int lastScrollY;

	private Paint itemPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private Handler animationHandler = new Handler();

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		itemHeight = (int) (textSize * 2.2f);

		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.parseColor("#999999"));
		itemPaint.setTextAlign(Paint.Align.CENTER);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.parseColor("#333333"));
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);

		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any running fling or snap where it is, so the user catches
				// the wheel mid-motion.
				animationHandler.removeCallbacks(animation);
				scroller.forceFinished(true);
				isJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so it is negated:
				// dragging the finger down gives a positive delta.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int maxY = Integer.MAX_VALUE / 2;
				int minY = -maxY;
				if (!isCyclic) {
					// A finite wheel may fling down at most to item 0 and up at most to the last
					// item: currentItem 3, itemHeight 70 and offset 10 with 10 items give maxY 200
					// and minY -430.
					maxY = currentItem * itemHeight - scrollingOffset;
					minY = -((adapter.getItemsCount() - 1 - currentItem) * itemHeight + scrollingOffset);
				}
				startScrolling();
				isJustifying = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
				animationHandler.removeCallbacks(animation);
				animationHandler.post(animation);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	/** 滚动动画, 每帧按Scroller的位置滚动 */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// While the Scroller runs, the next frame is posted; when a fling ends justify snaps
			// the remainder, and when a snap ends finishScrolling notifies listeners.
			if (!scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// A new adapter with fewer items pulls currentItem to the last index and notifies
		// listeners, e.g. index 30 (day 31) becomes 29 in a 30-day month.
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项, 循环时超出范围的索引取模, 否则取最近的一端
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 滚动delta像素(正数向下, 即向前面的项), 每滚过一项高度当前项变一次
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemsCount = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so count is the number of whole rows crossed:
		// offset 150 with itemHeight 70 gives 2, and -150 gives -2.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		if (isCyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			// At the ends of a finite wheel the step is cut to what is left: currentItem 1 and
			// count 3 give pos 0 and count 1.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so the value is saved here and the part left
		// after whole rows is restored below, e.g. 150 - 2 * 70 = 10.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		// A finite wheel cannot be dragged past its first or last item, so any overshoot there is
		// dropped.
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == itemsCount - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 松手后对齐到离中间最近的一项
	 */
	private void justify() {
		int dy = -scrollingOffset;
		// Snaps to the nearest row: with itemHeight 70, an offset of 40 animates 30 further to the
		// previous item, while 20 animates 20 back.
		if (scrollingOffset > itemHeight / 2) {
			dy = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			dy = -itemHeight - scrollingOffset;
		}
		if (adapter == null || dy == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SCROLL_DURATION);
		animationHandler.removeCallbacks(animation);
		animationHandler.post(animation);
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		int width = (int) (Math.max(maxLength, 2) * valuePaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int center = getHeight() / 2;
		centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float available = width - getPaddingLeft() - getPaddingRight() - 4;
		// One extra row beyond VISIBLE_ITEMS/2 on each side (i from -3 to 3) fills the gap that
		// opens while rows are shifted by scrollingOffset.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			int y = center + i * itemHeight + scrollingOffset;
			// 离中间最近的一项为选中项
			Paint paint = Math.abs(y - center) <= itemHeight / 2 ? valuePaint : itemPaint;
			float textWidth = paint.measureText(text);
			if (textWidth > available && available > 0) {
				// Labels wider than the view are squeezed horizontally to fit; the scale is reset
				// after drawing because the same two Paints draw every row.
				paint.setTextScaleX(available / textWidth);
			}
			float baseline = y - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, width / 2f, baseline, paint);
			paint.setTextScaleX(1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0 || !isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// An unhandled up or cancel means a drag ended without a fling, so the wheel snaps now;
		// after a fling, the animation calls justify when it ends.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		animationHandler.removeCallbacks(animation);
		super.onDetachedFromWindow();
	}
}
