// Stands in for the short-video SDK's native edit player: one of its listener interfaces.
package com.zaltatro.shortvideo.media.player.listener;

import com.zaltatro.shortvideo.media.player.EditPlayer;

public interface OnSeekCompleteListener {
    void onSeekComplete(EditPlayer player);
}
