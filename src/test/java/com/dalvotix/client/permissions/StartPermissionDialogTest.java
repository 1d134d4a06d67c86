/*
 * launch() starts the fake ApiServer and writes the agreement flag and the permission stamp into
 * preferences. It then clears MyApplication.startedApp and builds EntryActivity from the package's
 * launch intent, as the launcher would. Tests press dialog buttons found through ShadowDialog,
 * then let the main looper run with Screens.idle. "Waits" is judged by the splash having started
 * no activity, and "goes on" by it having started one. classOf turns an intent's component into
 * its Activity class. The server is stopped once, after the last test.
 */
package com.dalvotix.client.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.PermissionOpenDialog;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.splash.AgreementDialog;
import com.dalvotix.client.splash.EntryActivity;
import com.dalvotix.client.testing.Screens;
import com.zaltatro.common.permission.PermissionActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.ApiServer;

/**
 * Start permissions: the launcher (BaseSplashActivity.beginAction) asks for the
 * storage and phone permissions it lacks with PermissionHelper's dialog and waits; "open" runs the
 * system request (the permission library's activity) and the start goes on when it is answered;
 * "not now" goes to the refuse dialog, whose close lets the start go on too. Either answer stamps
 * permissionopen_key_61021, and a start within two days asks no more.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionDialogTest {

    /**
     * These are the permissions the request must carry, in this order. The check compares list
     * strings, so order matters.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** The launcher of a start with the agreement accepted earlier and the permission stamp as given. */
    private static Activity launch(long stamp) {
        // With the agreement flag false, no agreement dialog is pending.
        return launch(stamp, false);
    }

    /** The same, with the first run's agreement still to be answered when agreementPending is set. */
    private static Activity launch(long stamp, boolean agreementPending) {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The first-run agreement dialog is expected only when this flag is true, as the third
        // test shows.
        PrefsHelper.putBoolean(app, "agreement_key_61052", agreementPending);
        // A stamp of 0 counts as never asked. A time within the last two days suppresses the
        // dialog.
        PrefsHelper.putLong(app, "permissionopen_key_61021", stamp);
        // The flag is cleared before every launch, since one test launches the splash twice in the
        // same process.
        MyApplication.startedApp = false;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // Running the looper lets the splash's posted work show its dialogs before the test looks.
        Screens.idle();
        return splash;
    }

    @Test
    public void theStartAsksForTheMissingPermissionsAndGoesOnWhenTheyAreAnswered() {
        Activity splash = launch(0L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionOpenDialog);
        assertTrue(dialog.isShowing());
        // Nothing has been started yet: the start is held by the dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.permission_open).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        // The stamp is already written when "open" is pressed, before the system request has been
        // answered.
        assertTrue(PrefsHelper.getLong(splash, "permissionopen_key_61021", 0L) > 0L);
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertNotNull(request);
        // The request goes to PermissionActivity or one of its subclasses.
        assertTrue(PermissionActivity.class.isAssignableFrom(classOf(request)));
        // The requested activity is opened so the test can see which permissions it asked for.
        Activity asking = Screens.open(classOf(request), request);
        assertEquals(Arrays.asList(ASKED).toString(),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).toString());

        // the user allows them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        int[] granted = new int[ASKED.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not deliver the answer by itself. The test calls
        // onRequestPermissionsResult with the same request code and every permission granted.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, ASKED, granted);
        Screens.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the start waits on", next);
        // After the answer the splash starts its next screen, not another permission request.
        assertFalse(PermissionActivity.class.isAssignableFrom(classOf(next)));
    }

    @Test
    public void notNowLetsTheStartGoOnAndAStartWithinTwoDaysAsksNoMore() throws Exception {
        Activity splash = launch(0L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionOpenDialog);
        // permission_close is "not now" here. The refuse dialog's close button, pressed below,
        // uses the same id.
        dialog.findViewById(R.id.permission_close).performClick();
        Screens.idle();
        assertTrue(PrefsHelper.getLong(splash, "permissionopen_key_61021", 0L) > 0L);
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse.isShowing());
        // The refuse dialog holds the start as well.
        assertNull(shadowOf(splash).getNextStartedActivity());
        refuse.findViewById(R.id.permission_close).performClick();
        Screens.idle();
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // asked an hour ago: no dialog, the start goes straight on
        ShadowDialog.reset();
        // One hour ago is well inside the two-day window.
        Activity again = launch(System.currentTimeMillis() - 3600_000L);
        // ShadowDialog.reset cleared the first launch's dialogs, so null means this launch showed
        // none.
        assertNull(ShadowDialog.getLatestDialog());
        // the splash animation's fixed 2480 ms (EntryActivity.playSplashAnimation) pass first
        Screens.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void answeringThePermissionsFirstStillWaitsForTheAgreement() {
        // Both dialogs are shown. The agreement is the latest, so the permission dialog has to be
        // found among the shown ones.
        Activity splash = launch(0L, true);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        Dialog asking = null;
        // If more than one PermissionOpenDialog was shown, the loop keeps the last one.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PermissionOpenDialog) {
                asking = shown;
            }
        }
        assertNotNull(asking);
        asking.findViewById(R.id.permission_close).performClick();
        Screens.idle();
        // The latest dialog is now the refuse dialog. Closing it would let the start go on if no
        // agreement were pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_close).performClick();
        Screens.idle();
        assertNull("the start waits for the agreement", shadowOf(splash).getNextStartedActivity());
        assertTrue(agreement.isShowing());
        // isShowProtocol is still true while the agreement is unanswered.
        assertTrue(((MyApplication) splash.getApplication()).isShowProtocol());

        agreement.findViewById(R.id.yesTv).performClick();
        Screens.idle();
        // Accepting the agreement is what releases the start that the answered permissions left
        // waiting.
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * The intent needs an explicit component. A class name that cannot be loaded fails the test
     * with an AssertionError instead of a checked exception.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
