/*
 * Shows a user's DJ song lists in a RecyclerView, optionally preceded by one "add" row, and sends
 * taps either to a detail screen or back to a caller. Position mapping depends on getAddItemCount:
 * getItemCount, getItemViewType and getSonglist all shift by it, so when the add row is present it
 * sits at position 0 and data item i sits at i+1. Song-list rows open details through openDetail
 * and report long presses and unavailable lists to the SonglistActionListener. In display mode 3
 * they instead post the chosen list on EventBus and close the activity. The add row reports its
 * tap through the base adapter's own listener.
 */
package com.dalvotix.client.dj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.find.release.event.DjSongListHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class MyDJSonglistAdapter extends TempletRecyclerViewAdapter3<DJSongList> {

    /**
     * Positive values hide the add row and make openDetail send isSelf false; zero or below sends
     * isSelf true and allows the add row when the other conditions hold.
     */
    private int selfFlag;

    /**
     * Callbacks from song-list rows; both receive the item and its adapter position, which
     * includes the add-row offset.
     */
    public interface SonglistActionListener {
        //长按
        void onItemLongClick(DJSongList item, int position);

        /**
         * Called from openDetail instead of opening the detail screen when the tapped list has
         * status -1.
         */
        void onUnavailableClick(DJSongList item, int position);
    }

    /**
     * View type values returned by getItemViewType and switched on in createHolder.
     */
    private final int addViewType = 0;
    private final int itemViewType = 1;
    private Activity activity;
    private SonglistActionListener listener3;
    /**
     * 1 or 2 picks the statistics label and play-data labels in openDetail; only 1 allows the add
     * row.
     */
    private int listType;
    /**
     * 3 is a picking mode: no add row, no long press, and a tap hands the list back through
     * EventBus.
     */
    private int displayMode;

    /**
     * Uses display mode 4, which behaves like any mode other than 3.
     */
    public MyDJSonglistAdapter(Activity activity, ArrayList<DJSongList> songList, int listType, PathInfo pathInfo) {
        this(activity, songList, listType, 4, pathInfo);
    }

    public MyDJSonglistAdapter(Activity activity, ArrayList<DJSongList> songList, int listType, int displayMode, PathInfo pathInfo) {
        super(pathInfo, songList);
        this.activity = activity;
        this.listType = listType;
        this.displayMode = displayMode;
    }

    /**
     * Returns this so it can be chained after the constructor; getItemCount reads it on every
     * call, so changing it after display needs a data-set notification.
     */
    public MyDJSonglistAdapter setSelfFlag(int selfFlag) {
        this.selfFlag = selfFlag;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // Any type other than addViewType gets a normal song-list row.
        return viewType == addViewType ? new ADDHolder(inflate3(parent, R.layout.adapter_mysonglist_add, false), this)
                : new ViewHolder(inflate3(parent, R.layout.item_mysonglist, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // The add row has no data, so only song-list rows go through the base binding.
        if (holder instanceof ADDHolder) {
        } else {
            super.bindViewHolder(holder, position);
        }
    }

    @Override
    public Object getItem(int position) {
        return getSonglist(position);
    }

    public void setListener(SonglistActionListener listener3) {
        this.listener3 = listener3;
    }

    @Override
    public int getItemCount() {
        // With the add row shown and 5 lists this returns 6.
        return getDataCount() + getAddItemCount();
    }

    public int getDataCount() {
        // A null list counts as empty, which also removes the add row.
        return data == null ? 0 : data.size();
    }

    public int getAddItemCount() {
        // Example: default mode 4, listType 1, selfFlag 0 and 3 lists give 1; with no lists, with
        // selfFlag 1 or with mode 3 it gives 0.
        if (displayMode != 3 && listType == 1 && selfFlag <= 0 && getDataCount() > 0) return 1;
        return 0;
    }

    public DJSongList getSonglist(int position) {
        // Converts an adapter position to a data index, e.g. position 3 with the add row shown
        // reads data.get(2); callers must not pass the add row's position 0.
        return data.get(position - getAddItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        //列表为空时,没有添加项
        if (getAddItemCount() > 0 && position == 0) return addViewType;
        return itemViewType;
    }

    public class ViewHolder extends TempletBaseVH2<DJSongList> {
        private TextView nameText;
        private FrescoDraweeView iconView;
        private TextView countText;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            iconView = (FrescoDraweeView) view.findViewById(R.id.songlist_icon);
            nameText = (TextView) view.findViewById(R.id.songlist_name);
            countText = (TextView) view.findViewById(R.id.songs_count);
        }

        @Override
        protected void bindView(int position) {
            // Reads the holder's bound item; lists with status -1 are dimmed to 30% opacity, and
            // the else branch restores full opacity because recycled views keep their previous
            // alpha.
            countText.setText(data.getSongCount() + "首");
            if (data.getStatus() == -1) {
                itemView.setAlpha(0.3f);
            } else {
                itemView.setAlpha(1.0f);
            }
            // Lists without a photo URL show a local placeholder drawable.
            if (data != null && !TextUtils.isEmpty(data.getPhotoUrl())) {
                iconView.setImageURI(data.getPhotoUrl());
            } else {
                iconView.setImageResId(R.drawable.songlist_no_pic);
            }
            nameText.setText(data.getName());
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside mode 3 every tap, including one on an unavailable list, goes to
                    // openDetail, which handles status -1 itself.
                    if (displayMode != 3) {
                        openDetail(data, getAdapterPosition());
                    } else if (displayMode == 3) {
                        // In mode 3 unavailable lists cannot be picked; a picked list is posted
                        // and the activity closed so the receiver gets it.
                        if (data.getStatus() == -1) {
                            return;
                        }
                        EventBus.getDefault().post(new DjSongListHolder(data));
                        activity.finish();
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The press is consumed only when a listener handled it; otherwise false
                    // leaves the event unconsumed.
                    if (displayMode != 3) {
                        if (listener3 != null) {
                            listener3.onItemLongClick(data, getAdapterPosition());
                            return true;
                        }
                    }
                    return false;
                }
            });
        }


    }

    /**
     * Reports the click first, so unavailable lists are counted too, then either hands them to the
     * listener or starts the detail screen with the list serialized into a Bundle. position is the
     * adapter position, so with an add row it is one more than the data index.
     */
    public void openDetail(DJSongList songlist, int position) {
        if (listType == 1) {
            DJStatistics.reportClick20071("自建歌单", songlist.getId());
        } else if (listType == 2) {
            DJStatistics.reportClick20071("收藏歌单", songlist.getId());
        }
        if (songlist.getStatus() == -1) {
            if (listener3 != null) {
                listener3.onUnavailableClick(songlist, position);
            }
            return;
        }
        Intent intent = new Intent(activity, DjListDetailActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", songlist);
        intent.putExtras(bundle);
        intent.putExtra("fromWhere", getClass().getName());
        intent.putExtra("index", position);
        // Play data is set here with the default labels and again per list type below; for a
        // listType other than 1 or 2 only this call applies.
        SingBaseCompatActivity.putPlayData(intent, "我页面", "我的自建歌单");
        if (listType == 1) {
            // isSelf is true only when selfFlag is zero or below.
            intent.putExtra("isSelf", selfFlag > 0 ? false : true);
            SingBaseCompatActivity.putPlayData(intent, "我页面", "我的自建歌单");
        } else if (listType == 2) {
            SingBaseCompatActivity.putPlayData(intent, "我页面", "我的收藏歌单");
        }
        String pre = SourcePathHelper.getPrePath(pathInfo);
        intent.putExtra("SING_PRE_PATH_KEY", pre);
        // The hosting activity receives the result under request code 88.
        activity.startActivityForResult(intent, 88);
    }

    public class ADDHolder extends TempletBaseVH2<DJSongList> {
        /**
         * Built lazily on the first tap and reused for every later tap, always with type 1.
         */
        private ItemHolder clickData;

        public ADDHolder(View itemView, PathInfo parentPathInfo) {
            super(itemView, parentPathInfo);
        }

        @Override
        protected void initViews(View view) {
        }

        @Override
        protected void bindView(int position) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Uses the base adapter's listener, not listener3; with no listener set the
                    // tap is ignored.
                    if (MyDJSonglistAdapter.this.listener == null) return;
                    if (clickData == null) {
                        clickData = new ItemHolder();
                        clickData.setType(1);
                    }
                    MyDJSonglistAdapter.this.listener.itemCallBack(clickData);
                }
            });
        }
    }
}
