package com.dalvotix.client.teenagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.SongMenuDialog2Test;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Teen mode on and off from the teen-mode page: its state comes from
 * https://api.example/user/get_juvenile_mode, the password set twice turns it on through
 * enable_juvenile_mode, and the page then offers to close it, which disable_juvenile_mode does.
 */
@RunWith(RobolectricTestRunner.class)
public class TeenModeServerTest {

    private static Activity openToggle() throws Exception {
        OpenCloseTeenyActivity page = Screens.open(OpenCloseTeenyActivity.class, new Intent());
        Screens.until(() -> page.findViewById(R.id.loading_root) == null
                || page.findViewById(R.id.loading_root).getVisibility() != android.view.View.VISIBLE);
        return page;
    }

    private static void type(EditText input, String digits) throws InterruptedException {
        for (char digit : digits.toCharArray()) {
            input.append(String.valueOf(digit));
        }
        Screens.idle();
    }

    /** Turns teen mode on from its page: the password set twice (enable_juvenile_mode). */
    private static void turnOn() throws Exception {
        Activity toggle = openToggle();
        TextView button = toggle.findViewById(R.id.teeny_open_close_tv);
        assertEquals("开启青少年模式", button.getText().toString());
        button.performClick();
        Activity set = Screens.follow(toggle);
        type(set.findViewById(R.id.et_code), "2580");
        type(set.findViewById(R.id.et_code), "2580");
        Screens.until(() -> TeenyManager.getInstance().isTeenyOn());
        assertTrue(TeenyManager.getInstance().isTeenyOn());
    }

    /** Turns teen mode off from its page: the password once (disable_juvenile_mode). */
    private static void turnOff() throws Exception {
        Activity toggle = openToggle();
        TextView button = toggle.findViewById(R.id.teeny_open_close_tv);
        assertEquals("关闭青少年模式", button.getText().toString());
        button.performClick();
        Activity close = Screens.follow(toggle);
        type(close.findViewById(R.id.et_code), "2580");
        Screens.until(() -> !TeenyManager.getInstance().isTeenyOn());
        assertFalse(TeenyManager.getInstance().isTeenyOn());
    }

    @Test
    public void turnsOnWithThePasswordTwiceAndOffAgain() throws Exception {
        ApiServer.start();
        turnOn();
        assertTrue(Screens.toasted("青少年模式已开启"));

        turnOff();
        assertTrue(Screens.toasted("青少年模式已关闭"));
        assertEquals("开启青少年模式", ((TextView) openToggle().findViewById(R.id.teeny_open_close_tv)).getText().toString());
    }

    /**
     * Teen time limits: with teen mode on and 45 minutes played today (as the
     * player counts them), the next start opens the teen home, which asks for the password; the
     * password (verify_juvenile_mode, which checks the device) unlocks the app until the day's end.
     */
    @Test
    public void theTimeLimitUnlocksWithThePassword() throws Exception {
        ApiServer.start();
        turnOn();
        TeenyManager.addPlayTime(45 * 60 * 1000L);
        MyApplication.getInstance().yesProtocol();
        // the next start is a new process, whose TeenyManager is new (turning the mode on shut this one down)
        ReflectionHelpers.setStaticField(TeenyManager.class, "instance", null);
        Activity main = Screens.open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("splash_key", true));
        Activity home = Screens.follow(main);
        assertEquals(TeenagerModeWebActivity.class, home.getClass());
        Screens.until(() -> SongMenuDialog2Test.shown(TeenyCheckDialog.class) != null);
        Dialog check = SongMenuDialog2Test.shown(TeenyCheckDialog.class);
        type(check.findViewById(R.id.et_code), "2580");
        check.findViewById(R.id.know_btn).performClick();
        Screens.until(() -> !check.isShowing());
        assertFalse(check.isShowing());
        assertFalse(TeenyManager.getInstance().needsCheck());
        turnOff();
    }
}
