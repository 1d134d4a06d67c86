package com.dalvotix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.visitor.VisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Deep links and open from push: MainActivity as the system hands it a
 * wusingapps:// link (its manifest VIEW filter) or a notification's "Push" extra, with the
 * agreement already accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinkTest {

    /**
     * Set afresh before each test.
     */
    private Application app;

    @Before
    public void agreementAccepted() {
        server.ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
    }

    /** Starts MainActivity with the intent and returns the activity it starts next, after its start flow ran. */
    private Intent open(Intent intent) {
        // Names MainActivity as the target while keeping the VIEW action and link data, so both
        // kinds of intent reach the same activity.
        intent.setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances the main looper clock by one second and runs tasks posted with delays up to
        // then, so a delayed start step has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null when MainActivity started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void songListLinkOpensTheSongListPage() {
        Intent next = open(link("wusingapps://app.tunebox.example/main?page=songlist&songlistid=123"));
        assertEquals(DjListDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("123", ((DJSongList) next.getSerializableExtra("djsonglist_bundle_data")).getId());
        assertEquals("wapUri", next.getStringExtra("fromWhere"));
    }

    @Test
    public void songListLinkWithoutIdOpensNothing() {
        // Without songlistid no page opens and the error toast is shown instead.
        assertNull(open(link("wusingapps://app.tunebox.example/main?page=songlist")));
        assertEquals("数据异常,无法打开歌单页面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushWithAUserOpensTheUsersPage() {
        Intent push = new Intent();
        // The push carries userId as a JSON string, "5", and it reaches VisitorActivity as the int
        // extra 5.
        push.putExtra("Push", "{\"userId\":\"5\"}");
        Intent next = open(push);
        assertEquals(VisitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("com.dalvotix.client.userId", 0));
    }
}
