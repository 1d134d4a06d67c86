/*
 * Holds one activity room's state and connects its socket to the UI. requestRoomInfo runs on a
 * worker thread, loads the room info and, when no connection exists, opens a RoomConnection whose
 * reader thread calls onLine and onClosed here. onLine turns each line into a message object, and
 * deliver posts it to the main thread, where dispatch calls the listener method for its cmd.
 * Outgoing commands go through a single-thread executor. leaveRoom closes the connection quietly,
 * and destroy also drops the listener so queued posts do nothing.
 */
package com.dalvotix.client.live.active;

import android.os.Handler;
import android.os.Looper;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.live.ErrorReporter;
import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.MessageParser;
import com.dalvotix.client.live.entity.ChatRecord;
import com.dalvotix.client.live.entity.LiveNotice;
import com.dalvotix.client.live.message.listener.LiveMessageListener;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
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
import com.dalvotix.client.live.socket.message.RoomUpdateMessage;
import com.dalvotix.client.live.socket.message.SystemMessage;
import com.dalvotix.client.live.socket.message.UserMessage;
import com.dalvotix.client.myhome.UserApi;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity live room's state: its info (read from the live server), the user in it, and the
 * room's message connection. Each line the connection reads is made into its message and told to
 * the listener on the main thread, by its "cmd": chat, gift, enter, userEnter, userInfo, flower,
 * flyScreen, kick, mute, restore, manager, liveStart, liveStop, notice, liveNotice, awardAdd,
 * awardRemove, awardReset, system, liveState, liveStateChange, innerOnline, innerOffline,
 * liveUpdate, roomUpdate, liveScene, bigStar, liveTime, roomClosed and error ({"code","msg"}).
 */
public class RoomManager implements RoomConnection.Reader {
    /**
     * Every listener call goes through this handler, so the UI is touched only on the main thread
     * even though lines arrive on the socket thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread keeps socket writes off the caller's thread and in the order send was
     * called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Written on the socket thread and read from others, so every access holds this list's lock.
     */
    private final List<ChatRecord> history = new ArrayList<ChatRecord>();
    /**
     * The signed-in user as this room sees them. onLine updates the level and speak state from
     * lines that carry this user's id.
     */
    private final RoomUser user = new RoomUser();
    private LiveRoomInfo roomInfo;
    private LiveMessageListener listener;
    private RoomConnection connection;
    /**
     * Volatile because the connecting worker and the socket thread change it while other threads
     * read it.
     */
    private volatile boolean inRoom;
    /**
     * Set from liveTime lines on the socket thread.
     */
    private int liveTime;

    public RoomManager(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // The user id is read once here, and onLine compares incoming ids against it.
        user.setId(UserApi.getUserId());
    }

