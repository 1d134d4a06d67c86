package com.dalvotix.client.myhome.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Seeing my home ("Me" tab) on the older home page MyHomeFragmentOld, shown as the
 * "我" tab shows its page: signed in, the header shows the user the server knows; its settings icon
 * opens the settings; signed out, the icon asks the user to log in first.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentOldTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    private static FragmentActivity show(MyHomeFragmentOld page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Screens.idle();
        return host;
    }

    @Test
    public void signedInTheHeaderShowsTheUser() throws Exception {
        ServerSession.signIn("13800000001");
        MyHomeFragmentOld page = new MyHomeFragmentOld();
        FragmentActivity host = show(page);
        View root = host.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Lin Yue"));

        // signed in, the settings icon opens the settings
        Screens.view(host, "set_iv").performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedOutTheSettingsAskToLogIn() throws Exception {
        ApiServer.start();
        // signed out as the page reads it
        MyApplication.getInstance().isLogin = false;
        FragmentActivity host = show(new MyHomeFragmentOld());
        Screens.view(host, "set_iv").performClick();
        Screens.idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("该操作要登录才能使用哦!"));
    }
}
