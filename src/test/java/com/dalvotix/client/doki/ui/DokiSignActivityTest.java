/*
 * Builds the sign-in result page directly from a Bundle that holds a parsed DokiSignEntity, a
 * musician User and tag 2. It then checks the texts bound from the entity, the rule table built
 * from its rule array, the timed gift animation and the rule toggle. Time is moved on by idling
 * the main looper for set durations, so each later check relies on the page's posted delays having
 * run.
 */
package com.dalvotix.client.doki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The doki sign-in result. The doki page passes the server's sign answer and the
 * musician; the page shows the day count, today's and tomorrow's reward and the rule table, plays
 * the gift animation for a fresh sign (tag 2), and the rule arrow folds the table away.
 */
@RunWith(RobolectricTestRunner.class)
public class DokiSignActivityTest {

    @Test
    public void aFreshSignShowsTheRewardsRulesAndGiftAnimation() {
        // the "data" of user/dokisign, read as DokiTaskLogic reads it
        DokiSignEntity sign = GsonUtil.getInstall().fromJson("{\"days\":\"3\",\"q_num\":\"5\",\"y_num\":\"1\","
                + "\"next_q_num\":\"6\",\"next_y_num\":\"1\",\"rule\":[{\"days\":\"1-6\",\"text\":\"+5\"},"
                + "{\"days\":\"7\",\"text\":\"+10\"}]}", DokiSignEntity.class);
        User musician = new User();
        musician.setId(42);
        musician.setName("Anna");
        Bundle extras = new Bundle();
        // Tag 2 is the fresh-sign case, the one that plays the gift animation.
        extras.putInt("tag", 2);
        extras.putSerializable(DokiSignActivity.DOKI_SIGN_ENTITY, sign);
        extras.putSerializable(DokiSignActivity.DOKI_SIGN_USER, musician);
        DokiSignActivity page = Robolectric.buildActivity(DokiSignActivity.class,
                new Intent().putExtras(extras)).setup().get();

        assertEquals("3", ((TextView) page.findViewById(R.id.sign_days_tv)).getText().toString());
        assertEquals("Anna", ((TextView) page.findViewById(R.id.sign_musician_name)).getText().toString());
        assertEquals("+5", ((TextView) page.findViewById(R.id.today_qin_tv)).getText().toString());
        assertEquals("+6", ((TextView) page.findViewById(R.id.tomorrow_qin_tv)).getText().toString());
        LinearLayout rules = page.findViewById(R.id.rule_item_layout);
        // There are three rows: a header row reading "打call天数" plus one row for each of the two
        // rule entries.
        assertEquals(3, rules.getChildCount());
        assertEquals("打call天数", ((TextView) rules.getChildAt(0).findViewById(R.id.one_tv)).getText().toString());
        // The last row (index 2, the "7" days entry) shows "+10", and it is the row whose divider
        // line is hidden.
        assertEquals("+10", ((TextView) rules.getChildAt(2).findViewById(R.id.two_tv)).getText().toString());
        assertEquals(View.GONE, rules.getChildAt(2).findViewById(R.id.item_line_view).getVisibility());

        ImageView gift = page.findViewById(R.id.big_gift_iv);
        // Per this test, 600 ms of main-looper time is enough for the gift to be shown with its
        // frame animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertTrue(gift.getDrawable() instanceof AnimationDrawable);
        // Keeping the playing drawable lets the later check detect the swap to the static picture
        // by identity.
        AnimationDrawable playing = (AnimationDrawable) gift.getDrawable();
        // after 1.8 s the animation gives way to the static gift picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotSame(playing, gift.getDrawable());

        page.findViewById(R.id.rule_tv).performClick();
        // 400 ms lets the fold run before the table's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, rules.getVisibility());
    }
}
