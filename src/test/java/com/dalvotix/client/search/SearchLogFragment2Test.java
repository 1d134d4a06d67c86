package com.dalvotix.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search start page: SearchActivity opened from the home tab's search bar
 * shows SearchLogFragment2, whose hot words come from the server (go/SearchsHotWords); tapping
 * one puts it in the search box, records it first in the search history and opens the result
 * tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLogFragment2Test {

    @Test
    public void aHotWordFromTheServerIsSearchedWhenTapped() throws Exception {
        server.ApiServer.start();
        SearchActivity search = Screens.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        View root = search.getWindow().getDecorView();
        Screens.until(() -> Screens.shows(root, "Quiet Harbour"));
        Screens.clickText(root, "Quiet Harbour");
        Screens.until(() -> Screens.texts(root).contains(" 综合 "));
        assertEquals("Quiet Harbour", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertTrue(Screens.texts(root).contains(" 综合 "));
        assertEquals("Quiet Harbour", SearchLogHistory.getInstance().getLogs().get(0));
    }
}
