package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.visitor.MyHomeFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Job myhome 19: the musician's profile form (资料编辑), from the musician centre's change button, picks its type and area from user/getMusicianEnum. */
@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    /** Taps the form's row and confirms the picker it opens on its first choice; returns the row's text then. */
    private static String pick(Activity form, String row, String text) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.view(form, row).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != before);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        return ((TextView) Screens.view(form, text)).getText().toString();
    }

    @Test
    public void theFormOffersTheMusicianTypesAndAreas() throws Exception {
        ServerSession.signIn("13800000003");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyHomeFragment()).commitNow();
        Screens.until(() -> Screens.shows(host.getWindow().getDecorView(), "Chen Xi"));
        Screens.view(host, "centerView").performClick();
        Activity centre = Screens.follow(host);
        Screens.until(() -> Screens.texts(centre.getWindow().getDecorView()).contains("Chen Xi"));
        Screens.view(centre, "to_change").performClick();
        Activity form = Screens.follow(centre);
        assertEquals(ModifyActivity.class, form.getClass());
        assertTrue(Screens.texts(form.getWindow().getDecorView()).contains("资料编辑"));
        // the catalogue's musician_type 1 is 个人, musician_area 1 is 内地
        assertEquals("个人", pick(form, "item_type", "tv_type"));
        assertEquals("内地", pick(form, "item_prefecture", "tv_prefecture"));
    }
}
