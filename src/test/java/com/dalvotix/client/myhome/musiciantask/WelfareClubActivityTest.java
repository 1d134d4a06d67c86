package com.dalvotix.client.myhome.musiciantask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Job myhome 16: exchange 音豆 for goods in the welfare club (音乐人福利社), as the musician centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class WelfareClubActivityTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Opens the club, taps the 100 音豆 good's exchange button (its row's change view) and confirms 马上兑换. */
    private static WelfareClubActivity exchange() throws Exception {
        WelfareClubActivity club = Screens.open(WelfareClubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelfareClubActivity.class));
        View root = club.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "首页推荐位"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("音乐人福利社"));
        // the balance (musician/UserBillInfo, asked on resume) is kept by the list, out of sight: give it its moment
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            Screens.idle();
        }
        Screens.view(club, "change").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog goods = ShadowDialog.getLatestDialog();
        assertTrue(goods != null && goods.isShowing());
        Screens.clickText(goods.getWindow().getDecorView(), "马上兑换");
        return club;
    }

    @Test
    public void tooFewBeansForTheGoodAsksToDoTasksFirst() throws Exception {
        ServerSession.signIn("13800000001");
        WelfareClubActivity club = exchange();
        Dialog noBeans = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(noBeans.getWindow().getDecorView()).toString(),
                noBeans.isShowing() && Screens.texts(noBeans.getWindow().getDecorView()).contains("去做任务"));
        assertNull(shadowOf(club).getNextStartedActivity());
    }

    @Test
    public void enoughBeansGoOnToPickTheAlbumForTheGood() throws Exception {
        ServerSession.signIn("13800000003");
        WelfareClubActivity club = exchange();
        Activity albums = Screens.follow(club);
        assertEquals(AlbumListActivity.class, albums.getClass());
        assertEquals("首页推荐位", ((MusicianGoods) albums.getIntent().getSerializableExtra("musician_key")).getTitle());
        // the musician's own albums (songlist/AlbumList), after the rows of their original and cover songs
        View list = albums.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(list, "Harbour Lights"));
        assertTrue(Screens.texts(list).toString(), Screens.shows(list, "我的原创歌曲") && Screens.shows(list, "Harbour Lights"));
        assertFalse(Screens.texts(list).toString(), Screens.shows(list, "River Days"));
    }
}
