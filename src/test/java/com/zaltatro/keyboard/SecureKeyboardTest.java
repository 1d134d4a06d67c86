/*
 * Opens the password sign-in page and drives its number keyboard directly through the keyboard
 * view's action listener. shownKeyboard walks the window's view tree for a visible PpKeyBoardView
 * that has a listener. press reads that listener by reflection, and touch sends a single touch
 * event to a view. The test checks that the keyboard appears only once the password field is
 * tapped. Three keys must give three characters that are not the typed digits, and holding the eye
 * must show the digits. The cancel key code must hide the keyboard and leave the field filled.
 */
package com.zaltatro.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import server.ApiServer;

/**
 * The secure number keyboard of the password sign-in (LoginPanel binds
 * KeyboardUtil to the password field). Keys go into the field XOR-masked; holding the eye shows
 * the real text; the finish key hides the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    /** The keyboard view on show that has keys bound to a listener. */
    private static PpKeyBoardView shownKeyboard(View view) throws Exception {
        // A hidden view ends the search down its branch, so a keyboard inside a hidden container
        // counts as not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof PpKeyBoardView) {
            // A keyboard view with no listener yet is treated as unbound and skipped.
            return press((PpKeyBoardView) view) != null ? (PpKeyBoardView) view : null;
        }
        if (view instanceof ViewGroup) {
            // Depth-first, returning the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PpKeyBoardView found = shownKeyboard(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static KeyboardView.OnKeyboardActionListener press(KeyboardView keys) throws Exception {
        // The listener getter is protected on KeyboardView, so it is looked up on that class and
        // made accessible; invoking it on the subclass instance works.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        return (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the point (1, 1) is in view-local
        // coordinates with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    @Test
    public void threeDigitsGoInMaskedShowOnTheEyeAndFinishHidesTheKeyboard() throws Exception {
        ApiServer.start();
        MyApplication.getInstance().yesProtocol();
        Screens.open(MainActivity.class, new Intent());
        LoginActivity page = Screens.open(LoginActivity.class, new Intent());
        EditText password = page.findViewById(R.id.et_login_password);
        View root = page.getWindow().getDecorView();
        // Before the field is tapped, no bound keyboard is on show.
        assertEquals(null, shownKeyboard(root));

        password.performClick();
        Screens.idle();
        PpKeyBoardView keys = shownKeyboard(root);
        assertNotNull("the keyboard shows", keys);
        KeyboardView.OnKeyboardActionListener press = press(keys);
        for (char c : "123".toCharArray()) {
            // Each char is passed as its own code, so '1' sends 49.
            press.onKey(c, new int[] {c});
        }
        assertEquals(3, password.getText().length());
        // Three characters arrive but not the plain digits, which shows the field holds masked
        // text.
        assertNotEquals("123", password.getText().toString());

        View eye = page.findViewById(R.id.lookPwd);
        touch(eye, MotionEvent.ACTION_DOWN);
        assertEquals("123", password.getText().toString());
        touch(eye, MotionEvent.ACTION_UP);
        assertNotEquals("123", password.getText().toString());

        // The finish key is sent as KEYCODE_CANCEL; afterwards the field must still hold the
        // masked text.
        press.onKey(Keyboard.KEYCODE_CANCEL, new int[] {Keyboard.KEYCODE_CANCEL});
        Screens.idle();
        assertEquals(null, shownKeyboard(root));
        assertFalse(password.getText().toString().isEmpty());
    }
}
