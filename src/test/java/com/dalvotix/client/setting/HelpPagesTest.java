package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Help, feedback, legal pages: SettingActivity's 帮助 row opens the help centre
 * (HelpActivity, TYPE 1) and its 版权保护 row the rule page (RegRuleActivity); each shows its title
 * and loads its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void helpAndCopyrightRowsOpenTheirPages() throws Exception {
        server.ApiServer.start();
        SettingActivity settings = Screens.open(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));

        // Rows are looked up by resource name through Screens.view, so a renamed id fails here
        // rather than at compile time.
        Screens.view(settings, "setting_tiem_help").performClick();
        Activity help = Screens.follow(settings);
        assertEquals(HelpActivity.class, help.getClass());
        assertEquals("帮助中心", ((TextView) Screens.view(help, "client_layer_title_text")).getText().toString());
        // The help page's WebView is read as a field of HelpActivity, while the rule page's
        // WebView is found by R.id.wv_topic below.
        assertEquals("https://music.example/topic/help/index.html",
                shadowOf(((HelpActivity) help).webView).getLastLoadedUrl());

        // The same settings instance is clicked again, and this row must lead to RegRuleActivity
        // rather than HelpActivity.
        Screens.view(settings, "copyright_view").performClick();
        Activity rule = Screens.follow(settings);
        assertEquals(RegRuleActivity.class, rule.getClass());
        assertEquals("版权保护", ((TextView) Screens.view(rule, "client_layer_title_text")).getText().toString());
        assertEquals("https://music.example/topic/help/copyright.html",
                shadowOf((WebView) rule.findViewById(R.id.wv_topic)).getLastLoadedUrl());
    }
}
