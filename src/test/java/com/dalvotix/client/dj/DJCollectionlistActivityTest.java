package com.dalvotix.client.dj;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.widget.XXListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My collection (DJCollectionlistActivity, which no line of the program opens): its 收藏的歌单 page
 * loads the lists I collected as it opens, a load more that stops pulling to refresh while it runs;
 * once the lists are in, a pull down the list refreshes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DJCollectionlistActivityTest {

    @Test
    public void theCollectedListsRefreshOnAPullAfterTheyLoaded() throws Exception {
        ServerSession.signIn("13800000001");
        DJCollectionlistActivity page = Screens.open(DJCollectionlistActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), DJCollectionlistActivity_.class));
        XXListView list = (XXListView) page.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.xlv);
        Screens.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(list.isPullRefreshing());
        Screens.until(() -> !list.isPullRefreshing());
    }
}
