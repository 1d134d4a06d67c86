package com.dalvotix.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.login.onekey.AllLoginFragment;
import com.dalvotix.client.login.onekey.PhoneCheckFragment;
import com.dalvotix.client.login.onekey.PhoneRegFragment;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.dfid.VerificationDialog;
import com.dalvotix.client.teenagers.TeenyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * Phone sign-in and password reset through the login screens. The phone sign-in's code request goes through the
 * captcha the main screen shows (VerificationDialog) and is sent RSA-sealed to
 * user/v3/get_verify_code, which no stand-in can open: the test goes as far as the captcha. The
 * password reset by phone asks the server for the code and opens the code page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** The child fragment of the given class that AllLoginFragment shows, once it is there. */
    private static <T extends Fragment> T shown(AllLoginFragment all, Class<T> type) throws InterruptedException {
        Screens.until(() -> find(all, type) != null && find(all, type).getView() != null);
        T fragment = find(all, type);
        assertNotNull("not shown: " + type.getSimpleName(), fragment);
        return fragment;
    }

    private static <T extends Fragment> T find(AllLoginFragment all, Class<T> type) {
        for (Fragment f : all.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server stand-in's log captured and returns the log. */
    private static String serverLog(Steps steps) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            steps.run();
        } finally {
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }

    @Test
    public void thePhonePageChecksTheNumberAndAsksForTheCaptchaBeforeTheCode() throws Exception {
        ApiServer.start();
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        MyApplication.getInstance().yesProtocol();
        Screens.open(MainActivity.class, new Intent());
        // the start's teen-mode reminder (get_juvenile_mode answers off; once a day) comes first: closed
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof TeenyDialog);
        if (ShadowDialog.getLatestDialog() instanceof TeenyDialog) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        LoginActivity page = Screens.open(LoginActivity.class, new Intent());
        AllLoginFragment all = (AllLoginFragment) page.getSupportFragmentManager().findFragmentByTag("AllLoginFragment");

        // the password login shows first; "register" goes to the phone page
        page.findViewById(R.id.tv_login_reg).performClick();
        View reg = shown(all, PhoneRegFragment.class).getView();
        EditText phone = reg.findViewById(R.id.phone_number);
        ((CheckBox) reg.findViewById(R.id.reg_use_term)).setChecked(true);
        reg.findViewById(R.id.bt_do).performClick();
        assertTrue(Screens.toasted("请输入手机号"));
        phone.setText("1380000");
        reg.findViewById(R.id.bt_do).performClick();
        assertTrue(Screens.toasted(page.getString(R.string.reg_err_num_valid)));

        // a valid number: the main screen shows the captcha before any code is sent; closed
        // without passing it, no code goes out and the phone page stays
        phone.setText("13800000003");
        String log = serverLog(() -> {
            reg.findViewById(R.id.bt_do).performClick();
            Screens.until(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog);
            Dialog captcha = ShadowDialog.getLatestDialog();
            assertTrue(captcha instanceof VerificationDialog);
            assertTrue(captcha.isShowing());
            // the login check's own page (kind "local"), with its host
            assertTrue(shadowOf((WebView) captcha.findViewById(R.id.wv_topic)).getLastLoadedUrl()
                    .startsWith("https://activity.music.example/verify/"));
            captcha.dismiss();
            Screens.until(() -> Screens.toasted("验证失败"));
        });
        assertTrue(Screens.toasted("验证失败"));
        assertFalse(log.contains("SMS to 13800000003"));
        assertNull(find(all, PhoneCheckFragment.class));
        assertFalse(MyApplication.getInstance().isLogin);
    }

    @Test
    public void backOnTheRegisterPageReturnsToTheLoginPage() throws Exception {
        ApiServer.start();
        UserApi.setLoginSign(RuntimeEnvironment.getApplication(), "");
        UserApi.setUserId(0);
        MyApplication.getInstance().isLogin = false;
        LoginActivity page = Screens.open(LoginActivity.class, new Intent());
        AllLoginFragment all = (AllLoginFragment) page.getSupportFragmentManager().findFragmentByTag("AllLoginFragment");

        // "register" pushes the phone page over the password login; its back arrow pops it again
        page.findViewById(R.id.tv_login_reg).performClick();
        View reg = shown(all, PhoneRegFragment.class).getView();
        reg.findViewById(R.id.client_layer_back_button).performClick();
        Screens.idle();
        assertFalse(page.isFinishing());
        assertNull(find(all, PhoneRegFragment.class));
    }

    @Test
    public void resetThePasswordByPhoneSendsTheCodeAndOpensTheCodePage() throws Exception {
        ApiServer.start();
        RetrievePwdActivity page = Screens.open(RetrievePwdActivity.class, new Intent());
        page.findViewById(R.id.bind_phoneNum).performClick();
        ((EditText) page.findViewById(R.id.et_emails)).setText("13800000001");
        ((CheckBox) page.findViewById(R.id.reg_use_term)).setChecked(true);
        String log = serverLog(() -> {
            page.findViewById(R.id.client_layer_help_button).performClick();
            Screens.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        });
        assertTrue(Pattern.compile("SMS to 13800000001: your code is \\d{4}").matcher(log).find());

        Intent next = shadowOf(page).peekNextStartedActivity();
        assertEquals(RetrieveSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("mType", -1));
        assertEquals("13800000001", next.getStringExtra("data"));
        RetrieveSuccessActivity codePage = (RetrieveSuccessActivity) Screens.follow(page);
        assertEquals("验证码已经发送到手机：13800000001",
                ((TextView) codePage.findViewById(R.id.tv_phone)).getText().toString());
        assertFalse(codePage.isFinishing());
    }
}
