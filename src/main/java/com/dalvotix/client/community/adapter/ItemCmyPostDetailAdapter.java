/*
 * Reuses the community post adapter on a post detail page, choosing detail-specific row holders by
 * view type. Each holder receives the adapter's action listener, source tag and the adapter
 * itself.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;

import java.util.ArrayList;

public class ItemCmyPostDetailAdapter extends CommunityPostAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemCmyPostDetailAdapter(ArrayList<Post> postList, PathInfo pathInfo) {
        super(pathInfo,postList);
    }

    @Override
    public TempletBaseVH2<Post> createItemViewHolder(ViewGroup parent, int viewType) {
        // The base call runs first, but the holder returned always comes from the switch below.
        super.createItemViewHolder(parent,viewType);
        // Types 2 and 4 share the music detail holder and layout; 5 gets the one-song holder, 3
        // the tape detail holder, 404 the unknown-post holder, and any other type falls back to a
        // text post holder.
        switch (viewType) {
            case 5:
                return new OneSongPostVH(inflate2(R.layout.item_community_post_one_song, parent, false),postActionListener,sourceTag,this);
            case 3:
                return new RecordPostVH_PostDetail(inflate2(R.layout.item_community_post_tape_for_detail, parent, false),postActionListener,sourceTag,this);
            case 2:
                return new MusicicanPostVH_PostDetail(inflate2(R.layout.item_community_post_music_for_detail, parent, false), postActionListener, sourceTag, this);
            case 4:
                return new MusicicanPostVH_PostDetail(inflate2(R.layout.item_community_post_music_for_detail, parent, false), postActionListener, sourceTag, this);
            case 404:
                return new UnKnowPostVH(inflate2(R.layout.item_community_post_text, parent, false), postActionListener, sourceTag, this);
            default:
                return new TextPostVH(inflate2(R.layout.item_community_post_text, parent, false), postActionListener, sourceTag, this);
        }
    }
}
