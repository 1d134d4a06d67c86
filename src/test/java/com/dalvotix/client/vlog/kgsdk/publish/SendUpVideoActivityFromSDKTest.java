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
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.publish.entity.PublishState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job (video 17): the app's vlog publish form, opened as the editor's publish() opens it. The
 * terms must be ticked and the title and description filled; then the form goes into
 * PublishState, the upload starts and My Works (type 9) opens while the form closes. While the
 * video is still being composed, "change cover" only says so (job 18's entry).
 */
@RunWith(RobolectricTestRunner.class)
public class SendUpVideoActivityFromSDKTest {

    @After
    public void tearDown() {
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
}
