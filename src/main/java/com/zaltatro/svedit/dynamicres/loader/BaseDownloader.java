/*
 * Drives a batch of file downloads through one FileDownloader queue set and turns the library's
 * callbacks into per-job state changes for a single DownloadCallback. startDownload asks the
 * subclass for one job per item, registers each accepted job in the jobs map under its path, then
 * starts all their download tasks together. Every library callback reads the task's tag as the job
 * key, so a job's tag must equal its path for the lookup in jobs to succeed. onStateChange
 * forwards states to the listener, removes completed jobs and reports onFinish once the map is
 * empty.
 */
package com.zaltatro.svedit.dynamicres.loader;

import android.text.TextUtils;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svedit.dynamicres.download.BaseResTask;
import com.zaltatro.svedit.dynamicres.download.DownloadCallback;
import com.zaltatro.svedit.dynamicres.download.ISvResDownloader;
import com.zaltatro.svedit.dynamicres.download.SvBaseDownloadListener;
import com.zaltatro.svedit.dynamicres.download.SvResTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDownloader<T> implements ISvResDownloader<T> {
    protected String rootDir;
    protected ConcurrentHashMap<String, SvResTask<T>> jobs;
    protected FileDownloadQueueSet fileDownloader;
    protected DownloadCallback<T> listener;
    /**
     * Maps library events to numeric states, each passed as both state and error code: pending 1,
     * paused 3, error 4, completed 5. Progress goes through updateProgress instead.
     */
    private FileDownloadListener callback = new SvBaseDownloadListener() {

        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (task != null) {
                String jobKey1 = (String) task.getTag();
                onStateChange(jobKey1, 1, task.getTargetFilePath(), 1);
            }
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (task != null) {
                String jobKey2 = (String) task.getTag();
                // Clamps the ratio to 0..1 before scaling, e.g. 512 of 2048 bytes gives 0.25 and
                // progress 25.
                float percent = Math.max(0f, Math.min(1f, (float) soFarBytes / (float) totalBytes));
                int p = (int) (percent * 100f);
                updateProgress(jobKey2, p);
            }
        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);
            if (task != null) {
                String jobKey3 = (String) task.getTag();
                onStateChange(jobKey3, 5, task.getTargetFilePath(), 5);
            }
        }

        @Override
        protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (task != null) {
                String jobKey4 = (String) task.getTag();
                onStateChange(jobKey4, 3, task.getTargetFilePath(), 3);
            }
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();
            if (task != null) {
                String jobKey5 = (String) task.getTag();
                onStateChange(jobKey5, 4, task.getTargetFilePath(), 4);
            }
        }
    };


    /**
     * Rejects a null or empty root directory. Every task in the queue set downloads into this
     * directory, and failed tasks are retried up to two times.
     */
    public BaseDownloader(String dir) {
        if (TextUtils.isEmpty(dir)) {
            throw new IllegalArgumentException("download root dir is not exist!");
        }
        rootDir = dir;
        jobs = new ConcurrentHashMap<>();
        fileDownloader = new FileDownloadQueueSet(callback);
        fileDownloader.setDirectory(rootDir);
        fileDownloader.setSyncCallback(true);
        fileDownloader.disableCallbackProgressTimes();
        fileDownloader.setAutoRetryTimes(2);
    }

    public void startDownload(List<T> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        // This is a live view of the job keys, so a job started earlier in this same loop also
        // counts, and a second item with the same path is rejected.
        Set<String> runningJobs = jobs.keySet();
        List<com.liulishuo.filedownloader.BaseDownloadTask> tasksToDownload = new ArrayList<>();
        for (T filter : filters) {

            SvResTask<T> job = createJob(filter);

            // A null job, an empty url or a path already being tracked is reported as state 4
            // instead of being downloaded. With a null job the key is empty, so the listener is
            // reached only if some job is tracked under an empty key.
            if (job == null || TextUtils.isEmpty(job.getUrl()) || runningJobs.contains(job.getPath())) {
                onStateChange(job != null ? job.getPath() : "", 4, "", 4);
                continue;
            }

            // Only BaseResTask jobs contribute a library task; any other job is still tracked and
            // started but has nothing queued.
            if (job instanceof BaseResTask) {
                BaseResTask jobImpl = (BaseResTask) job;
                tasksToDownload.add(jobImpl.downloadTask);
            }

            startJob(job);
        }

        if (!ListUtils.isEmpty(tasksToDownload)) {
            fileDownloader.downloadTogether(tasksToDownload);
            fileDownloader.start();
        }

        KGSvLog.d("SvBaseDownLoader","startDownload: "+tasksToDownload.size());
    }


    private void startJob(SvResTask<T> job) {
        jobs.put(job.getPath(), job);
        job.start();
    }

    public abstract SvResTask<T> createJob(T filter);

    public void onStateChange(String yybJobKey, int state, String destPath, int errorCode) {
        KGSvLog.d("SvBaseDownLoader","onStateChange: yyb-jobKey"+yybJobKey+" state="+state+" pathForSuccess="+destPath+ " err="+errorCode);

        // Looked up before the completed branch removes the entry, so the runnable still holds the
        // job and its target.
        SvResTask<T> jobImpl = jobs.get(yybJobKey);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null && jobImpl != null) {
                    listener.onConnected(jobImpl.getTarget(), state, destPath, errorCode);
                }
            }
        };
        // a completed job reports only after its file has been handled
        if (state == 5) {
            if (jobImpl != null) {
                jobImpl.onSuccess(destPath, runnable);
            }
            jobs.remove(yybJobKey);
        } else {
            runnable.run();
        }

        // Only a completed job leaves the map, so onFinish fires after the last tracked job
        // completes. It also fires after any state report made while the map is already empty.
        if (jobs.isEmpty()) {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Progress goes to the job first and then to the listener with the job's target; unknown keys
     * are ignored.
     */
    public void updateProgress(String jobKey, int progress) {
        SvResTask<T> job = jobs.get(jobKey);
        if (job != null) {
            job.onProgress(progress);
        }
        if (listener != null && job != null) {
            listener.onProgress(job.getTarget(), progress);
        }
    }

    public void setListener(DownloadCallback<T> callback) {
        this.listener = callback;
    }
}
