package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dalvotix.client.R;
import com.dalvotix.client.drama.lyric.DjRecommendSectionTest;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Guess you like: the page the player's recommend section opens
 * (ActivityUtils.toGuessULikeActivity(activity, "play")) gets its list (song/getsonglist
 * "recommend"), made for the signed-in listener, and shows its header, with the list's collected
 * mark as song/songlistcollectioncheck answers it (Lin Yue collected Friday Covers only), without
 * a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessULikeActivityTest {

    private ActivityController<PlayerActivity> player;

    @After
    public void stopPlayback() {
        player.pause().stop().destroy();
        Screens.idle();
        LocalPlayback.stop();
    }

    @Test
    public void theListMadeForTheListenerHasItsHeader() throws Exception {
        ServerSession.signIn("13800000001");
        player = DjRecommendSectionTest.playerPlayingMorningRiver();
        ActivityUtils.toGuessULikeActivity(player.get(), "play");
        Activity page = Screens.follow(player.get());
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lin Yue"));
        assertFalse(Screens.toasted("歌单不存在"));
        assertFalse(Screens.toasted(page.getString(R.string.server_err)));
        ImageView collect = (ImageView) root.findViewById(R.id.iv_dj_collect);
        assertEquals(R.drawable.dj_wsc, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }
}
