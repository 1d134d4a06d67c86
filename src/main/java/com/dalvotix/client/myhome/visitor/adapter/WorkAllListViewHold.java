/*
 * Holder for a work list row, built from an item view and path info; it binds nothing, since
 * bindData is empty.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.jalratia.wsing.base.contract.PathInfo;

public class WorkAllListViewHold extends KKBaseViewHolder {
    public WorkAllListViewHold(View itemView, Fragment fragment, PathInfo pathInfo) {
        super(itemView, pathInfo);
    }

    @Override public void bindData(Object data, int position) {

    }
}
