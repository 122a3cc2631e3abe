/*
 * Stand-in for SwipeMenuCreator of SwipeMenuListView (com.baoyz.swipemenulistview), which is not
 * served by any Maven repository. Fills the menu of a row when it is opened.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
