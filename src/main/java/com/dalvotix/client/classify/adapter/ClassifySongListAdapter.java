/*
 * Shows a category's song lists, or playlists, in a RecyclerView, each with a cover, name, creator
 * and a count. The context and inflater are not given to the constructor: createVH takes them from
 * the first parent it sees. bindData reads the entry at its adapter position, sets a top margin by
 * position and picks the count and icon from mode. A row tap opens that list's detail screen and
 * records category statistics. setSongLists does not notify, so callers refresh the adapter
 * themselves.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifySongListAdapter extends BasePathAdapter {

    private LayoutInflater inflater;
    /**
     * Stays null until the first createVH call, which fills it together with the inflater.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<DJSongList> songLists;
    /**
     * Values other than 0, 1 or 2 change nothing in bindData, so a recycled row keeps the count
     * and icon from its last bind.
     */
    private int mode;//0、1:显示收听数, 2:显示收藏数
    /**
     * The row click calls type.getStyle() without a check, so it must be non-null.
     */
    private Type type;//分类模型类

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is unused; the holder reads its own adapter position.
        bindItem((VH)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVH(parent, viewType);
    }

    public ClassifySongListAdapter(PathInfo pathInfo,ArrayList<DJSongList> songLists, Type type) {
        super(pathInfo);
        // A null list is kept as an empty one, giving a count of 0.
        setSongLists(songLists);
        this.type = type;
    }

    /**
     * Only rows bound after this call show the new mode; rows already on screen change only when
     * the adapter is notified.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public VH createVH(ViewGroup parent, int position) {
        // The first parent supplies the context and inflater, and later calls reuse them. Rows
        // from a different parent would still inflate with that first context.
        if (contextRef == null) {
            contextRef = new WeakReference<>(parent.getContext());
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new VH(inflater.inflate(R.layout.item_classify_songlist_item, parent, false) , this);
    }

    public void setSongLists(ArrayList<DJSongList> songLists) {
        // Stores the caller's list without copying it or notifying the view.
        if (songLists == null) {
            this.songLists = new ArrayList<>();
        } else {
            this.songLists = songLists;
        }
    }
    public void bindItem(VH holder, int position) {
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return songLists.size();
    }

    public class VH extends BasePathVH {

        private FrescoDraweeView cover;
        private TextView countView;
        private TextView creatorView;
        private TextView nameView;
        private ImageView countIcon;

        private DJSongList songList;
        public VH(View itemView , PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // songList is the entry from the last bind; a tap before any bind would pass
                    // null.
                    ToolUtils.toSongListDetail(VH.this.getContext(), songList);
                    ClassifyStatistics.subscriptionSongsheetPlay(type.getStyle());
                    MyApplication.getInstance().addClassifyLog(type);
                }
            });
        }

        private void initViews(View view) {
            cover = (FrescoDraweeView) view.findViewById(R.id.iv_songlist_img);
            countView = (TextView) view.findViewById(R.id.tv_songlist_count);
            creatorView = (TextView) view.findViewById(R.id.creater);
            nameView = (TextView) view.findViewById(R.id.tv_songlist_name);
            countIcon =  view.findViewById(R.id.iv_songlist_count);
        }

        public void bindData() {
            // The creator is dereferenced below without a check, so each entry needs one.
            songList = songLists.get(getAdapterPosition());
            // Positions 0, 1 and 2 get a 15dp top margin, and every later position gets 22dp. For
            // example, position 3 gets 22dp.
            if (getAdapterPosition() == 0 || getAdapterPosition() == 1 || getAdapterPosition() == 2) {
                StatusBarHelper.setMargins(itemView,0,DisplayUtil.dip2px(itemView.getContext(),15),0,0);
            }else{
                StatusBarHelper.setMargins(itemView,0,DisplayUtil.dip2px(itemView.getContext(),22),0,0);
            }
            cover.setImageURI(songList.getPhotoUrl());
            creatorView.setText(songList.getCreator().getName());
            nameView.setText(songList.getName());
            // Modes 0 and 1 show the formatted listener count with a headset icon. Mode 2 shows
            // the formatted collect count with a collect icon.
            switch (mode) {
                case 0:
                case 1:
                    countView.setText(ToolUtils.getFormatNumber(songList.getListenersCount()).toString());
                    countIcon.setImageResource(R.drawable.sheet_headset_icon);
                    break;
                case 2:
                    countView.setText(ToolUtils.getFormatNumber(songList.getCollects()).toString());
                    countIcon.setImageResource(R.drawable.sheet_collect_icon);
                    break;
            }
        }
    }
}
