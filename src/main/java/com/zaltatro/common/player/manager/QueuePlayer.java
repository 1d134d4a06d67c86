/*
 * Adds a PlayQueue to BasePlayerManager. The next, auto-next and previous commands move the
 * queue's index between a call to onReleased and a call to onDestroyed. The onDestroyed override
 * here starts whatever item is now current, fading the volume first when fadeEnabled is set; when
 * that fade ends, playerCallback starts the current item. Track completion advances with
 * advanceForced, so playback keeps following the queue.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.FadeVolumeController;
import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;

public abstract class QueuePlayer<T> extends BasePlayerManager {
    protected T currentItem = null;
    protected PlayQueue<T> queue = new PlayQueue<>();
    /**
     * Passed to fadeTo in onDestroyed; the item is read from the queue again when the fade
     * finishes, so it reflects any queue move made during the fade.
     */
    public FadeVolumeController.FadeCallback playerCallback = new FadeVolumeController.FadeCallback() {
        @Override
        public void onFadeStart() {
        }

        @Override
        public void onFadeEnd() {
            QueuePlayer<T> queuePlayer = QueuePlayer.this;
            queuePlayer.setCurrentItem(queuePlayer.getCurrentItem(), true);
        }
    };

    protected QueuePlayer() {
    }

    public void playNext() {
        onReleased();
        this.queue.advanceDefault();
        KGLog.d(this.TAG, "next:" + getQueueIndex());
        onDestroyed();
    }

    /**
     * Called on completion; advanceForced keeps the same index in play mode 2.
     */
    public void playAutoNext() {
        onReleased();
        this.queue.advanceForced();
        KGLog.d(this.TAG, "autoNext:" + getQueueIndex());
        onDestroyed();
    }

    public void playPrevious() {
        onReleased();
        this.queue.movePrevious();
        KGLog.d(this.TAG, "previous:" + getQueueIndex());
        onDestroyed();
    }

    /**
     * Reads the queue's current position, whereas getCurrent returns the item last stored by
     * setCurrentItem; the two can differ until the next setCurrentItem call.
     */
    public T getCurrentItem() {
        return this.queue.getCurrent();
    }

    public ArrayList<T> getItems() {
        return this.queue.getItems2();
    }

    public void setPlayMode(int playMode) {
        this.queue.setPlayMode(playMode);
    }

    public int getPlayMode() {
        return this.queue.getPlayMode();
    }

    public int getQueueSize() {
        return this.queue.size();
    }

    public int getQueueIndex() {
        return this.queue.getCurrentIndex();
    }

    public void playAt(int index) {
        this.queue.playAt(index);
    }

    // Moves the queue to index, then loads it, starting it when isPlay is true.
    public void playAt(int index, boolean isPlay) {
        this.queue.playAt(index);
        playByIndex(index, isPlay);
    }

    /**
     * Does not move the queue; index is only logged. With isPlay false, the current item is set
     * with autoStart false instead of being started.
     */
    public void playByIndex(int index, boolean isPlay) {
        KGLog.d(this.TAG, "playByIndex:" + index);
        onReleased();
        if (isPlay) {
            onDestroyed();
        } else {
            setCurrentItem(getCurrentItem(), false);
        }
    }

    @Override
    public void play() {
        KGLog.d(this.TAG, "mIsDataSourcePrepared:" + this.prepared);
        // Before a data source is prepared, this loads the current queue item with autoStart true
        // instead of resuming the base player.
        if (!this.prepared) {
            setCurrentItem(getCurrentItem(), true);
        } else {
            super.play();
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        playAutoNext();
    }

    /**
     * onReset runs only for a non-null item; a null item is stored but triggers nothing.
     */
    public void setCurrentItem(T item, boolean autoStart) {
        this.currentItem = item;
        if (this.currentItem != null) {
            onReset();
        }
    }

    /**
     * Stores the item without calling onReset.
     */
    public void setCurrentItemQuiet(T item) {
        this.currentItem = item;
    }

    public T getCurrent() {
        return this.currentItem;
    }

    public PlayQueue<T> getQueue() {
        return this.queue;
    }

    // Starts the current item, fading first when fading is enabled.
    @Override
    protected void onDestroyed() {
        if (this.fadeEnabled) {
            this.fadeController.fadeTo(2, this.playerCallback);
        } else {
            setCurrentItem(getCurrentItem(), true);
        }
    }
}
