package com.dalvotix.client.farm;

import android.support.v4.app.Fragment;

/**
 * The recommended song lists page (歌单推荐). Song list pages compare their source page with this
 * class's name to count plays and collects made from it.
 */
public class FarmRecommendSongListFragment extends Fragment {
}
