/*
 * Seeds the drafts box by saving three drafts through DraftManager, two for user 42 and one for
 * user 7. It waits for each draft's file before opening KgSvDraftActivity as user 42. The test
 * then walks the box from two rows down to none, and the steps depend on that order. The newer
 * draft is edited and then deleted, and clearing removes the older one. Only after that does the
 * empty hint show and start the picker. The previous user id is restored in finally.
 */
package com.zaltatro.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.materialUi.KGMaterialPickerActivity;
import com.zaltatro.session.SvEditSession;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svedit.KGSvEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The signed-in user's short-video drafts box (KgSvDraftActivity) lists
 * the drafts the publish screen saved, edits one in KGSvEditActivity, deletes one after its
 * confirm dialog, clears all, and its empty hint opens the material picker
 * (SvMaterialPicker.startMediaPicker: request 1, at most 40 items, size and duration filters).
 */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {

    /** A draft saved as KGSvPublishActivity's "save and exit" does. */
    private static File saveDraft(long userId, String sessionId, long time) throws Exception {
        VideoDraftEntity draft = new VideoDraftEntity();
        draft.session = new SvEditSession();
        draft.session.sessionId = sessionId;
        draft.session.duration = 15000;
        draft.userId = userId;
        draft.createTime = time;
        // Drafts live in one folder per user, draftsDir with the user id appended, so user 7's
        // draft sits apart from user 42's.
        File dir = new File(SvEditPaths.draftsDir + userId);
        dir.mkdirs();
        draft.path = dir.getPath() + File.separator + sessionId + ".draft";
        // The save runs asynchronously; the wait on the file below ensures the draft exists before
        // the box loads.
        DraftManager.getInstance().saveDraftAsync(draft, true);
        File file = new File(draft.path);
        Screens.until(file::isFile);
        return file;
    }

    /**
     * Counts adapter items rather than laid-out children, so the count does not depend on how many
     * rows are on screen.
     */
    private static int rows(KgSvDraftActivity box) {
        return ((RecyclerView) box.findViewById(R.id.rv_draft)).getAdapter().getItemCount();
    }

    /**
     * Presses the positive button of the latest dialog, then idles so the delete and the list
     * refresh finish before the next assertion.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void theBoxListsEditsDeletesAndClearsTheUsersDrafts() throws Exception {
        int before = UserApi.getUserId();
        UserApi.setUserId(42);
        try {
            // Starts from an empty store, so the row count reflects only the drafts saved below.
            DraftManager.getInstance().clearAllDraft();
            File older = saveDraft(42, "s1", 1000L);
            File newer = saveDraft(42, "s2", 2000L);
            saveDraft(7, "other", 3000L);

            KgSvDraftActivity box = Screens.open(KgSvDraftActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), KgSvDraftActivity.class));
            // Loading is asynchronous, so the test waits for at least two rows and then requires
            // exactly two, which shows that user 7's draft is left out.
            Screens.until(() -> rows(box) >= 2);
            assertEquals(2, rows(box));
            View empty = box.findViewById(R.id.tv_empty);
            assertEquals(View.GONE, empty.getVisibility());

            RecyclerView list = box.findViewById(R.id.rv_draft);
            // a tap on the row edits the newest draft
            list.getChildAt(0).performClick();
            Intent edit = shadowOf(box).getNextStartedActivity();
            assertEquals(KGSvEditActivity.class.getName(), edit.getComponent().getClassName());
            VideoDraftEntity opened = edit.getBundleExtra("ext").getParcelable("draft");
            // Position 0 holds s2, created at 2000 against s1's 1000, so the list shows the newest
            // draft first.
            assertEquals("s2", opened.session.sessionId);

            // its menu deletes it after the warning
            list.getChildAt(0).findViewById(R.id.dk_draft_func).performClick();
            assertTrue(Screens.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView())
                    .contains("删除后不可恢复，确定删除？"));
            confirm();
            assertEquals(1, rows(box));
            // Deleting removes the draft's file as well as its row.
            assertFalse(newer.exists());
            assertTrue(older.exists());

            box.findViewById(R.id.sv_draft_clear).performClick();
            confirm();
            assertEquals(0, rows(box));
            assertFalse(older.exists());
            assertEquals(View.VISIBLE, empty.getVisibility());

            // the empty hint starts a new video from the material picker
            empty.performClick();
            ShadowActivity.IntentForResult picker = shadowOf(box).getNextStartedActivityForResult();
            assertNotNull(picker);
            assertEquals(KGMaterialPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(1, picker.requestCode);
            // These counts are read from the MaterialOptions singleton after the empty-hint click.
            assertEquals(40, MaterialOptions.getInstance().getMaxCount());
            assertEquals(1, MaterialOptions.getInstance().getMinCount());
            // the media types, the image size and the video duration
            assertEquals(3, MaterialOptions.getInstance().getFilters().size());
        } finally {
            // Restored even when an assertion fails, so later tests keep their own user id.
            UserApi.setUserId(before);
        }
    }
}
