package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * My song lists: the me tab's 歌单 entry (MyHomeCenterAdapter) opens
 * DJCollectionActivity, whose 收藏歌单 page lists the song list I collected
 * (song/songlistcollectionlist) beside the one I made (rows read "0首": the parser's hidden keys).
 */
@RunWith(RobolectricTestRunner.class)
public class DJCollectionActivityTest {

    @Test
    public void theCollectedPageListsTheListsICollected() throws Exception {
        ServerSession.signIn("13800000001");
        DJCollectionActivity page = Screens.open(DJCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DJCollectionActivity.class));
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View root = page.getWindow().getDecorView();
        Screens.until(() -> Collections.frequency(Screens.texts(root), "0首") == 2);
        assertEquals(Screens.texts(root).toString(), 2, Collections.frequency(Screens.texts(root), "0首"));
    }
}
