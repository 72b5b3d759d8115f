/*
 * Keeps a stack of overlay fragments shown on top of an activity's main container, one stack per
 * FragmentManager. showFragment adds a fragment with a slide-in animation, pushes it onto the
 * list, and pauses or hides the ones beneath it. removeFragment pops the top, slides it out, and
 * shows and resumes the new top. The activity's mask and back-key blocking switch when the stack
 * goes from empty to one entry and from one entry back to empty. backPressed lets the activity
 * send the back key here while the stack holds fragments.
 */
package com.valnorix.hd.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecondFragmentManager {
    // One manager per activity's FragmentManager (OrderPayWebActivity is a second MainActivity).
    private static Map<FragmentManager, SecondFragmentManager> instances = new HashMap<FragmentManager, SecondFragmentManager>();
    private FragmentManager mFragmentManager;
    /**
     * Shown fragments with the last element on top; its size also drives the tags and the mask
     * toggling.
     */
    private ArrayList<BaseFragment> mBackFragments = new ArrayList<BaseFragment>();

    public static SecondFragmentManager getInstance(FragmentManager mFragmentManager) {
        SecondFragmentManager instance = instances.get(mFragmentManager);
        if (instance == null) {
            instance = new SecondFragmentManager(mFragmentManager);
            instances.put(mFragmentManager, instance);
        }
        return instance;
    }

    private SecondFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public void showFragment(MainActivity activity, BaseFragment fragment) {
        int count = mBackFragments.size();
        Debug.trace("ttt", "<---count-->" + count);
        // Only a fragment added to an empty stack turns the mask on and lets the back key through.
        if (count == 0) {
            activity.showMask();
            activity.unblockBackKey();
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_fragment_in, R.animator.slide_fragment_null);
        // The tag uses the size before adding, so the first fragment is tagged "BackStack_0" and
        // the second "BackStack_1".
        transaction.add(R.id.main_container, fragment, "BackStack_" + count);
        // The fragment must be in the list before hindBeforeFragment runs, since that method
        // treats the last entry as the new one and the entry before it as the previous top.
        mBackFragments.add(fragment);
        hindBeforeFragment(transaction);
        transaction.commit();
    }

    private void hindBeforeFragment(FragmentTransaction transaction) {
        int count = mBackFragments.size();
        Debug.trace("ttt", "<---mBackFragments.size-->" + count);
        // With fewer than two entries there is nothing beneath the new fragment to pause or hide.
        if (count >= 2) {
            mBackFragments.get(count - 2).pause();
            float width = mBackFragments.get(count - 2).getFragmentWidth();
            float height = mBackFragments.get(count - 2).getFragmentHeight();

            // Walks older fragments from the top down. Each visible one that is smaller than the
            // previous top in both width and height is hidden. The first visible one that is not
            // is paused, and the walk stops there. For [A, B, C, D] with D just added, C is
            // paused, then B and A are compared with C's size.
            for (int i = mBackFragments.size() - 3; i >= 0; i--) {
                BaseFragment f = mBackFragments.get(i);
                if (f != null && !f.isHidden()) {
                    if (f.getFragmentWidth() < width && f.getFragmentHeight() < height) {
                        transaction.hide(f);
                    } else {
                        f.pause();
                        return;
                    }

                }

            }
        }

    }

    public void removeFragment(MainActivity activity) {
        int count = mBackFragments.size();
        // Popping the last fragment turns the mask off and blocks the back key again; an empty
        // stack does neither and returns below.
        if (count == 1) {
            activity.dismissMask();
            activity.blockBackKey();
        }

        if (count == 0)
            return;
        BaseFragment f = mBackFragments.remove(count - 1);

        if (f != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_fragment_null, R.animator.slide_fragment_out);
            transaction.remove(f);
            // When fragments remain, the new top is the one shown and resumed.
            if (mBackFragments.size() > 0) {
                f = mBackFragments.get(mBackFragments.size() - 1);

            }

            transaction.show(f);
            f.resume();
            // Allowing state loss lets the pop commit even after the activity's state has been
            // saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    private void showBeforeFragment(FragmentTransaction transaction, float fragment_width, float fragment_height) {
        for (int i = mBackFragments.size() - 2; i >= 0; i--) {
            BaseFragment f = mBackFragments.get(i);
            if (f != null && !f.isHidden()) {
                if (f.getFragmentWidth() > fragment_width) {
                    fragment_width = f.getFragmentWidth();
                    transaction.show(f);
                    f.resume();
                } else if (f.getFragmentHeight() > fragment_height) {
                    fragment_height = f.getFragmentHeight();
                    transaction.show(f);
                    f.resume();
                } else {
                    return;
                }
            }
        }
    }

    public boolean backPressed(MainActivity activity) {
        boolean ret = false;
        // Returns true only when a fragment was popped, so the caller knows the back key was
        // consumed.
        if (mBackFragments.size() > 0) {
            ret = true;
            removeFragment(activity);

        }

        return ret;
    }

    public int getCount() {
        return mBackFragments.size();
    }

}
