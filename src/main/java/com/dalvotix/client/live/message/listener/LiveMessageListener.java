package com.dalvotix.client.live.message.listener;

import com.dalvotix.client.live.ErrorReporter;
import com.dalvotix.client.live.entity.LiveNotice;
import com.dalvotix.client.live.socket.message.AwardMessage;
import com.dalvotix.client.live.socket.message.BigStarMessage;
import com.dalvotix.client.live.socket.message.ChatMessage;
import com.dalvotix.client.live.socket.message.EnterRoomMessage;
import com.dalvotix.client.live.socket.message.FlowerMessage;
import com.dalvotix.client.live.socket.message.FlyScreenMessage;
import com.dalvotix.client.live.socket.message.GiftMessage;
import com.dalvotix.client.live.socket.message.KickMsg;
import com.dalvotix.client.live.socket.message.LiveSceneMessage;
import com.dalvotix.client.live.socket.message.LiveStartMessage;
import com.dalvotix.client.live.socket.message.LiveStateMessage;
import com.dalvotix.client.live.socket.message.LiveStopMessage;
import com.dalvotix.client.live.socket.message.LiveUpdateMessage;
import com.dalvotix.client.live.socket.message.ManagerMessage;
import com.dalvotix.client.live.socket.message.MuteMessage;
import com.dalvotix.client.live.socket.message.NoticeMessage;
import com.dalvotix.client.live.socket.message.RestoreMsg;
import com.dalvotix.client.live.socket.message.RoomMessage;
import com.dalvotix.client.live.socket.message.RoomUpdateMessage;
import com.dalvotix.client.live.socket.message.SystemMessage;
import com.dalvotix.client.live.socket.message.UserMessage;

/**
 * Told by the live room's connection (BaseLiveRoomActivity2) of its state and of each message.
 */
public interface LiveMessageListener {
    void onConnected();

    void onDisconnected();

    /** The room is to load its data again. */
    void onReload();

    void onLeaveRoom();

    void onEnterRoom(EnterRoomMessage enterRoomMessage);

    void onRoomMessage(RoomMessage roomMessage);

    void onMute(MuteMessage muteMessage);

    void onManagerMessage(ManagerMessage managerMessage);

    void onManagerStateChanged(ManagerMessage managerMessage);

    void onLiveStart(LiveStartMessage liveStartMessage);

    void onLiveStop(LiveStopMessage liveStopMessage);

    void onChat(ChatMessage chatMessage);

    void onGift(GiftMessage giftMessage);

    void onFlower(FlowerMessage flowerMessage);

    void onFlyScreen(FlyScreenMessage flyScreenMessage);

    void onRestore(RestoreMsg restoreMsg);

    void onNotice(NoticeMessage noticeMessage);

    void onKick(KickMsg kickMsg);

    void onError(ErrorReporter.ErrorCode errorCode, String errorMessage);

    /** The server's answer to the request numbered serial. */
    void onResponse(int serial, String message);

    /** The room's video is ready to play. */
    void onPlaybackReady();

    /** The next gift broadcast may be shown. */
    void onShowBroadcast();

    void onRoomClosed();

    /** The user's sign-in to the room was dropped. */
    void onLoginCleared();

    /** The room server refused the user (code and text as the server gives them). */
    void showRoomError(int errCode, String errMsg);

    void onLiveStateChanged(LiveStateMessage message);

    void onLiveUpdate(LiveUpdateMessage message);

    void onInnerUserOnline(LiveStateMessage message);

    void onInnerUserOffline(LiveStateMessage message);

    void onLiveStateReceived(LiveStateMessage message);

    void onRoomUpdate(RoomUpdateMessage message);

    /** How long the show has been live, in seconds. */
    void onLiveTime(long time);

    void onLiveNotice(LiveNotice notice);

    void onUserInfo(UserMessage message);

    void onUserEnter(UserMessage message);

    void onAwardReset(AwardMessage message);

    void onAwardRemoved(AwardMessage message);

    void onAwardAdded(AwardMessage message);

    void onSystemMessage(SystemMessage message);

    void onLiveScene(LiveSceneMessage message);

    void onBigStar(BigStarMessage message);
}
