/*
 * Checks that the picker's filters accept or refuse a material item and show a toast giving the
 * reason. Before each test, setUp gives SvEnvInnerManager an environment with the application as
 * context, no logged-in user and the files directory as root path. The test resets the shared
 * MaterialOptions, adds an image size filter and a video duration filter, and runs items through
 * FilterChecker.checkFilters. After each refusal it reads the latest toast.
 */
package com.zaltatro.materialselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.env.IBaseSvEnv;
import com.zaltatro.materialselection.b.ImageSizeFilter;
import com.zaltatro.materialselection.b.VideoDurationFilter;
import com.zaltatro.materialselection.data.MaterialItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pick photos and videos from the album, with the picker's size and duration limits. */
@RunWith(RobolectricTestRunner.class)
public class FilterCheckerTest {

    /** The host app hands the short-video module its environment before the picker opens. */
    @Before
    public void setUp() {
        SvEnvInnerManager.getInstance().setSvEnv(new IBaseSvEnv() {
            @Override public Application getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public long getUserId() { return 0; }
            @Override public boolean isLogin() { return false; }
            @Override public boolean needSystemLoadLib() { return false; }
            @Override public String getRootPath() { return RuntimeEnvironment.getApplication().getFilesDir().getPath(); }
        });
    }

    @Test
    public void imagesAreCheckedForSizeAndVideosForLengthWithAReason() {
        Context context = RuntimeEnvironment.getApplication();
        MaterialOptions options = MaterialOptions.getInstance();
        // MaterialOptions is a shared instance, so reset clears filters left by other tests before
        // these are added.
        options.reset();
        options.addFilter(new ImageSizeFilter(50, 50, 15728640));
        options.addFilter(new VideoDurationFilter(1500L, 600000L, 600000L));

        // A 50 by 50 image passes, so the size minimum is inclusive.
        assertTrue(FilterChecker.checkFilters(context, new MaterialItem("/a.jpg", "image/jpeg", 1024, 50, 50, 0)));
        // A width of 49 fails even with a height of 80, so each side is checked against the
        // minimum on its own.
        assertFalse(FilterChecker.checkFilters(context, new MaterialItem("/b.jpg", "image/jpeg", 1024, 49, 80, 0)));
        assertEquals("图片太小，请换一张图片", ShadowToast.getTextOfLatestToast());
        // 20000000 bytes is over the 15728640 limit passed to the image filter, so the too-large
        // reason is shown.
        assertFalse(FilterChecker.checkFilters(context, new MaterialItem("/c.jpg", "image/jpeg", 20000000, 80, 80, 0)));
        assertEquals("图片太大，请换一张图片", ShadowToast.getTextOfLatestToast());
        // 1000 ms is under the 1500 ms minimum passed to the duration filter, which matches the
        // 1.5 seconds in the message.
        assertFalse(FilterChecker.checkFilters(context, new MaterialItem("/d.mp4", "video/mp4", 1024, 0, 0, 1000)));
        assertEquals("选择视频不能小于1.5秒", ShadowToast.getTextOfLatestToast());
    }
}
