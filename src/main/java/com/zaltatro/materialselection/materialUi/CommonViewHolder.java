/*
 * Row holder that caches child views by id in a SparseArray, so each id is looked up with
 * findViewById once per holder. It also offers helpers to set text, load a rounded, center-cropped
 * image with Glide and toggle visibility. setImageUrl and setVisible return the holder so calls
 * can be chained.
 */
package com.zaltatro.materialselection.materialUi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.api.GlideRoundTransform;
import com.zaltatro.svcommon.utils.KGSvLog;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private SparseArray<View> views;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        views = new SparseArray<View>();
    }

    /**
     * The cast is unchecked, so the caller's target type must match the view. An id with no view
     * caches null, and the next call searches again.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText2(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
    }


    public CommonViewHolder setImageUrl(int viewId, String url) {
        ImageView view = findView(viewId);
        // Any exception thrown while starting the Glide load is logged and swallowed; the holder
        // is still returned.
        try {
            Glide.with(context).load(url)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(
                            context),new GlideRoundTransform(context,4)})
                    .into(view);
        } catch (Exception e) {
            KGSvLog.e("CommonRecyclerViewHolder", "setImageUrl: " + e.getMessage());
        }
        return this;
    }


    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


}
