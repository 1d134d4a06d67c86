/*
 * Adds three read-only display flags on top of KKBaseAdapter: loading is off, the empty view is on
 * and load-more is on. Nothing in this class changes them after construction.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.live_audio.base.KKBaseAdapter;

public abstract class BaseListSongAdapter<T> extends KKBaseAdapter<T>{

    private boolean loadingEnabled = false;
    private boolean emptyViewEnabled = true;
    private boolean moreEnabled = true;

    public BaseListSongAdapter(PathInfo pathInfo){
        super(pathInfo);
    }

    public boolean getLoadingEnabled(){
        return loadingEnabled;
    }
    public boolean getEmptyViewEnabled(){
        return emptyViewEnabled;
    }
    public boolean getMoreEnabled(){
        return moreEnabled;
    }
}
