/*
 * LiveSocket holds only the nested LiveMessageListener, the contract the room screen implements to
 * hear the socket. Its callbacks fall into three groups: connection state (disconnected,
 * reconnecting, reconnected, connect failed), joining the chat room, and one callback per message
 * type from the message package. Errors arrive typed by LiveSocketClient.ErrorCode. Two methods
 * run the other way, letting the socket side close the room's loading state and reach its
 * LiveRoomControl. The shown code fixes no call order among them.
 */
package com.dalvotix.client.live.socket;

import com.dalvotix.client.live.LiveRoomControl;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.ManagerMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.socket.message.RoomMessage;

/**
 * The live room's socket as the room screen (BaseLiveRoomActivity) hears it.
 */
public class LiveSocket {

    /** Told of the socket's connection and of each message of the room. */
    public interface LiveMessageListener {
        void onDisconnected();

        void onReconnecting();

        void onReconnected();

        /**
         * Passes the int room id the connection was for together with the failure text.
         */
        void onConnectFailed(int roomId, String message);

        /**
         * The chat room id is a long, while onConnectFailed takes an int room id, so the two are
         * separate numbers.
         */
        void onChatRoomJoined(long chatRoomId);

        void onEnterRoom(EnterRoomMessage message);

        void onRoomMessage(RoomMessage message);

        void onChat(ChatMessage message);

        void onMute(MuteMessage message);

        void onManagerAdded(ManagerMessage message);

        /**
         * Added and removed share ManagerMessage, so only the method called tells the direction.
         */
        void onManagerRemoved(ManagerMessage message);

        void onKick(KickMsg message);

        void onGift(GiftMessage message);

        void onNotice(NoticeMessage message);

        /**
         * The code is one of LiveSocketClient's four ErrorCode values, the same type that
         * listener's onErrorCode receives.
         */
        void onError(LiveSocketClient.ErrorCode errorCode, String message);

        void onLiveStart(LiveStartMessage message);

        void onRestore(RestoreMsg message);

        void onLiveStop(LiveStopMessage message);

        void onFlower(FlowerMessage message);

        void onFlyScreen(FlyScreenMessage message);

        /** The room closes its loading state. */
        void dismissLoading();

        /** The room's control, to act on the room from the socket's side. */
        LiveRoomControl getRoomControl();
    }
}
