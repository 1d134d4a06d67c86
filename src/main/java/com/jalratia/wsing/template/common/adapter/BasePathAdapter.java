/*
 * Base adapter that carries a PathInfo and derives its own source path by appending its class
 * name. Starting an activity goes through SourcePathHelper, with this adapter as the path source.
 */
package com.jalratia.wsing.template.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.dalvotix.client.ums.SourcePathHelper;

public abstract class BasePathAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>
        implements ContextProvider,PathInfo,ActivityListener {

    protected PathInfo pathInfo;
    protected String tag;
    public BasePathAdapter(final PathInfo pathInfo) {
        if(pathInfo!=null) {
            // The wrapper reads the given PathInfo on every call, so later changes in that source
            // show through.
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
            // getContext returns null here unless a subclass overrides it, and it runs before
            // subclass fields are set; tag is taken only from a SingBaseCompatActivity.
            if(getContext()!=null&&getContext() instanceof SingBaseCompatActivity) {
                tag=((SingBaseCompatActivity)getContext()).TAG;
            }
        }
    }

    @Override
    public String getSourcePath() {
        // Example: source path "Home" in an adapter class SongAdapter gives "Home-SongAdapter";
        // with no PathInfo the result is an empty string.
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
        // Fails fast when the subclass has not overridden getContext to supply a context.
        if(getContext()==null) {
            throw new IllegalStateException("请在子类中重写getContext(),才能使用startActivity()");
        }
        SourcePathHelper.startActivityWithPath(intent,this,getContext());
    }
    @Deprecated
    @Override
    public Context getContext() {
        return null;
    }
}
