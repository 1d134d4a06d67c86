/*
 * Shows recently played songs for picking: beginAction attaches a LatelyPlaylistFragment to the
 * content container, tagged with the fragment's simple class name. onEventMainThread finishes the
 * screen when a SongHolder event arrives, and ChooseSongActivity posts one when a song is chosen
 * in MODEL_FOR_GET mode.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.event.SongHolder;

/**
 * 选择最近播放歌曲
 */
public class ChooseLatelyPlaylistActivity extends ChooseSongBaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("最近播放");
    }

    @Override
    protected void beginAction() {
        LatelyPlaylistFragment fragment = new LatelyPlaylistFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // A fromSource of 1 selects the 互动 play labels; every other value, including 0, selects
        // the 圈子 labels.
        if (fromSource == 1) {
            SingBaseSupportFragment.putPlayArgs(bundle, "互动", "互动发布");
        } else {
            SingBaseSupportFragment.putPlayArgs(bundle, "圈子", "圈子发布");
        }
        FragmentTransaction transaction = prepareFragmentTransaction(fragment);
        transaction.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        transaction.commit();
    }

    public void onEventMainThread(SongHolder songHolder) {
        finish();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_latelyplaylist;
    }
}
