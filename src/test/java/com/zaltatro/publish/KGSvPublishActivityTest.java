/*
 * Puts one photo into the edit session, opens the publish page, and checks that confirming without
 * a title is refused. It then checks that back followed by the dialog's negative button finishes
 * the page, writes a draft file for the user and clears the session's materials. The session id is
 * captured first because the draft file is named after it. The draft is then found through
 * DraftManager by session id to check its first material's path. tearDown cancels any upload and
 * clears the session, so the shared singletons are empty for the next test.
 */
package com.zaltatro.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvotix.client.testing.Screens;
import com.example.svedit.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The SDK's publish page. Back asks what to do; "保存并退出" keeps the edit session
 * as a draft of the current user (drafts/<userId>/<session>.draft) with its materials, closes the page
 * and clears the session. An empty title is refused first. (The drafts box itself: DraftBoxTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class KGSvPublishActivityTest {

    @After
    public void tearDown() {
        VideoUploader.getInstance().cancel();
        SvEditSessionManager.getInstance().clearSession(true);
    }

    @Test
    public void saveAndExitKeepsTheSessionAsTheUsersDraft() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sea.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only three bytes are written; the material records photo.length(), which is 3.
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff});
        }
        ArrayList<MaterialEditPlayerItem> materials = new ArrayList<>();
        materials.add(new MaterialEditPlayerItem(photo.getPath(), "image/jpeg", photo.length(), 800, 600, 0));
        SvEditSessionManager.getInstance().setMaterialList(materials);
        // The session id is read before the page opens, because the save clears the session.
        String session = SvEditSessionManager.getInstance().getSessionId();
        SvEditSessionManager.getInstance().checkInitSvUploadSession();

        KGSvPublishActivity page = Screens.open(KGSvPublishActivity.class, new Intent());
        // The title is left empty, so confirm shows the title prompt instead of publishing.
        page.findViewById(R.id.fx_sv_publish_confirm_btn).performClick();
        assertEquals("请输入标题", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.sv_video_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(page.isFinishing());
        // The user id comes from the environment the SDK holds, the same id the draft is filed
        // under.
        long user = SvEnvInnerManager.getInstance().getUserId();
        // draftsDir is joined to the id by plain concatenation, so it has to end with a separator
        // for the path to be drafts/<userId>.
        final File draft = new File(SvEditPaths.draftsDir + user, session + ".draft");
        // The draft may be written after the page finishes, so the test waits for the file to
        // exist.
        Screens.until(draft::isFile);
        assertTrue(draft.getPath(), draft.isFile());
        assertNull(SvEditSessionManager.getInstance().getMaterialList());

        VideoDraftEntity kept = null;
        for (VideoDraftEntity d : DraftManager.getInstance().getDraftListByUserId(user)) {
            // If several drafts match the session, the last one wins; if none matches, kept stays
            // null and the final line throws.
            if (session.equals(d.session.sessionId)) {
                kept = d;
            }
        }
        assertEquals(photo.getPath(), kept.session.materials.get(0).getPath());
    }
}
