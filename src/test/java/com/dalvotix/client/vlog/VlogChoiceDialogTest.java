/*
 * Grants four permissions and sets up MusicianCenterActivity as the dialog's host. It then taps
 * the dialog's vlogLayout twice over the shared PublishState singleton: first with a payload set,
 * then after reset(). The first tap must leave everything as it was; the second must start
 * KGRecordActivityIn5sing and close the dialog.
 */
package com.dalvotix.client.vlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.PermissionsDeniedDialog;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivity;
import com.dalvotix.client.vlog.kgsdk.record.KGRecordActivityIn5sing;
import com.dalvotix.client.vlog.sendupvideo.VideoSendEntity;
import com.zaltatro.publish.entity.PublishState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The musician centre's upload chooser. "Vlog" opens the recorder, but only while
 * no other video is being published: with a publish pending it says so and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class VlogChoiceDialogTest {

    @Test
    public void vlogOpensTheRecorderUnlessAVideoIsStillBeingPublished() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any tap, so the second tap runs with every permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        MusicianCenterActivity host = Robolectric.buildActivity(MusicianCenterActivity.class, new Intent())
                .setup().get();
        VlogChoiceDialog dialog = new VlogChoiceDialog(host, host, 0);
        dialog.show();

        // what the publish page leaves while its upload runs
        PublishState.getInstance().payload = new VideoSendEntity();
        // With a payload set, the tap only shows the toast: the dialog stays open and no activity
        // is started.
        dialog.findViewById(R.id.vlogLayout).performClick();
        assertEquals("有视频还在上传中，稍等下呗", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());

        // reset() clears the payload, and idleFor runs the main-looper tasks due within the next
        // second before the second tap.
        PublishState.getInstance().reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.vlogLayout).performClick();
        // getNextStartedActivity consumes the intent, so this is the first start after the earlier
        // null check.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(KGRecordActivityIn5sing.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // the permissions were granted at once: no refused-permission tip follows
        assertFalse(ShadowDialog.getLatestDialog() instanceof PermissionsDeniedDialog);
    }
}
