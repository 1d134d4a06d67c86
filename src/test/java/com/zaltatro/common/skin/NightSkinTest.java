package com.zaltatro.common.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.dalvotix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The night switch (the "mine" page's night item) refreshes the skin: SkinManager
 * copies the bundled assets/skin/NightMode.skin and loads it, and the colours the pages ask it for
 * are then the night ones; switching off gives the day colours back.
 */
@RunWith(RobolectricTestRunner.class)
public class NightSkinTest {

    @Test
    public void theNightSkinIsCopiedLoadedAndGivesItsColours() {
        Application app = RuntimeEnvironment.getApplication();
        int day = ContextCompat.getColor(app, R.color.b_color_c8);
        SkinManager.getInstance().refreshSkin();
        assertTrue(new File(app.getDir("skin", 0), SkinManager.version + "_NightMode.skin").isFile());
        assertEquals(0xFFFFFF - (day & 0xFFFFFF), SkinManager.getInstance().getInteger(R.color.b_color_c8) & 0xFFFFFF);

        SkinManager.getInstance().resetSkin();
        assertEquals(day, SkinManager.getInstance().getInteger(R.color.b_color_c8));
    }
}
