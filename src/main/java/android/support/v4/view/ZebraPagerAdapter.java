package android.support.v4.view;

/**
 * A pager adapter that also hears which page the ZebraViewPager shows.
 */
public abstract class ZebraPagerAdapter extends PagerAdapter {
	public void onPageSelected(int position) {
	}
}
