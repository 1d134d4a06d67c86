/*
 * Uploads batched danmaku hit counts, kept as a string in UserApi's store, on a Handler-driven
 * timer. Message 100 starts a RankFetchTask thread, which sends the stored data through
 * LiveApi.sendBarrage. That thread replies to the same handler with 131073 on success or 196609 on
 * failure. Either reply clears rankList, resets running and ends the timer chain, while message
 * 100 and any other what value reschedule it after intervalMs. The static builders merge one hit
 * into the stored JSON and return the result without saving it.
 */
package com.dalvotix.client.live.rank;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.model.LiveRoom;
import com.dalvotix.client.myhome.UserApi;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DankuRankHelper implements android.os.Handler.Callback {

    private int intervalMs; // 每次提交刷新的时间间隔，单位ms
    private boolean stopped; // 为true时停止计时器
    private static ArrayList<LiveRoom> rankList = new ArrayList<LiveRoom>(); // 本地维护的一个弹幕记录
    /**
     * Static, so the flag is shared by every helper instance: set on each tick and cleared by
     * either reply.
     */
    private static boolean running; // 标识是否开启提交功能
    /**
     * The worker thread sends its replies to this handler, so handleMessage and the rankList
     * updates run on the handler's thread, not on the worker's.
     */
    private Handler handler;

    public static ArrayList<LiveRoom> getRankList() {
        return rankList;
    }

    /**
     * Does nothing while RoomStateHolder reports no open room. Each call starts a new thread, so a
     * fetch slower than intervalMs can overlap with the next one.
     */
    private void fetchRank() {
        if (RoomStateHolder.isRoomClosed()) {
            return;
        }
        int roomId = RoomStateHolder.getCurrentRoom().roomId;
        if (roomId >= 0) {
            new Thread(new RankFetchTask(roomId, handler)).start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once stopped is true, any incoming message only cancels pending ticks. Nothing is
        // rescheduled, so the chain ends here.
        if (stopped) {
            KGLog.d("AddDankuRankHelper", "timer is stoped!");
            handler.removeMessages(100);
            return true;
        }

        switch (msg.what) {
            // Tick: marks an upload in flight and starts the fetch. The break then leads to the
            // reschedule below.
            case 100:
                // 定时器触发
                running = true;
                // 拉取排名
                fetchRank();
                break;
            // Success reply, where obj is the server's msg text. Returning here skips the
            // reschedule, so ticks stop after a success until something sends 100 again.
            case 131073:
                // 提交成功
                String fullStr = (String) msg.obj;
                if (fullStr != null && !"".equals(fullStr)) {
                    KGLog.d("AddDankuRankHelper", fullStr);
                }
                EventBus.getDefault().post(new RankEvent(1));
                rankList.clear();
                running = false;
                return true;
            // Failure reply. obj is null when it comes from sendEmptyMessage, hence the null
            // check.
            case 196609:
                String errMsg = (String) msg.obj;
                if (errMsg != null && !"".equals(errMsg)) {
                    KGLog.d("AddDankuRankHelper", errMsg);
                }
                // 这里比较特殊，一旦出错直接清空排名并停止发送消息
                rankList.clear();
                running = false;
                return true;
            default:
                break;
        }

        // Reached for 100 and for any unknown what value, such as 0. Removing the pending tick
        // first keeps at most one tick queued.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, intervalMs);

        return true;
    }

    /**
     * Linear scan of the shared rankList. A room matches when an entry has an equal title and an
     * equal url. A room with a null title never matches, and once a match is found the result
     * stays true for the rest of the loop.
     */
    public static boolean isDuplicate(LiveRoom room) {
        boolean result = false;
        int size = rankList.size();
        for (int i = 0; i < size; i++) {
            LiveRoom tmpRoom = rankList.get(i);
            if (room.getTitle() != null) {
                if (tmpRoom.getTitle().equals(room.getTitle())) {
                    if (tmpRoom.getUrl().equals(room.getUrl())) {
                        result = true;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Runs on its own thread and reports back through replyHandler messages. The one exception is
     * the empty-data case, which posts a RankEvent directly from this thread.
     */
    private class RankFetchTask implements Runnable {
        private int roomId;
        private Handler replyHandler;

        public RankFetchTask(int roomId, Handler replyHandler) {
            this.roomId = roomId;
            this.replyHandler = replyHandler;
        }

        @Override
        public void run() {
            org.json.JSONObject jsonObject = null;
            // Obtained up front and reused for the reply. When the response has no errcode field
            // it is never sent, and no reply reaches the handler.
            Message msg = replyHandler.obtainMessage();
            try {

                // The same stored string that buildHitsJson and buildRoomHitsJson read and extend.
                String data = UserApi.getDankuViewHitsCount();
                KGLog.d("httputil", "data:" + data.toString());
                if (data != null && !data.equals("")) {
                    String json = LiveApi.getInstance().sendBarrage(roomId, data);
                    KGLog.d("httputil", "json:" + json);
                    // 网络或服务器出错
                    if (json == null || "".equals(json)) {
                        // A null or empty response counts as a failure.
                        replyHandler.sendEmptyMessage(196609);
                    } else {
                        jsonObject = new JSONObject(json);
                        if (!jsonObject.isNull("errcode")) {
                            int errCode = jsonObject.optInt("errcode");
                            // 正常
                            if (errCode == 1) {
                                // errcode 1 means success. The reply is sent only when msg is
                                // present, but the stored hits are cleared either way, so they are
                                // not uploaded twice.
                                if (!jsonObject.isNull("msg")) {
                                    String fullStr = jsonObject.optString("msg");
                                    msg.what = 131073;
                                    msg.obj = fullStr;
                                    replyHandler.sendMessage(msg);
                                }
                                UserApi.setDankuViewHitsCount(
                                        "");
                            } else {
                                // Any other code: if msg is missing, what stays 0. handleMessage
                                // then takes its default branch and reschedules the timer instead
                                // of clearing rankList.
                                if (!jsonObject.isNull("msg")) {
                                    String errMsg = jsonObject.optString("msg");
                                    msg.what = 196609;
                                    msg.obj = errMsg;
                                }
                                replyHandler.sendMessage(msg);
                            }
                        }
                    }
                } else {
                    // Nothing to upload: listeners are told at once, and no handler message is
                    // sent.
                    EventBus.getDefault().post(new RankEvent(1));
                }

            } catch (TaggedException e) {
                // Both API errors and JSON parse errors become the 196609 failure reply.
                e.printStackTrace();
                replyHandler.sendEmptyMessage(196609);
            } catch (JSONException e) {
                e.printStackTrace();
                replyHandler.sendEmptyMessage(196609);
            }

        }
    }

    /**
     * Adds one hit for userId and word to the stored array of {userId, word, hits} objects and
     * returns the merged array as text; nothing is saved. Example: with stored
     * [{"userId":"7","word":"hi","hits":2}], the call ("7","hi") gives hits 3, while ("7","yo")
     * appends a new entry with hits 1. Returns "" on a JSON error, including when the store holds
     * the object form written by buildRoomHitsJson.
     */
    public static String buildHitsJson(String userId, String word) {
        JSONArray hitsJsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("word", word);
            jsonObject.put("hits", 1);

            String originHitsCount = UserApi.getDankuViewHitsCount();
            if (!originHitsCount.equals("")) {
                hitsJsonArray = new JSONArray(originHitsCount);

                int length = hitsJsonArray.length();


                // 是否存在该用户
                boolean exist = false;
                for (int i = 0; i < length; i++) {
                    JSONObject originJsonObject = hitsJsonArray.optJSONObject(i);
                    String originUserId = originJsonObject.optString("userId");
                    String originWord = originJsonObject.optString("word");
                    // Every matching entry is incremented, so repeated entries each gain one.
                    if (originUserId.equals(userId) && originWord.equals(word)) {
                        exist = true;
                        originJsonObject.put("hits", originJsonObject.optInt("hits") + 1);
                    }
                }
                if (!exist) {
                    hitsJsonArray.put(jsonObject);
                }

            } else {
                hitsJsonArray.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return hitsJsonArray.toString();
    }

    /**
     * Same merge, but the store is an object {roomId, jsonArray}. The roomId argument is written
     * only when starting from an empty store; an existing object keeps its stored roomId. A store
     * holding a bare array makes the JSONObject parse throw, and the method returns "".
     */
    public static String buildRoomHitsJson(String roomId, String userId, String word) {
        JSONObject roomHits = new JSONObject();
        JSONArray hitsJsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("word", word);
            jsonObject.put("hits", 1);

            String originHitsCount = UserApi.getDankuViewHitsCount();
            if (!originHitsCount.equals("")) {
                roomHits = new JSONObject(originHitsCount);
                hitsJsonArray = roomHits.optJSONArray("jsonArray");
                int length = hitsJsonArray.length();

                // 是否存在该用户
                boolean exist = false;
                for (int i = 0; i < length; i++) {
                    JSONObject originJsonObject = hitsJsonArray.optJSONObject(i);
                    String originUserId = originJsonObject.optString("userId");
                    String originWord = originJsonObject.optString("word");
                    if (originUserId.equals(userId) && originWord.equals(word)) {
                        exist = true;
                        originJsonObject.put("hits", originJsonObject.optInt("hits") + 1);
                    }
                }
                if (!exist) {
                    hitsJsonArray.put(jsonObject);
                }

            } else {
                hitsJsonArray = new JSONArray();
                hitsJsonArray.put(jsonObject);

                roomHits.put("roomId", roomId);
                roomHits.put("jsonArray", hitsJsonArray);
            }

            KGLog.d("hzd", roomHits.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return roomHits.toString();
    }
}
