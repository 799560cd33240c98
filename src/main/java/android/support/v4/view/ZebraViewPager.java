package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager that tells its ZebraPagerAdapter which page is shown: the first page once the
 * adapter is set, then each page selected. A listener set from outside still hears every change.
 */
public class ZebraViewPager extends ViewPager {
	private OnPageChangeListener outsideListener;

	public ZebraViewPager(Context context) {
		super(context);
		init();
	}

	public ZebraViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (outsideListener != null) {
					outsideListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (getAdapter() instanceof ZebraPagerAdapter) {
					((ZebraPagerAdapter) getAdapter()).onPageSelected(position);
				}
				if (outsideListener != null) {
					outsideListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (outsideListener != null) {
					outsideListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		outsideListener = listener;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof ZebraPagerAdapter && adapter.getCount() > 0) {
			((ZebraPagerAdapter) adapter).onPageSelected(getCurrentItem());
		}
	}
}
