/*
 * Builds a one-item category grid with a Type styled "bz" and named "伴奏", then clicks it to open
 * ClassifyBzActivity. The test waits for the style strip and the default list to load. It then
 * taps two style chips and checks that "Willow Breeze" leaves the list under "流行" and comes back
 * under "民谣".
 */
package com.dalvotix.client.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvotix.client.classify.adapter.TypeAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.testing.Screens;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The accompaniment (伴奏) category. A tap on it in the category grid (TypeAdapter)
 * opens ClassifyBzActivity, whose style strip comes from activity.example's song/v1/bz_styles
 * (https) and whose list, song/v1/bz_song_list, holds the accompaniments of the chosen style
 * ("推荐": all of them).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyBzActivityTest {

    @Test
    public void aStyleChipFiltersTheAccompaniments() throws Exception {
        server.ApiServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This category carries style "bz", advert id 42 and hot_song_exist 1, and the grid is
        // expected to open ClassifyBzActivity for it rather than ClassifyActivity.
        Type accompaniment = new Type();
        accompaniment.setStyle("bz");
        accompaniment.setStyle_name("伴奏");
        accompaniment.setAdvert_id(42);
        accompaniment.setHot_song_exist(1);
        ArrayList<Type> types = new ArrayList<>();
        types.add(accompaniment);
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new LinearLayoutManager(host));
        grid.setAdapter(new TypeAdapter(host, types, null));
        host.setContentView(grid);
        Screens.idle();

        Screens.clickText(grid, "伴奏");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ClassifyBzActivity.class.getName(), opened.getComponent().getClassName());
        ClassifyBzActivity page = Screens.open(ClassifyBzActivity.class, opened);
        View root = page.getWindow().getDecorView();
        // The wait needs both the list item and the "流行" chip, since the chip click below needs
        // the style strip loaded.
        Screens.until(() -> Screens.shows(root, "Willow Breeze") && Screens.shows(root, "流行"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Willow Breeze"));
        // "Morning River" is not expected among the accompaniments.
        assertFalse(Screens.shows(root, "Morning River"));

        Screens.clickText(root, "流行");
        // The wait ends once the filtered list no longer holds "Willow Breeze".
        Screens.until(() -> !Screens.shows(root, "Willow Breeze"));
        assertFalse(Screens.texts(root).toString(), Screens.shows(root, "Willow Breeze"));

        Screens.clickText(root, "民谣");
        Screens.until(() -> Screens.shows(root, "Willow Breeze"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Willow Breeze"));
    }
}
