/*
 * Covers three rows of the settings screen: the version check, logout and the profile editor. The
 * version test waits until the latest dialog shows the release text, confirms it, then waits for a
 * package-archive VIEW intent started on the application. The logout test signs in, confirms the
 * dialog, checks the login flag, the user id and that the screen finishes, and logs out again in
 * finally. The profile test checks the request code the editor was started with, then feeds the
 * nickname dialog an empty name and a name with disallowed characters.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The settings screen's rows: the version row checks for an update through AutoUpdater against
 * ApiUrls.appLinkCheckUrl (the stand-in offers its catalogue's newer release, whose
 * file the confirm downloads and hands to the installer),
 * the logout button signs out after its confirm dialog, and the profile row opens
 * AlterUserInfoActivity for result 0x9001, whose nickname dialog checks the text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    private static SettingActivity open() {
        return Screens.open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    @Test
    public void theVersionRowOffersTheNewerReleaseAndInstallsItsFile() throws Exception {
        ApiServer.start();
        SettingActivity setting = open();
        setting.findViewById(R.id.ver_view).performClick();
        // The offer dialog only appears once the update check has its answer, so the test polls
        // the latest dialog's texts until the release line is there.
        Screens.until(() -> Screens.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "升级到1.1版本\nLyrics follow the song"));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The dialog's collected texts are the failure message, so a mismatch shows what the
        // dialog actually held.
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).toString(),
                Screens.shows(offer.getWindow().getDecorView(), "升级到1.1版本\nLyrics follow the song"));
        // bt_logout_dailog_exit is the confirm button id here, in the logout dialog and in the
        // nickname dialog alike.
        offer.findViewById(R.id.bt_logout_dailog_exit).performClick();
        // The install intent is looked for on the application's shadow, not on the settings
        // activity's.
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void logoutAsksThenSignsOut() throws Exception {
        ServerSession.signIn("13800000001");
        try {
            SettingActivity setting = open();
            setting.findViewById(R.id.setting_out).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("是否退出当前账号？"));
            // The login flag is checked before the confirm click, so the change below comes from
            // that click.
            assertTrue(MyApplication.getInstance().isLogin);
            confirm.findViewById(R.id.bt_logout_dailog_exit).performClick();
            Screens.idle();
            assertFalse(MyApplication.getInstance().isLogin);
            // After sign-out, UserApi reports user id 0.
            assertEquals(0, UserApi.getUserId());
            assertTrue(setting.isFinishing());
        } finally {
            MyApplication.getMyApplication().logout();
        }
    }

    @Test
    public void theProfileRowOpensTheEditorWhoseNicknameDialogChecksTheText() throws Exception {
        ApiServer.start();
        SettingActivity setting = open();
        setting.findViewById(R.id.up_nic).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        Intent edit = started.intent;
        assertEquals(AlterUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0x9001, started.requestCode);

        AlterUserInfoActivity editor = Screens.open(AlterUserInfoActivity.class, edit);
        editor.findViewById(R.id.up_nic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = dialog.findViewById(R.id.et_nickname);
        // An empty name is refused with 请输入昵称. A name with a space and "!" is refused with the
        // allowed-characters message.
        name.setText("");
        dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertTrue(Screens.toasted("请输入昵称"));
        name.setText("a b!");
        dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
        assertTrue(Screens.toasted("昵称只能输入中文、字母、数字、下划线"));
        // The dialog stays open after the invalid name, so the user can correct it.
        assertTrue(dialog.isShowing());
    }
}
