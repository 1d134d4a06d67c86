/*
 * Runs downloads on a cached thread pool with at most one job per key. submit builds a job under a
 * lock on the tasks map, attaches a DownloadListener2 that calls remove when the job ends or
 * fails, and then hands the job to the pool. hasTask and stopAll use the same map and lock.
 * setSettings only affects jobs created after it is called.
 */
package com.studio.autoupdate.download;

import com.studio.autoupdate.core.DownloadCallback;
import com.studio.autoupdate.core.DownloadJob;
import com.studio.autoupdate.core.DownloadOperator;
import com.studio.autoupdate.core.DownloadSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private ExecutorService executor;
    private DownloadOperator operator;

    private HashMap<String, DownloadJob> tasks;
    private Queue<DownloadRequest> queue;
    private DownloadSettings settings;

    public DownloadManager(DownloadOperator downloadOperator, boolean debug) {
        this.executor = Executors.newCachedThreadPool();
        this.tasks = new HashMap<>();
        this.queue = new LinkedList<>();
        operator = downloadOperator;

        if (operator == null) {
            throw new IllegalArgumentException("operator can not be null.");
        }
    }

    public void setSettings(DownloadSettings settings) {
        this.settings = settings;
    }

    public boolean download(String key, String directory, DownloadCallback listener) {
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setKey(key);
        downloadRequest.setSequence(0);
        downloadRequest.setUrl(key);
        downloadRequest.setDir(directory);
        // The name is the part of directory after its last slash, so "files/update/app.apk" gives
        // "app.apk"; with no slash lastIndexOf returns -1 and the whole string is kept. The key
        // also serves as the URL.
        downloadRequest.setName(directory.substring(directory.lastIndexOf("/") + 1));

        return submit(downloadRequest, listener);
    }

    public boolean submit(DownloadRequest request, DownloadCallback downloadCallback) {
        DownloadJob downloadJob;

        String key = request.getKey();
        // Lookup and insert share one lock, so two threads submitting the same key cannot both
        // succeed; a duplicate returns false before any job is created.
        synchronized (tasks) {
            if (tasks.containsKey(key)) {
                return false;
            }
            downloadJob = createJob(request);
            tasks.put(key, downloadJob);
        }
        // Each job gets its own listener, which removes the key when the job finishes or fails;
        // without that removal the key would stay taken and later submits of it would return false
        // until stopAll.
        DownloadListener2 downloadListener = new DownloadListener2(this);
        if (downloadCallback != null) {
            downloadListener.setCallback(downloadCallback);
        }
        downloadJob.setEventListener(downloadListener);

        executor.execute(new DownloadRunnable(downloadJob));
        return true;
    }


    public void remove(String key) {
        synchronized (tasks) {
            tasks.remove(key);
        }
    }

    public boolean hasTask(String key) {
        synchronized (tasks) {
            return tasks.containsKey(key);
        }
    }

    /**
     * Returns at once, since the cancelling happens on a new thread. Each job in the map is
     * cancelled and the map emptied, but an exception from a cancel ends the loop and skips the
     * clear.
     */
    public void stopAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (queue) {
                    queue.clear();
                }
                synchronized (tasks) {
                    if (tasks != null) {
                        try {
                            for (String key : tasks.keySet()) {
                                tasks.get(key).cancel();
                            }
                            tasks.clear();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the request's fields into a new job, gives it the shared operator and, when present,
     * the settings, and calls init before setting the request's sequence on the job's task.
     */
    private DownloadJob createJob(DownloadRequest request) {
        int sequence = request.getSequence();
        String key = request.getKey();
        String name = request.getName();
        String url = request.getUrl();
        String dir = request.getDir();
        long size = request.getSize();

        DownloadJob downloadJob = new DownloadJob(name, url, dir, size, key);
        downloadJob.setOperator(operator);
        if (settings != null) {
            downloadJob.setSettings(settings);
        }
        downloadJob.init();
        downloadJob.getTask().setSequence(sequence);

        return downloadJob;
    }

    private class DownloadRunnable implements Runnable {
        private DownloadJob job;

        DownloadRunnable(DownloadJob j) {
            this.job = j;
        }

        @Override
        public void run() {
            job.start();
        }
    }
}
