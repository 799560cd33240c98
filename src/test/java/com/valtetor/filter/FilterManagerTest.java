/*
 * Tests FilterManager's static filter lists and FilterProcessor's bitmap path under Robolectric.
 * Each test sets a new resource language before FilterManager.init so that init rebuilds the
 * lists. The first test runs a filter it finds by name through FilterProcessor: it calls
 * onDrawFrame directly and then idles the main looper to deliver the callback. The second test
 * checks what a rebuild replaces and what it carries over.
 */
package com.valtetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.valtetor.filter.photo.FilterGLSurfaceView;
import com.valtetor.filter.photo.FilterProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A filter picked from the manager's list is run over a bitmap; the GL thread's frame is played here. */
	@Test
	public void appliesFilterToBitmap() {
		// The manager keeps its lists across tests unless the language changes.
		RuntimeEnvironment.setQualifiers("ja");
		FilterManager.init(context);
		BaseFilter filter = FilterManager.findFilter("SummerTimeFilter");
		// The filter found by name must also be one of the sorted filters offered to the user.
		assertTrue(FilterManager.getSortedFilters().contains(filter));
		FilterProcessor processor = new FilterProcessor(new FilterGLSurfaceView(context));
		Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		final Bitmap[] result = new Bitmap[1];
		processor.apply(source, new FilterProcessor.Callback() {
			@Override
			public void onFiltered(Bitmap bitmap) {
				result[0] = bitmap;
			}
		}, filter);
		// The frame is driven by hand with a null GL, and the callback runs only once the main
		// looper is idled after it.
		processor.onDrawFrame(null);
		ShadowLooper.idleMainLooper();
		assertNotNull(result[0]);
		// The result keeps the source's 40 by 30 size.
		assertEquals(40, result[0].getWidth());
		assertEquals(30, result[0].getHeight());
		// The processor recycles the source bitmap, so a caller must not use it after apply.
		assertTrue(source.isRecycled());
	}

	/** A language change rebuilds the lists; the last filter and a deselection survive it. */
	@Test
	public void rebuildKeepsLastFilterAndSelection() {
		RuntimeEnvironment.setQualifiers("fr");
		FilterManager.init(context);
		BaseFilter swirl = FilterManager.findFilter("SwirlFilter");
		FilterManager.saveLastFilter(swirl);
		FilterManager.setFilterSelected(swirl, false);
		RuntimeEnvironment.setQualifiers("de");
		FilterManager.init(context);
		BaseFilter rebuilt = FilterManager.findFilter("SwirlFilter");
		// The rebuild makes new filter objects, so the old reference is stale. currentFilter
		// points at the rebuilt SwirlFilter, which keeps its deselection: it stays disabled and is
		// left out of the sorted list.
		assertNotSame(swirl, rebuilt);
		assertSame(rebuilt, FilterManager.currentFilter);
		assertFalse(rebuilt.enabled);
		assertFalse(FilterManager.getSortedFilters().contains(rebuilt));
	}
}
