package com.dalvotix.client.doki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.doki.dialog.ShareDialog;
import com.dalvotix.client.doki.ui.DokiSignActivity;
import com.dalvotix.client.doki.ui.MedalLevelActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * The cheering ranking of musicians, opened by the deep link page=popularList,
 * lists the musicians of the week's board; a musician's row opens that musician's doki page,
 * which loads the fan's daily tasks from the doki server; its call button, medal and
 * share task lead on.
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
        DokiTaskActivity page = dokiPage();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("分享TA的作品0/1"));
    }

    /** The doki page's call button follows the musician, then signs in (the sign result opens), then punches. */
    @Test
    public void theCallButtonFollowsThenSignsInThenPunches() throws Exception {
        DokiTaskActivity page = dokiPage();
        TextView call = page.findViewById(R.id.aid_music_desc_tv);
        View button = page.findViewById(R.id.signLayout);
        assertEquals("关注TA，开启应援", call.getText().toString());
        button.performClick();
        Screens.until(() -> call.getText().toString().contains("应援打call"));
        assertTrue(call.getText().toString(), call.getText().toString().contains("应援打call"));

        Screens.idle();
        button.performClick();
        Screens.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(DokiSignActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Screens.until(() -> "冲榜".equals(call.getText().toString()));
        assertEquals("冲榜", call.getText().toString());

        Screens.idle();
        button.performClick();
        // the punch: its notes fly while the support counts up
        View notes = page.findViewById(R.id.doki_music_anim_layout);
        Screens.until(() -> notes.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notes.getVisibility());
    }

    /** Once the punch's notes have landed, the support shows the old value plus the punch's gain, once. */
    @Test
    public void aPunchAddsItsGainToTheSupportOnce() throws Exception {
        DokiTaskActivity page = dokiPageFollowedAndSignedIn().get();
        TextView value = page.findViewById(R.id.aid_value_tv);
        View button = page.findViewById(R.id.signLayout);
        long before = Long.parseLong(value.getText().toString());
        button.performClick();
        View notes = page.findViewById(R.id.doki_music_anim_layout);
        Screens.until(() -> notes.getVisibility() == View.VISIBLE);
        Screens.until(() -> notes.getVisibility() == View.GONE);
        // the toast names the gain: 你已为Lin Yue增加N应援值，…
        java.util.regex.Matcher gain = java.util.regex.Pattern.compile("增加(\\d+)应援值")
                .matcher(String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), gain.find());
        assertEquals(String.valueOf(before + Long.parseLong(gain.group(1))), value.getText().toString());
    }

    /** The doki page's medal opens the medal level page with the fan's line; a follower's share task opens the share card. */
    @Test
    public void theMedalOpensItsLevelsAndTheShareTaskItsCard() throws Exception {
        DokiTaskActivity page = dokiPage();
        page.findViewById(R.id.my_grade_iv).performClick();
        Activity levels = Screens.follow(page);
        assertEquals(MedalLevelActivity.class, levels.getClass());
        TextView line = levels.findViewById(R.id.fan_thrones);
        Screens.until(() -> line.getText().length() > 0);
        assertEquals("还没有Lin Yue的粉丝勋章，为TA应援吧", line.getText().toString());

        TextView call = page.findViewById(R.id.aid_music_desc_tv);
        page.findViewById(R.id.signLayout).performClick();
        Screens.until(() -> call.getText().toString().contains("应援打call"));
        Screens.inRow(page.getWindow().getDecorView(), "分享TA的打榜卡0/1", R.id.task_jump_tv).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each test starts from the catalogue (no follow, sign or support of an earlier one). */
    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static DokiTaskActivity dokiPage() throws Exception {
        return dokiPageOpened().get();
    }

    /** The doki page after its call button has followed the musician, then signed in (it reads 冲榜). */
    public static ActivityController<DokiTaskActivity> dokiPageFollowedAndSignedIn() throws Exception {
        ActivityController<DokiTaskActivity> opened = dokiPageOpened();
        TextView call = opened.get().findViewById(R.id.aid_music_desc_tv);
        View button = opened.get().findViewById(R.id.signLayout);
        button.performClick();
        Screens.until(() -> call.getText().toString().contains("应援打call"));
        Screens.idle();
        button.performClick();
        Screens.until(() -> "冲榜".equals(call.getText().toString()));
        Screens.idle();
        return opened;
    }

    /** The doki page of the week board's first musician, opened by its 打榜 from the link page=popularList, with its tasks loaded. */
    public static ActivityController<DokiTaskActivity> dokiPageOpened() throws Exception {
        // frames follow the clock: the page's boxes shake and its notes fly for ever
        ShadowChoreographer.setPaused(true);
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

        ActivityController<DokiTaskActivity> page = Robolectric.buildActivity(DokiTaskActivity.class, doki).setup();
        final View tasks = page.get().getWindow().getDecorView();
        // each task row shows its title and today's count (听TA的歌0/5)
        Screens.until(() -> Screens.texts(tasks).contains("听TA的歌0/5"));
        return page;
    }
}
