package com.dalvotix.client.play;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;

import java.util.ArrayList;

/**
 * Pages of NewPlayActivity's pager over the list it is given (play list, lyrics, afflatus); it
 * keeps the reference, so a cleared list empties the pager on notifyDataSetChanged.
 */
class PlayPagerAdapter extends FragmentListAdapter {

    PlayPagerAdapter(Context context, FragmentManager fm, ArrayList<? extends SingBaseWorkerFragment> fragments) {
        super(fm, fragments);
    }
}
