package com.dalvotix.client.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job framework 20: the WeChat SDK answers a sign-in at <package>.wxapi.WXEntryActivity, which the
 * manifest declares; a refused sign-in (the answer here) closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aRefusedWeChatSignInClosesTheEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName entry = new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        app.getPackageManager().getActivityInfo(entry, 0);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(entry)).setup().get();
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        activity.onResp(refused);
        assertTrue(activity.isFinishing());
    }
}
