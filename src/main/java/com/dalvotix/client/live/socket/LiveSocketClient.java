/*
 * LiveSocketClient declares the four ErrorCode reasons and its own LiveMessageListener, which has
 * the same name as the one in LiveSocket but is a separate type. This listener names its callbacks
 * differently (onGiftReceived, onKickedOut, onLiveStarted). Its connection set is also different:
 * connected, connect error with a retry count, closed and ready. It has no RoomMessage callback
 * and no chat-room join. The shown code does not map one listener onto the other.
 */
package com.dalvotix.client.live.socket;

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

/**
 * The live room's message socket: what it tells its listener.
 */
public class LiveSocketClient {

    /** Why the socket gave up or the server refused the user. */
    public enum ErrorCode {
        CONNECT_FAILED,
        KICKED,
        MUTED,
        SERVER_ERROR
    }

    /** Told of the socket's state and of each message of the room. */
    public interface LiveMessageListener {
        void onConnected();

        /**
         * Each connect error carries the retry count along with its text, so a listener can tell
         * repeated failures apart.
         */
        void onConnectError(int retryCount, String message);

        void onClosed();

        void onReady();

        void onSpeakRestored(RestoreMsg restoreMsg);

        void onChatMessage(ChatMessage chatMessage);

        void onEnterRoom(EnterRoomMessage enterRoomMessage);

        void onFlowerSent(FlowerMessage flowerMessage);

        void onFlyScreen(FlyScreenMessage flyScreenMessage);

        void onGiftReceived(GiftMessage giftMessage);

        void onManagerPromoted(ManagerMessage managerMessage);

        void onManagerRevoked(ManagerMessage managerMessage);

        void onMuted(MuteMessage muteMessage);

        void onNotice(NoticeMessage noticeMessage);

        void onKickedOut(KickMsg kickMsg);

        void onLiveStarted(LiveStartMessage liveStartMessage);

        void onLiveStopped(LiveStopMessage liveStopMessage);

        /**
         * Gets one of CONNECT_FAILED, KICKED, MUTED or SERVER_ERROR along with the server's text.
         */
        void onErrorCode(ErrorCode error, String message);
    }
}
