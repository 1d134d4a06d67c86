package com.dalvotix.client.teenagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Job "teen mode on and off" (app 40) from the teen-mode page: its state comes from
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

    private static void type(Activity page, String digits) throws InterruptedException {
        EditText input = page.findViewById(R.id.et_code);
        for (char digit : digits.toCharArray()) {
            input.append(String.valueOf(digit));
        }
        Screens.idle();
    }

    @Test
    public void turnsOnWithThePasswordTwiceAndOffAgain() throws Exception {
        ApiServer.start();
        Activity toggle = openToggle();
        TextView button = toggle.findViewById(R.id.teeny_open_close_tv);
        assertEquals("开启青少年模式", button.getText().toString());

        button.performClick();
        Activity set = Screens.follow(toggle);
        type(set, "2580");
        type(set, "2580");
        Screens.until(() -> TeenyManager.getInstance().isTeenyOn());
        assertTrue(TeenyManager.getInstance().isTeenyOn());
        assertTrue(Screens.toasted("青少年模式已开启"));

        toggle = openToggle();
        button = toggle.findViewById(R.id.teeny_open_close_tv);
        assertEquals("关闭青少年模式", button.getText().toString());
        button.performClick();
        Activity close = Screens.follow(toggle);
        type(close, "2580");
        Screens.until(() -> !TeenyManager.getInstance().isTeenyOn());
        assertFalse(TeenyManager.getInstance().isTeenyOn());
        assertTrue(Screens.toasted("青少年模式已关闭"));
        assertEquals("开启青少年模式", ((TextView) openToggle().findViewById(R.id.teeny_open_close_tv)).getText().toString());
    }
}
