/*
 * Coordinates upload tasks through one process-wide instance that holds the Application and an
 * AbsUploadEngine, which keeps the waiting and running tasks. init must run before any queue
 * operation, because getTaskQueue and getContext throw IllegalArgumentException until it does.
 * addUpload can first check connectivity, then enqueueUpload hands the task to the engine and
 * calls scheduleUploads, which starts at most one waiting task per call. An inner dispatcher
 * routes each event to the listener registered for the upload's taskKey. When a task completes,
 * the dispatcher also removes it from the engine and schedules again, so each finished upload
 * pulls the next waiting one.
 */
package com.zaltatro.upload;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.NetworkUtils;
import com.zaltatro.upload.listener.UploadListener;
import com.zaltatro.upload.model.AbsUploadEngine;
import com.zaltatro.upload.model.BaseUpload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上傳管理器
 */
public class UploadManager2 {

    /**
     * Set only by init. It is used for the connectivity checks and for the network toast.
     */
    private Application application;

    /**
     * Null until init, and read only through getTaskQueue so that a missing init fails fast
     * instead of causing a NullPointerException.
     */
    private AbsUploadEngine taskQueue;

    /**
     * The single dispatcher instance; getDispatcher hands it out as a plain UploadListener, and
     * the register and unregister methods edit its map.
     */
    public UploadCallbackDispatcher callbackDispatcher = new UploadCallbackDispatcher();

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * singleton is created lazily and exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        private static final UploadManager2 instance = new UploadManager2();
    }

    private UploadManager2() {
    }



    public static UploadManager2 getInstance() {
        return InstanceHolder.instance;
    }

    public UploadListener getDispatcher(){
        return callbackDispatcher;
    }

    /**
     * Keeps one listener per taskKey, so registering again with the same key replaces the earlier
     * listener. Register before adding the upload to receive its first events.
     */
    public void registerListener(String taskKey,UploadListener listener){
        callbackDispatcher.addListener(taskKey, listener);
    }
    /**
     * After removal, events for that key are dropped silently.
     */
    public void unregisterListener(String taskKey){
        callbackDispatcher.removeListener(taskKey);
    }

    /**
     * 狀態回調分發器
     */
    private class UploadCallbackDispatcher implements UploadListener {

        /**
         * ConcurrentHashMap lets registration run alongside dispatch. It rejects null keys and
         * values, so taskKey and listener must be non-null, and an upload whose taskKey is null
         * makes get throw.
         */
        private Map<String,UploadListener> listeners;

        public UploadCallbackDispatcher(){
            listeners  = new ConcurrentHashMap<>();
        }

        public void addListener(String taskKey,UploadListener listener){
            listeners.put(taskKey, listener);
        }

        public void removeListener(String taskKey){
            listeners.remove(taskKey);
        }

        /**
         * Every callback below follows the same pattern: it ignores a null upload and an upload
         * with no registered listener, and forwards the rest unchanged.
         */
        @Override
        public void onEnqueue(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onEnqueue(upload);
            }
        }

        @Override
        public void onError(BaseUpload upload, boolean isCancel, String msg, int errorCode) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onError(upload, isCancel, msg, errorCode);
            }
        }

        @Override
        public void onStart(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onStart(upload);
            }
        }

        @Override
        public void onResume(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onResume(upload);
            }
        }

        @Override
        public void onProgress(BaseUpload upload, float progress, float total) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onProgress(upload, progress, total);
            }

        }

        @Override
        public void onCancel(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onCancel(upload);
            }
        }

        @Override
        public void onComplete(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onComplete(upload);
            }

            // Only completion has side effects here: the listener is notified first, then the task
            // leaves the engine, which frees a running slot for scheduleUploads to fill.
            getTaskQueue().removeUpload(upload);
            // Goes through the singleton because the inner class calls the outer method;
            // scheduleUploads is synchronized on that same instance.
            UploadManager2.getInstance().scheduleUploads();
        }

        @Override
        public void onPause(BaseUpload upload) {
            if(upload == null){
                return;
            }
            UploadListener listener = listeners.get(upload.taskKey);
            if(listener != null){
                listener.onPause(upload);
            }
        }
    }

    /**
     * Calling init again replaces both references; tasks already held by the old engine stay
     * there.
     */
    public void init(Application application, AbsUploadEngine queue){
        this.application = application;
        taskQueue =queue;

    }

    private Context getContext() {
        if (application == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return application;
    }

    private AbsUploadEngine getTaskQueue() {
        if (taskQueue == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return taskQueue;
    }

    /**
     * 添加上傳任務到上傳隊列中
     */
    public synchronized void addUpload(final BaseUpload base, boolean needNetworkCheck, final boolean checkNetwork) {
        addUpload(base,needNetworkCheck,checkNetwork,false);
    }

    /**
     * When needNetworkCheck is true and no network is available, the task is not queued at all, so
     * the caller must add it again later. isAddStorage appears only in the log line.
     */
    public synchronized void addUpload(final BaseUpload base, boolean needNetworkCheck, final boolean checkNetwork,boolean isAddStorage) {

        if (base != null) {
            KGSvLog.d("SVUploadManager", String.format("UploadManager add  checkNetwork=%s,reset=%s,upload=%s,isAddStorage=%b", needNetworkCheck, checkNetwork,base.toString(),isAddStorage));
        }
        // The drop is decided by isNetworkAvailable, while showNetworkError shows its toast only
        // when a second check, isNetworkConnected, also fails, so a task can be dropped without
        // any toast.
        if (needNetworkCheck && !NetworkUtils.isNetworkAvailable(getContext())) {
            showNetworkError(base, checkNetwork);
            return;
        }
        enqueueUpload(base);
    }

    private void showNetworkError(BaseUpload base, boolean checkNetwork) {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(),"请检查网络!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加任務到隊列
     */
    public synchronized void enqueueUpload(final BaseUpload upload) {
        // Steps in order: the engine stores the task, the task's listener receives onPause, and
        // then scheduling runs. If a slot is free, that scheduling step may start this very task
        // at once.
        getTaskQueue().enqueue(upload);
        if(callbackDispatcher != null){
            callbackDispatcher.onPause(upload);
        }
        scheduleUploads();
    }

    /**
     * Returns without starting anything when five tasks are already running, when the engine
     * reports a non-concurrent task running, or when nothing is waiting. Example: with five
     * running, a new task stays waiting until onComplete frees a slot and calls this method again.
     */
    public synchronized void scheduleUploads() {
        BaseUpload mBaseUpload = null;
        try {
            KGSvLog.d("SVUploadManager", "LzUploadManager run threadId= " + Thread.currentThread()
                    .getName());
            if (getUploadingQueue().size() >= 5) {
                return;
            }
            if (getTaskQueue().hasNonConcurrentRunning()) {
                return;
            }
            mBaseUpload = getTaskQueue().pollWaiting(); // 从等待队列取出
            if (mBaseUpload == null) {
                return;
            }

            startUpload(mBaseUpload);
        } catch (Exception e) {
            // Only an exception raised after a task was polled reaches a listener, as onError with
            // code 0, and that task is marked failed. Earlier exceptions, such as a missing init,
            // are swallowed with no callback.
            if (mBaseUpload != null && callbackDispatcher != null) {
                callbackDispatcher.onError(mBaseUpload, false, e.getMessage(), 0);
                mBaseUpload.failedUpload();
            }
        }
    }
    /**
     * The live running queue from the engine. Its size is the concurrency count that
     * scheduleUploads compares against five.
     */
    public LinkedBlockingQueue<BaseUpload> getUploadingQueue(){
        return getTaskQueue().getRunningQueue();
    }

    /**
     * 取消上傳
     * @param taskKey 任務標識
     */
    public void cancelUpload(String taskKey){
        // Unknown keys are ignored. A known task is removed from the engine before its listener
        // gets onCancel.
        BaseUpload upload = getTaskQueue().getUploadByTaskKey(taskKey);
        if (upload != null) {
            KGSvLog.d("SVUploadManager", "cancel: taskKey="+taskKey);
            getTaskQueue().remove(upload);
            if(callbackDispatcher != null){
                callbackDispatcher.onCancel(upload);
            }
        }
    }

    /**
     * 启动上传
     */
    private void startUpload(final BaseUpload upload) {
        // 状态 4 的任务不再启动
        if (upload == null || upload.getUploadStatus() == 4) {
            return;
        }

        KGSvLog.d("SVUploadManager", "startUpload: mBaseUpload=" + upload);
        // A chunked task needs a non-zero uploadId before it can start. With an uploadId of 0,
        // onStart is not fired and resetUpload(true) is called instead; a non-chunked task starts
        // directly.
        if (upload.isChunkUpload) {

            if (upload.uploadId != 0) {
                if(callbackDispatcher != null){
                    callbackDispatcher.onStart(upload);
                }
                getTaskQueue().start(upload);
            } else {
                upload.resetUpload(true);
            }
        } else {
            if(callbackDispatcher != null){
                callbackDispatcher.onStart(upload);
            }
            getTaskQueue().start(upload);
        }
    }

}
