package com.dalvotix.client.leaders;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvotix.client.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first-use guides. The application's start (MyApplication.initProcessRes)
 * adds the pending guide ids; a screen asks for the first pending one and ends each it showed,
 * as NearlestFragment walks the cloud disk's steps 1-4. A guide ended stays ended at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderManagerTest {

    @After
    public void signOut() {
        MyApplication.getInstance().isLogin = false;
    }

    @Test
    public void cloudDiskGuideShowsEachStepOnceAfterTheAppStarts() {
        LeaderManager leaders = LeaderManager.getInstance();
        // a fresh install: the singleton keeps the first test's context, where an earlier class (the
        // cloud disk of RadioSectionTest) may have walked this guide
        ((Context) ReflectionHelpers.getField(leaders, "context")).deleteFile(LeaderManager.NAME_CLOUD_DISK);
        leaders.initDefaults();
        // a signed-out user gets no guide
        MyApplication.getInstance().isLogin = false;
        assertEquals(LeaderManager.LEAD_EMPTY, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));

        MyApplication.getInstance().isLogin = true;
        assertEquals(LeaderManager.LEAD_CLOUD_DISK_OBSCRUE_SIZE, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));
        leaders.endShow(LeaderManager.NAME_CLOUD_DISK, 1);
        assertEquals(2, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));
        leaders.endShow(LeaderManager.NAME_CLOUD_DISK, 2);
        // an empty disk skips step 3 (getNeedShowNext after 3)
        assertEquals(4, leaders.getNeedShowNext(LeaderManager.NAME_CLOUD_DISK, 3));
        leaders.endShow(LeaderManager.NAME_CLOUD_DISK, 4);
        assertEquals(3, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));
        leaders.endShow(LeaderManager.NAME_CLOUD_DISK, 3);
        assertEquals(LeaderManager.LEAD_EMPTY, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));

        // the next launch adds only missing ids: the guide is not shown again
        leaders.initDefaults();
        assertEquals(LeaderManager.LEAD_EMPTY, leaders.getNeedShowId(LeaderManager.NAME_CLOUD_DISK));
        assertEquals(LeaderManager.LEAD_MUSICIAN_CENTER_ACTION, leaders.getNeedShowId(LeaderManager.NAME_MUSICIAN_CENTER));
    }
}
