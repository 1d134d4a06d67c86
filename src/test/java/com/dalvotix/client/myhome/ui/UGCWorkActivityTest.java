/*
 * Robolectric test that the app's link with page=mywork opens the signed-in user's UGC works. It
 * signs in, accepts the protocol and builds MainActivity on an ACTION_VIEW intent for that link.
 * It then follows the activity MainActivity starts. The list must include two of this user's songs
 * and leave out a third. The server and login flag are reset after the class.
 */
package com.dalvotix.client.myhome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** The UGC works list, opened by MainActivity's link page=mywork for the signed-in user (partner api.php getSongList). */
@RunWith(RobolectricTestRunner.class)
public class UGCWorkActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void myWorkLinkListsMyOwnSongs() throws Exception {
        // signIn returns the user's id, which the link carries as userid, so the works opened
        // belong to this account.
        int me = ServerSession.signIn("13800000001");
        ((MyApplication) RuntimeEnvironment.getApplication()).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=mywork&userid=" + me + "&code=x"));
        // setClassName makes the link explicit for MainActivity, so Robolectric builds that
        // activity without resolving the scheme.
        link.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Runs queued main-looper work, so the works screen MainActivity starts is recorded before
        // follow reads it.
        Screens.idle();
        Activity works = Screens.follow(main);
        assertEquals(UGCWorkActivity.class, works.getClass());
        View root = works.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Long Road Home"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Morning River"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Paper Lanterns"));
    }
}
