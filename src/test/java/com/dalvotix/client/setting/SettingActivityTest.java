/*
 * Exercises four features reached from SettingActivity: the video autoplay toggle, the sleep timer
 * dialog, the download folder pages and clearing the cache. Each test opens a fresh settings
 * screen through open, which builds it with Robolectric and idles the main looper for 500 ms.
 * Timed behaviour is driven by advancing the paused main looper with idleFor, so a 15-minute timer
 * is checked without real waiting. The ApiServer is started before every test in server.
 */
package com.dalvotix.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.play.TimingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Settings toggles and sleep timer (the timer dialog is
 * play.TimingDialog): SettingActivity as the "mine" tab opens it, and the rows a user taps; the
 * download folder: with storage granted and a card in, its row opens the path page showing the
 * folder on the card, whose picker keeps another folder; clear
 * cache: confirmed, it drops the cached songs' rows (SongCache).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void server() {
        server.ApiServer.start();
    }

    /**
     * Idling for 500 ms of looper time runs tasks posted, or briefly delayed, during creation
     * before any view is read.
     */
    private static SettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return settings;
    }

    @Test
    public void videoAutoplayRowFlipsTheSettingAndItIsKept() {
        SettingActivity settings = open();
        // The starting value is read instead of assumed, since the setting outlives a single test;
        // the asserts below work from either start.
        boolean before = SettingPrefs.isMvAutoPlay();
        assertEquals(before, ((CheckBox) settings.findViewById(R.id.mv_toggle)).isChecked());

        settings.findViewById(R.id.mv_toggle_Layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, SettingPrefs.isMvAutoPlay());
        // The toast names the new state: turning the setting off shows the 已关闭 wording, and
        // turning it on shows the 已开启 wording.
        assertEquals(before ? "已关闭wifi下自动播放动态页视频" : "已开启wifi下自动播放动态页视频",
                ShadowToast.getTextOfLatestToast());

        // A newly built second screen has to show the flipped value, so the value must have been
        // stored, not just held by the first screen's checkbox.
        assertEquals(!before, ((CheckBox) open().findViewById(R.id.mv_toggle)).isChecked());
    }

    @Test
    public void sleepTimerOfFifteenMinutesRunsOutAndResets() {
        SettingActivity settings = open();
        settings.findViewById(R.id.timer_broadcast_off).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimingDialog && dialog.isShowing());
        // Idling after the dialog appears lets its list be filled before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.xlv);
        assertEquals(6, list.getAdapter().getItemCount());
        // the generated item layout fills the list's height, so row 1 is scrolled to first
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // row 0 is "off", rows 1-4 are 15, 30, 60 and 90 minutes
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // After 14 minutes of looper time, the 15-minute choice is still counting down and has not
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(SleepTimerManager.getInstance().isCountingDown());
        assertFalse(SleepTimerManager.getInstance().isTimerFinished());

        // One more minute and two seconds takes the total just past 15 minutes, so the timer must
        // have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        assertTrue(SleepTimerManager.getInstance().isTimerFinished());
        // Once the timer runs out, the dialog's key text goes back to the not-enabled wording.
        assertEquals("定时功能未开启", ((TextView) dialog.findViewById(R.id.timming_key)).getText().toString());
    }

    @Test
    public void downloadFolderRowShowsTheFolderOnTheCardAndThePickerKeepsAnother() throws Exception {
        // The card is mounted and both storage permissions are granted before the screen opens,
        // and the test then asserts that no 找不到SD卡 toast was shown.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = open();
        settings.findViewById(R.id.CustomDownloadedPath).performClick();
        // The path page is started some time after the click, so the test waits until an activity
        // is queued before following it.
        com.dalvotix.client.testing.Screens.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        ShowDownloadedPathActivity page = (ShowDownloadedPathActivity) com.dalvotix.client.testing.Screens.follow(settings);
        String card = android.os.Environment.getExternalStorageDirectory().getPath();
        assertFalse(com.dalvotix.client.testing.Screens.toasted("找不到SD卡"));
        // one row: the card, with its download folder, ticked as the current one
        android.view.ViewGroup rows = page.findViewById(R.id.rg_default_dir_select);
        assertEquals(1, rows.getChildCount());
        // The expected path is built from the card directory that Environment reports at run time,
        // followed by /5sing/download/.
        assertEquals(card + "/5sing/download/", ((TextView) rows.findViewById(R.id.tv_default_path)).getText().toString());
        assertTrue(((android.widget.CheckBox) rows.findViewById(R.id.cb_selector)).isChecked());

        // 手动设置 opens the folder picker; its first row goes up a level, and 保存 keeps that folder on the card, unwarned
        page.findViewById(R.id.tv_manually_set).performClick();
        // The picker is started for a result, and its intent is kept so a result can be delivered
        // to the path page later with receiveResult.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        CustomDownloadedPathActivity picker = com.dalvotix.client.testing.Screens.open(CustomDownloadedPathActivity.class, pick);
        TextView where = picker.findViewById(R.id.path);
        // The label only starts with 当前： once the picker has shown a folder.
        com.dalvotix.client.testing.Screens.until(() -> where.getText().toString().startsWith("当前："));
        android.widget.ListView folders = picker.findViewById(R.id.lv_custom_downloaded);
        // The position equals the header count, so the click lands on the first data row whatever
        // headers the list has. That row moves up a level, from /5sing/download/ to /5sing/.
        folders.performItemClick(null, folders.getHeaderViewsCount(), 0);
        com.dalvotix.client.testing.Screens.until(() -> where.getText().toString().equals("当前：" + card + "/5sing/"));
        picker.findViewById(R.id.save).performClick();
        assertTrue(com.dalvotix.client.testing.Screens.toasted("保存成功"));
        assertTrue(picker.isFinishing());
        // Saving writes STATUS_CHECKED under down_path_state in the LoginPref store.
        assertEquals("STATUS_CHECKED", com.dalvotix.client.util.ToolUtils.getPrefValue("LoginPref", settings, "down_path_state", null));
        // A cancelled result with no data is delivered, yet the page is expected to show the
        // folder the picker saved.
        shadowOf(page).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("当前目录：" + card + "/5sing/", ((TextView) page.findViewById(R.id.tv_current_download_dir)).getText().toString());
    }

    @Test
    public void clearCacheConfirmedDropsTheCachedSongs() throws Exception {
        // A song with id 5001 and type yc, with a singer set, is saved to SongCache and checked
        // present, so its removal can be seen.
        com.dalvotix.client.model.Song song = new com.dalvotix.client.model.Song(5001, "yc");
        song.setName("Morning River");
        com.dalvotix.client.model.User singer = new com.dalvotix.client.model.User();
        singer.setId(1001);
        song.setUser(singer);
        com.dalvotix.client.database.SongCache.saveSong(song, RuntimeEnvironment.getApplication());
        assertTrue(com.dalvotix.client.database.SongCache.getSong(RuntimeEnvironment.getApplication(), "yc", "5001") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = open();
        settings.findViewById(R.id.delete_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's button is found by its 确定 text.
        com.dalvotix.client.testing.Screens.clickText(confirm.getWindow().getDecorView(), "确定");
        // The cached rows are removed after the confirm rather than at once, so the test polls
        // until the lookup returns null.
        com.dalvotix.client.testing.Screens.until(() ->
                com.dalvotix.client.database.SongCache.getSong(RuntimeEnvironment.getApplication(), "yc", "5001") == null);
        assertEquals(null, com.dalvotix.client.database.SongCache.getSong(RuntimeEnvironment.getApplication(), "yc", "5001"));
        // the page says so once the whole cache is gone (its background handler's last step)
        com.dalvotix.client.testing.Screens.until(() -> com.dalvotix.client.testing.Screens.toasted("删除成功"));
        assertTrue(com.dalvotix.client.testing.Screens.toasted("删除成功"));
    }
}
