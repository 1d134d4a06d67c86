package com.dalvotix.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.MusicCommentActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job app 49: the shared song menu (SongMenuDialog2, which song lists open from a row's "more").
 * Another user's song gets a report item; "歌曲评论" opens the song's comments; "下载歌曲" while
 * signed out asks to sign in first, whose "登录" opens the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenuDialog2Test {

    private static Song song(int status) {
        Song song = new Song(5001, "yc");
        song.setName("Morning Field");
        song.setStatus(status);
        User singer = new User();
        singer.setId(1001);
        song.setUser(singer);
        song.setUserId(1001);
        return song;
    }

    private static SongMenuDialog2 open(Activity list, Song song) {
        SongMenuDialog2 menu = new SongMenuDialog2(list, song);
        menu.show();
        Screens.idle();
        return menu;
    }

    @Test
    public void theMenuOpensCommentsAndAsksASignedOutUserToSignInBeforeDownloading() throws Exception {
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        Activity list = Screens.open(Activity.class, new Intent());

        SongMenuDialog2 menu = open(list, song(0));
        View root = menu.getWindow().getDecorView();
        List<String> titles = new ArrayList<>();
        for (MenuItem item : menu.loadMenuItems()) {
            titles.add(item.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("举报歌曲"));
        Screens.clickText(root, "歌曲评论");
        Intent comments = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(5001, ((Song) comments.getSerializableExtra("song")).getId());
        assertFalse(menu.isShowing());

        menu = open(list, song(0));
        Screens.clickText(menu.getWindow().getDecorView(), "下载歌曲");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(Screens.texts(prompt.getWindow().getDecorView()).contains("该操作要登录才能使用哦!"));
        prompt.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
