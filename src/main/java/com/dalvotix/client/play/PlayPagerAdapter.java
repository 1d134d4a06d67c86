package com.dalvotix.client.play;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvotix.client.fragment.SingBaseWorkerFragment;

import java.util.List;

/**
 * Pages of NewPlayActivity's pager over the list it is given (play list, lyrics, afflatus); it
 * keeps the reference, so a cleared list empties the pager on notifyDataSetChanged.
 */
class PlayPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<? extends SingBaseWorkerFragment> fragments;

    PlayPagerAdapter(Context context, FragmentManager fm, List<? extends SingBaseWorkerFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
