/*
 * Turns an incoming push message into app-side effects. dispatchPush reads the integer actionId
 * and, depending on its value, posts an EventBus event, appends a work entity to a list the
 * application persists, or builds a PushEntity for showNotification. showNotification posts a
 * system notification that opens MainActivity with the entity attached, and caches the
 * NotificationManager in this singleton. Callers pass both the parsed JSONObject and its raw json
 * text. The raw text is stored in each notification entity, and every notification path skips the
 * notification when that text is empty.
 */
package com.dalvotix.client.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.push.entity.FansIncreateEvent;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.push.entity.PushEntity;
import com.dalvotix.client.push.payload.PushPayload;
import com.dalvotix.client.push.payload.PushPlaceholder;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.GsonUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMessageHandler {
    /**
     * Created lazily by the first getInstance call and returned unchanged afterwards.
     */
    private static PushMessageHandler instance;

    /**
     * Looked up from the application context the first time showNotification needs it, then reused
     * for every later notification.
     */
    private NotificationManager notificationManager = null;

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    /**
     * msg must be non-null because it is logged before anything else. An actionId that matches no
     * case does nothing beyond that log, and that includes a missing key, which optInt reads as 0.
     */
    public void dispatchPush(JSONObject msg, String json) {
        KGLog.d("hzd", msg.toString());
        int actionId = msg.optInt("actionId");
        JSONObject data;
        switch (actionId) {
            // When the message has a data object, posts a PushPlaceholder on the EventBus. Without
            // one it only logs.
            case 105:
                data = msg.optJSONObject("data");
                if (data != null) {
                    UserApi.getUserId();
                    data.optInt("starWsingId");
                    EventBus.getDefault().post(new PushPlaceholder());
                } else KGLog.d("JPushManager", "data is null ");
                break;
            case 1000:
                // Returns with no handling when UserApi reports unavailable. Otherwise this id is
                // held to the same room-notification rules as 104.
                if (!UserApi.isAvailable()) return;
                // falls through to the room handling
            case 104: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int roomId = data.optInt("roomId");
                    String title = data.optString("title");
                    String content = data.optString("content");
                    // A notification needs a positive roomId and a non-empty title, content and
                    // raw json. For example, a missing roomId key gives 0 from optInt, so the
                    // message is only logged.
                    if (roomId > 0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(json)) {
                        // Only this path passes a room id into the entity; all the other
                        // notification paths pass null.
                        PushEntity pushEntity = new PushEntity(actionId, title, content, json, roomId);
                        showNotification(pushEntity);
                    } else {
                        KGLog.d("JPushManager", "不满足条件");
                    }
                }
            }
            break;
            // Handled exactly like 105: a placeholder event when data exists, otherwise a log
            // line.
            case 101:
            case 102:
                data = msg.optJSONObject("data");
                if (data != null) {
                    UserApi.getUserId();
                    data.optInt("starWsingId");
                    EventBus.getDefault().post(new PushPlaceholder());
                } else {
                    KGLog.d("JPushManager", "data is null ");
                }
                break;
            case 300:
            case 301:
                // The whole message is dropped while the user's follow-musician-works switch is
                // off.
                if(!UserApi.isFollowMusicianWorksPushSwitch())return;

                MusicianWorkPushEntity      pushEntity = null;
                // Parses the whole message, not just its data object. If the result is null, the
                // code still reaches the list step below, but nothing is added or saved there.
                pushEntity = GsonUtil.getInstall().fromJson(msg.toString().trim(), MusicianWorkPushEntity.class);
                if(pushEntity != null) {
                    if(pushEntity.getData() != null) {
                        if(pushEntity.getData().getDetail() != null) {
                            // The only entity rejected is one whose detail exists and reports
                            // itself as unsupported. An entity with no data or no detail passes
                            // through and is stored.
                            if(!pushEntity.getData().getDetail().isSupport()) {
                                if (KGLog.isDebug())
                                    KGLog.d("JPushManager", "新作品推送收到了不支持的类型：" + pushEntity.getData().getDetail().getSongType());
                                return;
                            }
                        }
                    }
                }
                // Without the application's persisted object holder there is nowhere to store the
                // entity, so the push is dropped.
                if(MyApplication.getMyApplication().getObjectJOFU() == null) return;
                // The stored object is cast to ArrayList, so the holder must contain a list of
                // this entity type.
                ArrayList<MusicianWorkPushEntity> list = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();

                // Both branches append the entity, save the whole list back and post
                // PushPayload(1). They differ only in that the else branch starts from a fresh
                // list when the stored one is null or empty.
                if(list != null && list.size() > 0){
                    if(pushEntity != null){
                        list.add(pushEntity);
                        MyApplication.getMyApplication().getObjectJOFU().saveObject(list);
                        EventBus.getDefault().post(new PushPayload(1));
                    }
                }else{
                    list = new ArrayList<>();
                    if(pushEntity != null){
                        list.add(pushEntity);
                        MyApplication.getMyApplication().getObjectJOFU().saveObject(list);
                        EventBus.getDefault().post(new PushPayload(1));
                    }
                }
                break;
            case 503: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int uid = data.optInt("uid");
                    // Nothing after this point runs unless a user is logged in.
                    if (MyApplication.getInstance().isLogin) {
                        String title = data.optString("title");
                        String content = data.optString("content");
                        long fans = data.optLong("fans");
                        long totalFans = data.optLong("totalFans");
                        // The fans event is posted before the title and content check, so it fires
                        // even when no notification follows. optLong gives 0 for a missing count.
                        EventBus.getDefault().post(new FansIncreateEvent(totalFans, fans));
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(json)) {
                            PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                            showNotification(pushEntity2);
                        } else {
                            KGLog.d("JPushManager", "不满足条件");
                        }
                    }
                }
            }
            break;
            case 507: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int uid = data.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data.optString("title");
                        String content = data.optString("content");
                        data.optString("total", "");
                        // Here content only has to be non-null. optString returns an empty string
                        // rather than null for a missing key, so a message with empty content
                        // still produces a notification.
                        if (!TextUtils.isEmpty(title) && content != null && !TextUtils.isEmpty(json)) {
                            PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                            showNotification(pushEntity2);
                        } else {
                            KGLog.d("JPushManager", "不满足条件");
                        }
                    }
                }
                break;
            }
            case 505: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int uid = data.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data.optString("title");
                        String content = data.optString("content");
                        String total = data.optString("total", "");
                        // Uses the same content rule as 507.
                        if (!TextUtils.isEmpty(title) && content != null && !TextUtils.isEmpty(json)) {
                            PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                            showNotification(pushEntity2);
                            // The red-tip event carries action 1 and the raw total string, which
                            // is empty when the key is absent. It is posted only when the
                            // notification itself is shown.
                            NewFriendsRedTipEvent redTip = new NewFriendsRedTipEvent(1);
                            redTip.action = 1;
                            redTip.total = total;
                            EventBus.getDefault().post(redTip);
                        } else {
                            KGLog.d("JPushManager", "不满足条件");
                        }
                    }
                }
                break;
            }
            case 504: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int uid = data.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data.optString("title");
                        String content = data.optString("content");
                        // Uses the same non-null content rule as 507 and 505.
                        if (!TextUtils.isEmpty(title) && content != null && !TextUtils.isEmpty(json)) {
                            PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                            showNotification(pushEntity2);
                        } else {
                            KGLog.d("JPushManager", "不满足条件");
                        }
                    }
                }
                break;
            }
            case 501: {
                data = msg.optJSONObject("data");
                // Folds the data check and the login check into one condition. The effect is the
                // same as the nested checks in the other cases.
                if (data != null && MyApplication.getInstance().isLogin) {
                    String title = data.optString("title");
                    String content = data.optString("content");
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(json)) {
                        PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                        showNotification(pushEntity2);
                    } else {
                        KGLog.d("JPushManager", "不满足条件");
                    }
                }
                break;
            }
            case 502: {
                data = msg.optJSONObject("data");
                if (data != null) {
                    int uid = data.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data.optString("title");
                        String content = data.optString("content");
                        // Uses the strict rule: title, content and json must all be non-empty.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(json)) {
                            PushEntity pushEntity2 = new PushEntity(actionId, title, content, json, null);
                            showNotification(pushEntity2);
                        } else {
                            KGLog.d("JPushManager", "不满足条件");
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows nothing while teen mode is on. Any exception from building or posting the notification
     * is caught and printed here, so it never reaches dispatchPush.
     */
    private void showNotification(PushEntity pushEntity) {
        try {
            if (TeenyManager.getInstance().isTeenyOn()) return;

            if (notificationManager == null)
                notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Intent targetIntent = new Intent(MyApplication.getContext(), MainActivity.class);
            targetIntent.putExtra("push_data", pushEntity);
            // SINGLE_TOP lets a MainActivity already at the top of the stack receive this intent
            // through onNewIntent instead of starting a new instance.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 根据消息Id的哈希值来定，让后面的通知不会顶掉之前的通知
            int mHashCode = pushEntity.getMsgId().hashCode();
            // The msgId hash serves as both the PendingIntent request code and the notification
            // id. With FLAG_UPDATE_CURRENT, a repeated msgId, or another msgId with the same hash,
            // replaces the earlier notification and refreshes its intent extras.
            PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getContext(),
                    mHashCode, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Falls back to the app name as the title when the entity's title is empty.
            Notification notification = PushNotifier.buildNotification(MyApplication.getContext(),
                    TextUtils.isEmpty(pushEntity.getTitle()) ? MyApplication.getContext().getResources().getString(R.string.app_name) : pushEntity.getTitle(),
                    pushEntity.getContent(),
                    contentIntent, R.drawable.sing_icon_client, notificationManager);
            notificationManager.notify(mHashCode, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
