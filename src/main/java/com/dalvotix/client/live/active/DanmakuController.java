/*
 * Turns the user's own chat records, room chat messages and gift messages into single-line text
 * views on the bound layer. fly stacks them in four rows using a shared counter and hands each one
 * to flyAcross in the play view package for its move across.
 */
package com.dalvotix.client.live.active;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvotix.client.live.entity.ChatRecord;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.ui.DanmakuView;

/**
 * The danmaku layer of the activity live room: each chat line or gift flies across the video
 * from right to left.
 */
public class DanmakuController extends RoomController implements DanmakuView {
    private int nextRow;

    public DanmakuController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    /** The user's own line, shown at once. */
    public void addChatDanmaku(ChatRecord record) {
        fly(record.getNickName() + "：" + record.getContent());
    }

    /** A chat line from the room (a ChatMessage). */
    public void addDanmaku(Object message) {
        // Any message that is not a ChatMessage is ignored.
        if (message instanceof ChatMessage) {
            ChatMessage.Body body = ((ChatMessage) message).getBody();
            fly(body.getSenderName() + "：" + body.getContent());
        }
    }

    public void addGiftDanmaku(GiftMessage message) {
        GiftMessage.Data data = message.getData();
        fly(data.getSenderName() + " 送了" + data.getCount() + "个" + data.getGiftName());
    }

    private void fly(CharSequence text) {
        // Nothing flies when the bound view is not a ViewGroup or the screen is finishing.
        if (!(view instanceof ViewGroup) || activity.isFinishing()) {
            return;
        }
        final ViewGroup layer = (ViewGroup) view;
        final TextView line = new TextView(layer.getContext());
        line.setText(text);
        line.setSingleLine(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows cycle 0 to 3 through nextRow, each two line heights apart. With a 40 px line height
        // the tops are 0, 80, 160 and 240, and the fifth line goes back to 0.
        params.topMargin = (nextRow++ % 4) * line.getLineHeight() * 2;
        layer.addView(line, params);
        com.dalvotix.client.play.view.DanmakuController.flyAcross(layer, line);
    }
}
