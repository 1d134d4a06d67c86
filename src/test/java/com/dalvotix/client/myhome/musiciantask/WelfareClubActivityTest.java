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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.myhome.musiciantask.adapter.WelfareClubAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.player.LocalPlayback;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Exchange 音豆 for goods in the welfare club (音乐人福利社), as the musician centre opens it. */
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
    private static WelfareClubActivity exchange(int balance) throws Exception {
        WelfareClubActivity club = open(balance);
        Screens.view(club, "change").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog goods = ShadowDialog.getLatestDialog();
        assertTrue(goods != null && goods.isShowing());
        Screens.clickText(goods.getWindow().getDecorView(), "马上兑换");
        return club;
    }

    /** Opens the club and waits for its goods and the user's balance. */
    private static WelfareClubActivity open(int balance) throws Exception {
        WelfareClubActivity club = Screens.open(WelfareClubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelfareClubActivity.class));
        View root = club.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "首页推荐位"));
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("音乐人福利社"));
        // the balance (musician/UserBillInfo, asked on resume) is kept by the list, out of sight
        Screens.until(() -> beans(club) == balance);
        assertEquals(balance, beans(club));
        return club;
    }

    /** The balance the club's list holds for its exchange buttons. */
    private static int beans(WelfareClubActivity club) {
        try {
            Field adapter = TDataListActivity.class.getDeclaredField("adapter");
            Field count = WelfareClubAdapter.class.getDeclaredField("count");
            adapter.setAccessible(true);
            count.setAccessible(true);
            return count.getInt(adapter.get(club));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tooFewBeansForTheGoodAsksToDoTasksFirst() throws Exception {
        ServerSession.signIn("13800000001");
        WelfareClubActivity club = exchange(90);
        Dialog noBeans = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(noBeans.getWindow().getDecorView()).toString(),
                noBeans.isShowing() && Screens.texts(noBeans.getWindow().getDecorView()).contains("去做任务"));
        assertNull(shadowOf(club).getNextStartedActivity());
    }

    /**
     * With 200 音豆 the 100 音豆 good goes on to the album list, the album's songs and the promotion's confirmation; the
     * exchange is sent for the song, and the server's answer is shown. The song's type goes out as "0" whatever the
     * song is (MusicListAdapter compares its type with blank strings, first commit), so the stand-in, which reads it as
     * ListSongs' kind, refuses it: the balance and the bean history stay as they were.
     */
    @Test
    public void enoughBeansGoOnToPickAnAlbumsSongForTheGood() throws Exception {
        ServerSession.signIn("13800000003");
        WelfareClubActivity club = exchange(200);
        Activity albums = Screens.follow(club);
        assertEquals(AlbumListActivity.class, albums.getClass());
        assertEquals("首页推荐位", ((MusicianGoods) albums.getIntent().getSerializableExtra("musician_key")).getTitle());
        // the musician's own albums (songlist/AlbumList), after the rows of their original and cover songs
        View list = albums.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(list, "Harbour Lights"));
        assertTrue(Screens.texts(list).toString(), Screens.shows(list, "我的原创歌曲") && Screens.shows(list, "Harbour Lights"));
        assertFalse(Screens.texts(list).toString(), Screens.shows(list, "River Days"));

        Screens.clickText(list, "Harbour Lights");
        Activity songs = Screens.follow(albums);
        assertEquals(MusicListActivity.class, songs.getClass());
        View songList = songs.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(songList, "Quiet Harbour"));
        Screens.view(songs, "extension").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认推广"));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(confirm).toString(), Screens.shows(confirm, "Quiet Harbour") && Screens.shows(confirm, "库存5"));
        Screens.clickText(confirm, "确认推广");
        Screens.until(() -> Screens.toasted("作品不存在"));
        assertTrue(Screens.toasted("作品不存在"));
        assertFalse(songs.isFinishing());

        WelfareClubActivity again = open(200);
        // the title, above the list, is found with the list back at its top, where the user's card is
        assertTrue(Screens.shows(again.getWindow().getDecorView(), "音乐人福利社"));
        Screens.view(again, "bean_log").performClick();
        Activity history = Screens.follow(again);
        assertEquals(YdlogActivity.class, history.getClass());
        View rows = history.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(rows, "ε=(´ο｀*)))你还没有音豆明细哦"));
        assertTrue(Screens.texts(rows).toString(), Screens.shows(rows, "ε=(´ο｀*)))你还没有音豆明细哦"));
        // the rules came with the (empty) history
        Screens.view(history, "client_layer_help_button").performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "音豆明细规则"));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
                Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "音豆明细规则"));
    }

    /** On the album's song list the play icon of a song plays it, as a tap on its row does: the player asks for its address. */
    @Test
    public void aSongsPlayIconOnTheGoodsSongListPlaysIt() throws Exception {
        LocalPlayback.freshOnWifi();
        ServerSession.signIn("13800000003");
        Activity albums = Screens.follow(exchange(200));
        View list = albums.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(list, "Harbour Lights"));
        Screens.clickText(list, "Harbour Lights");
        Activity songs = Screens.follow(albums);
        View songList = songs.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(songList, "Quiet Harbour"));
        LocalPlayback.bind();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Screens.inRow(songList, "Quiet Harbour", R.id.image).performClick();
            Screens.until(() -> log.toString().contains("song/getSongUrl"));
        } finally {
            System.setOut(out);
            LocalPlayback.stop();
        }
        assertTrue("the player never asked for the song's address", log.toString().contains("song/getSongUrl 200"));
    }
}
