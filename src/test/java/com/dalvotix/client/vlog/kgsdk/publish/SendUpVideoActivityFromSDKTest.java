package com.dalvotix.client.vlog.kgsdk.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.vlog.kgsdk.KG5singSvEditActivity;
import com.zaltatro.materialselection.data.MaterialItem;
import android.os.Bundle;
import java.util.ArrayList;
import org.junit.AfterClass;
import server.ApiServer;
import server.VideoRoutes;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.publish.entity.PublishState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's vlog publish form, opened as the editor's publish() opens it. The
 * terms must be ticked and the title and description filled; then the form goes into
 * PublishState, the upload starts and My Works (type 9) opens while the form closes. While the
 * video is still being composed, "change cover" only says so (the cover editor's entry).
 */
@RunWith(RobolectricTestRunner.class)
public class SendUpVideoActivityFromSDKTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @After
    public void tearDown() {
        com.dalvotix.client.MyApplication.getInstance().isLogin = false;
        VideoUploader.getInstance().cancel();
        SvEditSessionManager.getInstance().clearUploadSession();
        PublishState.getInstance().reset();
    }

    @Test
    public void theFormIsCheckedThenPublishedAndMyWorksOpens() {
        SvEditSessionManager.getInstance().checkInitSvUploadSession();
        SendUpVideoActivityFromSDK page = Screens.open(SendUpVideoActivityFromSDK.class, new Intent());
        TextView publish = page.findViewById(R.id.client_layer_help_button);
        assertEquals("发布", publish.getText().toString());

        page.findViewById(R.id.change_cover).performClick();
        assertEquals("视频合成中，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        publish.performClick();
        assertEquals(page.getString(R.string.send_protocol_tips), ShadowToast.getTextOfLatestToast());
        ((CheckBox) page.findViewById(R.id.agreement_check)).setChecked(true);
        publish.performClick();
        assertEquals("标题不能为空哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.titleEdit)).setText("  test ");
        publish.performClick();
        assertEquals("视频描述不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.contentEdit)).setText("hello");
        CheckBox saveToPhone = page.findViewById(R.id.cb_save_to_local);
        saveToPhone.performClick();
        saveToPhone.performClick();
        saveToPhone.performClick();
        publish.performClick();
        Screens.idle();

        assertEquals("test", PublishState.getInstance().videoPath);
        assertEquals("hello", PublishState.getInstance().coverPath);
        assertEquals(saveToPhone.isChecked(), PublishState.getInstance().ready);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MyWorkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra(MyWorkActivity.ZP_TYPE, 0));
        assertTrue(page.isFinishing());
    }

    /**
     * After the form: the editor's publish registers the app's upload hooks, and the
     * upload that the form starts asks the server (other/auth) for the signed-in user's
     * authorisation of the video in the app's video bucket ("wsvideo"). Composing the
     * video needs the native transcoder and the files go to https upload hosts, so the upload stops
     * there and vlog/create is not reached here.
     */
    @Test
    public void theUploadIsAuthorisedForTheSignedInUser() throws Exception {
        ServerSession.signIn("13800000001");
        ArrayList<MaterialItem> list = new ArrayList<>();
        list.add(new MaterialItem("/sdcard/DCIM/a.mp4", "video/mp4", 1000, 720, 1280, 5000));
        Bundle ext = new Bundle();
        ext.putParcelableArrayList("mediaList", list);
        KG5singSvEditActivity editor = Screens.open(KG5singSvEditActivity.class, new Intent().putExtra("ext", ext));
        editor.findViewById(com.example.svedit.R.id.sv_video_edit_publish).performClick();
        Intent form = shadowOf(editor).getNextStartedActivity();
        SendUpVideoActivityFromSDK page = Screens.open(SendUpVideoActivityFromSDK.class, form);
        ((CheckBox) page.findViewById(R.id.agreement_check)).setChecked(true);
        ((EditText) page.findViewById(R.id.titleEdit)).setText("test");
        ((EditText) page.findViewById(R.id.contentEdit)).setText("hello");
        page.findViewById(R.id.client_layer_help_button).performClick();

        VideoRoutes server = VideoRoutes.of(ApiServer.start().getStore());
        Screens.until(() -> server.uploadAuths().toString().contains("wsvideo/"));
        assertTrue(server.uploadAuths().toString(), server.uploadAuths().toString().contains("wsvideo/"));
        editor.finish();
    }
}
