package com.dalvotix.client.drama.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;
import com.zaltatro.common.player.PlayerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Radio drama: an episode tapped in the 云盘's 广播剧 tab (song/user_radio_dramas)
 * plays, and the player's drama page (RadioSection) shows the drama's cast and episodes
 * (song/radio_drama_info) and the other dramas (song/radio_drama_recommend).
 */
@RunWith(RobolectricTestRunner.class)
public class RadioSectionTest {

    private ActivityController<PlayerActivity> screen;

    @After
    public void stopPlayback() {
        LocalPlayback.leave(screen);
    }

    @Test
    public void aTappedEpisodeShowsItsDramaAndTheOtherDramasInThePlayer() throws Exception {
        ServerSession.signIn("13800000003");
        MainActivity main = (MainActivity) SongMenuDialog2Test.mainScreen();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.myIndex).performClick();
        Screens.until(() -> Screens.shows(main.getWindow().getDecorView(), "Chen Xi"));
        Screens.view(main, "yunpanView").performClick();
        MyWorkActivity works = (MyWorkActivity) Screens.follow(main);
        View root = works.getWindow().getDecorView();
        Screens.clickText(root, "我的作品");
        Screens.until(() -> Screens.shows(root, "Harbour Nights 2"));
        LocalPlayback.freshOnWifi();
        LocalPlayback.bind();
        Thread.sleep(1100); // the player drops a control within 1 s of the last, as a user waits
        Screens.clickText(root, "Harbour Nights 2");
        Screens.until(() -> PlayerController.fetchCurrentSong() != null && "Harbour Nights 2".equals(PlayerController.fetchCurrentSong().getName()));
        // the episode's address (song/getSongUrl) and file come down and it plays
        Screens.until(() -> LocalPlayback.state() == 5);
        assertEquals(5, LocalPlayback.state());

        // the mini bar opens the player
        screen = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        View page = screen.get().findViewById(R.id.homeRecyclerView);
        Screens.until(() -> Screens.shows(page, "Paper Moon"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "饰 Ah Lan") && Screens.shows(page, "Lin Yue"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "Harbour Nights 1"));
        assertTrue(Screens.texts(page).toString(), Screens.shows(page, "Paper Moon"));
    }
}
