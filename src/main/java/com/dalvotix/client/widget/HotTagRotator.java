/*
 * Cycles a TextView through a list of hot tags on a timer. A single background thread sleeps for
 * the interval, picks the next tag and posts it as message 200 to a Handler, which sets the text
 * and tag on the Handler's thread. The running flag, set by start and stop, ends the loop. The
 * TextView is held through a weak reference, so the rotator does not keep it alive.
 */
package com.dalvotix.client.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalvotix.client.search.entity.HotTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定时轮换 TextView 中显示的热门标签
 */
public class HotTagRotator {

    private long interval = 3500;//轮询间隔

    private boolean running;
    private RotateHandler handler;
    private int counter;
    private int currentPosition;
    private ArrayList<HotTag> hotTags;
    private ExecutorService executor;
    private WeakReference<TextView> textViewRef;

    public HotTagRotator(TextView textView, ArrayList<HotTag> tags) {
        // The Handler binds to the Looper of the thread running the constructor, so view updates
        // happen on that thread.
        handler = new RotateHandler();
        counter = 0;
        currentPosition = 0;
        hotTags = new ArrayList<>();
        // The caller's list is used directly, so later changes to it show up in the rotation.
        hotTags = tags;
        textViewRef = new WeakReference<TextView>(textView);
    }

    public void start() {
        running = true;
        scheduleRotation();
    }

    public void stop() {
        running = false;
        if (executor != null) {
            // Interrupting the sleeping thread ends its loop through the InterruptedException
            // handler.
            executor.shutdownNow();
        }
    }

    public boolean isRunning() {
        return running;
    }


    private class RotateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                HotTag tag = (HotTag) msg.obj;
                if (textViewRef != null && textViewRef.get() != null) {
                    TextView textView = textViewRef.get();
                    textView.setText(tag.getKey());
                    textView.setTag(tag);
                }
            }
        }
    }

    private void scheduleRotation() {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    if (hotTags != null && hotTags.size() > 0) {
                        while (running) {
                            // Sleeping first means the first tag change appears one interval after
                            // start.
                            Thread.sleep(interval);
                            //获取当前展示的位置
                            currentPosition = counter % hotTags.size();
                            Message msg = handler.obtainMessage(200);
                            msg.obj = hotTags.get(currentPosition);
                            handler.sendMessage(msg);
                            counter++;
                        }
                    } else {
                        // With no tags the thread exits at once and isRunning reports false.
                        running = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // A fresh executor is created after stop, since a shut-down executor rejects new tasks.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.execute(r);
    }
}
