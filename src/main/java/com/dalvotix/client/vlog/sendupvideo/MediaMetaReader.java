/*
 * Reads a video file's duration, container extension and bitrate through the platform
 * MediaMetadataRetriever and returns them as strings in a Bundle under the keys duration, format
 * and bitrate. An empty or missing path, or a retriever failure, gives a Bundle that lacks some or
 * all of those keys instead of throwing.
 */
package com.dalvotix.client.vlog.sendupvideo;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.FileUtil;

public class MediaMetaReader {

    /**
     * 获取视频基础参数
     * @param mediaPath 系统视频资源路径
     */
    public static Bundle readMediaMeta(String mediaPath){
        Bundle bundle = new Bundle();
        // An empty or non-existent path skips the retriever entirely, so callers get an empty
        // Bundle and must check for absent keys.
        if (!TextUtils.isEmpty(mediaPath) && FileUtil.isExist(mediaPath)){
            MediaMetadataRetriever datasource = new MediaMetadataRetriever();
            try {
                datasource.setDataSource(mediaPath);
                //时长
                bundle.putString("duration", datasource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                //容器格式
                String mimeType = datasource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // MimeTypeMap turns the MIME type into a file extension; a type it does not know
                // gives a null format value.
                bundle.putString("format", MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
                //比特率
                bundle.putString("bitrate", datasource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            }catch (Exception e){
                KGLog.e("vlogdev","readMediaMeta: "+mediaPath+" e:"+e.getMessage());
            } finally {
                try {
                    // Release sits in finally so the native retriever is freed even when
                    // extraction throws; a failure here is only logged.
                    datasource.release();
                } catch (Exception e) {
                    KGLog.e("vlogdev","readMediaMeta release: "+mediaPath+" e:"+e.getMessage());
                }
            }
        }
        return bundle;
    }
}
