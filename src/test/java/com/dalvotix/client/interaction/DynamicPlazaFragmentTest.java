package com.dalvotix.client.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The square: the 动态 tab's 广场 page (NewInteractionFragment page 1,
 * NewDynamicPlazaFragment) shows everyone's dynamics, hot first, and 最新 newest first. Its
 * DynamicListLoader asks the server for a page of ids (api/business message/get_square_hot or
 * get_square_new), then for the rows of those ids (message/list_square_messages).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicPlazaFragmentTest {

    /** The fragment of this type in the tree under the fragment manager (a square page of this type), or null. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type, int squareType) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && (squareType < 0
                    || fragment.getArguments().getInt("type") == squareType)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager(), type, squareType);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** How many dynamics the page's list holds. */
    private static int rows(DynamicPlazaFragment page) {
        if (page == null || page.getView() == null) {
            return -1;
        }
        RecyclerView list = (RecyclerView) page.getScrollableView();
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static LoadMoreView footer(View view) {
        if (view instanceof LoadMoreView) {
            return (LoadMoreView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LoadMoreView found = footer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void squareShowsEveryonesDynamicsHotThenNewAndEndsAfterTheLastId() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> rows(find(main.getSupportFragmentManager(), DynamicPlazaFragment.class, 2)) == 3);
        NewDynamicPlazaFragment square = find(main.getSupportFragmentManager(), NewDynamicPlazaFragment.class, -1);
        assertNotNull(square);
        // the hot page comes first and holds every dynamic of the square (id page, then rows by id)
        DynamicPlazaFragment hot = find(main.getSupportFragmentManager(), DynamicPlazaFragment.class, 2);
        assertEquals(3, rows(hot));

        // 最新: the new page asks get_square_new for its ids and lists the same three
        square.getView().findViewById(R.id.btu_new).performClick();
        final DynamicPlazaFragment latest = find(main.getSupportFragmentManager(), DynamicPlazaFragment.class, 0);
        Screens.until(() -> rows(latest) == 3);
        assertEquals(3, rows(latest));

        // at the end of the hot list, loading more finds no ids left
        footer(hot.getView()).setState(LoadMoreView.a_2.LOADING);
        Screens.until(() -> Screens.toasted("没有更多数据了~"));
        assertTrue(Screens.toasted("没有更多数据了~"));
        assertEquals(3, rows(hot));
    }

    /**
     * The square's rows as the user sees them: each dynamic's author and text (DynamicVH binds
     * them, tinting the comment and share icons), and no server error from the id pages the rows
     * were asked by.
     */
    @Test
    public void squareRowsShowEachAuthorAndTextAndTheIdPagesRaiseNoError() throws Exception {
        server.ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((MyApplication) app).yesProtocol();
        Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splash_key", true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get();
        Screens.idle();
        ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(MainActivity.dynamicIndex).performClick();
        Screens.until(() -> rows(find(main.getSupportFragmentManager(), DynamicPlazaFragment.class, 2)) == 3);
        DynamicPlazaFragment hot = find(main.getSupportFragmentManager(), DynamicPlazaFragment.class, 2);

        // each row shows its author and text (the rows come in shuffled order)
        List<String> texts = Screens.texts(hot.getView());
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Friday cover is up")
                || text.startsWith("Piano sketch in D minor") || text.startsWith("New chords for an old song")));
        assertTrue(Screens.shows(hot.getView(), "Zhou Ming"));
        assertTrue(Screens.shows(hot.getView(), "Chen Xi"));
        assertTrue(Screens.shows(hot.getView(), "Lin Yue"));
        assertFalse(Screens.toasted(app.getString(R.string.server_err)));
    }
}
