/*
 * Stand-in for PullToRefreshListView of Android-PullToRefresh (com.handmark.pulltorefresh.library),
 * which is not served by any Maven repository. Inflated from XML; wraps a ListView built with the
 * same XML attributes (id android.R.id.list) that, like the library's, carries exactly one header
 * (the pull header frame, not selectable, so click positions are one more than the data index)
 * and, once an adapter is set, exactly one footer (the pull footer frame, added in setAdapter).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView(getHeaderLayout(), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		lv.addHeaderView(headerFrame, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}

	@Override
	protected void onLoadingLayoutShown(boolean fromStart) {
		ListView lv = getRefreshableView();
		// Out of touch mode setSelection would skip the unselectable header/footer frames.
		if (!lv.isInTouchMode()) {
			return;
		}
		if (fromStart) {
			lv.setSelection(0);
		} else if (lv.getCount() > 0) {
			lv.setSelection(lv.getCount() - 1);
		}
	}

	private class InternalListView extends ListView {
		private boolean footerAdded;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (!footerAdded) {
				FrameLayout footerFrame = new FrameLayout(getContext());
				footerFrame.addView(getFooterLayout(), new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				addFooterView(footerFrame, null, false);
				footerAdded = true;
			}
			super.setAdapter(adapter);
		}
	}
}
