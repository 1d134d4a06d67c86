package com.dalvotix.client.farm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.interaction.ActivitiesFragment;

/**
 * The activities page ("活动页"): hosts ActivitiesFragment and opens it on the tab given by the
 * int extra "PAGE" (0 when absent).
 */
public class AllActiveActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.content);
        setContentView(container);
        if (savedInstanceState == null) {
            ActivitiesFragment fragment = new ActivitiesFragment();
            fragment.setCurrentPage(getIntent().getIntExtra("PAGE", 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }
}
