/*
 * Receives a music row's selection and taps on its clip button, each with the entity and its
 * position.
 */
package com.zaltatro.svedit.backgroundmusic.adapter;

import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;

public interface MusicSelectListener {
    void onMusicSelected(BackgroundMusicEntity entity, int position);

    void onClipClicked(BackgroundMusicEntity entity, int position);
}
