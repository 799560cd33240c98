/*
 * Backs each page of a ViewPager with a fragment, and keeps pages alive by detaching them instead
 * of removing them. All calls between startUpdate and finishUpdate share one transaction that is
 * opened on first use. instantiateItem attaches a fragment found by its tag or adds one made by
 * createFragment, destroyItem detaches, and finishUpdate commits the transaction and runs it at
 * once. Tags come from the container id and the position, so a page that comes back finds its old
 * fragment. setPrimaryItem tracks the current page so that only its fragment shows its options
 * menu.
 */
package com.tencent.demotionsticker.ui;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link android.support.v4.view.PagerAdapter} that
 * uses a {@link android.support.v4.app.Fragment} to manage each page.
 *
 * <p>When using FragmentPagerAdapter the host ViewPager must have a
 * valid ID set.</p>
 *
 */
public abstract class DemotionFragmentPagerAdapter extends PagerAdapter {
	private static final String TAG = "FragmentPagerAdapter";
	private static final boolean DEBUG = false;
	
	/**
	 * Holds every page fragment, each identified by the tag that makeFragmentName builds.
	 */
	private final FragmentManager mFragmentManager;
    /**
     * Collects the attach, add and detach calls of one update pass. It is null when nothing is
     * pending, and finishUpdate resets it.
     */
    private FragmentTransaction mTransaction = null;

    /**
     * The fragment last passed to setPrimaryItem, which is the only page whose menu is visible.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment createFragment(int position);
    
    public DemotionFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Opening the transaction lazily lets several instantiate and destroy calls in one pass
        // commit together in finishUpdate.
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), position);
        // A fragment left detached by destroyItem is still in the manager under this tag, so
        // attaching it reuses that instance instead of creating a new one.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Log.e("DemotionFragmentActivity", "Attaching item #" + position + ": f=" + fragment);
            mTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            Log.e("DemotionFragmentActivity", "Adding item #" + position + ": f=" + fragment);
            mTransaction.add(container.getId(), fragment, 
                    makeFragmentName(container.getId(), position));
        }
        // New or reattached pages start with their menu hidden unless they are already primary;
        // setPrimaryItem turns the menu on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        Log.v(TAG, "Detaching item #" + position + ": f=" + object
                + " v=" + ((Fragment)object).getView());
        // Detach destroys the fragment's view but keeps the fragment and its tag in the manager,
        // so instantiateItem can attach it again.
        mTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Visibility is toggled only when the primary item changes; repeated calls with the same
        // fragment do nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(View container) {
        if (mTransaction != null) {
            // commitAllowingStateLoss goes through even after the host has saved its state, and
            // executePendingTransactions runs the commit now so each fragment's view exists before
            // the ViewPager calls isViewFromObject.
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pairs a page view with its object by identity with the fragment's root view.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    /**
     * 名字中包含container id，可以区分两个adapter;
     * @param containerId
     * @param id
     * @return
     */
    protected String makeFragmentName(int containerId,int id){
    	// For example, containerId 2131 and id 3 give "android:switcher:2131:3".
    	String name = "android:switcher:" + containerId + ":" + id;
    	Log.d("FragmentPagerAdapter", "name=" + name);
    	return name;
    }
}
