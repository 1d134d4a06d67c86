/*
 * One ApiServer serves the whole class; it is started before the first test and stopped after the
 * last. Each test sends System.out into a UTF-8 buffer so it can read the line the server prints
 * when it receives a report, and restores the real stream in finally. The form is built from the
 * intent that the launcher queued on a bare host activity. The test then drives it by clicking the
 * send button and reading the latest toast. Refused input is checked both by its toast and by the
 * absence of any server log line.
 */
package com.dalvotix.client.newlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.zaltatro.common.report.ReportHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import server.ApiServer;

/**
 * Report a video from the report dialog's "其他原因". The form (no contact field in
 * this mode) refuses an empty or over-long reason, then sends the video report (type 12: the
 * content id and the vid) with the user's sign, says "已举报" and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aVideoReportIsCheckedThenSentWithTheVideoId() throws Exception {
        // The real stream is kept so that finally can put it back. Without this, later tests would
        // print into this test's buffer.
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto-flush is on, so each printed line is in the buffer before log.toString reads it.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            int me = ServerSession.signIn("13800000003");
            Activity dialogHost = Robolectric.buildActivity(Activity.class).setup().get();
            // The values "c7", 12 and "v1" reappear in the server's log line checked at the end.
            // The other arguments are left empty or zero.
            ReportActivity.startActivity(dialogHost, "c7", 12, "", 0, "", "v1", 2);
            // getNextStartedActivity removes and returns the intent that startActivity queued on
            // the host.
            Intent started = shadowOf(dialogHost).getNextStartedActivity();
            final ReportActivity form = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
            assertEquals(View.GONE, form.findViewById(R.id.contactEdit).getVisibility());
            EditText content = form.findViewById(R.id.contentEdit);

            form.findViewById(R.id.btu).performClick();
            assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
            // new char[201] holds 201 NUL characters, and replace turns them into 201 'x's. That
            // is one more than the 200 the toast names.
            content.setText(new String(new char[201]).replace('\0', 'x'));
            form.findViewById(R.id.btu).performClick();
            assertEquals("最多可输入200字符", ShadowToast.getTextOfLatestToast());
            // Neither refused attempt reached the server: no report line was printed.
            assertFalse(log.toString("UTF-8").contains("report type"));

            content.setText(" spam ");
            form.findViewById(R.id.btu).performClick();
            // Sending is asynchronous, so the test waits for the form to finish before checking
            // the toast and the log.
            Screens.until(form::isFinishing);
            assertEquals("已举报", ShadowToast.getTextOfLatestToast());
            // cid is printed as null because none was passed. me is the user id that signIn
            // returned.
            assertTrue(log.toString("UTF-8").contains("report type 12 id c7 vid v1 cid null from user " + me + ": spam"));
        } finally {
            System.setOut(out);
        }
    }

    /** The singer report: the visitor page's "report" opens the form that asks a contact and reports the user to the live host. */
    @Test
    public void aUserReportAsksAContactAndReachesTheLiveHost() throws Exception {
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            int me = ServerSession.signIn("13800000003");
            Activity visitorPage = Robolectric.buildActivity(Activity.class).setup().get();
            // what the visitor page's report item does for the page's user (NewHeadViewModule.onReport)
            ReportHelper.reportUser(visitorPage, 1002, 1002, ReportHelper.TYPE_USER);
            // The form is built from the intent that reportUser started on the visitor page.
            final ReportActivity form = Robolectric.buildActivity(ReportActivity.class,
                    shadowOf(visitorPage).getNextStartedActivity()).setup().get();
            assertEquals(View.VISIBLE, form.findViewById(R.id.contactEdit).getVisibility());
            ((EditText) form.findViewById(R.id.contentEdit)).setText("spam");
            form.findViewById(R.id.btu).performClick();
            // The reason is filled in but the contact is empty, so the form refuses before
            // sending.
            assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

            ((EditText) form.findViewById(R.id.contactEdit)).setText("13800000003");
            form.findViewById(R.id.btu).performClick();
            Screens.until(form::isFinishing);
            assertTrue(form.isFinishing());
            assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
            // The server logs this report with type 4, which is what ReportHelper.TYPE_USER leads
            // to here.
            assertTrue(log.toString("UTF-8").contains("singer report type 4 of user 1002 from user " + me + ": spam"));
        } finally {
            System.setOut(out);
        }
    }
}
