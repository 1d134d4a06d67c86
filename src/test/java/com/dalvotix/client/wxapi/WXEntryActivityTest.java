package com.dalvotix.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.testing.Screens;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import server.ApiServer;

/**
 * WeChat sign-in from the login screen: on a fresh install it shows the QQ/WeChat/Weibo icons;
 * the WeChat icon starts the sign-in (no WeChat app here), and WeChat's answer, sent as the SDK
 * sends it to <package>.wxapi.WXEntryActivity, reaches the login screen: a code goes to
 * user/v1/wx_login (which the stand-in refuses), a cancel shows 取消授权.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat's answer as its channel delivers it; the entry it starts handles it and finishes. */
    private static void answer(SendAuth.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get().isFinishing());
    }

    @Test
    public void theIconsShowAndWeChatsAnswerReachesTheLoginScreen() throws Exception {
        ApiServer.start();
        LoginActivity page = Screens.open(LoginActivity.class, new Intent());
        RecyclerView icons = page.findViewById(R.id.recycle_login);
        assertTrue(icons.isShown());
        assertTrue(icons.getChildCount() >= 3);
        ((CheckBox) page.findViewById(R.id.reg_use_term)).setChecked(true);
        icons.getChildAt(1).performClick();
        assertTrue(Screens.toasted("当前手机未安装微信"));

        SendAuth.Resp code = new SendAuth.Resp();
        code.errCode = BaseResp.ErrCode.ERR_OK;
        code.code = "c";
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            answer(code);
            Screens.until(() -> Screens.toasted("third-party sign-in is not available"));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8").contains("user/v1/wx_login"));

        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(cancel);
        assertTrue(Screens.toasted("取消授权"));
    }
}
