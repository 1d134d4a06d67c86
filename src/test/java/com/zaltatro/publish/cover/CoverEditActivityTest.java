/*
 * Drives the publish form to the cover picker and back under Robolectric, checking that a picked
 * frame ends up as the edit session's cover file. The test writes two small files, registers five
 * blank frames for the composed one with ShadowMediaMetadataRetriever, and seeds
 * SvEditSessionManager with one material and an upload session before the form opens. The
 * change-cover button is checked only after the composed path is set and a
 * CompoundVideoSuccessEvent is posted. Its click is recorded as a start for a result, and that
 * recorded intent is then used to open CoverEditActivity.
 */
package com.zaltatro.publish.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.vlog.kgsdk.publish.SendUpVideoActivityFromSDK;
import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.upload.uploadImpl.event.CompoundVideoSuccessEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Once the publish form's video is composed, "change cover" opens the cover
 * picker (request 101); it samples one frame a second of the 5 s video, and confirming the third
 * frame writes it as the session's cover and answers RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverEditActivityTest {

    @After
    public void tearDown() {
        // The uploader and the session manager are singletons that outlive a single test, so their
        // state is reset after each run.
        VideoUploader.getInstance().cancel();
        SvEditSessionManager.getInstance().clearSession(true);
    }

    @Test
    public void theChosenFrameBecomesTheCover() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        File composed = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "composed.mp4");
        // Both files get the same few bytes so each exists with a nonzero length; the clip path
        // goes into the material, the composed path into the session.
        for (File file : new File[] {clip, composed}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // the composed video's frames, one a second, as the device's retriever would give them
        for (int s = 0; s < 5; s++) {
            // Frame times are in microseconds, so s * 1000000L registers frames at 0, 1, 2, 3 and
            // 4 s, five in all for the 5000 ms video.
            ShadowMediaMetadataRetriever.addFrame(composed.getPath(), s * 1000000L,
                    Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        }
        MaterialEditPlayerItem item = new MaterialEditPlayerItem(clip.getPath(), "video/mp4", 8, 720, 1280, 5000);
        item.setDuration(5000);
        ArrayList<MaterialEditPlayerItem> materials = new ArrayList<>();
        materials.add(item);
        // The session is filled before the form opens, so the form is created against a session
        // that already holds this one material.
        SvEditSessionManager.getInstance().setMaterialList(materials);
        SvEditSessionManager.getInstance().checkInitSvUploadSession();

        SendUpVideoActivityFromSDK form = Screens.open(SendUpVideoActivityFromSDK.class, new Intent());
        // The compound path is set before the success event is posted, so any handler of that
        // event can read it; Screens.idle then runs the posted work before the visibility check.
        SvEditSessionManager.getInstance().setCompoundMp4Path(composed.getPath());
        SvEnvInnerManager.getInstance().eventBusPost(new CompoundVideoSuccessEvent());
        Screens.idle();
        View change = form.findViewById(com.dalvotix.client.R.id.change_cover);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        // Robolectric records the for-result start instead of launching it; its intent is replayed
        // into CoverEditActivity below.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CoverEditActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);

        CoverEditActivity covers = Screens.open(CoverEditActivity.class, next.intent);
        final RecyclerView strip = covers.findViewById(R.id.rv_cover);
        // Frame sampling runs asynchronously, so the test waits until the adapter holds five
        // items, one per registered frame.
        Screens.until(() -> strip.getAdapter().getItemCount() == 5);
        assertEquals(5, strip.getAdapter().getItemCount());
        // A RecyclerView creates child views only after measure and layout; 3000 px of width
        // leaves room for the rows, so child index 2 exists to be clicked.
        strip.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 3000, 300);
        strip.getChildAt(2).performClick();
        covers.findViewById(R.id.iv_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(covers).getResultCode());
        assertTrue(covers.isFinishing());
        // The cover path is read from the session and must name a file with bytes in it; the path
        // doubles as the failure message.
        String cover = SvEditSessionManager.getInstance().getVideoCoverPath();
        assertTrue(cover, new File(cover).length() > 0);
    }
}
