package com.dalvotix.client.myhome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cloud disk: the music cloud disk page (MyWorkActivity's first tab) asks
 * cloud.example's cloud_disk_info and cloud_disk_history (https) and lists the signed-in user's
 * works, and no one else's; its card shows the space, and 我的作品's 广播剧 tab her radio dramas.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskServerTest {

    @Test
    public void theCloudDiskListsTheUsersOwnWorks() throws Exception {
        ServerSession.signIn("13800000001");
        MyWorkActivity page = Screens.open(MyWorkActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyWorkActivity.class));
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Long Road Home"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Long Road Home"));
        assertTrue(Screens.shows(root, "Morning River"));
        assertFalse(Screens.shows(root, "Paper Lanterns"));
        // the card reads the space in MB: 1 GB, 8 MB a work
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "1.0G空间已开启") && Screens.shows(root, "已使用：16.0M/1.0G"));
        // 我的作品's 广播剧 tab (song/user_radio_dramas) lists her radio dramas: none
        Screens.until(() -> Screens.texts(root).contains("还木有广播剧作品噢~"));
        assertFalse(Screens.texts(root).toString(), Screens.texts(root).contains("Server error"));
        assertTrue(Screens.texts(root).contains("还木有广播剧作品噢~"));
    }
}
