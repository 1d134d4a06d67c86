/*
 * Starts the template screen through ActivityNavigator from a plain activity and follows the
 * started intent into a VideoModelActivity with Screens.follow. It then checks that the screen
 * stays open, shows the expected title text and labels its next button 开拍.
 */
package com.zaltatro.coolshot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.dalvotix.client.testing.Screens;
import com.zaltatro.coolshot.file.ActivityNavigator;
import com.zaltatro.coolshot.res.AppRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 合拍 templates: the template screen that VideoRecordManager.startRecord opens
 * finds its title bar through AppRes's ids (BaseActivity.initTitileBar) and names its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoModelActivityTest {

    @Test
    public void theTemplateScreenOpensWithItsTitleBar() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startVideoModelActivity(from);
        VideoModelActivity page = (VideoModelActivity) Screens.follow(from);
        assertFalse(page.isFinishing());
        assertEquals("选择模版", ((TextView) page.findViewById(AppRes.IdRes.coolshot_tv_titlebar_title)).getText().toString());
        assertEquals("开拍", page.getNextView().getText().toString());
    }
}
