package com.dalvotix.client.setting.bind;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account bindings: the bindings page, opened from the settings page, lists what activity.example's
 * user/get_bindings (https) answers for the signed-in user: the phone the account has, masked.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAccountServerTest {

    @Test
    public void theBindingsPageShowsTheAccountsPhone() throws Exception {
        ServerSession.signIn("13800000002");
        SettingActivity settings = Screens.open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.bind_account).performClick();
        BindAccountActivity page = (BindAccountActivity) Screens.follow(settings);
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "138****0002"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "138****0002"));
    }
}
