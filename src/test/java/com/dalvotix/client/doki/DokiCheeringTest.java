package com.dalvotix.client.doki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Job (live 33): the cheering ranking of musicians, opened by the deep link page=popularList,
 * lists the musicians of the week's board; a musician's row opens that musician's doki page
 * (job 29), which loads the fan's daily tasks from the doki server.
 */
@RunWith(RobolectricTestRunner.class)
public class DokiCheeringTest {

    /** The visible text view that shows the text. */
    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theWeekBoardLeadsToAMusiciansDokiTasks() throws Exception {
        ApiServer.start();
        ServerSession.signIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wusingapps://app.tunebox.example/main?page=popularList&id=1"))
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Screens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicianActivity3.class.getName(), next.getComponent().getClassName());

        MusicianActivity3 board = Screens.open(MusicianActivity3.class, next);
        final View root = board.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Lin Yue"));
        assertTrue(Screens.shows(root, "Zhou Ming"));
        // the row's 打榜 button (its photo and name open the visitor page)
        View hit = null;
        for (View row = shown(root, "Lin Yue"); hit == null && row != null;
                row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            hit = row.findViewById(R.id.tv_hit_rank);
        }
        hit.performClick();
        Intent doki = shadowOf(board).getNextStartedActivity();
        assertEquals(DokiTaskActivity.class.getName(), doki.getComponent().getClassName());
        assertEquals(1001, doki.getIntExtra("com.dalvotix.client.userId", 0));

        DokiTaskActivity page = Screens.open(DokiTaskActivity.class, doki);
        final View tasks = page.getWindow().getDecorView();
        // each task row shows its title and today's count (听TA的歌0/5)
        Screens.until(() -> Screens.texts(tasks).contains("听TA的歌0/5"));
        assertTrue(Screens.texts(tasks).contains("分享TA的作品0/1"));
    }
}
