/*
 * Opens ChangeNicknameActivity with a starting nickname, clears the field and presses the title
 * bar's back button; the screen must finish without a save prompt showing.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upload page's nickname: ChangeNicknameActivity, opened as UploadActivity opens it
 * (the current nickname in "set.nickname"): leaving with the field cleared goes back without
 * asking to save.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNicknameActivityTest {

    /**
     * The current nickname travels under "set.nickname", the key this screen reads when opened
     * from the upload page.
     */
    private static ChangeNicknameActivity open(String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNicknameActivity.class)
                .putExtra("set.nickname", nickname);
        return Screens.open(ChangeNicknameActivity.class, intent);
    }

    @Test
    public void aClearedNicknameLeavesWithoutTheSavePrompt() {
        ChangeNicknameActivity screen = open("Lin Yue");
        ((EditText) screen.findViewById(R.id.mEditText)).setText("");
        // Back is pressed with the field empty; this is the case that must skip the save prompt.
        screen.findViewById(R.id.client_layer_back_button).performClick();
        Screens.idle();
        assertTrue(screen.isFinishing());
        // Either no dialog was ever created or the latest one is hidden; both mean no prompt was
        // shown.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
