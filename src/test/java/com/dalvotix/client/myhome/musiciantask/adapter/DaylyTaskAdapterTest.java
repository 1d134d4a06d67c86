package com.dalvotix.client.myhome.musiciantask.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.myhome.musiciantask.entity.TaskList;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.listener.ActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Musician daily tasks on the older daily-task grid, DaylyTaskAdapter, set up as
 * the musician centre's daily row sets it (two columns, the task list of the centre's loader): an
 * unfinished task reads 去完成 and sends the user to do it (task 4, 发布动态, opens the release
 * page); a claimed task reads 已领取 and a tap on it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DaylyTaskAdapterTest {

    /** The daily tasks as the musician centre's loader reads them (Gson into TaskList). */
    private static final String DAILY = "{\"task_type\":1,\"task_type_name\":\"每日任务\",\"task_memo\":\"每天0点刷新\","
            + "\"task_list\":["
            + "{\"task_id\":4,\"task_name\":\"发布动态\",\"task_num\":5,\"need_finish_task_num\":1,\"curr_finish_task_num\":0,\"text\":\"发布1条动态\",\"status\":0},"
            + "{\"task_id\":2,\"task_name\":\"回复评论\",\"task_num\":10,\"need_finish_task_num\":3,\"curr_finish_task_num\":3,\"text\":\"回复3条评论\",\"status\":2}]}";

    @Test
    public void anUnfinishedTaskSendsTheUserToDoIt() {
        FragmentActivity centre = showTasks(DAILY);
        View root = centre.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "发布动态"));
        assertTrue(Screens.shows(root, "已领取"));

        Screens.clickText(root, "已领取");
        assertNull(shadowOf(centre).getNextStartedActivity());

        Screens.clickText(root, "去完成");
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(FindDynamicReleaseActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The support-post task (3), not yet done, as the loader reads it before the musician's info has come. */
    private static final String SUPPORT_POST = "{\"task_type\":1,\"task_type_name\":\"每日任务\",\"task_memo\":\"每天0点刷新\","
            + "\"task_list\":["
            + "{\"task_id\":3,\"task_name\":\"应援发帖\",\"task_num\":5,\"need_finish_task_num\":1,\"curr_finish_task_num\":0,\"text\":\"发1条应援帖\",\"status\":0}]}";

    @Test
    public void theSupportPostTaskTappedBeforeTheMusicianIsKnownOpensNothing() {
        // setMusician has not been called yet
        FragmentActivity centre = showTasks(SUPPORT_POST);
        View root = centre.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "应援发帖"));

        Screens.clickText(root, "去完成");
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    /** Hosts the task grid as the musician centre does, with the given tasks. */
    private static FragmentActivity showTasks(String json) {
        FragmentActivity centre = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView grid = new RecyclerView(centre);
        grid.setLayoutManager(new GridLayoutManager(centre, 2));
        centre.setContentView(grid);
        DaylyTaskAdapter tasks = new DaylyTaskAdapter(new ActivityListener() {
            @Override
            public String getSourcePath() {
                return "音乐人中心";
            }

            @Override
            public String getOtherName() {
                return "";
            }

            @Override
            public String getPrePath() {
                return "";
            }
        }, null);
        grid.setAdapter(tasks);
        tasks.setData(GsonUtil.getInstall().fromJson(json, TaskList.class).getTask_list());
        tasks.notifyDataSetChanged();
        Screens.idle();
        return centre;
    }
}
