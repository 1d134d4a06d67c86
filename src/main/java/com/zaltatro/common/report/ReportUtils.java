/*
 * Opens a web report page for a target object after checking for a usable id, network access and a
 * logged-in user. The public entry points build a JSON payload, and song reports add song_type and
 * business_id to it. openReportPage adds the reporter id, a device id, the device fingerprint and
 * a client version as query parameters. It then starts FarmTopicActivity with the URL wrapped in a
 * Topic. When no user is logged in, ensureLogin shows a login prompt instead.
 */
package com.zaltatro.common.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.apmlib.common.ContentEncoder;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.common.dfid.DeviceFingerId;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 举报
public class ReportUtils {

    /**
     * Each field's value equals the number in its name; the fields are not final.
     */
    public static int REPORT_TYPE_35 = 35;
    public static int REPORT_TYPE_11 = 11;
    public static int REPORT_TYPE_39 = 39;
    public static int REPORT_TYPE_36 = 36;
    public static int REPORT_TYPE_37 = 37;
    public static int REPORT_TYPE_41 = 41;
    public static int REPORT_TYPE_38 = 38;
    public static int REPORT_TYPE_48 = 48;
    public static int REPORT_TYPE_40 = 40;
    public static int REPORT_TYPE_54 = 54;

    /**
     * 举报
     *
     * @param obj_id  （举报的id）
     * @param r_uid   （举报目标的用户ID）
     * @param source  (出处)
     */
    public static void reportById(Context context, int obj_id, int r_uid, int source) {
        // The int id becomes its decimal string and goes through the string path, so both entry
        // points build the same payload.
        reportByStringId(context, String.valueOf(obj_id), r_uid, source);
    }

    /**
     * 举报
     *
     * @param obj_id  （举报的id）
     * @param r_uid   （举报目标的用户ID）
     * @param source  (出处)
     */
    public static void reportByStringId(Context context, String obj_id, int r_uid, int source) {
        // A null or empty id returns without any message. The network check and the login check
        // follow, in that order.
        if(TextUtils.isEmpty(obj_id)) return;

        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
            ToolUtils.showToast(MyApplication.getContext(), R.string.err_no_net);
            return;
        }

        // ensureLogin returns false at once after showing its prompt, so the report is dropped and
        // must be started again after login.
        if(!ensureLogin(context)) return ;

        JSONObject object = new JSONObject();
        try {
            object.put("obj_id", obj_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        openReportPage(context, object,r_uid,source);
    }

    /**
     * 举报歌曲（需要传songtype）
     *
     * @param obj_id    （举报的id）
     * @param song_type （歌曲类型）
     * @param r_uid     （举报目标的用户ID）
     * @param source    (出处)
     */
    public static void reportSong(Context context, int obj_id, int song_type, int r_uid, int source) {
        // Only 0 is rejected here, while the string path rejects empty ids. The id is still sent
        // as a string.
        if(obj_id==0) return;

        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
            ToolUtils.showToast(MyApplication.getContext(), R.string.err_no_net);
            return;
        }

        if(!ensureLogin(context)) return ;

        JSONObject object = new JSONObject();
        try {
            object.put("obj_id", String.valueOf(obj_id));
            object.put("song_type", song_type);
            object.put("business_id", 6);  // 业务id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        openReportPage(context, object,r_uid,source);
    }

    private static void openReportPage(Context context, JSONObject object, int r_uid, int source) {
        int userId = UserApi.getUserId();
        // A user id of 0 stops here without a message, even after ensureLogin has passed.
        if (userId == 0 || object == null) {
            return;
        }

        DeviceInfo.ImeiInfo imei = DeviceInfo.getImei(MyApplication.getContext(), true);
        // mid is the IMEI in decimal form when one is available, and the device id otherwise.
        String mid = imei == null ? DeviceInfo.getDeviceId(MyApplication.getContext()) : DeviceInfo.toDecimalString(imei.content);

        StringBuilder builder = new StringBuilder("https://h5.music.example/report/v-09b86240/index.html");
        builder.append("?");

        // r_uid is added only when non-zero, so the query starts either ?r_uid=7&content=... or
        // ?content=.... For example, r_uid 0 and source 35 give ?content=<encoded
        // JSON>&source=35&sort=1&uid=....
        if (r_uid != 0) {
            builder.append("r_uid=")
                    .append(r_uid)
                    .append("&");
        }
        // Only the JSON payload goes through ContentEncoder. The other values, the fingerprint
        // from getDeviceFingerIdValue included, are appended as they are.
        builder.append("content=")
                .append(ContentEncoder.encode(object.toString()))
                .append("&source=")
                .append(source)
                .append("&sort=")
                .append(1)
                .append("&uid=") // 举报用户ID
                .append(userId)
                .append("&appid=") // appid
                .append("YOUR_APP_ID")
                .append("&mid=") // mid
                .append(mid)
                .append("&dfid=") // dfid
                .append(DeviceFingerId.getDeviceFingerIdValue())
                .append("&clientver=") // 客户端版本号
                .append(610960);
        String url = builder.toString();

        Topic model = new Topic<>("-1", "", url, null, -1, null);

        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", model);
        intent.putExtra("disable_web_back",true);
        context.startActivity(intent);
    }

    /**
     * 判断登录
     */
    public static boolean ensureLogin(Context context) {
        // Does not wait for the user: when logged out it shows the dialog and returns false before
        // any answer.
        if (MyApplication.getInstance().isLogin) {
            return true;
        }
        LogoutDialog dialog = new LogoutDialog(context);
        // The confirm button opens LoginActivity and closes the dialog; the cancel button only
        // closes it.
        dialog.setCancelText("").setExitText("").setTitle("该操作要登录才能使用哦!")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        dialog.cancel();
                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.show();
        return false;
    }
}
