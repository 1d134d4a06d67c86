/*
 * Downloads the background audio for an edit and stores its path in the edit session. For a
 * template entity, it also makes sure the template archive is downloaded and unzipped into a
 * folder named by the resource digest, then sets res.localPath. The result goes to the
 * ProcessResultCallback: onSuccess once audio and, for templates, the unzipped folder are ready,
 * and onCancel when the archive download reports status 4 or the folder cannot be created.
 * Download progress is forwarded as it arrives.
 */
package com.zaltatro.upload.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.download.entity.DownloadItem;
import com.zaltatro.svedit.backgroundmusic.download.filemanager.DownloadFileManager;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.util.ZipUtils;
import com.zaltatro.upload.callback.ProcessResultCallback;

import java.io.File;

public class BackgroundMusicHelper {

    public static final String TEMP_DIR = KGSvLog.ROOT_DIR + "/sv/tmp/MP4/";

    public static void download(Context context, final BackgroundMusicEntity entity, final ProcessResultCallback callback) {
        com.zaltatro.svedit.backgroundmusic.download.music.BackgroundMusicDownloader mDownloader = new com.zaltatro.svedit.backgroundmusic.download.music.BackgroundMusicDownloader();
        // register and clear run on the new downloader before the download starts.
        mDownloader.register();
        mDownloader.clear();
        mDownloader.downloadAudio(SvEnvInnerManager.getInstance().getContext(), entity, new com.zaltatro.svedit.backgroundmusic.download.music.BackgroundMusicDownloader.DownloadCallback() {
            @Override
            public void onAttach(Context context) {
                super.onAttach(context);
            }

            @Override
            public void onProgress(String digest, int progress) {
                super.onProgress(digest, progress);
                KGSvLog.d("ClippingVideoUtil", "onProgress: " + progress);
                callback.onProgress(progress);
            }

            @Override
            public void onFileReady(String digest, BackgroundMusicPlayEntity playEntity, String path) {
                super.onFileReady(digest, playEntity, path);
                // The audio path is stored before any template handling, so it is set even if the
                // template step later cancels.
                SvEditSessionManager.getInstance().setBackgroundAudioPath(path);
                if (entity.isTemplateType()) {
                    final String cacheDigest = entity.res.digest;
                    final String cacheUrl = entity.res.url;
                    // The destination passed to the download manager when no usable cached item
                    // exists.
                    final String unzipPath = new File(path).getParent() + "/" + entity.res.digest + "/";
                    DownloadFileManager manager = DownloadFileManager.getInstance(context);
                    DownloadItem downloadItem = manager.getItem(cacheDigest);
                    // A cached item is reused only when it has status 1 and a file path that is
                    // still a regular file; isValidFile deletes anything else at that path.
                    if (downloadItem != null && !TextUtils.isEmpty(downloadItem.getFilePath()) && downloadItem.getStatus() == 1 && isValidFile(downloadItem.getFilePath())) {
                        String localPath = downloadItem.getFilePath();
                        String localUnzipPath = new File(localPath).getParent() + "/" + entity.res.digest + "/";
                        // Unzips only when the folder is missing, so a folder from an earlier call
                        // is reused as it is.
                        if (!FileUtil.isExist(localUnzipPath)) {
                            ZipUtils.unzip(localPath, localUnzipPath);
                        }
                        // If the folder is still missing after unzip, the callback is cancelled.
                        if (FileUtil.isExist(localUnzipPath)) {
                            entity.res.localPath = localUnzipPath;
                            callback.onSuccess();
                        } else {
                            callback.onCancel();
                        }
                    } else {
                        // The listener removes itself on status 1 or 4; for other statuses it
                        // stays registered.
                        manager.addListener(new DownloadFileManager.DownloadListener2() {
                            @Override
                            public void onStatusChanged(DownloadItem item) {
                                if (item == null) return;
                                DownloadItem own = manager.getItem(cacheDigest);
                                // Ignores events for other downloads: an item counts as this
                                // digest's item if it is the same object or has the same file
                                // path.
                                if (own == null || (own != item && !TextUtils.equals(own.getFilePath(), item.getFilePath()))) return;
                                switch (item.getStatus()) {
                                    case 1:
                                        String localPath = item.getFilePath();
                                        String localUnzipPath = new File(localPath).getParent() + "/" + entity.res.digest + "/";
                                        // Unlike the cached branch, this path does not check that
                                        // the folder exists before reporting success.
                                        ZipUtils.unzip(localPath, localUnzipPath);
                                        entity.res.localPath = localUnzipPath;
                                        manager.removeListener(this);
                                        callback.onSuccess();
                                        break;
                                    case 4:
                                        manager.removeListener(this);
                                        callback.onCancel();
                                        break;
                                }
                            }

                            @Override
                            public void onEvent(String digest) {
                            }
                        });
                        manager.download(cacheUrl, cacheDigest, unzipPath, 3);
                    }
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Returns true only for an existing regular file. In every other case it calls delete on the
     * path and returns false; File.delete has no effect on a missing path or a non-empty folder.
     */
    private static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        }
        // 无效文件直接删除
        file.delete();
        return false;
    }
}
