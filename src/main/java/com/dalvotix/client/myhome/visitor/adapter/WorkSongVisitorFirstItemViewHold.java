/*
 * Deprecated holder with no binding. Its only behaviour is that a click on the view with id
 * mylist_all asks the adapter to show the more dialog.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;

@Deprecated
public class WorkSongVisitorFirstItemViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {
    private WorkSongVisitorAdapter adapter;

    protected WorkSongVisitorFirstItemViewHold() {
        super(null, null);
    }

    @Deprecated
    @Override
    public void bindData(Song data, int position) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mylist_all) {
            adapter.showMoreDialog();
        }
    }

}
