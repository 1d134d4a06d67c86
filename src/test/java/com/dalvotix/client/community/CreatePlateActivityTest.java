/*
 * Drives circle creation from SearchPlateActivity against the test server. tapCreate opens the
 * search page, waits for its group pager, taps 创建圈子 and waits for either a dialog or a started
 * activity. The uncertified user gets the certification dialog and nothing starts. The certified
 * user gets CreatePlateActivity and fills step one field by field, with each save toasting the
 * missing field. After submitting, the application is found in the server store, and 撤回 then
 * removes it.
 */
package com.dalvotix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;
import server.SocialRoutes;

/**
 * Create a circle. 圈子搜索's 创建圈子 needs real-name certification (user/getcert);
 * a certified user gets CreatePlateActivity's step-one form (cover, name, intro, group), whose
 * submission (circle/create_block) turns the page into the 邀请好友 page of the application, which
 * 撤回 withdraws.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePlateActivityTest {

    @After
    public void signOut() {
        // Logging out after each test keeps one signed-in user out of the next test.
        MyApplication.getInstance().logout();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** 圈子搜索 with its groups loaded, then its 创建圈子 tapped. */
    private static SearchPlateActivity tapCreate() throws Exception {
        final SearchPlateActivity search = Screens.open(SearchPlateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPlateActivity.class));
        final ViewPager groups = search.findViewById(R.id.vp);
        // The pager's adapter is set once the groups have loaded, so the create button is tapped
        // only after that.
        Screens.until(() -> groups.getAdapter() != null);
        search.findViewById(R.id.client_layer_help_button).performClick();
        // The wait accepts either outcome because certification decides it: a dialog for an
        // uncertified user, a started CreatePlateActivity for a certified one.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null || shadowOf(search).peekNextStartedActivity() != null);
        return search;
    }

    private static void save(View form) {
        form.findViewById(R.id.save_next).performClick();
        // Idling runs the click's work so its toast is recorded before the caller checks it.
        Screens.idle();
    }

    @Test
    public void anUncertifiedUserIsAskedToCertifyFirst() throws Exception {
        ServerSession.signIn("13800000001");
        SearchPlateActivity search = tapCreate();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull(asked);
        assertTrue(Screens.texts(asked.getWindow().getDecorView()).contains("需满18岁实名认证后才能创建圈子喔"));
        // A null start confirms that the dialog came instead of the form.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aCertifiedUserFillsTheFormAppliesAndWithdraws() throws Exception {
        int me = ServerSession.signIn("13800000003");
        SearchPlateActivity search = tapCreate();
        Intent create = shadowOf(search).getNextStartedActivity();
        assertEquals(CreatePlateActivity.class.getName(), create.getComponent().getClassName());
        final CreatePlateActivity page = Screens.open(CreatePlateActivity.class, create);
        // The step-one form is a fragment found by the tag "createStep1"; the wait covers it being
        // added after the activity opens.
        Screens.until(() -> page.getSupportFragmentManager().findFragmentByTag("createStep1") != null);
        CreatePlateFragmentStep1 step1 = (CreatePlateFragmentStep1) page.getSupportFragmentManager().findFragmentByTag("createStep1");
        final View form = step1.getView();

        save(form);
        assertTrue(Screens.toasted("请添加封面"));

        // the cropper hands back the cover, which is uploaded
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[] {1, 2, 3});
        // onActivityResult is called directly with UCrop's request code and output uri, as if the
        // cropper had returned the temp file; the wait below ends when the photo layout is shown.
        step1.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cover)));
        Screens.until(() -> form.findViewById(R.id.layout_photo).getVisibility() == View.VISIBLE);

        save(form);
        assertTrue(Screens.toasted("请填写圈子名称"));
        ((EditText) form.findViewById(R.id.name)).setText("Night Owls");
        save(form);
        assertTrue(Screens.toasted("请填写简介"));
        ((EditText) form.findViewById(R.id.memo)).setText("Songs after midnight");
        save(form);
        // The checks run in the order cover, name, intro, group, and each save toasts only the
        // first one missing, so each field is filled before the next save.
        assertTrue(Screens.toasted("请选择圈子所属"));

        // Choosing the "Music" group is what the stored application's group_id of 5 below
        // reflects.
        Screens.clickText(form, "Music");
        save(form);
        Screens.until(() -> Screens.texts(page.getWindow().getDecorView()).contains("邀请好友"));
        // The application stored for user me holds the submitted name, intro, group id and the
        // uploaded cover's address.
        JsonObject apply = SocialRoutes.of(ApiServer.start().getStore()).application(me);
        assertEquals("Night Owls", apply.get("name").getAsString());
        assertEquals("Songs after midnight", apply.get("description").getAsString());
        assertEquals(5, apply.get("group_id").getAsInt());
        assertTrue(apply.get("img_url").getAsString().startsWith("http://img.example/upload/"));

        // 撤回 withdraws the application and the form shows again
        page.findViewById(R.id.client_layer_help_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("你确定要撤回本次圈子的创建申请吗?"));
        Screens.clickText(confirm.getWindow().getDecorView(), "确定");
        Screens.until(() -> Screens.toasted("撤回成功"));
        assertTrue(Screens.toasted("撤回成功"));
        // After withdrawing, the store holds no application for me and the page title goes back to
        // "创建圈子".
        assertNull(SocialRoutes.of(ApiServer.start().getStore()).application(me));
        assertEquals("创建圈子", ((android.widget.TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
    }
}
