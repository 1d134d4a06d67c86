package com.dalvotix.client.find;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalvotix.client.fragment.FragmentListAdapter;

import java.util.ArrayList;

/**
 * Pages of the find screen, in the order of the list FindFragment builds.
 */
class FindPagerAdapter extends FragmentListAdapter {

    FindPagerAdapter(FindFragment fragment, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
