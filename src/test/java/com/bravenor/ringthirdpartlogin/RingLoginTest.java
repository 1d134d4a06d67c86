/*
 * Drives the partner web login screen through LoginManager as a caller would. open starts the
 * login from a plain activity, checks the started intent and builds RingLoginActivity from that
 * intent, because Robolectric records started activities rather than launching them. Each test's
 * listener turns the callbacks into strings in events, so the outcome is checked through the first
 * entry. One test calls the page's JavaScript bridge directly and the other presses back.
 */
package com.bravenor.ringthirdpartlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Partner web login (ring). */
@RunWith(RobolectricTestRunner.class)
public class RingLoginTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty each time and
     * events.get(0) is that test's first callback.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * LoginManager is used through a shared instance that outlives the test instance, so it is
     * reset after each test before the next open sets its own listener.
     */
    @After
    public void tearDown() {
        LoginManager.reset();
    }

    private RingLoginActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().setListener(new LoginManager.LoginListener() {
            @Override
            public void onLogin(String uid, String name, String expiration, String sign) {
                events.add("login " + uid + " " + name + " " + expiration + " " + sign);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        LoginManager.getInstance().start(caller, url, -1, -1, -1);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RingLoginActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RingLoginActivity> controller =
                Robolectric.buildActivity(RingLoginActivity.class, started).setup();
        return controller.get();
    }

    @Test
    public void pageLoadsAndItsLoginCallReachesTheListener() throws Exception {
        RingLoginActivity activity = open("http://ring.example/m/ring/login");
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://ring.example/m/ring/login", shadowOf(webView).getLastLoadedUrl());
        // The object registered under this name is the one the page's script would call; the test
        // calls it through reflection instead of running script.
        Object bridge = shadowOf(webView).getJavascriptInterface("weblistener");
        Method login = bridge.getClass().getMethod("loginRingToWsing", String.class, String.class, long.class, String.class);
        // A public method of a class that is not accessible from this package cannot be invoked
        // reflectively without this.
        login.setAccessible(true);
        login.invoke(bridge, "7", "ann", 3600L, "s1");
        assertEquals("login 7 ann 3600 s1", events.get(0));
        // The finishing check comes only after 600 ms of main-looper time, so a finish posted with
        // a delay after the login call has run.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsTheLogin() {
        RingLoginActivity activity = open("http://ring.example/m/ring/login");
        // Unlike the login path, no looper time passes here, so the cancel and the finish must
        // both happen inside onKeyDown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel", events.get(0));
        assertTrue(activity.isFinishing());
    }
}
