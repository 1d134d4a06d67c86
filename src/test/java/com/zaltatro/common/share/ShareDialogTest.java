package com.zaltatro.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share sheet of a song, as the song "more" menu opens it. "复制链接" puts
 * the song's share text with the sharer's link (on the app's web host) on the clipboard, says so and closes the sheet;
 * "5sing动态" asks a guest to log in first instead of forwarding.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** The row of the share item labelled text in one of the sheet's rows, laid out on a phone-wide screen. */
    private static View item(Dialog sheet, int row, String text) {
        RecyclerView list = sheet.findViewById(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(((TextView) holder.itemView.findViewById(R.id.tv_share)).getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static Song song() {
        Song song = new Song();
        song.setId(5);
        song.setType("yc");
        song.setName("Moon");
        song.setUserName("Lin");
        return song;
    }

    @Test
    public void copyLinkCopiesTheSharersLinkAndForwardingAsksAGuestToLogIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getInstance().isLogin = true;
        UserApi.setUserId(7);
        ShareDialog sheet = new ShareDialog(activity, song(), -1);
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        item(sheet, R.id.mShareRecyclerView, "复制链接").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("我正在5sing听 <Lin> 的歌曲<Moon>,你也快来听听吧。 "));
        assertTrue(copied, copied.endsWith("&fromuser=7"));
        // the link is on the web host the app's start hands the share links (ApiUrls.webBaseUrl)
        assertTrue(copied, copied.contains(" http://web.example/"));
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        MyApplication.getInstance().isLogin = false;
        ShareDialog guestSheet = new ShareDialog(activity, song(), -1);
        guestSheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        item(guestSheet, R.id.mShare5sing, "5sing动态").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("该操作要登录才能使用哦!",
                ((TextView) prompt.findViewById(R.id.tv_logoutdialog_title)).getText().toString());
    }
}
