/*
 * Drives the About page under Robolectric: it opens the page directly, taps the logo view until
 * the hot-fix development-device preference flips, then taps the agreement link and checks the
 * intent that was started.
 */
package com.dalvotix.client.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void theTwentyFirstLogoTapMarksAHotFixDeviceAndAnAgreementOpensTheRulePage() throws Exception {
        // SettingActivity's 关于 row starts it with a plain intent.
        AboutActivity about = Screens.open(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));

        View logo = Screens.view(about, "View1");
        // Twenty taps must not be enough: after them the preference is still false and no
        // confirmation toast has shown, so the switch happens on exactly the twenty-first tap.
        for (int i = 0; i < 20; i++) {
            logo.performClick();
        }
        // Lets the main looper run anything the taps posted before the preference and the toasts
        // are read.
        Screens.idle();
        assertFalse(PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "IS_HOT_FIX_DevelopmentDevice", false));
        assertFalse(Screens.toasted("设置成功,记得重启！"));
        logo.performClick();
        Screens.idle();
        assertTrue(PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "IS_HOT_FIX_DevelopmentDevice", false));
        assertTrue(Screens.toasted("设置成功,记得重启！"));

        Screens.view(about, "agreement2").performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow here.
        Intent rules = shadowOf(about).getNextStartedActivity();
        assertEquals(RegRuleActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("隐私政策", rules.getStringExtra("DES_TITLE"));
    }
}
