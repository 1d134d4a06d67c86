package com.zaltatro.coolshot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.zaltatro.coolshot.res.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;

/**
 * Start a 合拍: the app's start fetches the recorder's templates
 * (get_video_config → mv/MutiVideo); a musician's 合拍 (VideoRecordUtils.startRecord, as the post
 * dialog starts it) opens the template screen with them under its ratio tabs (3:4's template picked
 * here), and 开拍 opens MVMainActivity, whose MvRecordFragment lays out coolshot_fragment_mv_record
 * on the camera preview (the GL surface stand-in) with its record button and first-use hint.
 */
@RunWith(RobolectricTestRunner.class)
public class MvRecordFragmentTest {

    @AfterClass
    public static void stopServer() {
        MyApplication.getInstance().isLogin = false;
        ApiServer.stop();
    }

    @Test
    public void aMusiciansShootTogetherGoesFromTheTemplatesToTheRecordScreen() throws Exception {
        ServerSession.signIn("13800000001");
        // a phone with its card in and room on it (the recorder refuses otherwise)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app use storage, the microphone and the camera
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        ((MyApplication) app).yesProtocol();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("splash_key", true)).setup().get();
        Screens.until(() -> !TextUtils.isEmpty(PrefsHelper.getString(app, "VideoModelList.dt")));

        VideoRecordUtils.getInstance().startRecord(main);
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        VideoModelActivity templates = (VideoModelActivity) Screens.follow(main);
        assertEquals("选择模版", ((android.widget.TextView) templates.findViewById(
                com.zaltatro.coolshot.res.AppRes.IdRes.coolshot_tv_titlebar_title)).getText().toString());
        // the ratio tabs: 3:4 turns to the 3:4 templates, and the one there (the 4-grid) lays out its 4 cells
        ViewGroup tabs = templates.findViewById(R.id.tab_ll);
        assertEquals("[推荐, 9:16, 3:4, 1:1, 16:9]", Screens.texts(tabs).toString());
        templates.findViewById(R.id.rate_3_4).performClick();
        ViewPager pager = templates.findViewById(R.id.video_model_content);
        assertEquals(2, pager.getCurrentItem());
        Screens.idle();
        pager.computeScroll(); // the frame that ends the pager's scroll to the tab's page
        ViewGroup page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ViewGroup) pager.getChildAt(i);
            }
        }
        // the page's grid gets room for its rows
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 1000);
        assertEquals(1, page.getChildCount());
        page.getChildAt(0).performClick();
        assertEquals(4, ((ViewGroup) templates.findViewById(R.id.drag_layout)).getChildCount());
        templates.getNextView().performClick();
        Activity record = Screens.follow(templates);
        assertEquals(MVMainActivity.class, record.getClass());
        assertFalse(record.isFinishing());
        assertNotNull(((MVMainActivity) record).getSupportFragmentManager()
                .findFragmentByTag(MvRecordFragment.class.getName()));
        assertNotNull(record.findViewById(R.id.coolshot_mv_record_surface));
        assertTrue(record.findViewById(R.id.coolshot_mv_record_btn).isShown());
        assertTrue(Screens.texts(record.getWindow().getDecorView()).toString(),
                Screens.texts(record.getWindow().getDecorView()).contains("点我录制，录制长度需不少于10秒"));
    }
}
