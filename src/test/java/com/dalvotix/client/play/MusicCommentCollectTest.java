package com.dalvotix.client.play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ActivityUtils;
import com.zaltatro.android.player.PlaylistDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import server.MyhomeRoutes;

/**
 * Favourite (collect) a song: a signed-in user opens a song's comment page
 * (ActivityUtils.toMusicCommentActivity, as the player's menu does) and taps the heart in its
 * header: "收藏成功" and the song is in the local "my favourites" list (PlaylistDao) and, once
 * synced (go/postLocalMusicbox), in the user's collection on the server; a second tap says
 * "取消收藏成功" and takes it out of both.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCommentCollectTest {

    @After
    public void signOut() {
        MyApplication.getInstance().logout();
    }

    @Test
    public void theHeartAddsTheSongToMyFavouritesAndASecondTapTakesItOut() throws Exception {
        int me = ServerSession.signIn("13800000002");
        MyhomeRoutes server = MyhomeRoutes.of(ApiServer.start().getStore());
        Song song = new Song(5001, "yc");
        song.setName("Morning River");
        User user = new User();
        user.setId(1001);
        user.setName("Lin Yue");
        song.setUser(user);
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityUtils.toMusicCommentActivity(from, song);
        MusicCommentActivity page = (MusicCommentActivity) Screens.follow(from);
        Screens.idle();
        Screens.texts(page.getWindow().getDecorView());
        View heart = page.findViewById(R.id.tv_collection);
        assertFalse(PlaylistDao.isSongInPlaylist(page, "yc_5001", PlaylistDao.collectionPlaylistName));

        heart.performClick();
        Screens.idle();
        assertTrue(Screens.toasted("收藏成功"));
        assertTrue(PlaylistDao.isSongInPlaylist(page, "yc_5001", PlaylistDao.collectionPlaylistName));
        // the app keeps the server's time of the change once it has the answer
        Screens.until(() -> !PrefsHelper.getString(page, "last_collection_time" + me, "").isEmpty());
        assertTrue(server.collected(me).contains(5001));

        heart.performClick();
        Screens.idle();
        assertTrue(Screens.toasted("取消收藏成功"));
        assertFalse(PlaylistDao.isSongInPlaylist(page, "yc_5001", PlaylistDao.collectionPlaylistName));
        Screens.until(() -> !server.collected(me).contains(5001));
        assertFalse(server.collected(me).contains(5001));
    }

    @Test
    public void withoutASongThePageSaysSoAndCloses() {
        Intent noSong = new Intent(MyApplication.getContext(), MusicCommentActivity.class);
        MusicCommentActivity page = Screens.open(MusicCommentActivity.class, noSong);
        assertTrue(Screens.toasted("无法获取歌曲id"));
        assertTrue(page.isFinishing());
    }
}
