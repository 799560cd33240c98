/*
 * Builds a pager and an adapter on the application context, with no activity or layout, and fills
 * adapter.pages directly before setAdapter. Each page's animation state is read through isStop.
 */
package com.tencent.ibg.camera.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewPagerTest {
	/** Only the page on show runs its animation: the first once the pages are set, then the one paged to. */
	@Test
	public void selectedPageAnimates() {
		Context context = RuntimeEnvironment.getApplication();
		AnimationViewPager pager = new AnimationViewPager(context);
		AnimationPageAdapter adapter = new AnimationPageAdapter(context);
		adapter.pages.add(new AnimationPage(context));
		adapter.pages.add(new AnimationPage(context));
		pager.setAdapter(adapter);
		assertFalse(adapter.pages.get(0).isStop());
		assertTrue(adapter.pages.get(1).isStop());

		// false turns off smooth scrolling, so the page change and the start and stop it causes
		// happen at once.
		pager.setCurrentItem(1, false);
		assertTrue(adapter.pages.get(0).isStop());
		assertFalse(adapter.pages.get(1).isStop());
	}
}
