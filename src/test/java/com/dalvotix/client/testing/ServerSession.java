package com.dalvotix.client.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.api.CodeLoginCallback;
import com.dalvotix.client.myhome.UserApi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * Test support: signs in against the server stand-in through the app's own code sign-in
 * (CodeLoginCallback: code by SMS, then sign-in with it, which stores the sign and user id), then
 * tells the application as the login screen does (MyApplication.loginSuccess).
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
        login.loginWithCode(phone, code.group(1));
        Screens.until(() -> !answers.isEmpty());
        assertEquals(Integer.valueOf(12), answers.get(0));
        MyApplication.getInstance().loginSuccess();
        assertTrue(MyApplication.getInstance().isLogin);
        return UserApi.getUserId();
    }
}
