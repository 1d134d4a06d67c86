/*
 * Sets the guide's preference to unseen, opens WelcomeActivity and clicks start. It then checks
 * that MainActivity is started on the "分区" tab, that the guide finishes, and that the guide now
 * counts as seen.
 */
package com.dalvotix.client.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome guide (started by nothing in the first commit) leads to MainActivity's 分区 tab once. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startLeavesTheGuideForTheMainScreenAndMarksItSeen() {
        // Writing false first makes isFirstLaunch true whatever an earlier run stored under this
        // key.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "welcome_6_5_7", false);
        assertTrue(WelcomeActivity.isFirstLaunch(RuntimeEnvironment.getApplication()));
        WelcomeActivity guide = Screens.open(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));

        guide.findViewById(R.id.start).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("分区", main.getStringExtra("to"));
        assertTrue(guide.isFinishing());
        // The click itself records the guide as seen.
        assertFalse(WelcomeActivity.isFirstLaunch(RuntimeEnvironment.getApplication()));
    }
}
