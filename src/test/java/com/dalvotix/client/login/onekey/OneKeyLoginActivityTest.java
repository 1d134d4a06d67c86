package com.dalvotix.client.login.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.entity.MobileOneClickEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import server.ApiServer;

/**
 * The one-tap sign-in page, opened with the carrier SDK's answer (key_entity). It
 * shows the masked number and the carrier's terms, sends the token to user/CmQuickLogin only once
 * the terms are ticked, and shows the server's refusal (the stand-in has no carrier to check the
 * token with) without signing in; "other" opens the full sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginActivityTest {

    @Test
    public void theTokenGoesOutOnlyWithTheTermsAndARefusalLeavesTheUserSignedOut() throws Exception {
        ApiServer.start();
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        MobileOneClickEntity entity = new MobileOneClickEntity();
        entity.setPhoneNum("138****0000");
        entity.setMobileType(1);
        entity.setToken("t");
        OneKeyLoginActivity page = Screens.open(OneKeyLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyLoginActivity.class)
                        .putExtra(OneKeyLoginActivity.KEY_ENTITY, entity));

        assertEquals("+86 138****0000", ((TextView) page.findViewById(R.id.num)).getText().toString());
        // a fresh install (no platform sign-in saved) still shows the platform icons
        assertTrue(page.findViewById(R.id.recycle_login).isShown());
        CheckBox terms = page.findViewById(R.id.reg_use_term);
        assertTrue(terms.getText().toString(), terms.getText().toString().contains("《中国移动认证服务条款》"));

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            terms.setChecked(false);
            page.findViewById(R.id.bt_one_key_login).performClick();
            Screens.idle();
            assertFalse(log.toString("UTF-8").contains("CmQuickLogin"));

            terms.setChecked(true);
            page.findViewById(R.id.bt_one_key_login).performClick();
            Screens.until(() -> Screens.toasted("third-party sign-in is not available"));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8").contains("user/CmQuickLogin"));
        assertTrue(Screens.toasted("third-party sign-in is not available"));
        assertFalse(MyApplication.getInstance().isLogin);

        page.findViewById(R.id.other).performClick();
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(AllLoginActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(0, other.getIntExtra("show", -1));
    }
}
