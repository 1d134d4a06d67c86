package com.dalvotix.client.play;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.dalvotix.client.model.Song;

/**
 * End of the click animation of NewPlayActivity's favourite button: collects the playing song,
 * or cancels the collection when it is collected, then lets the worker read the state again
 * (message 24581) for the button.
 */
class FavoriteAnimListener extends AnimatorListenerAdapter {

    private final NewPlayActivity activity;

    FavoriteAnimListener(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Song song = activity.getCurrentSong();
        if (song == null || activity.isFinishing()) {
            return;
        }
        if (CollectionManager.getInstance().isSongCollected(song, activity)) {
            CollectionManager.getInstance().cancelCollectSong(song, activity);
        } else {
            CollectionManager.getInstance().collectSong(song, activity);
        }
        activity.sendEmptyBackgroundMessage(24581);
    }
}
