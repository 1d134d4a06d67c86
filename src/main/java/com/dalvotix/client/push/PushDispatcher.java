/*
 * Turns parsed push payloads into app notifications and EventBus events, routed by the integer
 * actionId. dispatchPush checks each payload's "data" object, the login state or a user switch per
 * action, then posts an event, appends musician-work entries to the object stored through
 * getObjectJOFU, or builds a PushEntity for showNotification. showNotification wraps the entity in
 * an Intent to MainActivity and uses the message id's hash as both PendingIntent request code and
 * notification id, so one message id maps to one notification slot.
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
import com.dalvotix.client.push.event.PushEvent;
import com.dalvotix.client.push.event.PushEvent2;
import com.dalvotix.client.util.GsonUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushDispatcher {

    private static PushDispatcher instance;
    /**
     * Fetched on the first notification and reused afterwards.
     */
    private NotificationManager notificationManager = null;

    public static PushDispatcher getInstance() {
        if (instance == null) {
            instance = new PushDispatcher();
        }
        return instance;
    }

    /**
     * A missing or non-numeric actionId reads as 0 through optInt and lands in default, doing
     * nothing; msgId matters only to the branches that show a notification.
     */
    public void dispatchPush(JSONObject json, String msgId) {
        KGLog.d("PushDebug",json.toString());
        int actionId = json.optInt("actionId");
        switch (actionId) {
            case 101:
            case 102:
            case 105:
                // Only the presence of "data" matters here: any data object posts a PushEvent2,
                // while a missing one logs and returns.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    int userId = UserApi.getUserId();
                    int starWsingId = data.optInt("starWsingId");
                    EventBus.getDefault().post(new PushEvent2());
                } else {
                    KGLog.d("JPushManager", "data is null ");
                    return;
                }
                break;
            case 501:
                JSONObject data3 = json.optJSONObject("data");
                // Ignored unless logged in; title, content and msgId must all be non-empty before
                // a notification is shown.
                if (data3 != null && MyApplication.getInstance().isLogin) {
                    String title = data3.optString("title");
                    String content = data3.optString("content");
                    if (TextUtils.isEmpty(title) ||
                            TextUtils.isEmpty(content) ||
                            TextUtils.isEmpty(msgId)) {
                        KGLog.d("JPushManager", "不满足条件");
                        return;
                    }
                    PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                    showNotification(entity);

                }
                return;
            case 502:
                // Same gate and notification as 501.
                data3 = json.optJSONObject("data");
                if (data3 != null) {
                    int third_uid = data3.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data3.optString("title");
                        String content = data3.optString("content");
                        if (TextUtils.isEmpty(title) ||
                                TextUtils.isEmpty(content) ||
                                TextUtils.isEmpty(msgId)) {
                            KGLog.d("JPushManager", "不满足条件");
                            return;
                        }
                        PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                        showNotification(entity);
                    }
                }
                return;
            case 503:
                data3 = json.optJSONObject("data");
                if (data3 != null) {
                    int third_uid = data3.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data3.optString("title");
                        String content = data3.optString("content");
                        // optLong gives 0 for a missing field, so the event can carry zero counts.
                        long fans = data3.optLong("fans");
                        long totalFans = data3.optLong("totalFans");

                        // Posted before validation, so subscribers get the fan counts even when
                        // title, content or msgId is empty and no notification follows.
                        EventBus.getDefault().post(new FansIncreateEvent(totalFans, fans));

                        if (TextUtils.isEmpty(title) ||
                                TextUtils.isEmpty(content) ||
                                TextUtils.isEmpty(msgId)) {
                            KGLog.d("JPushManager", "不满足条件");
                            return;
                        }
                        PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                        showNotification(entity);
                    }
                }
                return;
            case 504:
                data3 = json.optJSONObject("data");
                if (data3 != null) {
                    int third_uid = data3.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data3.optString("title");
                        String content = data3.optString("content");
                        // Unlike 501 to 503, content is only null-checked; optString returns ""
                        // for a missing key, so a notification with empty text can be shown.
                        if (TextUtils.isEmpty(title) ||
                                content == null ||
                                TextUtils.isEmpty(msgId)) {
                            KGLog.d("JPushManager", "不满足条件");
                            return;
                        }
                        PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                        showNotification(entity);
                    }
                }
                return;
            case 505:
                data3 = json.optJSONObject("data");
                if (data3 != null) {
                    int third_uid = data3.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data3.optString("title");
                        String content = data3.optString("content");
                        // Defaults to "" when absent and is forwarded in the red-tip event.
                        String total = data3.optString("total", "");
                        if (TextUtils.isEmpty(title) ||
                                content == null ||
                                TextUtils.isEmpty(msgId)) {
                            KGLog.d("JPushManager", "不满足条件");
                            return;
                        }
                        PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                        showNotification(entity);
                        // Posted only after the payload passed validation and the notification was
                        // attempted.
                        NewFriendsRedTipEvent event = new NewFriendsRedTipEvent(1);
                        event.action = 1;
                        event.total = total;
                        EventBus.getDefault().post(event);
                    }
                }
                return;
            case 507:
                data3 = json.optJSONObject("data");
                if (data3 != null) {
                    int third_uid = data3.optInt("uid");
                    if (MyApplication.getInstance().isLogin) {
                        String title = data3.optString("title");
                        String content = data3.optString("content");
                        String total = data3.optString("total", "");
                        if (TextUtils.isEmpty(title) ||
                                content == null ||
                                TextUtils.isEmpty(msgId)) {
                            KGLog.d("JPushManager", "不满足条件");
                            return;
                        }
                        PushEntity entity = new PushEntity(actionId, title, content, msgId, null);
                        showNotification(entity);
                    }
                }
                return;
            case 300:
            case 301:
                //新作品推送
                if (UserApi.isFollowMusicianWorksPushSwitch()) {
                    // The whole payload, not only "data", is mapped into MusicianWorkPushEntity.
                    MusicianWorkPushEntity musicData = GsonUtil.getInstall().fromJson(json.toString().trim(), MusicianWorkPushEntity.class);
                    // Taken when the entity, its data or its detail is null, or the detail reports
                    // support; a null musicData reaches this branch but saves nothing and posts no
                    // event.
                    if (musicData == null || musicData.getData() == null || musicData.getData().getDetail() == null
                            || musicData.getData().getDetail().isSupport()) {
                        // A stored non-empty list is appended to and saved back; a null or empty
                        // stored value is replaced by a new one-element list, e.g. two stored
                        // works plus this one saves three.
                        if (MyApplication.getMyApplication().getObjectJOFU() != null) {
                            Object obj = MyApplication.getMyApplication().getObjectJOFU().getObject();
                            boolean putted = false;
                            if (obj != null) {
                                ArrayList<MusicianWorkPushEntity> list = (ArrayList<MusicianWorkPushEntity>) obj;
                                if (list != null && list.size() > 0) {
                                    if (musicData != null) {
                                        list.add(musicData);
                                        putted = true;
                                        MyApplication.getMyApplication().getObjectJOFU().saveObject(list);
                                    }
                                    if (putted) {
                                        // PushEvent(1) follows saveObject, so subscribers see the
                                        // updated list.
                                        EventBus.getDefault().post(new PushEvent(1));
                                    }
                                    return;
                                }
                            }
                            ArrayList<MusicianWorkPushEntity> list = new ArrayList<>();
                            if (musicData != null) {
                                putted = true;
                                list.add(musicData);
                                MyApplication.getMyApplication().getObjectJOFU().saveObject(list);
                            }
                            if (putted) {
                                EventBus.getDefault().post(new PushEvent(1));
                            }
                        }
                    } else {
                        // Unsupported works are dropped without storing; the log only appears in
                        // debug builds.
                        if (KGLog.isDebug())
                            KGLog.d("JPushManager", "新作品推送收到了不支持的类型：" + musicData.getData().getDetail().getSongType());
                    }
                }
                return;
            // Unknown actionIds are ignored; where default sits in the switch does not affect
            // matching.
            default:
                return;
            // With the live switch on, 1000 falls through to the 104 handling but keeps actionId
            // 1000 in the PushEntity; with it off the push is dropped.
            case 1000:
                //直播间开播推送
                if (!UserApi.isLivePushEnabled()) {
                    return;
                }
                // 开关打开时按 104 同样处理
            case 104:
                data = json.optJSONObject("data");
                if (data != null) {
                    int roomId = data.optInt("roomId");
                    String title = data.optString("title");
                    String content = data.optString("content");
                    // A missing roomId reads as 0 through optInt and is rejected with any
                    // non-positive value; title, content and msgId must be non-empty.
                    if (roomId <= 0 ||
                            TextUtils.isEmpty(title) ||
                            TextUtils.isEmpty(content) ||
                            TextUtils.isEmpty(msgId)) {
                        KGLog.d("JPushManager", "不满足条件");
                        return;
                    }
                    // This is the only branch that passes a roomId; the other notifying actions
                    // pass null.
                    PushEntity entity = new PushEntity(actionId, title, content, msgId, roomId);
                    showNotification(entity);
                }
                break;

        }

    }

    private void showNotification(PushEntity info) {
        // Any exception while building or posting is caught and printed, so a notification failure
        // never reaches dispatchPush.
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
            // The entity travels to MainActivity under "push_data"; SINGLE_TOP reuses a
            // MainActivity already on top instead of stacking another.
            intent.putExtra("push_data", info);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A repeated msgId reuses the same request code and id, so FLAG_UPDATE_CURRENT
            // refreshes the extras and notify replaces the shown notification; different ids with
            // equal hashes collide the same way.
            int requestCode = info.getMsgId().hashCode();
            PendingIntent pIntent = PendingIntent.getActivity(MyApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Falls back to the app name for an empty title, though every caller here already
            // rejects an empty title.
            Notification notification = PushNotifier.buildNotification(MyApplication.getContext(),
                    (!TextUtils.isEmpty(info.getTitle())) ? info.getTitle() : MyApplication.getContext().getResources().getString(R.string.app_name),
                    info.getContent(), pIntent, R.drawable.sing_icon_client, notificationManager);
            notificationManager.notify(requestCode, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
