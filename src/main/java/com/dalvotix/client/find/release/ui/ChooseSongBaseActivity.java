/*
 * Base screen for picking a song: subclasses supply the list logic and call onClickResult when a
 * song is tapped, while the header button opens ChooseSearchSongActivity for a search. The intent
 * extras read in readIntentData decide two things. "model" picks how the chosen song is delivered:
 * 0 posts a SongHolder on the EventBus, and 1 returns it to the caller as a "key_song" result with
 * code 102. FROM_KEY marks callers whose songs must pass the UGC check. A song picked on the
 * search screen comes back through onActivityResult and takes the same onClickResult path, so both
 * routes deliver alike.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.SongBookRequest;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.release.event.SongHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.ypy.eventbus.EventBus;

/**
 * 歌曲选框的基类
 *
 */

public abstract class ChooseSongBaseActivity extends SingBaseCompatActivity {
    /**
     * Value of the FROM_KEY extra that makes onClickResult refuse songs whose isPostUGC is true.
     */
    public static final int FROM_DYNAMIC = 1;
    public static final String FROM_KEY = "from_key";
    /**
     * Delivery mode from the "model" extra, defaulting to 0; it is passed on to the search screen
     * so that screen returns songs the same way.
     */
    protected int selectMode;
    protected int fromSource;

    @Override
    protected BaseLogic creatLogic() {
        return createSongBookRequest();
    }

    /**
     * Returns null here; subclasses override this to give the logic that creatLogic hands to the
     * base class.
     */
    protected SongBookRequest createSongBookRequest() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        selectMode = intent.getIntExtra("model", 0);
        fromSource = intent.getIntExtra(FROM_KEY, 0);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initViews() {
        // The search icon is tinted with the skin colour using SRC_ATOP, which keeps the icon's
        // shape and replaces its colour.
        Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.search_sm_icon);
        drawable.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
        helpButton.setImageDrawable(drawable);
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                DynamicSquareReport.reportMasterAddMusicSearch(ChooseSongBaseActivity.this);
                Intent intent = new Intent(ChooseSongBaseActivity.this,ChooseSearchSongActivity.class);
                intent.putExtra("model", selectMode);
                // Request code 102 must match the check in onActivityResult, which also expects
                // result code 102 and a "key_song" extra.
                startActivityForResult(intent,102);
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {

    }

    /**
     * With fromSource equal to FROM_DYNAMIC, a song whose isPostUGC is true shows a toast and
     * leaves the screen open. Otherwise the song is delivered per selectMode and the activity
     * finishes; a selectMode other than 0 or 1 delivers nothing but still finishes.
     */
    public void onClickResult(Song song) {
        if (fromSource == FROM_DYNAMIC) {
            if (song.isPostUGC()) {
                showToast("该歌曲暂不支持");
                return;
            }
        }
        if (selectMode == 0) {
            EventBus.getDefault().post(new SongHolder(song));
        } else if (selectMode == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_song",song);
            intent.putExtras(bundle);
            setResult(102,intent);
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the shared player when the picker is destroyed, so playback does not outlive the
        // screen.
        PlayerController.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 102 and the song must be non-null; anything else, such as the user
        // backing out of search, is ignored.
        if (requestCode == 102 && resultCode == 102 && data!=null) {
            Song song = data.getParcelableExtra("key_song");
            if(song!=null) onClickResult(song);
        }
    }
}
