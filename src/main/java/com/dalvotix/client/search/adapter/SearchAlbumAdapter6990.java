/*
 * Adapter for album search results. Each row shows a cover, a title, the author's nickname and the
 * creation date, with the search keyword highlighted inside the title. The keyword set through
 * setKeyword is handed to each holder at bind time, and tapping a row opens the album detail page
 * for that entry's id.
 */
package com.dalvotix.client.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.search.entity.SearchAlbumEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 搜索 专辑 6990
 */
public class SearchAlbumAdapter6990 extends TempletRecyclerViewAdapter3<SearchAlbumEntity> {

    /**
     * Read on each bind, so rows already on screen keep the old highlight until they are rebound.
     */
    private String keyword;

    public SearchAlbumAdapter6990(PathInfo pathInfo, ArrayList<SearchAlbumEntity> data) {
        super(pathInfo, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public SearchBaseVH<SearchAlbumEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate3(parent, R.layout.item_search_album_6990, false);
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(itemView, this);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // The cast holds because onCreateViewHolder only creates VH, which is a SearchBaseVH.
        SearchBaseVH<SearchAlbumEntity> h = (SearchBaseVH<SearchAlbumEntity>) holder;
        h.bindData(data.get(position), position, keyword);
    }

    public static class VH extends SearchBaseVH<SearchAlbumEntity> {

        private ImageView albumImageView;
        private FrescoDraweeView songlistIconView;
        private TextView albumNameView;
        private BoldTextView songlistNameView;
        private TextView albumTimeView;
        protected ImageView arrowView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            albumImageView = (ImageView) itemView.findViewById(R.id.album_img);
            songlistIconView = (FrescoDraweeView) itemView.findViewById(R.id.iv_songlist);//专辑
            songlistNameView = (BoldTextView) itemView.findViewById(R.id.songlist_name);
            albumNameView = (TextView) itemView.findViewById(R.id.album_name_tv);
            albumTimeView = (TextView) itemView.findViewById(R.id.album_time_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            // The arrow is hidden for every album row as soon as its views are looked up.
            arrowView.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a tap that arrives before any data has been bound.
                    if (data == null) return;
                    ActivityUtils.toAlbumDetailActivity(v.getContext(), data.getId());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            songlistIconView.setImageURI(data.getCover_url());
            songlistNameView.setText(data.getTitle());
            albumNameView.setText(data.getNickname());
            albumTimeView.setText(data.getCreateDate());
            // Replaces the plain title set above with a version in which matches of keyword are
            // colored with the skin's c8 color.
            songlistNameView.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getTitle(),
                    keyword));
        }
    }
}
