/*
 * Plays GIF animations one after another in a single GifImageView. Callers add entries through
 * enqueue, which starts playback at once when the view is GONE. The shared AnimationListener then
 * pulls the next entry each time an animation ends, and hides the view once the queue is empty.
 * The view's GONE visibility therefore acts as the idle flag for both paths. An optional
 * AnimStateListener is told of each start and each end.
 */
package com.dalvotix.client.live_audio.module;

import android.view.View;

import com.kk.sleep.view.gif.AnimationListener;
import com.kk.sleep.view.gif.GifImageView;
import com.dalvotix.client.live_audio.entity.GifAnimInfo;
import com.dalvotix.client.live_audio.utils.GifLoader;

import java.util.LinkedList;

public class GifAnimQueue {
    private GifImageView imageView;

    /**
     * Pending animations only; the one now playing has already been polled off and is not in here.
     */
    private LinkedList<GifAnimInfo> queue = new LinkedList<>();

    private AnimationListener animListener;

    private AnimStateListener listener;

    public GifAnimQueue(GifImageView imageView){
        this.imageView = imageView;
        animListener = new AnimationListener() {
            @Override
            public void onGifAnimationStart() {
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public void onGifAnimationEnd() {
                // Chains the next pending entry onto the same listener, so playback keeps going
                // until the queue drains; only then is the view set GONE.
                if (queue.size() > 0) {
                    GifAnimInfo animInfo = queue.poll();
                    if (animInfo.loopCount > 0) {
                        GifLoader.loadWithLoopCount(animInfo.url, GifAnimQueue.this.imageView, animListener, animInfo.loopCount);
                    } else {
                        GifLoader.load(animInfo.url, GifAnimQueue.this.imageView, animListener);
                    }
                } else {
                    GifAnimQueue.this.imageView.setVisibility(View.GONE);
                }
                // Reported after every end, whether another animation was started or the view was
                // hidden.
                if (listener != null) {
                    listener.endWith();
                }
            }

            @Override
            public void onGifAnimationLoadFailed() {

            }

            @Override
            public void onGifAnimationRepert(int i) {

            }
        };
    }

    public void setListener(AnimStateListener listener) {
        this.listener = listener;
    }

    /**
     * isHead puts the entry at the front so it plays next. With isRepeat false, an entry already
     * queued is skipped, and that check relies on GifAnimInfo's equality as used by contains.
     */
    public  void enqueue(String url, int loopCount, boolean isRepeat, boolean isHead) {
        GifAnimInfo animInfo = new GifAnimInfo();
        animInfo.url = url;
        animInfo.loopCount = loopCount;
        if (isRepeat){
            if (isHead){
                queue.add(0, animInfo);
            }else {
                queue.add(animInfo);
            }

        }else {
            if (!queue.contains(animInfo)){
                if (isHead){
                    queue.add(0, animInfo);
                }else {
                    queue.add(animInfo);
                }
            }
        }
        // Playback starts only when the view is GONE, meaning idle; otherwise the entry waits for
        // onGifAnimationEnd. If the queue already held entries, the polled head may not be the
        // entry just added.
        if (queue.size() > 0) {
            if (imageView.getVisibility() == View.GONE) {
                animInfo = queue.poll();
                // A positive count such as 3 goes to loadWithLoopCount with 3; zero or a negative
                // count uses the plain load.
                if (animInfo.loopCount > 0) {
                    GifLoader.loadWithLoopCount(animInfo.url, imageView, animListener, animInfo.loopCount);
                } else {

                    GifLoader.load(animInfo.url, imageView, animListener);
                }
            }
        }
    }

    public interface AnimStateListener{
        void start();
        void endWith();
    }
}
