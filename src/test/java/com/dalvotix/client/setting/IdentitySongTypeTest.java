/*
 * Walks the style editor from start to finish: it opens the editor from the profile editor, picks
 * styles, saves, then opens the editor a second time. The second opening checks that the saved
 * picks show up in which tags are enabled. openFromEditor checks the ModifyType extra of the
 * started intent and waits until layout_one holds five tags. tag then finds a tag by its text in
 * either row. The test signs in first and logs out in finally, so the signed-in state stays inside
 * this test.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.ui.ModifyIdentitySongTypeActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile editor's 曲风 row opens ModifyIdentitySongTypeActivity (ModifyType 2),
 * which loads the styles on offer (user/getMyStyles); a main pick and other picks are saved with
 * user/UpdateInfo ("保存成功", RESULT_OK) and come back marked the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentitySongTypeTest {

    /**
     * Scans only the direct children of the given row and casts each one to TextView. A missing or
     * renamed style fails with "no tag ..." instead of a null pointer.
     */
    private static TextView tag(ModifyIdentitySongTypeActivity page, int row, String text) {
        ViewGroup layout = page.findViewById(row);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView item = (TextView) layout.getChildAt(i);
            if (text.equals(item.getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    private static ModifyIdentitySongTypeActivity openFromEditor() throws Exception {
        AlterUserInfoActivity editor = Screens.open(AlterUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlterUserInfoActivity.class));
        editor.findViewById(R.id.songtype_layout).performClick();
        // Takes the intent the editor started instead of following it, so the extra can be checked
        // before the page is opened by hand with that same intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // getIntExtra falls back to 0 here, so a missing ModifyType fails this check instead of
        // passing.
        assertEquals(2, intent.getIntExtra("ModifyType", 0));
        ModifyIdentitySongTypeActivity page = (ModifyIdentitySongTypeActivity) Screens.open(
                ModifyIdentitySongTypeActivity.class, intent);
        // the styles arrive from the server: wait for the whole row
        Screens.until(() -> ((ViewGroup) page.findViewById(R.id.layout_one)).getChildCount() == 5);
        return page;
    }

    @Test
    public void theChosenStylesAreSavedAndShownMarkedNextTime() throws Exception {
        ServerSession.signIn("13800000002");
        try {
            ModifyIdentitySongTypeActivity page = openFromEditor();
            assertEquals("修改曲风", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
            assertEquals(5, ((ViewGroup) page.findViewById(R.id.layout_one)).getChildCount());

            // One main pick goes in layout_one and two further picks go in layout_two.
            tag(page, R.id.layout_one, "古风").performClick();
            tag(page, R.id.layout_two, "民谣").performClick();
            tag(page, R.id.layout_two, "摇滚").performClick();
            // The title bar's help button acts as the save action on this page.
            page.findViewById(R.id.client_layer_help_button).performClick();
            // The save waits on the server's answer, so the toast is awaited before the result
            // code and finishing state are read.
            Screens.until(() -> Screens.toasted("保存成功"));
            assertTrue(Screens.toasted("保存成功"));
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertTrue(page.isFinishing());

            // A fresh editor and a fresh page are opened, so the marked state has to come from the
            // saved data, not from the earlier instance's views.
            ModifyIdentitySongTypeActivity again = openFromEditor();
            // the main pick starts chosen (and not tappable); it cannot be another pick as well
            assertFalse(tag(again, R.id.layout_one, "古风").isEnabled());
            assertTrue(tag(again, R.id.layout_one, "流行").isEnabled());
            assertFalse(tag(again, R.id.layout_two, "古风").isEnabled());
        } finally {
            // Logging out in finally ends the session even when an assertion above fails.
            MyApplication.getMyApplication().logout();
        }
    }
}
