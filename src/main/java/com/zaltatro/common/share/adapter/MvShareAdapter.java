/*
 * Adapter variant that builds each share cell from the common_share_item_mv_full layout instead of
 * the default item layout; binding, item size and click handling stay as in ShareItemAdapter.
 */
package com.zaltatro.common.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zaltatro.common.share3.ShareItem;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class MvShareAdapter extends ShareItemAdapter {

    public MvShareAdapter(Context context, ArrayList<ShareItem> data, ItemClickListener listener) {
        super(context, data, listener);
    }

    @Override
    public ShareViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_ attributes of the layout's root view from
        // the XML.
        return new ShareViewHolder(inflater.inflate(R.layout.common_share_item_mv_full, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
