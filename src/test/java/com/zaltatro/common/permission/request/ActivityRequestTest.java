/*
 * Runs a microphone request through ActivityRequestFactory twice, once denied and once granted.
 * Each time it checks that PermissionActivity opens as a new task, that it asks for exactly the
 * microphone, that it finishes after the answer, and that the callback runs on the main looper. A
 * camera request through LegacyRequestFactory must then answer without starting any screen.
 */
package com.zaltatro.common.permission.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionConfig;
import com.zaltatro.common.permission.launch.ContextStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A runtime permission asked through ActivityRequestFactory prompts on the
 * transparent PermissionActivity and answers on the main thread; LegacyRequestFactory only checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRequestTest {

    private static final String MIC = Manifest.permission.RECORD_AUDIO;

    /** Starts the request, answers the prompt the screen it opened shows, and returns the outcome. */
    private static List<String> ask(Application app, boolean grant) throws Exception {
        // Synchronized because the callback may run on another thread than the test's; each entry
        // records which callback ran, with which permissions, and whether on the main looper.
        final List<String> outcome = Collections.synchronizedList(new ArrayList<String>());
        new ActivityRequestFactory().createRequest(new ContextStarter(app))
                .setPermissions(MIC)
                .setCallback(p -> outcome.add("granted " + p + " main=" + (Looper.myLooper() == Looper.getMainLooper())))
                .setFailCallback(p -> outcome.add("denied " + p + " main=" + (Looper.myLooper() == Looper.getMainLooper())))
                .start();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionConfig.getPermissionActivity().getName(), prompt.getComponent().getClassName());
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opening the screen with the very intent the request started makes it issue the system
        // prompt, which the shadow records.
        Activity screen = Screens.open(PermissionActivity.class, prompt);
        assertEquals(MIC, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            shadowOf(app).grantPermissions(MIC);
        }
        // Answers as the system would: 0 is PackageManager.PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        screen.onRequestPermissionsResult(0x1f, new String[] {MIC}, new int[] {grant ? 0 : -1});
        assertTrue(screen.isFinishing());
        Screens.until(() -> !outcome.isEmpty());
        // Clears the started screens so the next ask reads its own prompt rather than this one.
        shadowOf(app).clearNextStartedActivities();
        return outcome;
    }

    @Test
    public void theMicIsAskedForDeniedThenGrantedAndALegacyRequestNeverPrompts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(MIC);

        // With the microphone denied above, the first ask ends in exactly one denial and the
        // second, which grants, in exactly one grant, both delivered on the main thread.
        assertEquals("[denied [" + MIC + "] main=true]", ask(app, false).toString());
        assertEquals("[granted [" + MIC + "] main=true]", ask(app, true).toString());

        // the legacy request checks without prompting: no screen starts
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        final List<String> legacy = new ArrayList<>();
        new LegacyRequestFactory().createRequest(new ContextStarter(app))
                .setPermissions(Manifest.permission.CAMERA)
                .setCallback(p -> legacy.add("granted"))
                .setFailCallback(p -> legacy.add("denied " + p))
                .start();
        assertNull(shadowOf(app).getNextStartedActivity());
        // No waiting precedes this check, so the single answer came back within start itself.
        assertEquals(1, legacy.size());
    }
}
