/*
 * Checks that SearchActivity rejects a blank keyword. Whitespace typed into the box and submitted
 * with the keyboard's search action must produce the empty-keyword toast and leave the result
 * fragment absent or hidden.
 */
package com.dalvotix.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvotix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Search: SearchActivity as the home tab's search bar opens it with no hot
 * word, searched from the keyboard's search key.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void anEmptyKeywordIsNotSearched() {
        server.ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be used at once.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Advances the main looper by 500 ms so startup work posted with a delay runs before the
        // input is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        EditText input = search.findViewById(R.id.et_search);
        // Spaces rather than an empty string: the check must trim the text, not just test its
        // length.
        input.setText("   ");
        // Fires the same editor action that the keyboard's search key sends.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
        // Either no fragment with that tag was ever added or it is not visible; in both cases no
        // search was shown.
        assertTrue(search.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName()) == null
                || !search.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName()).isVisible());
    }
}
