/*
 * Shows the user's favorite songs for picking: beginAction places a FavoriteFragment into the
 * content container with play labels chosen by fromSource. The screen closes itself once a
 * SongHolder event arrives on the main thread, which ChooseSongActivity posts when a song is
 * picked in MODEL_FOR_GET mode.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.event.SongHolder;

/**
 * 选择收藏歌曲
 */
public class ChooseCollectionActivity extends ChooseSongBaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("我的收藏");
    }

    @Override
    protected void beginAction() {
        FavoriteFragment songBoxFragment = new FavoriteFragment();
        Bundle bundle = new Bundle();
        songBoxFragment.setArguments(bundle);
        // A fromSource of 1 tags playback with the 互动 labels; any other value falls back to the 圈子
        // labels.
        if (fromSource == 1) {
            SingBaseSupportFragment.putPlayArgs(bundle, "互动", "互动发布");
        } else {
            SingBaseSupportFragment.putPlayArgs(bundle, "圈子", "圈子发布");
        }
        FragmentTransaction transaction = prepareFragmentTransaction(songBoxFragment);
        transaction.replace(R.id.content, songBoxFragment, songBoxFragment.getClass().getSimpleName());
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
