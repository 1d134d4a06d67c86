package com.dalvotix.client.setting.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Bind accounts, the older bind flow on BindAccountActivity: its first step,
 * Fragment_bind_account, opened as a step of the flow (BindRequests.showStep) on the page the
 * settings' 账号绑定 row opens. The phone step takes only 11 digits, refuses a number that is no
 * mobile number without asking for a code, and back leaves the step for the bindings list.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAccountOldFlowTest {

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void thePhoneStepRefusesANumberThatIsNoMobileNumber() throws Exception {
        ServerSession.signIn("13800000003");
        SettingActivity settings = Screens.open(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Screens.view(settings, "bind_account").performClick();
        Activity opened = Screens.follow(settings);
        assertEquals(BindAccountActivity.class, opened.getClass());
        BindAccountActivity bind = (BindAccountActivity) opened;

        Fragment_bind_account step = new Fragment_bind_account();
        BindRequests.showStep(bind, step, 2, "", false, null);
        Screens.idle();
        EditText phone = (EditText) Screens.view(bind, "input_account");
        assertEquals("输入您的手机号", String.valueOf(phone.getHint()));
        assertEquals("下一步", String.valueOf(((TextView) Screens.view(bind, "but_tv_submit")).getText()));

        phone.setText("2380000000");
        assertFalse(Screens.view(bind, "but_submit").isEnabled());
        phone.setText("23800000000");
        assertTrue(Screens.view(bind, "but_submit").isEnabled());
        Screens.view(bind, "but_submit").performClick();
        Screens.idle();
        assertTrue(Screens.toasted("手机号码输入不正确哦"));
        // no code was asked for: the step is still there, ready for another number
        assertTrue(step.isAdded());
        assertTrue(Screens.view(bind, "but_submit").isEnabled());

        bind.onBackPressed();
        Screens.idle();
        assertFalse(step.isAdded());
        assertNull(bind.getSupportFragmentManager().findFragmentById(Screens.view(bind, "rl").getId()));
        assertEquals("账号绑定", String.valueOf(((TextView) Screens.view(bind, "client_layer_title_text")).getText()));
        assertFalse(bind.isFinishing());
    }
}
