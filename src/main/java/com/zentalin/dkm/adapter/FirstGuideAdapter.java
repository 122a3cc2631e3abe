/*
 * Adds nothing to MyVacationAdapter; page count and order come only from the fragment list passed
 * to the constructor.
 */
package com.zentalin.dkm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** The guide's pages: the same fragment pager as MyVacationAdapter. */
public class FirstGuideAdapter extends MyVacationAdapter {

	public FirstGuideAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

}
