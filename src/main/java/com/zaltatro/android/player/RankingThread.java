/*
 * Runs the support-card request once per calendar day on its own thread. It reads the last-run
 * time from the "PlayPref" preferences and needs a login sign. It then posts the device id, an MD5
 * signature and the sign to the user/createsupportcard endpoint and logs the reply.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.bi.DeviceUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.key.KEY;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.util.ToolUtils;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

public class RankingThread extends Thread {
    public Context context;

    public RankingThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        try {
            // The default of 0L formats to a past date, so a missing value never matches today.
            long time = ToolUtils.getPrefValue("PlayPref", context, "times", 0L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //判断时间是否是今天，如果是则不执行此操作
            if(sdf.format(time).equals(sdf.format(System.currentTimeMillis())) && !KGLog.isDebug()){
            	return;
            }
            String userSign = UserApi.getLoginSign(context);
            if(userSign==null){
            	return;
            }
			LinkedHashMap<String, Object> hashMap = new LinkedHashMap<String, Object>();
            String str = DeviceUtil.getDeviceId(context);
			// The hash covers the login key joined with the device id.
			hashMap.put("imeisign", MD5Util.MD5(KEY.getLoginKey() + str));
			hashMap.put("imei", str);
			hashMap.put("sign", UserApi.getLoginSign(context));

			JsonResponse response = ApiClient.request(AppConfig.baseUrl + "user/createsupportcard", hashMap);
            KGLog.e("infox", response.getCode() + ":获取支持卡情况：" + response.getMessage());
        } catch (Exception e) {
            // Any failure, such as a network error, is only printed, and the thread ends.
            e.printStackTrace();
        }

    }
}
