/*
 * Tests how SourcePathHelper builds the pre-path it hands to a started screen from a PathInfo's
 * source path, element name and earlier path. The first test expects the class chain to become
 * page and element titles, the launch page to be dropped, and an unknown activity to map to a
 * placeholder title. The second expects an over-long path to restart after the earlier visit of
 * the same page.
 */
package com.dalvotix.client.ums;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalratia.wsing.base.contract.PathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Page and click tracking, the source path handed on to each started screen. */
@RunWith(RobolectricTestRunner.class)
public class SourcePathHelperTest {
    /**
     * Activity, fragment, adapter and view-holder class names joined by "-"; the helper is
     * expected to map this chain to "发现页-顶部Banner".
     */
    private static final String BANNER =
            "MainActivity-NewMusicLibraryFragment-FarmFragment2-FarmRecommendAdapter659-BannerVH";

    /**
     * A fixed PathInfo built from the three strings, so each test sets the source path, element
     * name and earlier path directly.
     */
    private static PathInfo path(final String source, final String other, final String pre) {
        return new PathInfo() {
            @Override public String getSourcePath() { return source; }
            @Override public String getOtherName() { return other; }
            @Override public String getPrePath() { return pre; }
        };
    }

    @Test
    public void startedScreenGetsPageAndElementTitlesWithoutTheLaunchPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The earlier path "启动页" is expected to vanish, so the extra holds only the new title.
        SourcePathHelper.startActivityWithPath(new Intent(activity, Activity.class), path(BANNER, "", "启动页"), activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("发现页-顶部Banner", started.getStringExtra("SING_PRE_PATH_KEY"));
        assertEquals("发现页>未定义页", SourcePathHelper.getPrePath(path("NoSuchActivity", "x", "发现页")));
    }

    @Test
    public void aPathDeeperThanNineLevelsRestartsAfterTheEarlierVisitOfThePage() {
        // Nine entries: the earlier visit and A to H. The test expects everything up to and
        // including that visit to be cut, with the title appended at the end, which leaves nine
        // again.
        String previous = "发现页-顶部Banner>A>B>C>D>E>F>G>H";
        assertEquals("A>B>C>D>E>F>G>H>发现页-顶部Banner", SourcePathHelper.getPrePath(path(BANNER, "", previous)));
    }
}
