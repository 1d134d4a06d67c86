/*
 * Turns the like of the detail page's dynamic on or off locally before the server answers, then
 * sends the new state from a fresh thread. The outcome reaches the page only as UI messages.
 */
package com.dalvotix.client.find;

import android.os.Message;
import android.view.View;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.util.LinkedHashMap;

/**
 * Like button of a dynamic's detail page. Signed out, it asks for sign-in (UI message
 * 10066329). Signed in, it turns the like on or off at once (count and icon, UI message 263) and
 * sends it; the page hears 64 with the answer, or 48 when the request failed.
 */
public class LikeClickListener implements View.OnClickListener {

    private final FindDynamicDetailsActivity activity;

    public LikeClickListener(FindDynamicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A page whose dynamic has not loaded yet ignores the tap.
        final DynamicData dynamic = activity.dynamic;
        if (dynamic == null) {
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            activity.sendEmptyUiMessage(10066329);
            return;
        }
        // The new state is the opposite of the current one: 1 becomes 0, and any other value, such
        // as 0, becomes 1.
        final int liked = dynamic.getLikeState() == 1 ? 0 : 1;
        dynamic.setLikeState(liked);
        // The count moves by one with the new state and is clamped at zero, so unliking at a count
        // of 0 leaves 0 rather than -1.
        dynamic.setLikeCount(Math.max(0, dynamic.getLikeCount() + (liked == 1 ? 1 : -1)));
        activity.sendEmptyUiMessage(263);
        // The sign is read on the UI thread before the worker starts and is captured for the
        // request.
        final String sign = DynamicUtil.getSign(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
                params.put("sign", sign);
                // The new state itself is sent, not a toggle, so the server gets the value the
                // page already shows.
                params.put("clientliked", String.valueOf(liked));
                params.put("id", String.valueOf(dynamic.getId()));
                try {
                    JsonResponse res = ApiClient.request(ApiUrls.apiBaseUrl + "message/operateLike", params);
                    Message msg = Message.obtain();
                    msg.what = 64;
                    // Success is turned into code 200 for the page; otherwise the server's own
                    // code is passed on.
                    msg.obj = new ApiResult(res.isSuccess() ? 200 : res.getCode(), res.getMessage(), res.getData(), res.getCount(), null);
                    activity.sendUiMessage(msg);
                } catch (TaggedException e) {
                    activity.sendEmptyUiMessage(48);
                } catch (AppException e) {
                    activity.sendEmptyUiMessage(48);
                }
            }
        }).start();
    }
}
