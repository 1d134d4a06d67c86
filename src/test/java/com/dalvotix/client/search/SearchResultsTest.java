package com.dalvotix.client.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search: a keyword searched from the home tab's search bar (SearchActivity);
 * the 原创 tab lists the catalogue's matching originals (go/search, through BaseSearchTask's list
 * handling in ListLogic), not the covers.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @Test
    public void theOriginalsTabListsTheMatchingOriginals() throws Exception {
        server.ApiServer.start();
        SearchActivity search = Screens.open(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        EditText input = search.findViewById(R.id.et_search);
        input.setText("r");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        View root = search.getWindow().getDecorView();
        Screens.clickText(root, " 原创 ");
        Screens.until(() -> Screens.shows(root, "Morning River"));
        assertTrue(Screens.texts(root).toString(), Screens.shows(root, "Morning River"));
        assertTrue(Screens.shows(root, "Quiet Harbour"));
        assertFalse(Screens.shows(root, "Paper Lanterns"));
    }
}
