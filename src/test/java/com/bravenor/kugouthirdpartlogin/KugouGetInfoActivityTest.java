package com.bravenor.kugouthirdpartlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The partner app's answer to a quick login comes back as the VIEW link
 * wusingapps://app.kugou.login/main; the page reads its login settings from the assets and, for a
 * refusal (quick, no params), says the login was cancelled and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class KugouGetInfoActivityTest {

    @Test
    public void aRefusalFromThePartnerAppCancelsTheLogin() throws Exception {
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.kugou.login/main?tab=3"))
                .setClassName(RuntimeEnvironment.getApplication(), KugouGetInfoActivity.class.getName())
                .putExtra("quick", true);
        KugouGetInfoActivity page = Robolectric.buildActivity(KugouGetInfoActivity.class, answer).setup().get();
        assertEquals("YOUR_APP_ID", page.appId);
        Screens.until(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
    }
}
