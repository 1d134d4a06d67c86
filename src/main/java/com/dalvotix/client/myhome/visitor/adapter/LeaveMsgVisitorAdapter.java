/*
 * Adapter for the visitor-mode message list, built on KKBaseAdapter with a null PathInfo. Its
 * protected constructor limits creation to this package and to subclasses.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalvotix.client.live_audio.base.KKBaseAdapter;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Comments;

/**
 * 用户页-访客模式-留言列表适配器
 */
public class LeaveMsgVisitorAdapter extends KKBaseAdapter {

    protected LeaveMsgVisitorAdapter() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row creation goes through buildViewHolder.
        return buildViewHolder(parent, viewType);
    }

    public KKBaseViewHolder<Comments> buildViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

}
