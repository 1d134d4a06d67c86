package com.dalvotix.client.mv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import cn.jzvd.JZVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Watch an MV: the deep link page=mv opens MvDetailActivity, whose detail
 * fragment asks mv/detail for the MV and shows it; the player gets the MV's play addresses
 * (mv/play), and 收藏 collects it for the signed-in user (mv/collectOperate).
 */
@RunWith(RobolectricTestRunner.class)
public class MvDetailActivityTest {

    private Activity linked(String mvId) throws Exception {
        server.ApiServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=mv&mvid=" + mvId));
        link.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity mv = Screens.follow(Screens.open(MainActivity.class, link));
        assertEquals(MvDetailActivity.class, mv.getClass());
        return mv;
    }

    @Test
    public void theLinkedMvIsShown() throws Exception {
        Activity mv = linked("7101");
        Screens.until(() -> Screens.shows(mv.getWindow().getDecorView(), "Harbour lights"));
        assertTrue(Screens.shows(mv.getWindow().getDecorView(), "Harbour lights"));
    }

    @Test
    public void theLinkedMvGetsItsAddressesAndIsCollected() throws Exception {
        ServerSession.signIn("13800000002");
        Activity mv = linked("7103");
        JZVideoPlayer player = mv.findViewById(R.id.videoplayer);
        Screens.until(() -> player.dataSourceObjects != null);
        assertTrue(player.dataSourceObjects != null);
        View root = mv.getWindow().getDecorView();
        // the MV's row (item_mv_detail_info) with its 收藏
        Screens.until(() -> Screens.shows(root, "收藏"));
        Screens.texts(root); // lays the list out again: the looper's layout left it no room
        root.findViewById(R.id.collect_img).performClick();
        Screens.until(() -> Screens.toasted("收藏成功"));
        assertTrue(Screens.toasted("收藏成功"));
    }
}
