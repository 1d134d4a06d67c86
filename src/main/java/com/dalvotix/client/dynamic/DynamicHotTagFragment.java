package com.dalvotix.client.dynamic;

import android.os.Bundle;

import com.dalvotix.client.search.SearchSongFragment;

/**
 * Songs under one hot tag: the song search run with the tag as its keyword, over all song types.
 */
public class DynamicHotTagFragment extends SearchSongFragment {

    public static DynamicHotTagFragment newInstance(int type, String hotTag) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("SearchSongFragment_Type", 0);
        args.putString("dynamic_hot_tag", hotTag);
        DynamicHotTagFragment fragment = new DynamicHotTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle b) {
        super.handleArguments(b);
        String hotTag = b.getString("dynamic_hot_tag");
        if (hotTag != null) {
            keyword = hotTag;
        }
    }
}
