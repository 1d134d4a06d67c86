/*
 * Checks the pull-zoom header: its resting height is derived from the screen width, a downward
 * drag raises it, and release restores it. touch builds one MotionEvent at x = 100, dispatches it
 * through the view's normal touch path and recycles it. The drag is a down at y = 10 followed by
 * ten moves from 40 to 400 in 40 px steps.
 */
package midevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pull-zoom header demo (MainTestActivity with MideVik/XMideVik). The header
 * is sized 9/12 of the screen width; dragging it down stretches it, and letting go springs it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theHeaderZoomsWhileDraggedDownAndSpringsBack() throws Exception {
        MainTestActivity demo = Screens.open(MainTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTestActivity.class));
        MideVik pull = demo.findViewById(R.id.pull);
        View header = pull.getChildAt(0);
        int width = demo.getResources().getDisplayMetrics().widthPixels;
        // The width is divided in float and then truncated, e.g. a 480 px width gives 480 / 12 * 9
        // = 360.
        int resting = (int) ((float) width / 12 * 9);
        assertEquals(resting, header.getLayoutParams().height);

        touch(pull, MotionEvent.ACTION_DOWN, 10f);
        for (int y = 40; y <= 400; y += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, y);
        }
        // Screens.idle lets posted layout or animation work run before the stretched height is
        // read.
        Screens.idle();
        int stretched = header.getLayoutParams().height;
        assertTrue("stretched to " + stretched, stretched > resting);

        touch(pull, MotionEvent.ACTION_UP, 400f);
        // After the up event, the spring-back must have settled to exactly the resting height once
        // queued work has run.
        Screens.idle();
        assertEquals(resting, header.getLayoutParams().height);
    }
}
