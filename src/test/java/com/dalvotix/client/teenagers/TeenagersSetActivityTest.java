/*
 * Types passwords into TeenagersSetActivity one digit at a time and follows the tips and digit
 * boxes. After four digits the fourth box shows a dot, and once the main looper has run 300 ms the
 * tips ask for confirmation and the boxes are empty. A second password that differs resets the
 * tips, shows a toast, clears the boxes and leaves teen mode off.
 */
package com.dalvotix.client.teenagers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Teen mode on/off: the password screen OpenCloseTeenyActivity opens to turn
 * the mode on, where the password is typed twice, one digit a keystroke.
 */
@RunWith(RobolectricTestRunner.class)
public class TeenagersSetActivityTest {

    /**
     * Appends one character at a time so each keystroke goes through the field's text change on
     * its own, as typing does.
     */
    private static void type(EditText input, String digits) {
        for (char digit : digits.toCharArray()) {
            input.append(String.valueOf(digit));
        }
    }

    @Test
    public void aSecondPasswordThatDiffersStartsOver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeenagersSetActivity.class);
        TeenagersSetActivity activity = Robolectric.buildActivity(TeenagersSetActivity.class, intent).setup().get();
        TextView tips = activity.findViewById(R.id.tips);
        EditText input = activity.findViewById(R.id.et_code);
        assertEquals("设置密码开启", tips.getText().toString());

        type(input, "1234");
        assertEquals("●", ((TextView) activity.findViewById(R.id.number4)).getText().toString());
        // The confirmation stage is checked only after the main looper has run 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("请再次确认密码", tips.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.number1)).getText().toString());

        // The last digit differs, so the two passwords don't match.
        type(input, "1235");
        // No idling is needed here: the mismatch shows straight after the fourth digit.
        assertEquals("请重新设置密码", tips.getText().toString());
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.number4)).getText().toString());
        // A mismatch leaves teen mode off.
        assertEquals(false, TeenyManager.getInstance().isTeenyOn());
    }
}
