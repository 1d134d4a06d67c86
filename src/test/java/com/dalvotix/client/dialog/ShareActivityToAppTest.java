package com.dalvotix.client.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * The share-to-platform page (started by nothing in the first commit). An app share
 * (type 1) to Weibo fills the text with the app's name and link; "发送" hands it to the share SDK,
 * whose stand-in refuses, so the page tells "分享失败" and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityToAppTest {

    @Test
    public void anAppShareToWeiboFillsTheTextAndReportsTheRefusal() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivityToApp.class)
                .putExtra("type", 1)
                .putExtra("sing.share.key.platformName", SinaWeibo.NAME);
        ShareActivityToApp page = Screens.open(ShareActivityToApp.class, intent);

        assertEquals("分享到新浪微博", ((TextView) page.findViewById(R.id.client_layer_title_text)).getText().toString());
        String text = ((EditText) page.findViewById(R.id.et_share_text)).getText().toString();
        assertTrue(text, text.contains(page.getString(R.string.app_name)));
        assertTrue(text, text.endsWith("http://share.example/poster/click?itemId=4"));

        page.findViewById(R.id.client_layer_help_button).performClick();
        Screens.until(() -> Screens.toasted("分享失败"));
        assertTrue(Screens.toasted("分享失败"));
        assertFalse(page.isFinishing());
    }
}
