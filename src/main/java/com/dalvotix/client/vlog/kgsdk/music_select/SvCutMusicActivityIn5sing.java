/*
 * Opens the SDK's music-cutting screen with CutMusicViewModelIn5sing as its view model, so lyrics
 * come from the app's cache or server.
 */
package com.dalvotix.client.vlog.kgsdk.music_select;

import com.zaltatro.svedit.backgroundmusic.cutmusic.SvCutMusicActivity;
import com.zaltatro.svedit.backgroundmusic.cutmusic.viewmodel.CutMusicViewModel;

public class SvCutMusicActivityIn5sing extends SvCutMusicActivity{
    @Override
    protected Class<? extends CutMusicViewModel> getViewModelClass() {
        return CutMusicViewModelIn5sing.class;
    }
}
