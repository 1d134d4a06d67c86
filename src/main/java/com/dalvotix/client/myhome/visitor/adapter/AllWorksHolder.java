/*
 * Finds the "all works" text view and, when the hosting fragment is a WorkSongVisitorFragment,
 * gives that view to the fragment so the fragment controls its text.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.myhome.visitor.fragments.WorkSongVisitorFragment;

/**
 * 类概述:所有作品的按钮View
 */
public class AllWorksHolder extends BaseViewHolder2 {
    private TextView allWorksText;

    public AllWorksHolder (View rootView, Fragment fragment){
        super(rootView);
        allWorksText = (TextView) rootView.findViewById(R.id.all_worket_tv);
        if (fragment != null && fragment instanceof WorkSongVisitorFragment) {
            ((WorkSongVisitorFragment) fragment).setAllWorksText(allWorksText);
        }
    }
    /**
     * Empty, because the fragment sets the text rather than adapter data.
     */
    @Override
    public void bind(Object object, int position) {

    }
}
