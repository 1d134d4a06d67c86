/*
 * Abstract BaseRecyclerAdapter subtype adding refresh, load-more and empty-view flags, initialised
 * to false, true and true.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import com.dalvotix.client.live_audio.adapter.BaseRecyclerAdapter;

public abstract class BaseVisitorItem<T> extends BaseRecyclerAdapter<T>{
    private boolean isRefreshing = false;
    private boolean isLoadMoreEnabled = true;
    private boolean isEmptyViewShown = true;
}
