package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import tw.com.privaza.chineseradio.model.ChannelPagerAdapter;

/**
 * Base of the main screen's pager adapter: the part of androidx's FragmentPagerAdapter that
 * ChannelPagerAdapter does not hold itself. It works on the state ChannelPagerAdapter holds
 * (fragment manager, open transaction, primary item, behavior, fragment list and the weak
 * references by position): a page is the fragment at its position, added once under the usual
 * "android:switcher:" tag and attached again when it comes back, and only the shown page runs
 * past STARTED. The tab titles come from titles.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /** Tab titles by position; null leaves the tabs without text. */
    public List<String> titles;

    /** Detaches the fragment of a page that left the pager (destroyItem). */
    public abstract void removeItem(int position, Fragment fragment);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChannelPagerAdapter self = (ChannelPagerAdapter) this;
        if (self.currentTransaction == null) {
            self.currentTransaction = self.fragmentManager.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = self.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            self.currentTransaction.attach(fragment);
        } else {
            fragment = self.fragmentList.get(position);
            self.currentTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != self.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            self.currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }
        self.fragmentRefs.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        removeItem(position, (Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ChannelPagerAdapter self = (ChannelPagerAdapter) this;
        Fragment fragment = (Fragment) object;
        if (fragment == self.currentPrimaryItem) {
            return;
        }
        if (self.currentTransaction == null) {
            self.currentTransaction = self.fragmentManager.beginTransaction();
        }
        if (self.currentPrimaryItem != null) {
            self.currentPrimaryItem.setMenuVisibility(false);
            self.currentTransaction.setMaxLifecycle(self.currentPrimaryItem, Lifecycle.State.STARTED);
        }
        fragment.setMenuVisibility(true);
        self.currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        self.currentPrimaryItem = fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        ChannelPagerAdapter self = (ChannelPagerAdapter) this;
        if (self.currentTransaction == null) {
            return;
        }
        if (!self.finishingUpdate) {
            try {
                self.finishingUpdate = true;
                self.currentTransaction.commitNowAllowingStateLoss();
            } finally {
                self.finishingUpdate = false;
            }
        }
        self.currentTransaction = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles.get(position);
    }
}
