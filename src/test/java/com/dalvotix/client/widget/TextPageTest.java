package com.dalvotix.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's static lyric page shows the lyric's text as it is written, line by line. */
@RunWith(RobolectricTestRunner.class)
public class TextPageTest {

    @Test
    public void aLyricIsShownAsTextNotAsMarkup() {
        TextPage page = new TextPage(RuntimeEnvironment.getApplication());
        page.setText("Rock & <Roll>\nagain");
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertEquals("Rock &amp; &lt;Roll&gt;<br>again",
                html.substring(html.indexOf(">", html.indexOf("<p ")) + 1, html.indexOf("</p>")));
    }
}
