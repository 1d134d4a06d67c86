package com.dalvotix.client.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalvotix.client.R;
import com.dalvotix.client.classify.adapter.TypeAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.testing.Screens;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job social 22: a music category (分区). A tap on a category in the category grid (TypeAdapter,
 * as ClassifyFragment2 shows it) opens ClassifyActivity with the category, which shows one tab per
 * section the category has (热门歌曲 / 小编精选 / 热门歌单 / 音乐人); its rank icon opens the
 * category's rank.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    private static Type category(String name, int hot, int picks, int lists, int musicians) {
        Type type = new Type();
        type.setStyle(name.toLowerCase());
        type.setStyle_name(name);
        type.setHot_song_exist(hot);
        type.setNew_song_exist(picks);
        type.setSonglist_exist(lists);
        type.setMusican_exist(musicians);
        return type;
    }

    @Test
    public void aCategoryOfTheGridOpensWithATabPerSectionAndItsRank() throws Exception {
        server.ApiServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Type> types = new ArrayList<>();
        types.add(category("Folk", 1, 1, 1, 1));
        types.add(category("Jazz", 1, 0, 1, 0));
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new LinearLayoutManager(host));
        grid.setAdapter(new TypeAdapter(host, types, null));
        host.setContentView(grid);
        Screens.idle();

        Screens.clickText(grid, "Folk");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassifyActivity.class.getName(), opened.getComponent().getClassName());
        ClassifyActivity page = Screens.open(ClassifyActivity.class, opened);
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("Folk"));
        ViewPager tabs = page.findViewById(R.id.vp_classify);
        assertEquals(4, tabs.getAdapter().getCount());

        page.findViewById(R.id.client_close_button).performClick();
        Intent rank = shadowOf(page).getNextStartedActivity();
        assertEquals(TypeRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("Folk", ((Type) rank.getSerializableExtra("classify")).getStyle_name());

        // a category with two sections has two tabs
        Screens.clickText(grid, "Jazz");
        ClassifyActivity jazz = Screens.open(ClassifyActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(2, ((ViewPager) jazz.findViewById(R.id.vp_classify)).getAdapter().getCount());
    }
}
