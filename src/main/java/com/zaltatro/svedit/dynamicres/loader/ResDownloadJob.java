/*
 * Wraps one SvResItem as a download task and, after the file arrives, verifies it and unpacks it
 * into the item's local folder. The item's digest is used both as the task tag and as the job
 * path, which is how BaseDownloader matches library callbacks back to this job. onSuccess runs the
 * file handling, then the completion runnable that reports the finished state.
 */
package com.zaltatro.svedit.dynamicres.loader;

import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.dynamicres.SvResItem;
import com.zaltatro.svedit.dynamicres.download.BaseResTask;

import java.io.File;

import rx.Observable;
import rx.Subscription;

public class ResDownloadJob extends BaseResTask<SvResItem> {

    private Subscription subscription;


    public ResDownloadJob(SvResItem target) {
        super(target);
        downloadTask.setTag((Object) target.digest);
        path = target.digest;
    }

    @Override
    public String getUrl() {
        if (target != null) {
            return target.url;
        }
        return null;
    }

    /**
     * Nothing to do on start; the download itself begins when BaseDownloader starts its queue.
     */
    @Override
    public void start() {
    }

    @Override
    public void onSuccess(String pathForSuccess, final Runnable onComplete) {
        KGSvLog.d("SvKgDownloadJobImpl", "onSuccess pathForSuccess: " + pathForSuccess);

        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Runs the handling off the main thread when called from it, otherwise inline. Exceptions
        // from the handling are swallowed, so the completion runnable still runs.
        subscription = Observable.just(pathForSuccess).map(new rx.functions.Func1<String, Void>() {
            @Override
            public Void call(String s) {
                try {
                    handleDownloadedFile(s);
                } catch (Exception e) {

                }
                return null;
            }
        }).subscribeOn(isMainThread() ? rx.schedulers.Schedulers.io() : rx.schedulers.Schedulers.immediate())
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });


    }

    @Override
    public void onProgress(int i) {

    }

    /**
     * The expected digest is the MD5 of the file's MD5 string joined with a fixed suffix, compared
     * case-insensitively. On mismatch the download is deleted and the old folder is kept.
     */
    private void handleDownloadedFile(String pathForSuccess) {
        KGSvLog.d("SvKgDownloadJobImpl", "svdyres handDownloadedFile pathForSuccess = " + pathForSuccess);
        String zipMd5 = MD5Utils.getMd5(MD5Utils.getMd5(new File(pathForSuccess)) + "DIGEST_SALT_PLACEHOLDER");
        if (!target.digest.equalsIgnoreCase(zipMd5)) {
            FileUtil.deleteDirectory(pathForSuccess);
            KGSvLog.d("SvKgDownloadJobImpl", "handDownloadedFile: digest is invaild");
            return;
        }

        // The previous contents are cleared before unzipping, so no files from an older version
        // remain beside the new ones.
        FileUtil.deleteDirectory(target.localPath);

        boolean unzipResult = FileUtil.unZipFile(pathForSuccess, target.localPath);
        boolean deleteResult = FileUtil.deleteDirectory(pathForSuccess);

        // The .ver marker is written after unzipping, only when the unzip succeeded.
        String verFileName = target.localPath + File.separator + ".ver";

        KGSvLog.d("SvKgDownloadJobImpl", "handDownloadedFile: localPath=" + target.localPath
                + " unzip=" + unzipResult + " deleteResult=" + deleteResult + " ver=" + verFileName);
        if (unzipResult) {
            FileUtil.writeData(verFileName, String.valueOf(target.version));
        }

    }
 }
