/*
 * Checks the privacy screen's list for a signed-out user and a signed-in user. It checks how many
 * rows the list has, the grant text each permission row shows, and where tapping a row leads.
 * openFromSettings reaches the screen through the settings row and keeps the Robolectric
 * controller, so the first test can later replay pause, stop, restart and resume on the same
 * instance. row scrolls, measures and lays out the list at 1080x1920 so the requested position has
 * a bound view holder. findList finds the list when the id lookup fails, and permission grants are
 * set on the application's shadow before the screen opens.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Privacy settings: SettingActivity's 隐私设置 row opens PrivacySettingActivity,
 * whose rows show whether each permission is granted (re-read on resume), open the rule page of
 * that permission, and, for a signed-in user, lead to the other privacy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    /**
     * Returns the controller rather than the activity, so a caller can drive lifecycle steps on
     * the very same instance.
     */
    private static ActivityController<PrivacySettingActivity> openFromSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Screens.open(SettingActivity.class, new Intent(app, SettingActivity.class));
        Screens.view(settings, "setting_privacy").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Only the component of the started intent is checked; the activity is then built from
        // that intent instead of being followed.
        assertEquals(PrivacySettingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PrivacySettingActivity> privacy =
                Robolectric.buildActivity(PrivacySettingActivity.class, next).setup();
        Screens.idle();
        return privacy;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // When the id lookup gives null, the whole window is searched instead.
        if (list == null) {
            list = findList(screen.getWindow().getDecorView());
        }
        list.scrollToPosition(position);
        // The explicit measure and layout after scrolling are what bind the holders.
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, and
        // .itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Searches depth first and returns the first RecyclerView in child order, or null when the
     * tree holds none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * openTv holds a row's grant text: "去设置" when the permission is denied and "已开启" when it is
     * granted, as the asserts below expect.
     */
    private static String openText(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.openTv)).getText().toString();
    }

    @Test
    public void rowsShowGrantsAndOpenThePermissionsRulePage() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The login flag is cleared directly, so the list is built for a signed-out user.
        MyApplication.getMyApplication().isLogin = false;
        // Granting camera and denying phone state gives one row in each state to compare.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        ActivityController<PrivacySettingActivity> screen = openFromSettings();
        Activity privacy = screen.get();
        RecyclerView list = findList(privacy.getWindow().getDecorView());
        // signed out: the five permission rows and no "other" row
        assertEquals(5, list.getAdapter().getItemCount());
        // row 0 is the phone permission, row 2 the camera
        assertEquals("去设置", openText(privacy, 0));
        assertEquals("已开启", openText(privacy, 2));

        // The click goes to the row's desTv. The intent it starts carries the page title and
        // address as the DES_TITLE and DES_URL extras.
        row(privacy, 2).findViewById(R.id.desTv).performClick();
        Intent rule = shadowOf(privacy).getNextStartedActivity();
        assertEquals(RegRuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("相机功能", rule.getStringExtra("DES_TITLE"));
        assertEquals("https://music.example/topic/help/rule_3.html", rule.getStringExtra("DES_URL"));

        // a grant taken back in the system settings shows when the screen comes back
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The same activity runs through the lifecycle back to resume, so row 2 can only change if
        // the grant is read again on the way back.
        screen.pause().stop().restart().start().resume();
        Screens.idle();
        assertEquals("去设置", openText(privacy, 2));
    }

    @Test
    public void signedInUserGetsTheOtherPrivacySettingsRow() throws Exception {
        // A signed-in session adds a sixth row at position 5, which is the one clicked below.
        ServerSession.signIn("13800000003");
        Activity privacy = openFromSettings().get();
        RecyclerView list = findList(privacy.getWindow().getDecorView());
        assertEquals(6, list.getAdapter().getItemCount());
        row(privacy, 5).performClick();
        Intent other = shadowOf(privacy).getNextStartedActivity();
        assertEquals(OtherPrivacySettingActivity.class.getName(), other.getComponent().getClassName());
    }
}
