/*
 * Checks the notification and privacy settings screen in three cases: signed in, signed out, and
 * with no network. Signed in, the switches show the server's stored notice settings and a click
 * saves the change there. In the store, 1 reads as on and 2 as off: praise (type 5) is seeded with
 * 2 and shows off, and after one click it holds 1. At-me (type 4) is not seeded, shows on, and is
 * stored as 2 after its click. The works switch is read from and written to the device, not the
 * server.
 */
package com.dalvotix.client.myhome.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Notification and privacy settings. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * Stops the shared server once, after all three tests; the tests below set their own login
     * state.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void switchesShowTheServersSettingsAndAChangeIsSavedThere() throws Exception {
        // signIn returns the user id, which keys the seeded setting and the later checks in the
        // store.
        int me = ServerSession.signIn("13800000003");
        // The server's store is reached through start(), as the later checks do; seeding type 5
        // with 2 makes the praise switch load as off.
        ApiServer.start().getStore().setNoticeSetting(me, 5, 2);
        // SettingActivity's push row starts it with a plain intent.
        SetActivity set = Screens.open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        assertTrue(Screens.texts(set.getWindow().getDecorView()).contains("通知与隐私设置"));

        CheckBox praise = (CheckBox) Screens.view(set, "praise_push_toggle");
        CheckBox atMe = (CheckBox) Screens.view(set, "at_me_push_toggle");
        // the layout starts with both off; the server's answer turns at-me on and leaves praise (5) off
        Screens.until(() -> !praise.isChecked() && atMe.isChecked());
        assertTrue(atMe.isChecked());
        assertFalse(praise.isChecked());

        // A click both flips the box and sends the change; the toast confirms the server accepted
        // it.
        praise.performClick();
        Screens.until(() -> Screens.toasted("设置成功"));
        assertTrue(Screens.toasted("设置成功"));
        assertEquals(1, ApiServer.start().getStore().noticeSetting(me, 5));
        atMe.performClick();
        // The save is asynchronous, so the store is polled until the at-me value turns to 2 before
        // the assert.
        Screens.until(() -> ApiServer.start().getStore().noticeSetting(me, 4) == 2);
        assertEquals(2, ApiServer.start().getStore().noticeSetting(me, 4));

        // The followed musicians' works switch is kept on the device, not on the server.
        CheckBox works = (CheckBox) Screens.view(set, "follow_musician_works_push_toggle");
        // The device-stored value and the box must agree before the click, so the flip below can
        // be checked against it.
        boolean worksBefore = UserApi.isFollowMusicianWorksPushSwitch();
        assertEquals(worksBefore, works.isChecked());
        works.performClick();
        Screens.idle();
        // The inverted value shows that the click wrote the device setting.
        assertEquals(!worksBefore, UserApi.isFollowMusicianWorksPushSwitch());
    }

    @Test
    public void signedOutTheLoadFailureIsShownAndARefusedSwitchGoesBack() throws Exception {
        ApiServer.start();
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        SetActivity set = Screens.open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        Screens.until(() -> Screens.toasted("请先登录"));
        assertTrue(Screens.toasted("请先登录"));
        CheckBox praise = (CheckBox) Screens.view(set, "praise_push_toggle");
        boolean before = praise.isChecked();
        praise.performClick();
        // The box flips at once on the click; it goes back to its old state only after the save is
        // refused.
        assertEquals(!before, praise.isChecked());
        Screens.until(() -> praise.isChecked() == before);
        assertEquals(before, praise.isChecked());
    }

    @Test
    public void offlineTheWorksSwitchShowsTheStoredSettingWithoutANetworkToast() throws Exception {
        ServerSession.signIn("13800000003");
        // stored on (the default), while the layout starts the switch off
        UserApi.setFollowMusicianWorksPushSwitch(true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SetActivity set = Screens.open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        Screens.idle();
        CheckBox works = (CheckBox) Screens.view(set, "follow_musician_works_push_toggle");
        assertTrue(works.isChecked());
        // The works switch reads its setting from the device, so going offline must neither raise
        // the network toast nor change the stored value.
        assertFalse(Screens.toasted("当前网络不可用"));
        assertTrue(UserApi.isFollowMusicianWorksPushSwitch());
    }
}
