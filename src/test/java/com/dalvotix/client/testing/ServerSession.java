package com.dalvotix.client.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.api.CodeLoginCallback;
import com.dalvotix.client.login.onekey.b.VerifyCodeCallback;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.util.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * Test support: signs in against the server stand-in as the phone login's code page does
 * (PhoneCheckFragment: VerifyCodeCallback.verifyCaptcha, whose success hands the sign to
 * BackgroundSerivce.startUserLogin, then MyApplication.loginSuccess), and waits for the sign file
 * (signsx.data) that the background service writes. The code itself is asked for through
 * CodeLoginCallback: the page's own request goes through the captcha, which no test can pass.
 */
public final class ServerSession {
    private ServerSession() {
    }

    /** Signs in with the phone (a catalogue user's) and returns the user id. */
    public static int signIn(String phone) throws Exception {
        ApiServer.start();
        final List<Integer> answers = new ArrayList<>();
        CodeLoginCallback login = new CodeLoginCallback("test", (result, what) -> answers.add(what));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            login.loginWithOneKey(phone);
            Screens.until(() -> !answers.isEmpty());
        } finally {
            System.setOut(out);
        }
        assertEquals(Integer.valueOf(2), answers.get(0));
        Matcher code = Pattern.compile("SMS to " + phone + ": your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(code.find());
        answers.clear();
        // a new process starts unbound: a binding an earlier test left points at that test's service
        BackgroundServiceUtils.unbind(MyApplication.getContext());
        VerifyCodeCallback codePage = new VerifyCodeCallback("test", (result, what) -> answers.add(what));
        codePage.verifyCaptcha(phone, code.group(1));
        Screens.until(() -> !answers.isEmpty());
        assertEquals(Integer.valueOf(3), answers.get(0));
        MyApplication.getInstance().loginSuccess();
        assertTrue(MyApplication.getInstance().isLogin);
        Screens.until(() -> signFileHolds(UserApi.getUserId()));
        assertTrue("no sign file for the user", signFileHolds(UserApi.getUserId()));
        return UserApi.getUserId();
    }

    private static boolean signFileHolds(int userId) {
        UserSign saved = ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data");
        return saved != null && saved.getUser() != null && saved.getUser().getId() == userId;
    }
}
