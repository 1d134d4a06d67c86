package com.dalvotix.client.myhome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dalvotix.client.myhome.ui.fragments.WorksFragment;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My works: MyWorkActivity opened on the originals (ZP_TYPE 4, as the lead-song
 * page opens it) shows the "我的作品" tab, whose 原创 page lists the signed-in user's originals
 * from api.musicservice.example's song/user_songs (https), newest first, and no one else's.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorksServerTest {

    /** The works page (WorksFragment) of the kind and des (1 published, 2 all) among the screen's fragments. */
    private static Fragment worksPage(FragmentManager manager, String kind, int des) {
        for (Fragment fragment : manager.getFragments()) {
            Bundle args = fragment.getArguments();
            if (fragment instanceof WorksFragment && kind.equals(args.getString("work_type")) && args.getInt("work_des_type") == des) {
                return fragment;
            }
            Fragment inner = worksPage(fragment.getChildFragmentManager(), kind, des);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View firstList(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theOriginalsTabListsTheUsersOwnOriginalsNewestFirst() throws Exception {
        ServerSession.signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWorkActivity.class);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 4);
        MyWorkActivity page = Screens.open(MyWorkActivity.class, intent);
        View published = worksPage(page.getSupportFragmentManager(), "yc", 1).getView();
        Screens.until(() -> Screens.texts(published).contains("Long Road Home"));
        // the first row is the newest
        List<String> top = Screens.texts(((android.support.v7.widget.RecyclerView) firstList(published)).getChildAt(0));
        assertTrue(top.toString(), top.contains("Long Road Home"));
        assertTrue(Screens.shows(published, "Morning River"));
        assertFalse(Screens.shows(published, "Quiet Harbour"));
        assertFalse(Screens.shows(published, "Paper Lanterns"));
    }
}
