package com.dalvotix.client.mv.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.MyCollectActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Job "my collected MVs" of part music: the MV tab of my collections (MyCollectActivity) lists the MVs I collected (mv/CollectList). */
@RunWith(RobolectricTestRunner.class)
public class CollectMVListFragmentTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void theMvTabListsTheMvsICollected() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class);
        intent.putExtra(MyCollectActivity.KEY_INDEX, 5);
        MyCollectActivity screen = Screens.open(MyCollectActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Night market"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Night market"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Harbour lights"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Paper kites"));
    }
}
