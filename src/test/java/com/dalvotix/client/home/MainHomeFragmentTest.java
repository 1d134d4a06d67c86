/*
 * Starts MainActivity as a launch from the splash, after the protocol has been accepted, and polls
 * the fragment manager until MainHomeFragment has a view. The first test waits until the search
 * text is tagged with a HotTag, clicks the title layout and compares the started SearchActivity's
 * "search_key" with the text that was shown. The second grants the camera and clicks the scan
 * icon. It hands the scanner a verify address as its result, then follows the authorization page
 * until its login succeeds. Both rely on the local ApiServer; the second also signs in through
 * ServerSession.
 */
package com.dalvotix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.search.entity.HotTag;

import android.Manifest;
import android.app.Activity;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.musicbox.ui.AuthorizationLoginActivity;
import com.dalvotix.client.musicbox.ui.MyCaptureActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Home header: the home tab MainActivity shows after the splash, whose search
 * bar rotates the server's hot words (go/SearchsHotWords) and opens the search page with the
 * word it shows; its scan icon, with the camera granted, opens the scanner, and a scanned web-login
 * code that the server (user/VerifyQrCode) knows opens the authorization page for that code.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    @Test
    public void searchBarOpensSearchWithTheHotWordShown() throws Exception {
        // The server has to be up before the activity starts, so the home tab's hot-word request
        // gets an answer.
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        // The "splash_key" extra is the one a launch from the splash carries.
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        View searchBar = null;
        TextView shown = null;
        // Each round advances the main looper by 100 ms, which fires the bar's posted work, and
        // sleeps 25 ms so the background request has real time to return. After 400 rounds with no
        // tagged text, searchBar is still null and the click below throws.
        for (int i = 0; i < 400 && searchBar == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof MainHomeFragment && tab.getView() != null) {
                    TextView text = tab.getView().findViewById(R.id.et_search);
                    // A HotTag tag marks the text as showing a server word. The loop stops as soon
                    // as one is seen, so nothing rotates the word before the click.
                    if (text.getTag() instanceof HotTag) {
                        shown = text;
                        searchBar = tab.getView().findViewById(R.id.titleLayout);
                    }
                }
            }
        }
        // The click happens with no idling after the capture, so the intent's key must equal the
        // word captured in shown.
        searchBar.performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(shown.getText().toString(), ((HotTag) search.getSerializableExtra("search_key")).getKey());
        // The shown word has to be one of the server's four hot words.
        assertTrue(Arrays.asList("Morning River", "Paper Lanterns", "Quiet Harbour", "Long Road Home").contains(shown.getText().toString()));
    }

    @Test
    public void scanningAWebLoginCodeOpensTheAuthorizationPageWhoseLoginSignsTheWebIn() throws Exception {
        ServerSession.signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        // With the camera already granted, the click opens the scanner directly instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        View scan = null;
        for (int i = 0; i < 100 && scan == null; i++) {
            Screens.idle();
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof MainHomeFragment && tab.getView() != null) {
                    scan = tab.getView().findViewById(R.id.icon_have_a_scan);
                }
            }
        }
        // Drops the activities started during setup, so the next one read is the activity the scan
        // icon starts.
        shadowOf(main).clearNextStartedActivities();
        scan.performClick();
        Screens.idle();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCaptureActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanned content is the API base address plus user/VerifyQrCode with code=web-77. The
        // app must take the code out of it, as the CODE_KEY assertion below shows.
        Intent scanned = new Intent().putExtra("codedContent", ApiUrls.apiBaseUrl + "user/VerifyQrCode?code=web-77");
        // Delivers the result to MainActivity's onActivityResult with the request code the scanner
        // was started with.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, scanned);
        // Verifying the code is a server round trip, so the test waits until some activity has
        // been started.
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent authorize = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthorizationLoginActivity.class.getName(), authorize.getComponent().getClassName());
        assertEquals("web-77", authorize.getStringExtra(AuthorizationLoginActivity.CODE_KEY));
        // 登录 lets the web page sign in (user/LoginByQrCode) and the page closes
        Activity page = Screens.open(AuthorizationLoginActivity.class, authorize);
        // The page's login button sends the code to the server; the toast and isFinishing show
        // both the success and that the page closed itself.
        page.findViewById(R.id.bt_login).performClick();
        Screens.until(() -> Screens.toasted("登录成功"));
        assertTrue(Screens.toasted("登录成功"));
        assertTrue(page.isFinishing());
    }
}
