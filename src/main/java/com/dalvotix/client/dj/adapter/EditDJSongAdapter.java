/*
 * Backs an editable song list whose rows can be dragged into a new order or swiped away. The
 * DragCallback.DragListener methods change the adapter's data list directly and notify the
 * RecyclerView. Touching a row's move handle hands that row's holder to the inherited listener.
 * onDragStart and onDragEnd dim the dragged row and then restore it. onDragEnd also redraws the
 * whole list so the order numbers match the new positions.
 */
package com.dalvotix.client.dj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.Collections;

public class EditDJSongAdapter extends TempletRecyclerViewAdapter3 implements DragCallback.DragListener  {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public EditDJSongAdapter(PathInfo pathInfo, ArrayList dataList) {
        super(pathInfo, dataList);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is handed to the holder as its PathInfo.
        return new EditSongViewHolder(inflate2(R.layout.mylist_song_adapter_edit, parent, false), this);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        KGLog.d("EditDJSongAdapter","onMove:"+fromPosition+" to "+toPosition);
        // Moves are done as adjacent swaps. Moving 1 to 4 swaps (1,2), (2,3) and (3,4), so the
        // item lands at 4 and the items that were at 2 to 4 each shift up one; moving 4 to 1 runs
        // the same steps downward.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // notifyItemMoved does not rebind rows, so order numbers stay stale until onDragEnd
        // refreshes them.
        this.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwipe(int position) {
        // The item leaves the data list before the removal is announced, so the count and the data
        // agree.
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        KGLog.d("EditDJSongAdapter","onItemSelect:"+viewHolder.hashCode());
        if(viewHolder instanceof EditSongViewHolder){
            ((EditSongViewHolder)viewHolder).select();
        }
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
        KGLog.d("EditDJSongAdapter","onItemClear"+viewHolder.hashCode());
        if(viewHolder instanceof EditSongViewHolder){
            ((EditSongViewHolder)viewHolder).clearSelect();
        }
        // A full refresh rebinds every row, renumbering sortView after any reordering.
        notifyDataSetChanged();
    }

    class EditSongViewHolder extends TempletBaseVH2<Song> {

        private TextView playNameView, playUserView, sortView;
        private ImageView moveHandle;

        public EditSongViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            playNameView = (TextView) itemView.findViewById(R.id.play_name);
            playUserView = (TextView) itemView.findViewById(R.id.play_user);
            sortView = (TextView) itemView.findViewById(R.id.sort);
            moveHandle = (ImageView) itemView.findViewById(R.id.move);
        }

        @Override
        protected void setupListeners() {
            moveHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN on the handle acts; when a listener is set it gets this
                    // holder wrapped in an ItemHolder. Returning false leaves the touch
                    // unconsumed.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(EditDJSongAdapter.this.listener!=null){
                            ItemHolder holder=new ItemHolder();
                            holder.setViewHolder(EditSongViewHolder.this);
                            EditDJSongAdapter.this.listener.itemCallBack(holder);
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Order numbers are 1-based: position 0 shows "1".
            sortView.setText(String.valueOf(position + 1));
            playNameView.setText(data.getName());
            playUserView.setText(this.data.getUser().getName());
        }

        public void select(){
            KGLog.d("EditDJSongAdapter","select:"+itemView.hashCode());
            // The dragged row stays half transparent until clearSelect restores full opacity at
            // drag end.
            itemView.setAlpha(0.5f);
        }
        
        public void clearSelect() {
            KGLog.d("EditDJSongAdapter","clearSelect:"+itemView.hashCode());
            itemView.setAlpha(1f);
        }
    }
}
