package com.dalvotix.client.inducted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivityTest;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** The musician's profile form (资料编辑), from the musician centre's change button, picks its type and area from user/getMusicianEnum. */
@RunWith(RobolectricTestRunner.class)
public class ModifyActivityTest {

    @AfterClass
    public static void signOut() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @After
    public void unbind() {
        // the app's process ends: its download service goes with it
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    /** Taps the form's row and confirms the picker it opens on its first choice; returns the row's text then. */
    static String pick(Activity form, String row, String text) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.view(form, row).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != before);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        return ((TextView) Screens.view(form, text)).getText().toString();
    }

    /** The form (资料编辑) from the centre's change button, once its intro is filled in. */
    private static Activity form(Activity centre) throws Exception {
        // the top card's row (with the musician's name), scrolled to as for reading
        assertTrue(Screens.shows(centre.getWindow().getDecorView(), "Chen Xi"));
        Screens.view(centre, "to_change").performClick();
        Activity form = Screens.follow(centre);
        assertEquals(ModifyActivity.class, form.getClass());
        Screens.until(() -> text(form, "et_introduce").length() > 0);
        return form;
    }

    private static String text(Activity form, String id) {
        return ((TextView) Screens.view(form, id)).getText().toString();
    }

    @Test
    public void theFormOffersTheMusicianTypesAndAreas() throws Exception {
        Activity form = form(MusicianCenterActivityTest.centre());
        assertTrue(Screens.texts(form.getWindow().getDecorView()).contains("资料编辑"));
        // the catalogue's musician_type 1 is 个人, musician_area 1 is 内地
        assertEquals("个人", pick(form, "item_type", "tv_type"));
        assertEquals("内地", pick(form, "item_prefecture", "tv_prefecture"));
    }

    /** The form opens with the musician's saved profile (user/get's musicianSttleInfo), and a changed genre and intro save with the saved photo. */
    @Test
    public void theFormOpensWithTheSavedProfileAndSavesAChangedIntro() throws Exception {
        Activity centre = MusicianCenterActivityTest.centre();
        Activity form = form(centre);
        // the catalogue's profile of Chen Xi: type 1 个人, area 1 内地, genre 2 民谣
        assertEquals("Chen Xi", text(form, "et_nickname"));
        assertEquals("个人", text(form, "tv_type"));
        assertEquals("内地", text(form, "tv_prefecture"));
        assertEquals("民谣", text(form, "tv_schools"));
        assertEquals("chenxi@mail.example", text(form, "et_email"));
        assertTrue(text(form, "et_introduce").startsWith("Chen Xi writes piano songs"));
        assertEquals("流行", pick(form, "item_schools", "tv_schools"));
        String intro = "Chen Xi writes piano songs and now records them live with a small string band.";
        ((TextView) Screens.view(form, "et_introduce")).setText(intro);
        Screens.view(form, "client_layer_help_button").performClick();
        // no new photo was picked: the saved one goes with the update, which closes the form
        Screens.until(form::isFinishing);
        assertTrue(form.isFinishing());
        assertFalse(Screens.toasted("亲，你的头像还没上传呢~"));
        Activity again = form(centre);
        assertEquals(intro, text(again, "et_introduce"));
        assertEquals("流行", text(again, "tv_schools"));
    }
}
