/*
 * Keeps the room's text lines in one list that backs an ArrayAdapter, shown in a ListView. Each
 * event handler turns its message into a single line and passes it to add, which appends it,
 * notifies the adapter and scrolls to the end. showHistory feeds earlier records through the same
 * path, and clear empties the list. Lines added before bindView are kept and appear once the
 * adapter is built on the list.
 */
package com.dalvotix.client.live.active;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvotix.client.live.ErrorReporter;
import com.dalvotix.client.live.entity.ChatRecord;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.socket.message.SystemMessage;
import com.dalvotix.client.live.socket.message.UserMessage;
import com.dalvotix.client.live.ui.PlayerInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list of the activity live room: chat lines and what happens in the room (entries,
 * gifts, flowers, kicks, the show starting and stopping), newest last.
 */
public class ChatController extends RoomController implements PlayerInfoView {
    /**
     * The adapter wraps this same list, so appending to it and calling notifyDataSetChanged is how
     * the list view updates.
     */
    private final ArrayList<String> lines = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public ChatController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // A new adapter is made on each bindView, always over the same lines.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, lines);
        if (view instanceof ListView) {
            listView = (ListView) view;
        } else if (view instanceof ViewGroup) {
            listView = new ListView(activity);
            ((ViewGroup) view).addView(listView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    private void add(String line) {
        lines.add(line);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (listView != null) {
                // Selecting the last index scrolls the newest line into view. With 5 lines, index
                // 4 is selected.
                listView.setSelection(lines.size() - 1);
            }
        }
    }

    public void clear() {
        lines.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The room's earlier chat, shown before what arrives next. */
    public void showHistory(List<ChatRecord> history) {
        if (history == null) {
            return;
        }
        for (ChatRecord record : history) {
            // Each record is written as nickname, a full-width colon, then content, the same shape
            // as live chat lines.
            add(record.getNickName() + "：" + record.getContent());
        }
    }

    public void onChatMessage(ChatMessage message) {
        // Sender name and content are joined the same way as history lines, so old and new chat
        // look alike.
        add(message.getBody().getSenderName() + "：" + message.getBody().getContent());
    }

    public void onEnterRoom(EnterRoomMessage message) {
        add(message.getNickName() + " 进入了房间");
    }

    public void onUserEnter(UserMessage message) {
        add(message.getNickName() + " 进入了房间");
    }

    /** A user's details (level) as the room gives them; the chat shows nothing for it. */
    public void onUserInfo(UserMessage message) {
    }

    public void onFlower(FlowerMessage message) {
        add(message.getData().getSenderName() + " 送了" + message.getData().getCount() + "朵花");
    }

    public void onFlyScreen(FlyScreenMessage message) {
        add(message.getNickName() + "：" + message.getContent());
    }

    public void onGift(GiftMessage message) {
        GiftMessage.Data data = message.getData();
        add(data.getSenderName() + " 送了" + data.getCount() + "个" + data.getGiftName());
    }

    public void onKick(KickMsg message) {
        add(message.getNickName() + " 被踢出了房间");
    }

    public void onBanSpeak(MuteMessage message) {
        add(message.getNickName() + " 被禁言了");
    }

    public void onRestoreMessage(RestoreMsg message) {
        add(message.getNickName() + " 恢复了发言");
    }

    public void onLiveStart(LiveStartMessage message) {
        add("直播开始了");
    }

    public void onLiveStop(LiveStopMessage message) {
        add("直播结束了");
    }

    public void onSystemMessage(SystemMessage message) {
        // A system message with null content adds no line.
        if (message.getData().getContent() != null) {
            add(message.getData().getContent());
        }
    }

    public void onRoomClosed() {
        add("房间已关闭");
    }

    public void onSocketError(ErrorReporter.ErrorCode code, String message) {
        // The error code is not shown; only the message text follows the prefix.
        add("连接出错：" + message);
    }

    public void showRoomError(int code, String message) {
        // The server's message is used when it is not null. With a null message and code 403 the
        // line reads "进入房间失败（403）".
        add(message == null ? "进入房间失败（" + code + "）" : message);
    }
}
