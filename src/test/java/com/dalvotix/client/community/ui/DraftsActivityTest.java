/*
 * Stores two drafts through DraftsDao, each backed by an empty file in the app's files dir, and
 * opens the record page for a result from a bare caller. Robolectric records activities started
 * for a result instead of running them, so the test opens DraftsActivity from the intent the
 * record page asked for and later hands its result back by hand. One draft is deleted by long
 * press and confirmation, and the other is sent, which must finish both pages and give the caller
 * result 100 carrying the kept draft's path.
 */
package com.dalvotix.client.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalvotix.client.R;
import com.dalvotix.client.community.drafts.DraftsDao;
import com.dalvotix.client.community.entity.DraftsEntity;
import com.dalvotix.client.testing.Screens;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Voice post drafts: the record page's 草稿箱 opens DraftsActivity; a long press on
 * a draft deletes it after "是否确定删除该录音？", and 发布 on another hands it back to the record
 * page, which returns it to its caller (result 100) after "确定放弃当前录音？".
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

    private static DraftsEntity draft(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp3");
        // An empty file is enough for the draft's path to exist on disk; 3000 is passed as the
        // constructor's third value.
        file.createNewFile();
        DraftsEntity draft = new DraftsEntity(file.getAbsolutePath(), name, 3000);
        DraftsDao.saveDraft(draft);
        return draft;
    }

    @Test
    public void aDraftIsDeletedAndAnotherIsHandedBackToTheRecordPage() throws Exception {
        draft("first take");
        DraftsEntity kept = draft("second take");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The request code 100 here is separate from the result code 100 asserted at the end.
        caller.startActivityForResult(new Intent(caller, RecordCommunityActivity.class), 100);
        RecordCommunityActivity record = (RecordCommunityActivity) Screens.follow(caller);
        Screens.clickText(record.getWindow().getDecorView(), "草稿箱");
        // The record page's request is captured, not started, so its intent is opened by hand
        // next.
        ShadowActivity.IntentForResult asked = shadowOf(record).getNextStartedActivityForResult();
        DraftsActivity drafts = Screens.open(DraftsActivity.class, asked.intent);
        Screens.until(() -> Screens.shows(drafts.getWindow().getDecorView(), "first take"));

        // a long press deletes, once confirmed
        android.view.View row = drafts.getWindow().getDecorView();
        android.view.View first = findText(row, "first take");
        // Climbs from the text to its first long-clickable ancestor, the row that reacts to a long
        // press.
        while (!first.isLongClickable()) {
            first = (android.view.View) first.getParent();
        }
        first.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否确定删除该录音？"));
        // bt_logout_dailog_exit is the confirming button in both dialogs of this test.
        confirm.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.idle();
        assertFalse(Screens.shows(drafts.getWindow().getDecorView(), "first take"));
        // The deletion must reach the stored drafts too: of the two saved, one remains.
        assertEquals(1, DraftsDao.loadDrafts().size());

        // 发布 hands the draft back
        android.view.View second = findText(drafts.getWindow().getDecorView(), "second take");
        // Climbs until an ancestor holds a sendTv, so the button clicked belongs to the "second
        // take" row and not to another row.
        while (second.findViewById(R.id.sendTv) == null) {
            second = (android.view.View) second.getParent();
        }
        second.findViewById(R.id.sendTv).performClick();
        Screens.idle();
        // This dialog is the record page's question about giving up the current recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.idle();
        assertTrue(drafts.isFinishing());
        // Shadow activities do not route results on their own, so the drafts page's code and
        // intent are delivered to the record page here.
        shadowOf(record).receiveResult(asked.intent, shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
        Screens.idle();
        assertTrue(record.isFinishing());
        assertEquals(100, shadowOf(record).getResultCode());
        // The returned SendRecordEntity must carry the path of the draft that was kept.
        assertEquals(kept.path, ((com.dalvotix.client.community.entity.SendRecordEntity) shadowOf(record).getResultIntent()
                .getParcelableExtra("record_file_path")).getPath());
    }

    private static android.view.View findText(android.view.View root, String text) {
        assertTrue(Screens.shows(root, text));
        return find(root, text);
    }

    /**
     * Depth-first search for a TextView whose text equals the given one exactly; returns null when
     * there is none.
     */
    private static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
