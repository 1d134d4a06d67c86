/*
 * Drives a password sign-in on the login screen against the local ApiServer, first with an unknown
 * account and then with a known one. The password is never set as text: clicking the field brings
 * up the PpKeyBoardView, and its action listener is found by walking the view tree and fed one key
 * per digit. The unknown account must end in the error toast and no login; the known one must log
 * in with user id 1003.
 */
package com.dalvotix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.keyboard.PpKeyBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import server.ApiServer;

/**
 * Password sign-in from the login screen: the account and the password typed on
 * the secure keyboard go to https://api.example/user/safely_login; the answer's user id and sign
 * sign the user in. The password travels sealed with the product server's RSA key, so the
 * stand-in checks the account only: an unknown account is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginServerTest {

    /**
     * Depth-first search for the first visible PpKeyBoardView; returns null if none is shown. The
     * listener getter is protected on KeyboardView, hence the reflection with setAccessible.
     */
    private static KeyboardView.OnKeyboardActionListener keys(View view) throws Exception {
        if (view instanceof PpKeyBoardView && view.getVisibility() == View.VISIBLE) {
            Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            listener.setAccessible(true);
            return (KeyboardView.OnKeyboardActionListener) listener.invoke(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyboardView.OnKeyboardActionListener found = keys(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void signIn(LoginActivity page, String account, String digits) throws Exception {
        ((EditText) page.findViewById(R.id.et_login_username)).setText(account);
        EditText password = page.findViewById(R.id.et_login_password);
        // Cleared so the digits of an earlier sign-in are not added to this one.
        password.setText("");
        // The keyboard only shows after the click and idle; called earlier, keys() would return
        // null and press.onKey would throw a NullPointerException.
        password.performClick();
        Screens.idle();
        KeyboardView.OnKeyboardActionListener press = keys(page.getWindow().getDecorView());
        for (char c : digits.toCharArray()) {
            // Each character is sent as its own key code, so '1' is sent as code 49 with that code
            // as the only entry.
            press.onKey(c, new int[] {c});
        }
        page.findViewById(R.id.bt_login_login).performClick();
    }

    @Test
    public void anAccountOfTheServerSignsInAndAnUnknownOneIsRefused() throws Exception {
        ApiServer.start();
        // Sign-in state is cleared first so the test starts signed out whatever ran before.
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        MyApplication.getInstance().yesProtocol();
        LoginActivity page = Screens.open(LoginActivity.class, new Intent());
        ((android.widget.CheckBox) page.findViewById(R.id.reg_use_term)).setChecked(true);

        signIn(page, "nobody", "123456");
        Screens.until(() -> Screens.toasted("用户名或密码错误"));
        assertTrue(Screens.toasted("用户名或密码错误"));
        assertFalse(MyApplication.getInstance().isLogin);

        signIn(page, "chenxi", "123456");
        Screens.until(() -> MyApplication.getInstance().isLogin);
        assertTrue(MyApplication.getInstance().isLogin);
        // 1003 is the user id the server's answer for "chenxi" is expected to carry.
        assertEquals(1003, UserApi.getUserId());
    }
}
