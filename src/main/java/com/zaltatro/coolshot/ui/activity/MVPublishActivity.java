/*
 * Hosts PublishMvFragment in the content area, passing it the launch extras, and keeps a reference
 * to it. After recreation the restored fragment is found again by its container id. When a new
 * intent arrives, its "data" VideoModel extra is passed to the fragment through updateModel.
 */
package com.zaltatro.coolshot.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.ui.base.BaseActivity;

public class MVPublishActivity extends BaseActivity
{
    private PublishMvFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState == null)
        {
            fragment = new PublishMvFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
        else
        {
            // No tag was used when adding the fragment, so the container id is the only way to
            // find it again.
            fragment = (PublishMvFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        VideoModel model = intent.getParcelableExtra("data");
        // The fragment created or restored in this instance's onCreate receives the update.
        if (fragment != null)
            fragment.updateModel(model);
    }
}
