package com.dalvotix.client.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.PermissionOpenDialog;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job app 3: the start's permission dialog (PermissionHelper.showPermissionDialog, which
 * BaseSplashActivity.beginAction opens): either button stamps permissionopen_key_61021, "open"
 * runs the request and the flow ends in onEnd; "close" goes to the refuse dialog, whose close also
 * ends in onEnd.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionDialogTest {

    @Test
    public void bothAnswersStampTheTimeAndLetTheStartGoOn() throws Exception {
        Activity splash = Screens.open(Activity.class, new Intent());
        PrefsHelper.putLong(splash, "permissionopen_key_61021", 0L);
        final List<String> calls = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onEnd() {
                calls.add("end");
            }

            @Override
            public void onRefuse() {
                calls.add("refuse");
            }
        };

        PermissionHelper.showPermissionDialog(splash, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionOpenDialog);
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        dialog.findViewById(R.id.permission_open).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getLong(splash, "permissionopen_key_61021", 0L) > 0L);
        assertEquals("[end]", calls.toString());

        // "not now": the refuse dialog, and its close ends the flow too
        calls.clear();
        PrefsHelper.putLong(splash, "permissionopen_key_61021", 0L);
        PermissionHelper.showPermissionDialog(splash, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_close).performClick();
        Screens.idle();
        assertTrue(PrefsHelper.getLong(splash, "permissionopen_key_61021", 0L) > 0L);
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse.isShowing());
        assertTrue(calls.isEmpty());
        refuse.findViewById(R.id.permission_close).performClick();
        Screens.idle();
        assertEquals("[end]", calls.toString());
    }
}