    public void setListener(LiveMessageListener listener) {
        this.listener = listener;
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public int getRoomId() {
        // Returns 0 while there is no room info.
        return roomInfo == null ? 0 : roomInfo.getRoomId();
    }

    /** The signed-in user's id, empty while nobody is signed in. */
    public String getUserId() {
        // A signed-in user 1234 gives "1234" and a signed-out user gives "". This is the userId
        // sent in the login and chat lines.
        return MyApplication.getInstance().isLogin ? String.valueOf(UserApi.getUserId()) : "";
    }

    public RoomUser getUser() {
        return user;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public RoomConnection getConnection() {
        return connection;
    }

    /** The chat lines read since the room was opened, oldest first. */
    public List<ChatRecord> getHistory() {
        synchronized (history) {
            // Returns a copy, so callers can iterate while the socket thread keeps adding.
            return new ArrayList<ChatRecord>(history);
        }
    }

    /** How long the show has been live, in seconds, as the room server last said. */
    public int getLiveTime() {
        return liveTime;
    }

    /**
     * Reads the room's info from the live server and connects to the room, blocking (call it on
     * a worker thread). False when the server has no such room for the user. A failed request
     * throws ServerException.
     */
    public boolean requestRoomInfo() throws JSONException {
        String answer;
        try {
            answer = LiveApi.getInstance().getRoomInfo(getRoomId());
        } catch (BaseException e) {
            // Any BaseException from the request is rethrown as ServerException with its message.
            throw new ServerException(e.getMessage());
        }
        LiveRoomInfo loaded = MessageParser.parseRoomInfo(answer);
        // A parsed room id of 0 or less means no room. roomInfo and the connection are then left
        // as they were.
        if (loaded.getRoomId() <= 0) {
            return false;
        }
        roomInfo = loaded;
        // The loaded info is also published to LiveSession.
        LiveSession.setRoomInfo(loaded);
        // Connects only when there is no connection, so calling this while connected just
        // refreshes the info. After a loss, onClosed has set connection to null, and that is how a
        // later call reconnects.
        if (connection == null) {
            connect();
        }
        return true;
    }

    /** Reads the room again and reconnects when the connection was lost; as requestRoomInfo. */
    public boolean updateRoomState() throws JSONException {
        // Takes the same path as requestRoomInfo, and reconnects only because onClosed cleared the
        // connection.
        return requestRoomInfo();
    }

    private void connect() {
        // This manager is the connection's reader, so its lines and its end come back to onLine
        // and onClosed.
        RoomConnection newConnection = new RoomConnection(this);
        try {
            newConnection.connect(getRoomId(), getUserId(), UserApi.getLoginSign(MyApplication.getContext()));
            // Stored only after connect returns, so a failed attempt leaves connection null and
            // the next requestRoomInfo tries again.
            connection = newConnection;
            inRoom = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, and only while a listener is still set (see post).
                    listener.onConnected();
                }
            });
        } catch (final IOException e) {
            Logger.debug("RoomManager", "can't connect to the room: " + e.getMessage());
            post(new Runnable() {
                @Override
                public void run() {
                    // A failed connect is reported as error code e2 with the exception message. A
                    // null message becomes the text "null".
                    listener.onError(ErrorReporter.ErrorCode.e2, String.valueOf(e.getMessage()));
                }
            });
        }
    }

    public void sendChat(String message) throws JSONException {
        JSONObject data = new JSONObject();
        // The chat line carries room id, user id (empty when signed out) and the text. It is only
        // queued, and it is dropped without error when there is no connection.
        data.put("roomId", getRoomId());
        data.put("userId", getUserId());
        data.put("content", message);
        send("chat", data);
    }

    /** 0 the user signed out of the room. */
    public void setLoginState(int state) {
        sendState("loginState", state);
    }

    /** 1 the room's video plays here. */
    public void setPlayState(int state) {
        sendState("playState", state);
    }

    private void sendState(String cmd, int state) {
        try {
            JSONObject data = new JSONObject();
            // Both state commands send {"state": n} under their own cmd. A JSON failure is only
            // logged.
            data.put("state", state);
            send(cmd, data);
        } catch (JSONException e) {
            Logger.debug("RoomManager", cmd + ": " + e.getMessage());
        }
    }

    private void send(final String cmd, final JSONObject data) {
        // Takes the connection as it is now, so a task queued before leaveRoom still calls send on
        // the closed connection. That send returns false because close cleared its stream.
        final RoomConnection current = connection;
        if (current == null) {
            return;
        }
        try {
            // The single sender thread writes lines in the order they were queued.
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    current.send(cmd, data);
                }
            });
        } catch (RejectedExecutionException e) {
            // destroy() has shut the sender down; a late message is dropped.
        }
    }

    public void leaveRoom() {
        // The connection is cleared before close, and close marks the RoomConnection as closing.
        // Its onClosed then arrives with closedByUs true, and no disconnect is reported.
        inRoom = false;
        RoomConnection current = connection;
        connection = null;
        if (current != null) {
            current.close();
        }
    }

    public void destroy() {
        leaveRoom();
        // With the listener gone, post drops every task still waiting on the main thread. shutdown
        // lets sends already queued finish but rejects new ones, which send catches.
        listener = null;
        sender.shutdown();
    }

    private void post(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the task runs, not when it is posted, because
                // destroy may clear it in between.
                if (listener != null) {
                    task.run();
                }
            }
        });
    }

    @Override
    public void onClosed(boolean closedByUs, final boolean timedOut, final String reason) {
        // Called on the socket thread once reading ends, whatever the cause.
        inRoom = false;
        connection = null;
        // A close this manager asked for ends quietly; only a lost connection is reported below.
        if (closedByUs) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The listener hears onDisconnected, then onError: e2 for a read timeout, e1 for
                // any other end. A normal end of stream has a null reason, which shows as "null".
                listener.onDisconnected();
                listener.onError(timedOut ? ErrorReporter.ErrorCode.e2 : ErrorReporter.ErrorCode.e1, String.valueOf(reason));
            }
        });
    }

    @Override
    public void onLine(String cmd, final JSONObject data) {
        // Runs on the socket thread. Missing fields come back from optInt as 0 and from optString
        // as "", so a message is always built. Each branch must match a case in dispatch that
        // expects the same type.
        if ("chat".equals(cmd)) {
            ChatMessage message = new ChatMessage();
            message.getBody().setType(data.optInt("type"));
            message.getBody().setSenderId(data.optInt("senderId"));
            message.getBody().setSenderName(data.optString("senderName"));
            message.getBody().setReceiverId(data.optInt("receiverId"));
            message.getBody().setContent(data.optString("content"));
            ChatRecord record = new ChatRecord();
            // Each chat line is also kept in history with the local arrival time. Sender 7, for
            // example, is stored as user id "7".
            record.setUserId(String.valueOf(data.optInt("senderId")));
            record.setNickName(data.optString("senderName"));
            record.setContent(data.optString("content"));
            record.setRoomId(getRoomId());
            record.setTime(System.currentTimeMillis());
            synchronized (history) {
                history.add(record);
            }
            deliver(cmd, message);
        } else if ("gift".equals(cmd)) {
            GiftMessage message = new GiftMessage();
            GiftMessage.Data gift = message.getData();
            gift.setUserId(data.optInt("userId"));
            gift.setSenderName(data.optString("senderName"));
            gift.setAvatarUrl(data.optString("avatarUrl"));
            gift.setGiftId(data.optInt("giftId"));
            gift.setGiftName(data.optString("giftName"));
            gift.setGiftImageUrl(data.optString("giftImageUrl"));
            // A missing price reads as "0" rather than "".
            gift.setPrice(data.optString("price", "0"));
            gift.setCount(data.optInt("count"));
            gift.setReceiverName(data.optString("receiverName"));
            deliver(cmd, message);
        } else if ("flower".equals(cmd)) {
            FlowerMessage message = new FlowerMessage();
            message.getData().setUserId(data.optInt("userId"));
            message.getData().setSenderName(data.optString("senderName"));
            message.getData().setCount(data.optInt("count"));
            deliver(cmd, message);
        } else if ("enter".equals(cmd)) {
            EnterRoomMessage message = new EnterRoomMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("userEnter".equals(cmd) || "userInfo".equals(cmd)) {
            UserMessage message = new UserMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setLevel(data.optInt("level"));
            // A line about this user's own id updates the stored level.
            if (message.getUserId() == user.getId()) {
                user.setLevel(message.getLevel());
            }
            deliver(cmd, message);
        } else if ("flyScreen".equals(cmd)) {
            FlyScreenMessage message = new FlyScreenMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("kick".equals(cmd)) {
            KickMsg message = new KickMsg();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("mute".equals(cmd)) {
            MuteMessage message = new MuteMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            if (message.getUserId() == user.getId()) {
                // 1 marks this user as muted, and a restore line sets it back to 0.
                user.setSpeakState(1);
            }
            deliver(cmd, message);
        } else if ("restore".equals(cmd)) {
            RestoreMsg message = new RestoreMsg();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            if (message.getUserId() == user.getId()) {
                user.setSpeakState(0);
            }
            deliver(cmd, message);
        } else if ("manager".equals(cmd)) {
            ManagerMessage message = new ManagerMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("liveStart".equals(cmd)) {
            LiveStartMessage message = new LiveStartMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            message.getData().setStreamName(data.optString("streamName"));
            JSONArray urls = data.optJSONArray("urls");
            // Each entry of urls is added in order. A missing array leaves the list empty.
            for (int i = 0; urls != null && i < urls.length(); i++) {
                message.getData().getUrls().add(urls.optString(i));
            }
            deliver(cmd, message);
        } else if ("liveStop".equals(cmd)) {
            LiveStopMessage message = new LiveStopMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("notice".equals(cmd)) {
            NoticeMessage message = new NoticeMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("liveNotice".equals(cmd)) {
            LiveNotice notice = new LiveNotice();
            notice.setContent(data.optString("content"));
            deliver(cmd, notice);
        } else if ("awardAdd".equals(cmd) || "awardRemove".equals(cmd) || "awardReset".equals(cmd)) {
            AwardMessage message = new AwardMessage();
            message.getData().setAwardCount(data.optInt("awardCount"));
            deliver(cmd, message);
        } else if ("system".equals(cmd)) {
            SystemMessage message = new SystemMessage();
            message.getData().setUserId(data.optInt("userId"));
            message.getData().setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("liveState".equals(cmd) || "liveStateChange".equals(cmd)
                || "innerOnline".equals(cmd) || "innerOffline".equals(cmd)) {
            // These four commands share a message of user id and state.
            LiveStateMessage message = new LiveStateMessage();
            message.setUserId(data.optInt("userId"));
            message.setState(data.optInt("state"));
            deliver(cmd, message);
        } else if ("liveUpdate".equals(cmd)) {
            LiveUpdateMessage message = new LiveUpdateMessage();
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("roomUpdate".equals(cmd)) {
            RoomUpdateMessage message = new RoomUpdateMessage();
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("liveScene".equals(cmd)) {
            LiveSceneMessage message = new LiveSceneMessage();
            message.setContent(data.optString("content"));
            deliver(cmd, message);
        } else if ("bigStar".equals(cmd)) {
            BigStarMessage message = new BigStarMessage();
            message.setUserId(data.optInt("userId"));
            message.setNickName(data.optString("nickName"));
            deliver(cmd, message);
        } else if ("liveTime".equals(cmd)) {
            liveTime = data.optInt("time");
            // The seconds are stored for getLiveTime and delivered as a Long, matching the cast in
            // dispatch.
            deliver(cmd, Long.valueOf(liveTime));
        } else if ("roomClosed".equals(cmd)) {
            // roomClosed carries no message object; dispatch does not read the null.
            deliver(cmd, null);
        } else if ("error".equals(cmd)) {
            // An error line goes straight to showRoomError rather than through dispatch.
            final int code = data.optInt("code");
            final String msg = data.optString("msg");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showRoomError(code, msg);
                }
            });
        } else {
            // Unknown commands are only logged, and nothing reaches the listener.
            Logger.debug("RoomManager", "unknown room message " + cmd);
        }
    }

    /** Tells the listener, on the main thread, the message onLine made of the line read for cmd. */
    private void deliver(final String cmd, final Object message) {
        // All posts come from the one socket thread, so they run on the main thread in arrival
        // order.
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(cmd, message);
            }
        });
    }

    private void dispatch(String cmd, Object message) {
        // Runs on the main thread. Each cast matches the object onLine built for the same cmd, so
        // a new command needs a branch in both methods. A cmd with no branch here does nothing.
        if ("chat".equals(cmd)) {
            listener.onChat((ChatMessage) message);
        } else if ("gift".equals(cmd)) {
            listener.onGift((GiftMessage) message);
        } else if ("flower".equals(cmd)) {
            listener.onFlower((FlowerMessage) message);
        } else if ("enter".equals(cmd)) {
            listener.onEnterRoom((EnterRoomMessage) message);
        } else if ("userEnter".equals(cmd)) {
            listener.onUserEnter((UserMessage) message);
        } else if ("userInfo".equals(cmd)) {
            listener.onUserInfo((UserMessage) message);
        } else if ("flyScreen".equals(cmd)) {
            listener.onFlyScreen((FlyScreenMessage) message);
        } else if ("kick".equals(cmd)) {
            listener.onKick((KickMsg) message);
        } else if ("mute".equals(cmd)) {
            listener.onMute((MuteMessage) message);
        } else if ("restore".equals(cmd)) {
            listener.onRestore((RestoreMsg) message);
        } else if ("manager".equals(cmd)) {
            listener.onManagerMessage((ManagerMessage) message);
        } else if ("liveStart".equals(cmd)) {
            listener.onLiveStart((LiveStartMessage) message);
        } else if ("liveStop".equals(cmd)) {
            listener.onLiveStop((LiveStopMessage) message);
        } else if ("notice".equals(cmd)) {
            listener.onNotice((NoticeMessage) message);
        } else if ("liveNotice".equals(cmd)) {
            listener.onLiveNotice((LiveNotice) message);
        } else if ("awardAdd".equals(cmd)) {
            listener.onAwardAdded((AwardMessage) message);
        } else if ("awardRemove".equals(cmd)) {
            listener.onAwardRemoved((AwardMessage) message);
        } else if ("awardReset".equals(cmd)) {
            listener.onAwardReset((AwardMessage) message);
        } else if ("system".equals(cmd)) {
            listener.onSystemMessage((SystemMessage) message);
        } else if ("liveState".equals(cmd)) {
            listener.onLiveStateReceived((LiveStateMessage) message);
        } else if ("liveStateChange".equals(cmd)) {
            listener.onLiveStateChanged((LiveStateMessage) message);
        } else if ("innerOnline".equals(cmd)) {
            listener.onInnerUserOnline((LiveStateMessage) message);
        } else if ("innerOffline".equals(cmd)) {
            listener.onInnerUserOffline((LiveStateMessage) message);
        } else if ("liveUpdate".equals(cmd)) {
            listener.onLiveUpdate((LiveUpdateMessage) message);
        } else if ("roomUpdate".equals(cmd)) {
            listener.onRoomUpdate((RoomUpdateMessage) message);
        } else if ("liveScene".equals(cmd)) {
            listener.onLiveScene((LiveSceneMessage) message);
        } else if ("bigStar".equals(cmd)) {
            listener.onBigStar((BigStarMessage) message);
        } else if ("liveTime".equals(cmd)) {
            listener.onLiveTime((Long) message);
        } else if ("roomClosed".equals(cmd)) {
            listener.onRoomClosed();
        }
    }
}
