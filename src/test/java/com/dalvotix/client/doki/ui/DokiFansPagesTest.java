package com.dalvotix.client.doki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiCheeringTest;
import com.dalvotix.client.doki.DokiTaskActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * A musician's fans top-ten board and the fan-medal page, opened with the
 * musician as the "user" extra, as the doki page and the fans list open them.
 */
@RunWith(RobolectricTestRunner.class)
public class DokiFansPagesTest {

    private static User user(int id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }

    /** Lin Yue's doki page, where the fan has followed and signed in (the board has the fan). */
    private static ActivityController<DokiTaskActivity> fanSignedTwiceOnTheDokiPage() throws Exception {
        ApiServer.stop(); // the catalogue's board, whatever a class before left on the server
        ActivityController<DokiTaskActivity> dokiPage = DokiCheeringTest.dokiPageFollowedAndSignedIn();
        while (shadowOf(dokiPage.get()).getNextStartedActivity() != null) {
            // the sign result page the sign opened
        }
        return dokiPage;
    }

    /**
     * A fan who signed in on Lin Yue's doki page opens the fans board from there: title
     * "亲粉榜", the musician's name, a day and a total board, the total one shown first, the fan's
     * own rank below and the fan's row on the board. The board's answer is let in before the
     * window's first layout makes the pager's pages, an order the network can give.
     */
    @Test
    public void fansTopTenShowsTheDayAndTotalBoards() throws Exception {
        ActivityController<DokiTaskActivity> dokiPage = fanSignedTwiceOnTheDokiPage();
        DokiTaskActivity doki = dokiPage.get();
        doki.findViewById(R.id.go_doki_fans_tv).performClick();
        Intent next = shadowOf(doki).getNextStartedActivity();
        assertEquals(DikiFansTopTenActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<DikiFansTopTenActivity> opening = Robolectric.buildActivity(DikiFansTopTenActivity.class, next);
        DikiFansTopTenActivity page = opening.create().get();
        TextView rank = page.findViewById(R.id.doki_fans_desc_tv);
        // only the tasks due now: no time passes, so no frame lays the window out before the answer
        for (int i = 0; i < 500 && !"总榜NO.1".equals(rank.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("总榜NO.1", rank.getText().toString());
        opening.start().postCreate(null).resume().visible();
        Screens.idle();

        assertEquals("亲粉榜", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
        assertEquals("Lin Yue", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        ViewPager boards = page.findViewById(R.id.viewpager);
        assertEquals(2, boards.getAdapter().getCount());
        assertEquals(1, boards.getCurrentItem());
        assertEquals("累计贡献应援值10", ((TextView) page.findViewById(R.id.doki_fans_value_tv)).getText().toString());
        View root = page.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Chen Xi"));
        assertTrue(Screens.shows(root, "贡献10应援值"));
        // the fan leaves both pages: the doki page no longer hears follows, which would set its
        // 冲榜 shaking again for ever in a later class that follows Lin Yue
        opening.pause().stop().destroy();
        dokiPage.pause().stop().destroy();
    }

    /**
     * The fan swipes to the day board while the boards are still loading; when they
     * arrive, the rank below is the day board's, not the total board's the page opened on.
     */
    @Test
    public void fansTopTenRankFollowsTheBoardShownWhenTheAnswerArrives() throws Exception {
        ActivityController<DokiTaskActivity> dokiPage = fanSignedTwiceOnTheDokiPage();
        DokiTaskActivity doki = dokiPage.get();
        doki.findViewById(R.id.go_doki_fans_tv).performClick();
        Intent next = shadowOf(doki).getNextStartedActivity();

        ActivityController<DikiFansTopTenActivity> opening = Robolectric.buildActivity(DikiFansTopTenActivity.class, next);
        DikiFansTopTenActivity page = opening.create().get();
        ViewPager boards = page.findViewById(R.id.viewpager);
        assertEquals(1, boards.getCurrentItem());
        boards.setCurrentItem(0);
        TextView rank = page.findViewById(R.id.doki_fans_desc_tv);
        for (int i = 0; i < 500 && !rank.getText().toString().contains("榜NO."); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, boards.getCurrentItem());
        assertEquals("日榜NO.1", rank.getText().toString());
        opening.start().postCreate(null).resume().visible();
        Screens.idle();
        assertEquals("日榜NO.1", rank.getText().toString());
        opening.pause().stop().destroy();
        dokiPage.pause().stop().destroy();
    }

    /** Own medals read "我的粉丝勋章" over a head row of the user's own, another user's "TA的粉丝勋章". */
    @Test
    public void fanMedalsTitleFollowsWhoseMedalsTheyAre() throws Exception {
        int me = ServerSession.signIn("13800000001");
        MyFansGradeActivity mine = Screens.open(MyFansGradeActivity.class,
                new Intent().putExtra("user", user(me, "Lin Yue")));
        assertFalse(mine.isFinishing());
        assertEquals("我的粉丝勋章", ((TextView) mine.findViewById(R.id.client_layer_title_text)).getText().toString());
        // the list's head row: whose medals these are
        assertTrue(Screens.shows(mine.getWindow().getDecorView(), "你已经收集"));

        MyFansGradeActivity theirs = Screens.open(MyFansGradeActivity.class,
                new Intent().putExtra("user", user(1002, "Zhou Ming")));
        assertEquals("TA的粉丝勋章", ((TextView) theirs.findViewById(R.id.client_layer_title_text)).getText().toString());
    }

    /** Each test starts from the catalogue (no follow or sign of an earlier one). */
    @After
    public void stopServer() {
        ApiServer.stop();
    }
}
