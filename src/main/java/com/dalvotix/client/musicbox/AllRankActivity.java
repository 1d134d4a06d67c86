package com.dalvotix.client.musicbox;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvotix.client.musicbox.ui.RankingFragment;

/**
 * All ranks, opened from the "more" button of the old ranking page: hosts the rank list page
 * (musicbox.ui.RankingFragment) and starts its first load.
 */
public class AllRankActivity extends AppCompatActivity {

    private static final String STATE_CONTAINER_ID = "container_id";

    private int mContainerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID);
        }
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        container.setId(mContainerId);
        setContentView(container);
        RankingFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (RankingFragment) getSupportFragmentManager().findFragmentById(mContainerId);
        }
        if (fragment == null) {
            fragment = new RankingFragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
        fragment.loadDataWhenReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, mContainerId);
    }
}
