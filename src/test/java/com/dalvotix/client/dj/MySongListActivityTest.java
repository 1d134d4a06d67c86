package com.dalvotix.client.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.testing.Screens;
import com.dalvotix.client.testing.ServerSession;
import com.dalvotix.client.util.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My song lists, on MySongListActivity: a signed-in user creates a song list
 * from the "new list" dialog. The screen reads the signed-in user from signsx.data, which
 * BackgroundSerivce ("get_userLoginInfo", sent by LoginLogic after a sign-in) writes; the code
 * sign-in of ServerSession does not send it, so the test writes that file as that step does.
 * A name over 30 characters is refused and the dialog stays; a good name is created on the
 * server (song/createsonglist), "创建歌单成功" is shown and the new list opens in
 * DjListDetailActivity2 as the user's own.
 */
@RunWith(RobolectricTestRunner.class)
public class MySongListActivityTest {

    @Test
    public void aNewListIsCreatedOnTheServerAndOpensButATooLongNameIsRefused() throws Exception {
        int userId = ServerSession.signIn("13800000003");
        User me = new User();
        me.setId(userId);
        me.setName("Chen Xi");
        UserSign sign = new UserSign();
        sign.setUser(me);
        sign.setSign(UserApi.getLoginSign(RuntimeEnvironment.getApplication()));
        ToolUtils.saveObjectToFile(RuntimeEnvironment.getApplication(), "signsx.data", sign);

        MySongListActivity lists = Screens.open(MySongListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySongListActivity.class));
        lists.findViewById(R.id.button_create_songlist).performClick();
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the new list dialog", dialog);
        EditText name = dialog.findViewById(R.id.edittext_title);

        name.setText("abcdefghijklmnopqrstuvwxyz12345");
        dialog.findViewById(R.id.bt_confirm).performClick();
        Screens.idle();
        assertTrue(Screens.toasted("歌单名不能大于30个字符哦"));
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(lists).getNextStartedActivity());

        name.setText("周末歌单");
        dialog.findViewById(R.id.bt_confirm).performClick();
        Screens.until(() -> shadowOf(lists).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        assertTrue(Screens.toasted("创建歌单成功"));
        Intent opened = shadowOf(lists).getNextStartedActivity();
        assertEquals(DjListDetailActivity2.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isSelf", false));
        DJSongList created = (DJSongList) opened.getSerializableExtra("djsonglist_bundle_data");
        assertEquals("周末歌单", created.getName());
        assertTrue(Integer.parseInt(created.getId()) >= 7101);
        assertEquals(userId, created.getCreator().getId());
    }
}
