/*
 * Loads a three-line synced lyric into a SingleLyricView and checks which line it marks as current
 * for a play position, before and after a delay is set. The file is written to app storage, and
 * the view is measured and laid out to 720 by 80 before the path is set. shownLine reads the
 * private current index by reflection.
 */
package com.zaltatro.framework.lyric3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.dalvotix.client.newplay.widget.SingleLyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A synced lyric shown in the app's single-line lyric view (lyric3's
 * SingleLineLyricView over KtvBaseLyricView, EventLyricView and BaseLyricView): the line shown
 * follows the play position, shifted by the view's delay.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleLineLyricViewTest {

    private static int shownLine(SingleLyricView view) {
        // Reading by name ties the test to the field mCurrentIndex, and renaming it makes this
        // fail.
        return ReflectionHelpers.getField(view, "mCurrentIndex");
    }

    @Test
    public void theShownLineFollowsThePlayPositionAndTheDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File lrc = new File(app.getFilesDir(), "song.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            out.write(("[ti:歌]\n[00:01.00]第一句\n[00:05.00]第二句\n[00:09.00]第三句\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        SingleLyricView view = new SingleLyricView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 80);
        view.setLyricDataPath(lrc.getPath());
        view.layout(0, 0, 720, 80);
        assertTrue(view.isLyricLoaded());
        assertEquals(3, view.getCellViewCount());

        // The lines start at 1000, 5000 and 9000 ms, so 6000 ms falls in the second line, index 1.
        view.syncLyricWithDelay(6000);
        assertEquals(1, shownLine(view));
        assertEquals(5000, view.getCellViewByIndex(shownLine(view)).getCellBeginTime());

        // With a 4000 ms delay the same call gives index 2, so the delay moves the position later:
        // 6000 + 4000 = 10000, which is past the line at 9000.
        view.setDelay(4000);
        view.syncLyricWithDelay(6000);
        assertEquals(2, shownLine(view));
    }
}
