/*
 * Hosts LocalVideoEditFragment as the whole window content and passes it the launching intent's
 * extras as arguments.
 */
package com.zaltatro.coolshot.ui.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.zaltatro.coolshot.file.AppContextHolder;
import com.zaltatro.coolshot.ui.base.BaseActivity;

public class LocalVideoEditActivity extends BaseActivity {


    private final String tag = "LocalVideoEditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.init2(this);
        // A window feature must be requested before content is added, which is why this comes
        // ahead of the fragment transaction.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            Fragment newFragment = new LocalVideoEditFragment();
            Bundle args = getIntent().getExtras();
            newFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, newFragment).commit();
        }

    }
}
