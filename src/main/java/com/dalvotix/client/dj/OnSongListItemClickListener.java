package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvotix.client.dj.entity.DJSongList;

/**
 * A tap on one of MySongListActivity's song lists opens it in the song list page as the owner's
 * list; the edited list comes back under request 100 with the same index.
 */
class OnSongListItemClickListener implements AdapterView.OnItemClickListener {

    private final MySongListActivity activity;

    OnSongListItemClickListener(MySongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.adapter.getSongLists().size()) {
            return;
        }
        DJSongList item = activity.adapter.getSongLists().get(index);
        Intent intent = new Intent(activity, DjListDetailActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", item);
        intent.putExtras(bundle);
        intent.putExtra("index", index);
        intent.putExtra("isSelf", true);
        activity.startActivityForResult(intent, 100);
    }
}
