/*
 * Supplies a ViewPager with fragments from a caller-supplied list, so the page count follows that
 * list's size. removeItem batches detaches into one pending FragmentTransaction that it opens
 * lazily and reuses, drops the page's weak reference, and clears the primary item when that
 * fragment is detached. getFragmentAt reads the weak references by position and returns null when
 * none is stored or the fragment has been collected.
 */
package tw.com.privaza.chineseradio.model;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import pager.BasePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ChannelPagerAdapter extends BasePagerAdapter
{

    public final FragmentManager           fragmentManager;
    public boolean finishingUpdate;
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimaryItem = null;
    public final int behavior;
    /**
     * Keyed by page position, with WeakReference values, so a cached lookup does not keep a
     * fragment alive.
     */
    public final SparseArray fragmentRefs;
    public final ArrayList<Fragment> fragmentList;

    public ChannelPagerAdapter(FragmentManager fm, ArrayList<Fragment> listFragment)
    {
        this.fragmentManager = fm;
        this.behavior = 1;

        this.fragmentRefs = new SparseArray();
        this.fragmentList = listFragment;
    }



    @Override
    public int getCount()	{
        return fragmentList.size();
    }


    @Override
    public void startUpdate(ViewGroup container) {
        // Rejects a container without an id before any page work starts.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }


    @Override
    public void removeItem(int position,  Fragment fragment)
    {
    	
        fragmentRefs.remove(position);
    	
        // Opened only when none is pending, so several removals in one update share a single
        // transaction.
        if ( currentTransaction == null) 
        	currentTransaction = fragmentManager.beginTransaction();

        currentTransaction.detach(fragment);
        if (fragment.equals(currentPrimaryItem))
        	currentPrimaryItem = null;
        
    }

    public Fragment getFragmentAt(int position) {
        WeakReference ref = (WeakReference)fragmentRefs.get(position);
        return ref != null ? (Fragment)ref.get() : null;
    }
}
