package com.dalvotix.client.doki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs (live 31, 32): a musician's fans top-ten board and the fan-medal page, opened with the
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

    /** Job 31: title "亲粉榜", the musician's name, a day and a total board, the total one shown first. */
    @Test
    public void fansTopTenShowsTheDayAndTotalBoards() {
        DikiFansTopTenActivity page = Screens.open(DikiFansTopTenActivity.class,
                new Intent().putExtra("user", user(42, "Anna")).putExtra("from", 1));
        assertEquals("亲粉榜", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
        assertEquals("Anna", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        ViewPager boards = page.findViewById(R.id.viewpager);
        assertEquals(2, boards.getAdapter().getCount());
        assertEquals(1, boards.getCurrentItem());
    }

    /** Job 32: own medals read "我的粉丝勋章" over a head row of the user's own, another user's "TA的粉丝勋章". */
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
}
