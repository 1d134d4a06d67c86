package com.dalvotix.client.farm;

import android.support.v7.widget.RecyclerView;

/**
 * The "推荐" tab of the music library pages (MusicLibraryFragment, NewMusicLibraryFragment): the
 * same recommended songs as the home tab's FarmFragment3, under the names those pages call.
 */
public class FarmFragment2 extends FarmFragment3 {

    /** The host page of the tab. */
    public interface FarmListener {
    }

    private FarmListener listener;

    public static FarmFragment2 newInstance() {
        return new FarmFragment2();
    }

    public void setListener(FarmListener listener) {
        this.listener = listener;
    }

    /** The number of rows the list shows. */
    public int getAdapterCount() {
        RecyclerView list = (RecyclerView) getView();
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
