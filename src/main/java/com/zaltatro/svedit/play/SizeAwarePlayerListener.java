/*
 * Before the base prepare handling runs, asks the owning delegate to size and start the player
 * with the reported video size; owner.super() supplies the enclosing instance the inner superclass
 * needs.
 */
package com.zaltatro.svedit.play;

import com.zaltatro.shortvideo.media.player.EditPlayer;

class SizeAwarePlayerListener extends VideoEditPlayDelegate.PlayerListener {
    @Override
    public void onPrepared(EditPlayer editPlayer) {
        owner.startWithVideoSize(owner.player.getVideoWidth(), owner.player.getVideoHeight(), owner.player.getVideoRotation());
        super.onPrepared(editPlayer);
    }

    final VideoEditPlayDelegate owner;


    SizeAwarePlayerListener(VideoEditPlayDelegate owner) {
        owner.super();
        this.owner = owner;
    }
}
