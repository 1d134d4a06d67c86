/*
 * Sends a ShareContent to QQ, QQ Zone, WeChat chat or timeline, or Weibo by handing it to each
 * platform's helper singleton. Each public method first registers a ShareCallback on the target
 * helper, then branches on getInShareType(): 5 goes to the music/audio share, 6 to video (news on
 * QQ), 4 to a web page or news card, and 1002 to an image share. For WeChat and Weibo, any card
 * with a thumbnail is sent only after Fresco has decoded the image at getShareBitmapUrl().
 * ShareCallback turns each platform's own result callbacks into the shared ShareListener, tagged
 * with a fixed request code per platform.
 */
package com.zaltatro.common.share2;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.moe.wx_module.WxApiHelper;
import com.zaltatro.moe.wx_module.WxShareCallback;
import com.zaltatro.qq_module.QQShareManager;
import com.zaltatro.sina_module.AuthCallback;
import com.zaltatro.sina_module.KGSinaApi;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.dalvotix.client.permissions.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Holds only static methods and keeps no state of its own; the registered callbacks live inside
 * the QQ, WeChat and Weibo helper singletons.
 */
public class ShareHelper {

    /**
     * Used for type 1002 QQ shares on API 29 and above. The local image is copied to one fixed
     * path under external storage, and that copy's path is what goes to QQ. Every share reuses the
     * same target, so a new copy overwrites the previous one.
     */
    private static void shareLocalImage(Context context,ShareContent content,ShareListener listener) {
        File file = new File(content.getShareBitmapUrl());
        if (file.isFile()) {
            // The leading dot makes the copy a hidden file. Its parent directory is created inside
            // copyFile.
            String shareImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/5sing/share/.shareimg.png";
            // copyFile only logs an IOException and deletes the target, so a failed copy leaves
            // no file at that path and is reported as error 104.
            copyFile(file,new File(shareImgPath));
            if (new File(shareImgPath).isFile()) {
                QQShareManager.getInstance().shareImageToQQ(context, shareImgPath);
            } else if (listener != null) {
                listener.onError(104,new ShareError("分享失败"));
            }
        } else {
            // Reached when getShareBitmapUrl() does not name an existing regular file, for example
            // a missing path or a directory.
            if(listener!=null){
                listener.onError(104,new ShareError("分享失败"));
            }
        }
    }
    /**
     * Copies source to des with a single FileChannel.transferTo call. Failures are not thrown to
     * the caller: they are printed, and the target is deleted, so callers check whether des
     * exists.
     */
    private static void copyFile(File source,File des){
        FileChannel inC = null;
        FileChannel outC = null;

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // Creates the missing directories under the share path. If they already exist, mkdirs
            // returns false, which is ignored.
            des.getParentFile().mkdirs();
            in = new FileInputStream(source);
            out = new FileOutputStream(des);
            inC = in.getChannel();
            outC = out.getChannel();
            //将输入通道的数据全部传输到目标通道
            inC.transferTo(0,inC.size(),outC);
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting a partly written target means a later isFile() check cannot mistake a
            // truncated copy for a good one.
            des.delete();
        } finally {
            // Everything is closed inside one try. If one close throws, the closes after it are
            // skipped and the Throwable is only printed.
            try {
                if (in != null) {
                    in.close();
                }
                if (inC != null) {
                    inC.close();
                }
                if (out != null) {
                    out.close();
                }
                if (outC != null) {
                    outC.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a ShareCallback with request code 104 on the QQ manager before starting the share,
     * so QQ's results reach this listener. There is no default case, so any type other than 4, 5,
     * 6 or 1002 starts no share and calls no listener method.
     */
    public static void shareToQq(Context context, final ShareContent content, final ShareListener listener){
        QQShareManager.getInstance().setUiListener(new ShareCallback(listener, 104));
        switch (content.getInShareType()){
            case 5:
                QQShareManager.getInstance().shareAudioToQQ(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl(), content.getShareMusicUrl());
                break;
            case 6:
            case 4:
                QQShareManager.getInstance().shareNewsToQQ(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl());
                break;
            // On API 29 and above, the local image goes through storage permission handling and
            // shareLocalImage. Below that level, the original path goes to QQ with no copy.
            case 1002:
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // The rationale text and its key are passed to PermissionUtils. The first
                    // Runnable runs the share and the second reports error 104. When this call
                    // itself returns true, the share also runs directly on the next line.
                    if(PermissionUtils.requestWithRationale("rational_sava_pic_key", context, permissions,
                            "用于分享本地图片到QQ。", new Runnable() {
                                @Override
                                public void run() {
                                    shareLocalImage(context,content,listener);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    if(listener!=null){
                                        listener.onError(104,new ShareError("分享失败"));
                                    }
                                }
                            })){
                        shareLocalImage(context,content,listener);
                    }
                } else {
                    QQShareManager.getInstance().shareImageToQQ(context, content.getShareBitmapUrl());
                }
                break;
        }
    }

    /**
     * Same dispatch as shareToQq and the same request code 104. Type 1002 passes
     * getShareBitmapUrl() straight to QQ Zone on every API level, with no permission request or
     * copy.
     */
    public static void shareToQzone(Context context, ShareContent content, final ShareListener listener){
        QQShareManager.getInstance().setUiListener(new ShareCallback(listener, 104));
        switch (content.getInShareType()){
            case 5:
                QQShareManager.getInstance().shareAudioToQZone(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl(), content.getShareMusicUrl());
                break;
            case 6:
            case 4:
                QQShareManager.getInstance().shareNewsToQZone(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl());
                break;
            case 1002:
                QQShareManager.getInstance().shareImageToQZone(context, content.getShareBitmapUrl());
                break;
        }
    }

    /**
     * Shares to a WeChat chat with request code 102. An empty bitmap URL yields a web page card
     * without a thumbnail. Type 1002 hands the path directly to the helper. The other types wait
     * for loadBitmap, so WeChat is called asynchronously on the thread that delivers Fresco's
     * result.
     */
    public static void shareToWeixin(Context context, final ShareContent content, final ShareListener listener){
        // The callback is stored on the WeChat helper before any share starts, so a result
        // arriving at any point is routed to this listener.
        ShareCallback callback = new ShareCallback(listener, 102);
        WxApiHelper.getInstance().setShareCallback(callback);

        if(TextUtils.isEmpty(content.getShareBitmapUrl())){
            switch (content.getInShareType()){
                case 5:
                case 6:
                case 4:
                    WxApiHelper.getInstance().shareWebpageToSession(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), null);
                    break;
                // An image share cannot go ahead without an image. The error is raised here, with
                // getShareType() as its code rather than 102.
                case 1002:
                    ShareError shareError = new ShareError();
                    shareError.setMessage("未找到分享图片");
                    listener.onError(content.getShareType(),shareError);
                    break;
            }
        }else{
            // A 1002 image is passed as a path, so it skips decoding and returns before
            // loadBitmap.
            if(content.getInShareType()==1002){
                WxApiHelper.getInstance().shareImageToSession(context, content.getShareBitmapUrl());
                return;
            }
            loadBitmap(Uri.parse(content.getShareBitmapUrl()), context, new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // Fresco can deliver a null Bitmap through onNewResultImpl. That case is
                    // reported as a download failure, the same as onFailureImpl.
                    if(bitmap==null){
                        ShareError shareError = new ShareError();
                        shareError.setMessage("无法下载图片");
                        listener.onError(content.getShareType(),shareError);
                        return;
                    }
                    // Only types 5, 6 and 4 are handled after decoding. Type 1002 has already
                    // returned above, and any other type gets no call and no callback.
                    switch (content.getInShareType()){
                        case 5:
                            WxApiHelper.getInstance().shareMusicToSession(context, bitmap, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareMusicUrl(), content.getShareWebpageUrl());
                            break;
                        case 6:
                            WxApiHelper.getInstance().shareVideoToSession(context, bitmap, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl());
                            break;
                        case 4:
                            WxApiHelper.getInstance().shareWebpageToSession(context, content.getShareWebpageUrl(), content.getShareTitle(),content.getShareSubtitleTitle(), bitmap);
                            break;
                    }
                }

                // Called when Fresco cannot fetch or decode the image. The listener receives
                // getShareType() as the code and the "无法下载图片" message.
                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                    ShareError shareError = new ShareError();
                    shareError.setMessage("无法下载图片");
                    listener.onError(content.getShareType(),shareError);
                }
            });
        }
    }

    /**
     * Mirror of shareToWeixin, but it uses the timeline methods of the helper and request code
     * 103.
     */
    public static void shareToWeixinCircle(Context context, final ShareContent content, final ShareListener listener){
        ShareCallback callback = new ShareCallback(listener, 103);
        WxApiHelper.getInstance().setShareCallback(callback);

        if(TextUtils.isEmpty(content.getShareBitmapUrl())){
            switch (content.getInShareType()){
                case 5:
                case 6:
                case 4:
                    WxApiHelper.getInstance().shareWebpageToTimeline(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), null);
                    break;
                case 1002:
                    ShareError shareError = new ShareError();
                    shareError.setMessage("未找到分享图片");
                    listener.onError(content.getShareType(),shareError);
                    break;
            }
        }else{
            // As in the chat flow, a 1002 image path goes straight to the timeline share, with no
            // bitmap loading.
            if(content.getInShareType()==1002){
                WxApiHelper.getInstance().shareImageToTimeline(context, content.getShareBitmapUrl());
                return;
            }
            loadBitmap(Uri.parse(content.getShareBitmapUrl()), context, new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if(bitmap==null){
                        ShareError shareError = new ShareError();
                        shareError.setMessage("无法下载图片");
                        listener.onError(content.getShareType(),shareError);
                        return;
                    }
                    switch (content.getInShareType()){
                        case 5:
                            WxApiHelper.getInstance().shareMusicToTimeline(context, bitmap, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareMusicUrl(), content.getShareWebpageUrl());
                            break;
                        case 6:
                            WxApiHelper.getInstance().shareVideoToTimeline(context, bitmap, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl());
                            break;
                        case 4:
                            WxApiHelper.getInstance().shareWebpageToTimeline(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), bitmap);
                            break;
                    }
                }

                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                    ShareError shareError = new ShareError();
                    shareError.setMessage("无法下载图片");
                    listener.onError(content.getShareType(),shareError);
                }
                });
        }
    }

    /**
     * Shares to Weibo with request code 106. Type 1002 builds a text-plus-image message at once.
     * Every other type builds a web page card, and only after Fresco has decoded its thumbnail.
     * Registering the callback and calling share happen inside the same branch that builds the
     * message.
     */
    public static void shareToWeibo(Context context, final ShareContent content, final ShareListener listener){
        WeiboMultiMessage message = new WeiboMultiMessage();
        // The inner check repeats this type test, so it is decided only by whether the bitmap URL
        // is empty.
        if(content.getInShareType()== 1002) {
            if (TextUtils.isEmpty(content.getShareBitmapUrl()) && content.getInShareType() == 1002) {
                ShareError shareError = new ShareError();
                shareError.setMessage("未找到分享图片");
                listener.onError(content.getShareType(), shareError);
            } else {
                TextObject textObject = new TextObject();
                ImageObject imageObject = new ImageObject();
                // The comparison is strictly greater than Q, so on API 30 and above the file is
                // decoded in memory into image data. On API 29 and below, Weibo receives the file
                // path instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    imageObject.setImageData(BitmapFactory.decodeFile(content.getShareBitmapUrl()));
                }else{
                    imageObject.imagePath = content.getShareBitmapUrl();
                }
                message.imageObject = imageObject;
                // With empty share text, the message becomes "分享图片" followed by
                // SHARE_CONTENT_SUFFIX. Otherwise the caller's text is used unchanged.
                textObject.text = TextUtils.isEmpty(content.getShareContent())?"分享图片"+ShareContent.SHARE_CONTENT_SUFFIX : content.getShareContent();
                message.textObject = textObject;

                // init runs before setAuthCallback and share, and this path calls it every time an
                // image is shared.
                KGSinaApi.getInstance().init(context);
                KGSinaApi.getInstance().setAuthCallback(new ShareCallback(listener, 106));
                KGSinaApi.getInstance().share(context, message);
            }
        }else{
            // A null bitmap URL is replaced with "" so that Uri.parse always gets a non-null
            // string. This branch is used for every type except 1002.
            loadBitmap(Uri.parse(content.getShareBitmapUrl() == null ? "" : content.getShareBitmapUrl()), context, new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if(bitmap==null){
                        ShareError shareError = new ShareError();
                        shareError.setMessage("无法下载图片");
                        listener.onError(content.getShareType(),shareError);
                        return;
                    }

                    // Builds a new message inside the callback. The outer message is used only by
                    // the 1002 branch.
                    WeiboMultiMessage message = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = content.getShareContent();

                    WebpageObject webpageObject = new WebpageObject();
                    // The decoded bitmap is recompressed as JPEG at quality 85 to fill thumbData.
                    // If compressing throws, the method returns without calling share or the
                    // listener.
                    try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        webpageObject.thumbData=out.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    webpageObject.title=content.getShareTitle();
                    webpageObject.description=content.getShareContent();
                    webpageObject.actionUrl=content.getShareWebpageUrl();

                    message.mediaObject = webpageObject;
                    message.textObject = textObject;
                    // The callback is registered only once the message is ready, just before
                    // share, in the same order as the 1002 branch.
                    KGSinaApi.getInstance().setAuthCallback(new ShareCallback(listener, 106));
                    KGSinaApi.getInstance().share(context, message);
                }

                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                    ShareError shareError = new ShareError();
                    shareError.setMessage("无法下载图片");
                    listener.onError(content.getShareType(),shareError);
                }
            });
        }
    }

    /**
     * 使用Fresco加载图片，结果回调给bListener
     */
    private static void loadBitmap(Uri uri, Context context, com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber bListener) {
        // Builds a request with progressive rendering enabled for the given Uri, and passes
        // context to fetchDecodedImage.
        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        // CallerThreadExecutor makes the subscriber's callbacks run on the thread that delivers
        // the result, not on a chosen thread such as the main thread.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context).subscribe(bListener, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * One adapter implements the WeChat, Weibo and QQ callback interfaces, so every platform
     * result becomes an onComplete, onError or onCancel call on the listener. Each call carries
     * the requestCode given when the adapter was built.
     */
    private static class ShareCallback implements WxShareCallback, AuthCallback, com.tencent.tauth.IUiListener{
        /**
         * Held weakly so that the callback, once stored inside a platform singleton, does not keep
         * the listener alive. If the listener has been collected, results are dropped without
         * notice.
         */
        private WeakReference<ShareListener> listener;
        private int requestCode;

        /**
         * A null listener gives an empty reference, so every callback below becomes a no-op.
         */
        private ShareCallback(ShareListener listener,int requestCode){
            this.listener = new WeakReference<>(listener);
            this.requestCode = requestCode;
        }

        /**
         * WeChat error: the numeric code from WeChat is discarded, and only its message string is
         * passed on.
         */
        @Override
        public void onShareError(int i, String s) {
            if(listener.get()!=null){
                listener.get().onError(requestCode, new ShareError(s));
            }
        }

        //=========WxShareCallback===========
        @Override
        public void onShareSuccess(int errCode) {
            // WeChat success: WeChat's errCode goes into ShareCompleteInfo, together with the
            // "分享成功" message.
            if(listener.get()!=null){
                listener.get().onComplete(requestCode, new ShareCompleteInfo(errCode, "分享成功"));
            }
        }

        @Override
        public void onShareCancel(int i, String s) {
            // WeChat cancel: the cancel code is always -1 here, and WeChat's message is passed
            // through.
            if(listener.get()!=null){
                listener.get().onCancel(requestCode, new ShareCancel(-1, s));
            }
        }

        //========QQ listener===========
        @Override
        public void onComplete(Object object) {
            // QQ success: the response object is ignored, and completion is reported with code 0.
            if(listener.get()!=null){
                listener.get().onComplete(requestCode, new ShareCompleteInfo(0, "分享成功"));
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            // QQ failure: only UiError.errorMessage is passed on, not its error code.
            if(listener.get()!=null){
                listener.get().onError(requestCode, new ShareError(uiError.errorMessage));
            }
        }

        @Override
        public void onCancel() {
            // QQ cancel: reported with code -1 and the fixed "取消分享" message.
            if(listener.get()!=null){
                listener.get().onCancel(requestCode, new ShareCancel(-1, "取消分享"));
            }
        }

        @Override
        public void onError() {
            // No-argument failure: it carries no platform detail, so the generic "分享失败" message is
            // used.
            if(listener.get()!=null){
                listener.get().onError(requestCode, new ShareError("分享失败"));
            }
        }


        //========AuthCallback===========
        public void onWeiboSuccess(int requestCode) {
            // 无需处理
        }

        /**
         * Weibo cancel: unlike onShareCancel, it builds a ShareCancel with no code set and only
         * the "取消分享" message.
         */
        public void onWeiboCancel() {
            ShareCancel shareCancel = new ShareCancel();
            shareCancel.setMessage("取消分享");
            if(listener.get()!=null){
                listener.get().onCancel(requestCode, shareCancel);
            }
        }

        /**
         * No-argument completion: success is reported with only a message, with no code set on
         * ShareCompleteInfo.
         */
        @Override
        public void onComplete() {
            ShareCompleteInfo shareCompleteInfo = new ShareCompleteInfo();
            shareCompleteInfo.setMessage("分享成功");
            if(listener.get()!=null){
                listener.get().onComplete(requestCode, shareCompleteInfo);
            }
        }
    }
}
