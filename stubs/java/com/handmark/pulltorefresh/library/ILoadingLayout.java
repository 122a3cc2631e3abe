/*
 * Stand-in for ILoadingLayout of Android-PullToRefresh (com.handmark.pulltorefresh.library),
 * which is not served by any Maven repository. Only the member the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/**
	 * Sets the "last updated" line shown under the pull/refresh text of the loading views.
	 */
	void setLastUpdatedLabel(CharSequence label);
}
