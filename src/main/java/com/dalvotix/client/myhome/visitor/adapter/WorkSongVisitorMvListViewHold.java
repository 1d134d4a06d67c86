/*
 * Hosts a horizontal RecyclerView of MV cards as one row of the visitor works list; the item view
 * itself is the RecyclerView. setItems replaces the contents of the holder's own items list, which
 * is the same list given to the inner WorkSongVisitorMvItemAdapter, then refreshes that adapter.
 * bindData is not used.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkSongVisitorMvListViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {
    private RecyclerView recyclerView;
    private WorkSongVisitorMvItemAdapter adapter;
    public WorkSongVisitorMvListViewHold(View itemView, WorkSongVisitorAdapter.EventReporter eventReporter, PathInfo pathInfo) {
        super(itemView, pathInfo);
        recyclerView = (RecyclerView) itemView;
        itemView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext()));
        // items has a field initializer, which runs before this constructor body, so the list is
        // non-null here even though it is declared at the bottom of the class.
        adapter = new WorkSongVisitorMvItemAdapter(pathInfo, items);
        recyclerView.setAdapter(adapter);
    }

    public void setItems(List<MVEntity> items) {
        // Clearing and refilling keeps the adapter pointing at the same list object it was built
        // with.
        this.items.clear();
        this.items.addAll(items);
        adapter.setData(this.items);
        adapter.notifyDataSetChanged();
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int itemSpacing;
        private int edgeSpacing;

        public SpaceItemDecoration(Context context) {
            itemSpacing = DisplayUtil.dip2px(context, 10);
            edgeSpacing = DisplayUtil.dip2px(context, 16);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first card gets a 16dp left edge. The last gets 10dp left and 16dp right. All
            // others get 10dp left. With a single item, position 0 takes the first branch only, so
            // it gets no 16dp right edge.
            if (parent.getAdapter().getItemCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
                outRect.left = edgeSpacing;
            } else if (parent.getAdapter().getItemCount() > 0 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeSpacing;
                outRect.left = itemSpacing;
            } else {
                outRect.left = itemSpacing;
            }
        }
    }

    @Deprecated
    @Override
    public void bindData(Song data, int position) {
    }

    @Override
    public void onClick(View v) {

    }

    ArrayList<MVEntity> items = new ArrayList<MVEntity>();
}
