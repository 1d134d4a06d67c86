/*
 * View holder that carries a PathInfo and extends its source path with its class name. It stamps
 * songs with a play page from SourcePathHelper and starts activities through that helper.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.SourcePathHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BasePathVH<T> extends RecyclerView.ViewHolder implements ContextProvider,PathInfo,ActivityListener
{
    public String tag = getClass().getSimpleName();
    /**
     * Weak reference, so the holder does not keep the item view's context reachable by itself.
     */
    protected WeakReference<Context> contextRef;
    protected PathInfo pathInfo;

    public BasePathVH(View itemView, final PathInfo pathInfo) {
        super(itemView);
        this.contextRef = new WeakReference<>(itemView.getContext());
        if (pathInfo != null) {
            // tag takes the raw source path, without the class-name suffix that getSourcePath
            // adds.
            tag = pathInfo.getSourcePath();
            this.pathInfo = new PathInfo() {
                @Override
                public String getSourcePath() {
                    return pathInfo.getSourcePath();
                }

                @Override
                public String getOtherName() {
                    return pathInfo.getOtherName();
                }

                @Override
                public String getPrePath() {
                    return pathInfo.getPrePath();
                }
            };
        }
    }

    public void markPlayPages(ArrayList<Song> list) {
        // A null or empty list is skipped; each song gets the same value, from
        // SourcePathHelper.getPrePath(this).
        if(list!=null&&list.size()>0) {
            for(int i=0;i<list.size();i++) {
                list.get(i).setPlayPage(SourcePathHelper.getPrePath(this));
            }
        }
    }

    public void markPlayPage(Song song) {
        if(song==null) {
            return;
        }
        song.setPlayPage(SourcePathHelper.getPrePath(this));
    }

    @Override
    public String getSourcePath() {
        // Same format as the adapter, "<source>-<HolderClass>", or empty with no PathInfo.
        return pathInfo==null?"":pathInfo.getSourcePath()+"-"+getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return pathInfo==null?"":pathInfo.getOtherName();
    }

    @Override
    public String getPrePath() {
        return pathInfo==null?"":pathInfo.getPrePath();
    }

    @Override
    public void startActivity(Intent intent) {
        // Uses the item view's context directly, not the weak reference that getContext reads.
        SourcePathHelper.startActivityWithPath(intent,this,itemView.getContext());
    }

    @Override
    public Context getContext() {
        // May return null once the context has been collected.
        return contextRef.get();
    }
}
