package com.dalvotix.client.live.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

/**
 * Finds the fragments a FragmentPagerAdapter has added for a pager.
 */
public class FragmentUtils {

    /**
     * The fragment of a pager's page, or null while the adapter has not added it. A
     * FragmentPagerAdapter tags each page's fragment with the pager's id and the page's position.
     */
    public static Fragment findFragment(FragmentManager manager, ViewPager pager, int position) {
        if (manager == null || pager == null) {
            return null;
        }
        return manager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }
}
