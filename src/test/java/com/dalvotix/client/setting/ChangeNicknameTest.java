package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ToolUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * After sign-in the background service keeps the user and sign in signsx.data
 * (BackgroundSerivce.startUserLogin, as the login screens call it); the profile editor's nickname
 * dialog sends the new name with that sign to user/updatenickname, shows it and keeps it there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNicknameTest {

    @AfterClass
    public static void stopServer() {
        // the stand-in keeps the renamed user: the next start reloads the catalogue
        ApiServer.stop();
    }

    @Test
    public void aNewNicknameIsSentWithTheStoredSignAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int me = ServerSession.signIn("13800000003");
        try {
            String sign = UserApi.getLoginSign(app);
            // the service connection is static: one bound by an earlier test belongs to its application
            BackgroundServiceUtils.unbind(app);
            BackgroundSerivce.startUserLogin(app, sign, me, "", "", false);
            Screens.until(() -> {
                UserSign saved = ToolUtils.loadObjectFromFile(app, "signsx.data");
                return saved != null && saved.getUser() != null;
            });
            UserSign saved = ToolUtils.loadObjectFromFile(app, "signsx.data");
            assertNotNull(saved);
            assertEquals(sign, saved.getSign());

            AlterUserInfoActivity editor = Screens.open(AlterUserInfoActivity.class,
                    new Intent(app, AlterUserInfoActivity.class));
            editor.findViewById(R.id.up_nic).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_nickname)).setText("abcd");
            dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
            TextView shown = editor.findViewById(R.id.tv_upload_nickname);
            Screens.until(() -> "abcd".equals(shown.getText().toString()));
            assertEquals("abcd", shown.getText().toString());
            assertTrue(Screens.toasted(editor.getString(R.string.up_successr)));
            assertEquals("abcd", ((UserSign) ToolUtils.loadObjectFromFile(app, "signsx.data")).getUser().getName());
        } finally {
            BackgroundServiceUtils.unbind(app);
            MyApplication.getMyApplication().logout();
        }
    }
}
