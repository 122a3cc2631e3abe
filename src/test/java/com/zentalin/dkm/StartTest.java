/*
 * Checks routing from the launcher: the first launch goes through the three-page guide, whose last
 * page opens Login and finishes the guide, and a second launch goes straight to Login.
 */
package com.zentalin.dkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.zentalin.dkm.activity.start.FirstGuideActivity;
import com.zentalin.dkm.activity.start.LoginActivity;
import com.zentalin.dkm.activity.start.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start job: the launcher's LogoActivity routes a first launch to the guide, later ones to Login. */
public class StartTest extends TestBase {

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensLogin() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		FirstGuideActivity guide = next(logo, FirstGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guides);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last page and idles so the page change settles before tv_go is tapped.
		pager.setCurrentItem(2);
		idle(500);
		click(guide, R.id.tv_go);
		next(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());

		// Only runs correctly after the first launch above, since the guide must already be marked
		// as seen.
		LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
		next(again, LoginActivity.class);
	}
}
