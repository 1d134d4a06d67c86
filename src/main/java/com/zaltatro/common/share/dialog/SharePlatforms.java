package com.zaltatro.common.share.dialog;

import com.zaltatro.common.share.callback.ShareCallback;
import com.zaltatro.common.share.callback.ShareChannelResult;
import com.zaltatro.common.share.model.Shareable;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.dalvotix.client.MyApplication;

/**
 * Sends a shareable item to a share channel. WeChat goes through WxApiHelper as a webpage; its
 * result comes back later through the WeChat entry activity. QQ, QQ zone and Weibo have no SDK in
 * this build, so they answer with a failed result.
 */
public class SharePlatforms {

    private SharePlatforms() {
    }

    public static void shareToWechat(Shareable entity, ShareCallback callback) {
        WxApiHelper.getInstance().shareWebpageToSession(MyApplication.getContext(), entity.getShareWebpageUrl(),
                entity.getShareTitle(), entity.getShareContent(), null);
    }

    public static void shareToWechatMoments(Shareable entity, ShareCallback callback) {
        WxApiHelper.getInstance().shareWebpageToTimeline(MyApplication.getContext(), entity.getShareWebpageUrl(),
                entity.getShareTitle(), entity.getShareContent(), null);
    }

    public static void shareToQQ(Shareable entity, ShareCallback callback) {
        notSupported(104, callback);
    }

    public static void shareToQZone(Shareable entity, ShareCallback callback) {
        notSupported(105, callback);
    }

    public static void shareToWeibo(Shareable entity, ShareCallback callback) {
        notSupported(106, callback);
    }

    private static void notSupported(int channel, ShareCallback callback) {
        if (callback != null) {
            ShareChannelResult result = new ShareChannelResult();
            result.setCode(-1);
            result.setMessage("分享失败");
            callback.onShareResult(channel, result);
        }
    }
}
