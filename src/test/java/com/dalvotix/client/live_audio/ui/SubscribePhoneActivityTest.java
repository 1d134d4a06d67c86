/*
 * Robolectric changes the subscribed phone number through the change dialog, with a user signed in
 * through ServerSession. The SMS code is read from what the server prints to System.out, which the
 * test captures around the code request and restores in a finally block; the code then goes back
 * into the dialog. The second test checks that the same-number check compares against the number
 * currently subscribed, not the one the page opened with.
 */
package com.dalvotix.client.live_audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subscribe a phone number to live notices. The page shows the subscribed number
 * masked; "change" opens the dialog, whose checks refuse the same number, "获取" locks the button
 * for the countdown and has the server send a code; a wrong code shows the server's text, the
 * right one shows "修改成功" and the new number, masked.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribePhoneActivityTest {

    @Test
    public void changeTheSubscribedNumberWithAnSmsCode() throws Exception {
        ServerSession.signIn("13800000001");
        SubscribePhoneActivity page = Screens.open(SubscribePhoneActivity.class,
                new Intent().putExtra("phone", "13800138000"));
        TextView shown = page.findViewById(R.id.phone_tv);
        // The 11-digit number is masked as its first 4 digits, four stars and its last 3, so
        // 13800138000 becomes 1380****000.
        assertEquals("1380****000", shown.getText().toString());

        page.findViewById(R.id.change_phone_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText phone = dialog.findViewById(R.id.tv_dialog_edit_phone);
        TextView getCode = dialog.findViewById(R.id.tv_dialog_acquire_code);
        assertEquals("获取", getCode.getText().toString());

        phone.setText("13800138000");
        // Requesting a code for the number already subscribed is refused locally and leaves the
        // button enabled, so no countdown starts.
        getCode.performClick();
        assertTrue(Screens.toasted("与原订阅手机号相同"));
        assertTrue(getCode.isEnabled());

        phone.setText("13900139000");
        // The server prints the sent code to standard out; the stream is swapped only while the
        // code is requested, and the finally block restores it even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            getCode.performClick();
            // The button disables at once for the countdown, before the server answers.
            assertFalse(getCode.isEnabled());
            Screens.until(() -> Screens.toasted("验证码发送成功"));
        } finally {
            System.setOut(out);
        }
        assertTrue(Screens.toasted("验证码发送成功"));
        // The printed code is four digits, and the pattern takes it from the captured text.
        Matcher code = Pattern.compile("SMS to 13900139000: your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(code.find());

        EditText codeInput = dialog.findViewById(R.id.tv_dialog_edit_verify_code);
        codeInput.setText("000000".equals(code.group(1)) ? "111111" : "000000");
        // A wrong code brings the server's 验证码错误 and leaves the masked number as it was.
        dialog.findViewById(R.id.bt_dailog_ok).performClick();
        Screens.until(() -> Screens.toasted("验证码错误"));
        assertTrue(Screens.toasted("验证码错误"));
        assertEquals("1380****000", shown.getText().toString());

        codeInput.setText(code.group(1));
        dialog.findViewById(R.id.bt_dailog_ok).performClick();
        Screens.until(() -> Screens.toasted("修改成功"));
        assertTrue(Screens.toasted("修改成功"));
        // The right code updates the shown number to the new one, masked as 1390****000, and
        // closes the dialog.
        assertEquals("1390****000", shown.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterAChangeThePreviousNumberCanBeSubscribedAgain() throws Exception {
        ServerSession.signIn("13800000001");
        SubscribePhoneActivity page = Screens.open(SubscribePhoneActivity.class,
                new Intent().putExtra("phone", "13800138000"));
        TextView shown = page.findViewById(R.id.phone_tv);

        page.findViewById(R.id.change_phone_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_dialog_edit_phone)).setText("13900139000");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            dialog.findViewById(R.id.tv_dialog_acquire_code).performClick();
            Screens.until(() -> Screens.toasted("验证码发送成功"));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS to 13900139000: your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(code.find());
        ((EditText) dialog.findViewById(R.id.tv_dialog_edit_verify_code)).setText(code.group(1));
        dialog.findViewById(R.id.bt_dailog_ok).performClick();
        Screens.until(() -> Screens.toasted("修改成功"));
        assertEquals("1390****000", shown.getText().toString());

        // the number now subscribed is 13900139000, so going back to 13800138000 is a change
        page.findViewById(R.id.change_phone_btn).performClick();
        // Each tap on change builds a new dialog, not the one that was closed.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        ((EditText) again.findViewById(R.id.tv_dialog_edit_phone)).setText("13800138000");
        TextView getCode = again.findViewById(R.id.tv_dialog_acquire_code);
        getCode.performClick();
        // No refusal toast and a disabled button show that the code request went out for the old
        // number.
        assertFalse(Screens.toasted("与原订阅手机号相同"));
        assertFalse(getCode.isEnabled());
    }
}
