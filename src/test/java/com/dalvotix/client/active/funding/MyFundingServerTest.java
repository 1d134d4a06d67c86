/*
 * Signs in the project owner, opens the "我的众筹" tab and waits for its list. The passed project is
 * published from its dialog, and the test waits for its "审核通过" label to go. The test then opens
 * the drafts page from the same screen, deletes the draft through its row's delete button and a
 * confirm dialog, and waits for the empty-list text. rowOf finds the list row that holds a given
 * text, so the delete button pressed belongs to that draft.
 */
package com.dalvotix.client.active.funding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My crowdfunding as creator: the "我的众筹" tab lists the signed-in user's
 * projects (crowdfunding.example my_project, https); a project that passed review is published
 * from its publish dialog (change_project_status release) and shows as raising; the drafts page
 * lists the drafts and deletes one (change_project_status delete), after which it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFundingServerTest {

    /** The list row (the RecyclerView's child) that shows the text. */
    private static View rowOf(View view, String text) {
        // Depth-first search for a TextView whose text equals the string exactly; on a match the
        // search climbs parents until the parent is the RecyclerView, and that child is the row.
        // The match must sit inside a RecyclerView.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Children are searched in order and the first match wins; null means no view shows the
        // text.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPassedProjectIsPublishedAndADraftDeleted() throws Exception {
        ServerSession.signIn("13800000001");
        MyFundingActivity page = Screens.open(MyFundingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFundingActivity.class));
        View root = page.getWindow().getDecorView();
        // Waits for the list before asserting; only the drafts page shows "Lullaby Record", and
        // "Small Hall Concert" must not be in this tab either.
        Screens.until(() -> Screens.shows(root, "Guitar Workshop Tour"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "审核通过"));
        assertTrue(Screens.shows(root, "Folk Album Pressing"));
        assertFalse(Screens.shows(root, "Lullaby Record"));
        assertFalse(Screens.shows(root, "Small Hall Concert"));

        // Clicking the project opens its publish dialog, which is then the latest dialog.
        Screens.clickText(root, "Guitar Workshop Tour");
        Dialog publish = ShadowDialog.getLatestDialog();
        Screens.clickText(publish.getWindow().getDecorView(), "发布");
        Screens.until(() -> Screens.toasted("发布成功"));
        assertTrue(Screens.toasted("发布成功"));
        // The list refreshes after publishing, so the test waits for the review label to vanish.
        Screens.until(() -> !Screens.shows(root, "审核通过"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "审核通过"));

        page.findViewById(R.id.drafts).performClick();
        Screens.idle();
        // Screens.idle lets the click's start go through, and follow returns the drafts activity
        // it started.
        MyFundingDraftsActivity drafts = (MyFundingDraftsActivity) Screens.follow(page);
        View draftsRoot = drafts.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(draftsRoot, "Lullaby Record"));
        assertTrue(Screens.texts(draftsRoot).toString(), Screens.shows(draftsRoot, "Lullaby Record"));
        assertFalse(Screens.shows(draftsRoot, "Guitar Workshop Tour"));
        // rowOf makes sure the delete button belongs to this draft's row, not to the first row in
        // the list.
        rowOf(draftsRoot, "Lullaby Record").findViewById(R.id.delete).performClick();
        Screens.idle();
        // Confirms the delete in the dialog the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_logout_dailog_exit).performClick();
        Screens.until(() -> Screens.toasted("删除成功"));
        assertTrue(Screens.toasted("删除成功"));
        // the drafts reload from page 1, which is empty now
        Screens.until(() -> Screens.shows(draftsRoot, "这里空空如也，快去筹备众筹吧～"));
        assertTrue(Screens.texts(draftsRoot).toString(), Screens.shows(draftsRoot, "这里空空如也，快去筹备众筹吧～"));
    }
}
