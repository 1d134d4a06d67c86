package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A red envelope's detail needs the token, the user id and the envelope id; with
 * all three the page opens titled "红包详情" and asks for the detail, with one missing it says
 * "参数有误!" and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPackageDetailActivityTest {

    @Test
    public void theDetailPageNeedsTokenUserAndEnvelope() {
        Intent complete = new Intent().putExtra("TOKEN", "t").putExtra("USERID", "9").putExtra("ENVELOPESID", "e1");
        RedPackageDetailActivity page = Screens.open(RedPackageDetailActivity.class, complete);
        assertFalse(page.isFinishing());
        assertTrue(Screens.shows(page.getWindow().getDecorView(), "红包详情"));
        assertFalse(Screens.toasted("参数有误!"));

        ShadowToast.reset();
        RedPackageDetailActivity broken = Screens.open(RedPackageDetailActivity.class,
                new Intent().putExtra("TOKEN", "t").putExtra("USERID", "9"));
        assertTrue(Screens.toasted("参数有误!"));
        assertTrue(broken.isFinishing());
    }
}
