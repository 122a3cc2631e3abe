/*
 * Stand-in for SwipeMenuListView of SwipeMenuListView (com.baoyz.swipemenulistview), which is not
 * served by any Maven repository. A plain ListView whose row menu, instead of sliding out of the
 * row, is shown as a small dialog listing the menu items (built by the SwipeMenuCreator for that
 * row). smoothOpenMenu(position) opens it from code; a horizontal swipe on a row in the swipe
 * direction opens it too. Choosing an item calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes the menu whatever it
 * returns. The interpolators are only kept.
 */
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView {

	/** Swipe the row to the left (finger moves left) to open the menu. */
	public static final int DIRECTION_LEFT = 1;
	/** Swipe the row to the right to open the menu. */
	public static final int DIRECTION_RIGHT = -1;

	public interface OnMenuItemClickListener {
		/** Returning false closes the menu (this stand-in closes it in either case). */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private Interpolator openInterpolator;
	private Interpolator closeInterpolator;
	private int swipeDirection = DIRECTION_LEFT;
	private AlertDialog openMenu;

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		this.openInterpolator = interpolator;
	}

	public Interpolator getOpenInterpolator() {
		return openInterpolator;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		this.closeInterpolator = interpolator;
	}

	public Interpolator getCloseInterpolator() {
		return closeInterpolator;
	}

	public void setSwipeDirection(int direction) {
		this.swipeDirection = direction;
	}

	/**
	 * Opens the menu of the row at position (an adapter position): the creator fills a new
	 * SwipeMenu and its items are shown in a dialog. Does nothing without a creator or items.
	 */
	public void smoothOpenMenu(final int position) {
		if (menuCreator == null) {
			return;
		}
		final SwipeMenu menu = new SwipeMenu(getContext());
		// The creator is called with a fresh, empty menu on every open. The library calls it when
		// a row's view is made, not each time a menu opens.
		menuCreator.create(menu);
		final List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return;
		}
		closeMenu();
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int index) {
				return items.get(index);
			}

			@Override
			public long getItemId(int index) {
				return index;
			}

			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				SwipeMenuItem item = items.get(index);
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				float density = getResources().getDisplayMetrics().density;
				// Each item fills the dialog's width and is at least 48 dp tall (e.g. 96 px at
				// density 2). The item's width is not used, whereas the library makes it the
				// button's width.
				tv.setMinHeight(Math.round(48 * density));
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				tv.setTextColor(item.getTitleColor());
				tv.setBackground(item.getBackground());
				return tv;
			}
		};
		openMenu = new AlertDialog.Builder(getContext())
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMenu = null;
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, which);
						}
					}
				})
				.create();
		openMenu.show();
	}

	private void closeMenu() {
		if (openMenu != null && openMenu.isShowing()) {
			openMenu.dismiss();
		}
		openMenu = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && downPosition != INVALID_POSITION) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(dx) > slop && Math.abs(dx) > 2 * Math.abs(dy) && dx * swipeDirection < 0) {
					swiping = true;
					// The rows stop seeing this gesture; it is a swipe now.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				float dx = ev.getX() - downX;
				// The menu opens once the finger has moved more than a fifth of the list's width
				// (e.g. 216 px on a 1080 px list). The library instead opens past half the menu's
				// width or on a fling.
				if (Math.abs(dx) > getWidth() / 5f) {
					int position = downPosition - getHeaderViewsCount();
					if (position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
						smoothOpenMenu(position);
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
