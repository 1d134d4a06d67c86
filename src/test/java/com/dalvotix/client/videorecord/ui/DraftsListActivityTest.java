/*
 * Saves drafts directly through VideoModel.saveDraft, each with a temporary clip file, then opens
 * DraftsListActivity and checks its list, the clear confirmation, the empty state and its link.
 * find is the one view lookup used throughout: a depth-first search by type and optional exact
 * text. The second test signs in and fakes mounted storage with free space, then checks that the
 * link starts VideoModelActivity.
 */
package com.dalvotix.client.videorecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;

import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.coolshot.ui.activity.VideoModelActivity;

import org.junit.AfterClass;
import server.ApiServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The 合拍 drafts box. Two drafts saved the way the publish page's "草稿" button
 * saves them are listed; "清空" asks first, then removes both drafts with their copied files and
 * shows the empty state with its "录一个" link.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsListActivityTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /**
     * Checks root before its children and returns the first match in child order, or null. A null
     * text matches any view of the type; otherwise the view must be a TextView whose text equals
     * it exactly. For example, find(root, RecyclerView.class, null) returns the first RecyclerView
     * in the tree.
     */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null
                || (root instanceof TextView && ((TextView) root).getText().toString().equals(text)))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A one-cell 合拍 with a recorded clip, saved to the drafts box (state 1). */
    private static VideoModel saveDraft(String key) throws Exception {
        // Creates a unique temporary .mp4 named after the key; the four bytes written give the
        // file a non-zero length.
        File clip = File.createTempFile("clip-" + key, ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[] {0, 0, 0, 24});
        }
        VideoModel model = new VideoModel();
        model.key = key;
        model.grid = new ArrayList<>();
        ViewPort port = new ViewPort();
        port.path = clip.getPath();
        model.grid.add(port);
        model.saveDraft(1);
        return model;
    }

    @Test
    public void clearingTheBoxDeletesEveryDraftAndShowsTheEmptyState() throws Exception {
        VideoModel first = saveDraft("d1");
        saveDraft("d2");
        // The cell's path is read after saveDraft, so this is the file the draft keeps, and
        // clearing must delete it by the end.
        File copied = new File(first.grid.get(0).path);
        assertTrue(copied.isFile());

        // setup() takes the activity through create, start and resume; the list then fills
        // asynchronously, hence the wait for both drafts.
        DraftsListActivity activity = Robolectric.buildActivity(DraftsListActivity.class,
                new Intent()).setup().get();
        final View root = activity.getWindow().getDecorView();
        final RecyclerView list = (RecyclerView) find(root, RecyclerView.class, null);
        Screens.until(() -> list.getAdapter().getItemCount() == 2);

        TextView clear = activity.findViewById(R.id.client_layer_help_button);
        assertEquals("清空", clear.getText().toString());
        clear.performClick();
        // The confirm is the latest dialog shown by the tap; its 确定 text is found and clicked to
        // accept.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), TextView.class, "确定清空草稿箱内容?"));
        find(confirm.getWindow().getDecorView(), TextView.class, "确定").performClick();

        final String empty = "还没有合拍视频，去录一个试试吧";
        // isShown needs the label and all its ancestors to be visible, so a label that is present
        // but hidden does not end the wait.
        Screens.until(() -> find(root, TextView.class, empty) != null && find(root, TextView.class, empty).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DraftManager2.getDrafts().isEmpty());
        assertFalse(copied.exists());
    }

    /**
     * Starting a 合拍 from the empty box's "录一个". The shoot status
     * (mv/CheckShootStatus) lets a musician through, and the template picker opens; a phone without
     * its card would be refused first.
     */
    @Test
    public void recordOneOpensTheTemplatePickerForAMusician() throws Exception {
        ServerSession.signIn("13800000001");
        // Mounted storage, with 1000000 total, free and available blocks registered for its
        // directory, lets the storage checks find room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        DraftsListActivity activity = Robolectric.buildActivity(DraftsListActivity.class, new Intent()).setup().get();
        final View root = activity.getWindow().getDecorView();
        final String empty = "还没有合拍视频，去录一个试试吧";
        Screens.until(() -> find(root, TextView.class, empty) != null);
        TextView label = (TextView) find(root, TextView.class, empty);
        Spanned text = (Spanned) label.getText();
        // The first ClickableSpan in the label's text is taken as the 录一个 link, and its onClick is
        // called directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
        // peek waits without consuming the intent; the get below then takes it.
        Screens.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoModelActivity.class.getName(), picker.getComponent().getClassName());
        // With no @After in this class, the test finishes the activity and clears the sign-in flag
        // itself.
        activity.finish();
        MyApplication.getInstance().isLogin = false;
    }
}
