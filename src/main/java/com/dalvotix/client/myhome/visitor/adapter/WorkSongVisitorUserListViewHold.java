/*
 * A row holder whose item view is itself a horizontal RecyclerView of users, fed through setUsers
 * rather than bindData. It owns the users list passed to its inner WorkSongVisitorUserItemAdapter
 * and adds a spacing decoration that pads the first, middle and last items differently.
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
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkSongVisitorUserListViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {


    private RecyclerView recyclerView;
    ArrayList<User> users = new ArrayList<>();
    private WorkSongVisitorUserItemAdapter adapter;

    public WorkSongVisitorUserListViewHold(View itemView, WorkSongVisitorAdapter.EventReporter eventReporter, PathInfo pathInfo) {
        super(itemView, pathInfo);

        // The row layout must be a RecyclerView itself, or this cast fails.
        recyclerView = (RecyclerView) itemView;
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext()));
        itemView.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new WorkSongVisitorUserItemAdapter(pathInfo, users);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Deprecated
    @Override
    public void bindData(Song data, int position) {
    }

    /**
     * Replaces the contents of the owned list instead of swapping it, then gives that same list to
     * the adapter and redraws it all.
     */
    public void setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        adapter.setData(this.users);
        adapter.notifyDataSetChanged();

    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int edgeSpacing;
        private int endSpacing;

        public SpacingItemDecoration(Context context) {
            this.edgeSpacing = DisplayUtil.dip2px(context, 30);
            this.endSpacing = DisplayUtil.dip2px(context, 16);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example with 3 items: item 0 gets 16dp on the left, item 1 gets 30dp on the left,
            // item 2 gets 30dp on the left and 16dp on the right. A single item matches the first
            // branch only, so it gets no right padding.
            if (parent.getAdapter().getItemCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
                outRect.left = endSpacing;
            } else if (parent.getAdapter().getItemCount() > 0 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                // The last item pads both sides so the row ends with a 16dp margin.
                outRect.right = endSpacing;
                outRect.left = edgeSpacing;
            } else {
                outRect.left = edgeSpacing;
            }
        }
    }

}
