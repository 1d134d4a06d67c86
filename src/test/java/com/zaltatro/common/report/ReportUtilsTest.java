/*
 * Calls ReportUtils.reportSong three times on one plain activity with the same arguments, changing
 * only the login state and the network between calls. Because the same activity's shadow collects
 * every started intent, each step reads the next started activity in turn. The last step therefore
 * also proves that the offline call queued nothing.
 */
package com.zaltatro.common.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.myhome.UserApi;
import com.zaltatro.apmlib.common.ContentEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Report a song. Logged out, a dialog leads to the login screen; logged in,
 * the H5 report page opens with the song, its type and business 6, the target user and the
 * reporter; offline, only the no-network toast shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUtilsTest {

    @Test
    public void reportingASongNeedsLoginThenOpensTheReportPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isLogin is a public field set directly, so the first call takes the login-dialog path.
        MyApplication.getInstance().isLogin = false;
        ReportUtils.reportSong(activity, 123, 1, 42, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该操作要登录才能使用哦!",
                ((TextView) dialog.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
        // Clicking the dialog's exit button is what starts the login screen checked next.
        dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MyApplication.getInstance().isLogin = true;
        UserApi.setUserId(7);
        // Argument trace: 123 becomes obj_id, 1 becomes song_type, 42 becomes r_uid and 3 becomes
        // source, while business_id 6 is added by reportSong itself.
        ReportUtils.reportSong(activity, 123, 1, 42, 3);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FarmTopicActivity.class.getName(), page.getComponent().getClassName());
        String url = ((Topic<?>) page.getSerializableExtra("topic")).getUrl();
        // startsWith leaves room for the uid and any further parameters after source, and the uid
        // is checked on its own below.
        assertTrue(url.startsWith("https://h5.music.example/report/v-09b86240/index.html?r_uid=42&content="
                + ContentEncoder.encode("{\"obj_id\":\"123\",\"song_type\":1,\"business_id\":6}") + "&source=3"));
        assertEquals("7", Uri.parse(url).getQueryParameter("uid"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the third call see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReportUtils.reportSong(activity, 123, 1, 42, 3);
        assertEquals(activity.getString(R.string.err_no_net), ShadowToast.getTextOfLatestToast());
        // When offline the call stops at the toast and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
