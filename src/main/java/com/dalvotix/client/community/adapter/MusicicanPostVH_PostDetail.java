/*
 * Lists every song of a post in a vertical RecyclerView, or hides the list when the post has none.
 * Later binds reuse the adapter and only hand it the post's user as sharer, the songs and the post
 * id before a full refresh.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;

public class MusicicanPostVH_PostDetail extends BasePostVH {

    private RecyclerView songsView;
    private SongAdapter songsAdapter;

    public MusicicanPostVH_PostDetail(View view, PostEventListener listener, String sourceFrom, PathInfo path) {
        super(view, path);
        setEventListener(listener);
        setFromPage(sourceFrom);
    }

    @Override
    protected void initViews(View convertView) {
        super.initViews(convertView);
        songsView = (RecyclerView) convertView.findViewById(R.id.songs_rv);
    }

    @Override
    protected void bindView(int position) {
        super.bindView(position);
        if (((Post) data).getSongs() != null && ((Post) data).getSongs().size() > 0) {
            songsView.setVisibility(View.VISIBLE);
            // Created once per holder, so a recycled holder bound to another post reuses the same
            // adapter and layout manager.
            if (songsAdapter == null) {
                songsAdapter = new SongAdapter();
                songsView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                songsView.setAdapter(songsAdapter);
            }
            songsAdapter.setSharer(data.getUser());
            songsAdapter.setSongs(((Post) data).getSongs(), data.getPost_id());
            songsAdapter.notifyDataSetChanged();
        } else {
            songsView.setVisibility(View.GONE);
        }
    }
}
