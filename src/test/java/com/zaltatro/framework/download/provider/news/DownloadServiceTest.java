package com.zaltatro.framework.download.provider.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job (framework 11): downloading a song. On mobile data, with no earlier consent, the download
 * service first asks on the current screen ("您正在2G/3G/4G网络下，请注意流量哦"); "继续" remembers the
 * consent and puts the song on the download list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @After
    public void unbind() {
        DownloadServiceUtils.unbindFromService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onMobileDataTheDownloadAsksFirstAndContinueQueuesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtil.ROOT_PATH, 100000, 100000, 100000);
        AppPreference.getInstance().setNetworkDownloadAlert(false);
        Screens.open(SettingActivity.class, new Intent(app, SettingActivity.class));

        // the binding is static: an earlier test's binding belongs to its own application
        ReflectionHelpers.setStaticField(DownloadServiceUtils.class, "mBound", false);
        DownloadServiceUtils.bindToService(app);
        Screens.until(DownloadServiceUtils::isBind);
        Song song = new Song();
        song.setId(123);
        song.setType("yc");
        song.setName("下载的歌");
        User singer = new User();
        singer.setId(77);
        song.setUser(singer);
        DownloadServiceUtils.startDownload(song);
        Screens.idle();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("nothing asked", ask);
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("您正在2G/3G/4G网络下，请注意流量哦"));
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("取消"));
        Screens.clickText(ask.getWindow().getDecorView(), "继续");
        assertFalse(ask.isShowing());
        assertTrue(AppPreference.getInstance().isNetworkDownloadAlert());
        assertTrue(Screens.toasted("已加入“我的”下载列表"));
    }
}
