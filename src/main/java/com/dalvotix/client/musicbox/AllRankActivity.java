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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        RankingFragment fragment = new RankingFragment();
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        fragment.loadDataWhenReady();
    }
}
