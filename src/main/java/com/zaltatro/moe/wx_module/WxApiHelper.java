/*
 * Process-wide access point to the WeChat Open SDK: a lazily created singleton that owns one
 * IWXAPI, sends login and share requests, and stores the share and login callbacks that entry
 * activities read. Public send paths check availability through checkWxAvailable, which also
 * creates the api on first use through getApi. They then build a WXMediaMessage with a thumbnail
 * scaled to 150x150 (empty for a webpage without a bitmap) and a type-prefixed timestamp
 * transaction, and send it. registerApp2 replaces the cached api and registers the app id. getApi
 * and createApi are synchronized, while sendWebpage and supportsFileShare read the api field
 * directly.
 */
package com.zaltatro.moe.wx_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WxApiHelper {
    /**
     * Set by the static initializer and again by registerApp2. Each api created here uses the
     * value current at that moment.
     */
    public static String APP_ID;
    public static int ERR_OK = 0;

    public static int ERR_AUTH_DENIED = -4;
    public static int ERR_USER_CANCEL = -2;

    private WxLoginCallback loginListener;

    private WxApiHelper() {
    }

    public WxLoginCallback getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(WxLoginCallback loginListener) {
        this.loginListener = loginListener;
    }

    static {
        APP_ID = getAppId();
    }

    private IWXAPI api;


    public boolean handleIntent2(Intent intent, Activity activity, IWXAPIEventHandler handler) {
        // Goes through getApi, so the shared api is created on first use before the SDK dispatches
        // the intent. Returns the SDK's answer on whether it handled the intent.
        return getApi(activity).handleIntent(intent, handler);
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call.
         */
        static final WxApiHelper INSTANCE = new WxApiHelper();
    }

    public static WxApiHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 一直使用同一个api,
     */
    public synchronized IWXAPI getApi(Context contxt) {
        if (api == null) {
            // The application context is used so the cached api holds no activity.
            api = WXAPIFactory.createWXAPI(contxt.getApplicationContext(), APP_ID, true);
            return api;
        }
        return api;
    }


    public synchronized IWXAPI createApi(Context contxt) {
        // Unlike getApi, this always replaces the cached api.
        api = WXAPIFactory.createWXAPI(contxt.getApplicationContext(), APP_ID, true);
        return api;
    }

    public void registerApp2(Context context) {
        // Re-reads the app id before creating and registering a new api.
        APP_ID = getAppId();
        createApi(context).registerApp(WxApiHelper.APP_ID);
    }

    public void sendLoginRequest(Context context) {
        if (!checkWxAvailable(context)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The snsapi_userinfo scope is requested. The fixed state comes back in SendAuth.Resp, and
        // BaseWXEntryActivity stores it in authInfo.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_moe_wx_login";
        getApi(context).sendReq(req);
    }

    public void shareWebpageToTimeline(Context contxt, String webpageUrl, String title, String desc, Bitmap thumb) {
        if (!checkWxAvailable(contxt)) {
            return;
        }
        // sendWebpage reads the api field directly and relies on checkWxAvailable above having
        // created it.
        sendWebpage(SendMessageToWX.Req.WXSceneTimeline, webpageUrl, title, desc, thumb);
    }

    public void shareWebpageToSession(Context contxt, String webpageUrl, String title, String desc, Bitmap thumb) {
        if (!checkWxAvailable(contxt)) {
            return;
        }
        sendWebpage(SendMessageToWX.Req.WXSceneSession, webpageUrl, title, desc, thumb);
    }

    public void shareImageToTimeline(Context context, String path) {
        // The availability check for images happens inside sendImage.
        sendImage(SendMessageToWX.Req.WXSceneTimeline, context, path);
    }

    public void shareImageToSession(Context context, String path) {

        sendImage(SendMessageToWX.Req.WXSceneSession, context, path);
    }

    public void shareVideoToSession(Context context, Bitmap thumb, String title, String desc, String videoUrl) {
        sendVideo(SendMessageToWX.Req.WXSceneSession, context, thumb, title, desc, videoUrl);
    }

    public void shareMusicToSession(Context context, Bitmap thumb, String title, String description, String musicDataUrl, String musicUrl) {
        sendMusic(SendMessageToWX.Req.WXSceneSession, context, thumb, title, description, musicDataUrl, musicUrl);
    }

    public void shareVideoToTimeline(Context context, Bitmap thumb, String title, String desc, String videoUrl) {
        sendVideo(SendMessageToWX.Req.WXSceneTimeline, context, thumb, title, desc, videoUrl);
    }

    public void shareMusicToTimeline(Context context, Bitmap thumb, String title, String desc, String musicDataUrl, String musicUrl) {
        sendMusic(SendMessageToWX.Req.WXSceneTimeline, context, thumb, title, desc, musicDataUrl, musicUrl);
    }


    /**
     * 发送图片
     *
     * @param scene {@link SendMessageToWX.Req#WXSceneSession} 或者 {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    private void sendImage(int scene, Context context, String path) {
        if (!checkWxAvailable(context)) {
            return;
        }
        WXImageObject imgObj = null;
        Bitmap bmp = null;

        // An empty path leaves bmp null and ends at the toast below. If file sharing is supported
        // and the device runs Android N or later, the image goes by content URI, or by the raw
        // path when no URI is produced, and the bitmap is decoded only for the thumbnail.
        // Otherwise the decoded bitmap is embedded itself.
        if (!TextUtils.isEmpty(path)) {
            if (supportsFileShare(context) && isAndroidNougatOrLater()) {
                String fileUri = getFileUri(context, new File(path));
                imgObj = new WXImageObject();
                if (!TextUtils.isEmpty(fileUri)) {
                    imgObj.setImagePath(fileUri);
                } else {
                    imgObj.setImagePath(path);
                }

                bmp = decodeBitmap(path);
            } else {
                bmp = decodeBitmap(path);
                imgObj = new WXImageObject(bmp);
            }

        }


        // Also catches a file that BitmapFactory could not decode, since decodeFile returns null
        // then.
        if (bmp == null) {
            ToastUtils.show(context, "参数有误，无法分享");
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        int size = 150;
        // createScaledBitmap can return the source when it is already 150x150, so the source is
        // recycled only if a new bitmap was made.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, size, size, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" followed by the current millisecond clock, which tells requests
        // of each type apart.
        req.transaction = generateTransaction("img");
        req.message = msg;
        req.scene = scene;
        getApi(context).sendReq(req);
    }

    /**
     * @param scene {@link SendMessageToWX.Req#WXSceneSession} 或者 {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    private void sendMusic(int scene, Context context, Bitmap thumb, String title, String description, String musicDataUrl, String musicUrl) {
        if (!checkWxAvailable(context)) {
            return;
        }
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = musicDataUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;

        // thumb must be non-null, since createScaledBitmap needs a source bitmap.
        msg.thumbData = WxUtil.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 150, 150, true), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("music");
        req.message = msg;
        req.scene = scene;
        getApi(context).sendReq(req);
    }

    /**
     * 发送视频
     *
     * @param scene {@link SendMessageToWX.Req#WXSceneSession} 或者 {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    private void sendVideo(int scene, Context context, Bitmap thumb, String title, String description, String videoUrl) {
        if (!checkWxAvailable(context)) {
            return;
        }
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;

        // As in sendMusic, thumb must be non-null.
        Bitmap bmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = WxUtil.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("video");
        req.message = msg;
        req.scene = scene;
        getApi(context).sendReq(req);
    }

    /**
     * Returns a content URI string for an existing file after granting WeChat's package read
     * access to it. A null or missing file yields null.
     */
    public String getFileUri(Context context, File url) {

        if (url != null && url.exists()) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.dalvotix.client.fileprovider", url);
            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri.toString();
        }
        return null;
    }

    public boolean supportsFileShare(Context context) {
        // Reads the api field, so getApi must have run first; sendImage's checkWxAvailable ensures
        // this. The result is compared with a fixed threshold.
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= 0x27000D00;
    }

    public boolean isAndroidNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private Bitmap decodeBitmap(String filePath) {
        // Returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(filePath);
    }



    /**
     * @param scene {@link SendMessageToWX.Req#WXSceneSession} 或者 {@link SendMessageToWX.Req#WXSceneTimeline}
     */
    private void sendWebpage(int scene, String url, String title, String description, Bitmap bitmap) {
        // There is no availability check here, because the public callers do it.
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = description;

        final Bitmap thumb;
        // Without a bitmap, an empty thumbnail array is sent.
        if (bitmap != null) {
            thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            msg.thumbData = WxUtil.bmpToByteArray(thumb, true);
        } else {
            thumb = null;
            msg.thumbData = new byte[]{};
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);

        // Only the scaled copy is recycled, after sendReq, and only when it differs from the
        // caller's bitmap, which stays usable.
        if (bitmap != null && thumb != null && bitmap != thumb) {
            thumb.recycle();
        }
    }


    private boolean checkWxAvailable(Context context) {
        if (context == null) {
            // With no context to show a toast on, the application base context is used instead.
            ToastUtils.show(BaseApplication.getBaseContext(), "数据异常，请重启app后再试");
            return false;
        }
        // minimum WeChat SDK versions needed by the share and login requests
        if (!getApi(context).isWXAppInstalled()) {
            ToastUtils.show(context, "当前手机未安装微信");
            return false;
        } else if (getApi(context).getWXAppSupportAPI() < 553713665) {
            ToastUtils.show(context, "当前微信版本不支持，请升级微信！");
            return false;
        }else if (getApi(context).getWXAppSupportAPI() < 553779201) {
            ToastUtils.show(context, "当前微信版本不支持，请升级微信！");
            return false;
        }
        return true;
    }

    private String generateTransaction(String type) {
        // A null type yields only the millisecond clock.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static String getAppId() {
        return "YOUR_WX_APP_ID";
    }

    /**
     * BaseWXEntryActivity.handleShareResp reads this; when it is null, share results are ignored.
     */
    private WxShareCallback shareCallback;

    public void setShareCallback(WxShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public WxShareCallback getShareCallback() {
        return shareCallback;
    }

}
