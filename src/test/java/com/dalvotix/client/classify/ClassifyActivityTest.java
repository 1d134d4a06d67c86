package com.dalvotix.client.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A music category (分区). A tap on a category in the category grid (TypeAdapter,
 * as ClassifyFragment2 shows it) opens ClassifyActivity with the category, which shows one tab per
 * section the category has (热门歌曲 / 小编精选 / 热门歌单 / 音乐人); its rank icon opens the
 * category's rank, its songs the most played first.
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

    /** The place a rank row shows after the song's name and singer. */
    private static String rankOf(android.view.View root, String song) {
        assertTrue(Screens.shows(root, song));
        List<String> texts = Screens.texts(root);
        return texts.get(texts.indexOf(song) + 2);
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
        // 热门歌曲: the category's songs (song/getsongs)
        Screens.until(() -> Screens.shows(page.getWindow().getDecorView(), "Morning River"));
        assertTrue(Screens.shows(page.getWindow().getDecorView(), "Paper Lanterns"));
        assertFalse(Screens.shows(page.getWindow().getDecorView(), "Quiet Harbour"));

        page.findViewById(R.id.client_close_button).performClick();
        Intent rank = shadowOf(page).getNextStartedActivity();
        assertEquals(TypeRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("Folk", ((Type) rank.getSerializableExtra("classify")).getStyle_name());
        // the rank (rank/stylerank): the category's songs, the most played first
        TypeRankActivity ranked = Screens.open(TypeRankActivity.class, rank);
        Screens.until(() -> Screens.shows(ranked.getWindow().getDecorView(), "Long Road Home"));
        android.view.View root = ranked.getWindow().getDecorView();
        assertEquals("1", rankOf(root, "Morning River"));
        assertEquals("2", rankOf(root, "Paper Lanterns"));
        assertEquals("3", rankOf(root, "Long Road Home"));

        // a category with two sections has two tabs
        Screens.clickText(grid, "Jazz");
        ClassifyActivity jazz = Screens.open(ClassifyActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(2, ((ViewPager) jazz.findViewById(R.id.vp_classify)).getAdapter().getCount());
    }
}
