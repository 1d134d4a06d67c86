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
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared song menu (SongMenuDialog2, which song lists open from a row's "more").
 * Another user's song gets a report item; "歌曲评论" opens the song's comments; "下载歌曲" while
 * signed out asks to sign in first, whose "登录" opens the sign-in page; signed in, it asks the
 * server for the song's download (songdownload/getPermission, then songdownload/download), offers
 * the qualities it answers and puts the chosen one on the download list.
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

    /** An ordinary song's menu (not a local file, not a posted UGC) shows its items tappable, at full strength. */
    @Test
    public void anOrdinarySongsMenuShowsItsItemsTappable() {
        MyApplication.getInstance().isLogin = false;
        Activity list = Screens.open(Activity.class, new Intent());

        View root = open(list, song(0)).getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("歌曲评论"));
        View row = Screens.inRow(root, "歌曲评论", R.id.menuIv);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertTrue(row.isEnabled());
        assertEquals(1f, row.getAlpha(), 0f);
    }

    @Test
    public void aSignedInUserDownloadsTheSongInTheQualityTheServerOffers() throws Exception {
        ServerSession.signIn("13800000002");
        AppPreference.getInstance().setNetworkDownloadAlert(true);
        Activity main = mainScreen();

        SongMenuDialog2 menu = open(main, song(0));
        Screens.clickText(menu.getWindow().getDecorView(), "下载歌曲");
        Screens.until(() -> shown(com.dalvotix.client.widget.QualityDialog.class) != null);
        Dialog qualities = shown(com.dalvotix.client.widget.QualityDialog.class);
        List<String> texts = Screens.texts(qualities.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("流畅音质(约1-2M)"));
        qualities.findViewById(R.id.download_btn).performClick();
        Screens.until(() -> Screens.toasted("已加入“我的”下载列表"));
        Screens.until(() -> downloadRows() > 0);
        assertEquals(1, downloadRows());
    }

    /** The showing dialog of this class (the main screen's start may show its own popups meanwhile). */
    public static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The main screen as the splash screen opens it, once its start-up task (2 s on) has bound the
     * download service (AppInitializer), as every download of the app finds it.
     */
    public static Activity mainScreen() throws Exception {
        MyApplication.getInstance().yesProtocol();
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), com.dalvotix.client.activity.MainActivity.class)
                .putExtra("splash_key", true);
        Activity main = Screens.open(com.dalvotix.client.activity.MainActivity.class, fromSplash);
        Screens.until(DownloadServiceUtils::isBind);
        assertTrue("the main screen's start did not bind the download service", DownloadServiceUtils.isBind());
        return main;
    }

    @After
    public void unbind() {
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    private static int downloadRows() {
        android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.zaltatro.framework.download.provider.news.Downloads.CONTENT_URI, null, null, null, null);
        int count = rows == null ? 0 : rows.getCount();
        if (rows != null) {
            rows.close();
        }
        return count;
    }
}
