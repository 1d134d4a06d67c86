/*
 * Walks the older registration flow against the local ApiServer. The server prints the SMS text to
 * System.out, so the test captures that output during the phone submit and reads the four-digit
 * code from it; the code is then entered once wrong and once right. The password step must finish
 * RegActivity and start LoginActivity with the phone and password as extras. A second test checks
 * that back on the code step removes it from reg_flipper without finishing the activity.
 */
package com.dalvotix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * Older registration: RegActivity takes the phone (with the agreement's two links),
 * the code step (Fragment_reg_authcode) checks the SMS code, the password step
 * (Fragment_Reg_SetPassWord) creates the account and opens the login screen with phone and
 * password; back on the code step pops it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    /**
     * Each test calls ApiServer.start, and the server is stopped once after all tests of the
     * class.
     */
    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void phoneCodeAndPasswordRegisterTheNumber() throws Exception {
        ApiServer.start();
        String phone = "13955501234";
        RegActivity reg = Screens.open(RegActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
        TextView agreement = (TextView) Screens.view(reg, "agreement");
        Spanned spans = (Spanned) agreement.getText();
        // The agreement text must carry exactly two AgreementSpan links.
        assertEquals(2, spans.getSpans(0, spans.length(), AgreementSpan.class).length);

        ((EditText) Screens.view(reg, "phone_num_input")).setText(phone);
        ((CheckBox) Screens.view(reg, "reg_agree_agreement")).setChecked(true);
        // Submit is expected to be enabled once a phone is entered and the agreement box is
        // ticked.
        assertTrue(Screens.view(reg, "submit").isEnabled());

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output goes to a UTF-8 buffer only for the submit; the finally restores System.out even
        // if the wait fails.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Screens.view(reg, "submit").performClick();
            // A fragment appearing in reg_flipper means the code request has come back and the
            // code step is shown.
            Screens.until(() -> reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper) != null);
        } finally {
            System.setOut(out);
        }
        Fragment_reg_authcode codeStep = (Fragment_reg_authcode) reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper);
        assertNotNull(codeStep);
        assertTrue(Screens.shows(codeStep.getView(), phone));
        // Group 1 holds the four digits of the code sent to this phone.
        Matcher code = Pattern.compile("SMS to " + phone + ": your code is (\\d{4})").matcher(log.toString("UTF-8"));
        assertTrue(log.toString("UTF-8"), code.find());

        // a wrong code keeps the step and shows the server's text
        ((EditText) codeStep.getView().findViewById(R.id.authcode)).setText("0000".equals(code.group(1)) ? "1111" : "0000");
        codeStep.getView().findViewById(R.id.newreg_submit).performClick();
        Screens.until(() -> Screens.toasted("验证码错误"));
        assertTrue(Screens.toasted("验证码错误"));
        // Identity check: a wrong code must leave the very same code step fragment in place.
        assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper) == codeStep);

        ((EditText) codeStep.getView().findViewById(R.id.authcode)).setText(code.group(1));
        codeStep.getView().findViewById(R.id.newreg_submit).performClick();
        Screens.until(() -> reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper) instanceof Fragment_Reg_SetPassWord);
        Fragment_Reg_SetPassWord passwordStep = (Fragment_Reg_SetPassWord) reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper);
        assertNotNull(passwordStep);

        ((EditText) passwordStep.getView().findViewById(R.id.newreg_password)).setText("pw12345");
        ((EditText) passwordStep.getView().findViewById(R.id.newreg_confirmpassword)).setText("pw12345");
        passwordStep.getView().findViewById(R.id.newreg_submit).performClick();
        // The password step finishes RegActivity after the account is created, so waiting for
        // finishing waits for the server's answer.
        Screens.until(reg::isFinishing);
        assertTrue(reg.isFinishing());
        Intent login = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extras are keyed by the decimal string of the resource ids key_logintype and
        // key_passwrod.
        assertEquals(phone, login.getStringExtra(String.valueOf(R.id.key_logintype)));
        assertEquals("pw12345", login.getStringExtra(String.valueOf(R.id.key_passwrod)));
    }

    @Test
    public void backOnTheCodeStepReturnsToThePhoneStep() throws Exception {
        ApiServer.start();
        RegActivity reg = Screens.open(RegActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
        ((EditText) Screens.view(reg, "phone_num_input")).setText("13955505678");
        ((CheckBox) Screens.view(reg, "reg_agree_agreement")).setChecked(true);
        Screens.view(reg, "submit").performClick();
        Screens.until(() -> reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper) != null);
        assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper) instanceof Fragment_reg_authcode);

        // Back on the code step must pop it, leaving reg_flipper empty while the activity stays
        // open on the phone step.
        reg.onBackPressed();
        Screens.idle();
        assertEquals(null, reg.getSupportFragmentManager().findFragmentById(R.id.reg_flipper));
        assertTrue(!reg.isFinishing());
    }
}
