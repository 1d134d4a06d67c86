/*
 * Lists MV search results in a nested list in which every row is a VH. bindViewHolder passes each
 * item with its position and the keyword last given to setKeyword, so the keyword must be set
 * before a refresh for the title highlighting to match. A row click reports the item id, then
 * opens either a record player or an MV detail page depending on the item type. bindView fills in
 * the title, play count, duration, nickname, cover and record badge.
 */
package com.dalvotix.client.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.search.entity.SearchMVEntity;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class SearchMvAdapter extends TempletRecyclerViewAdapter3 {
    public void onBindViewHolder(TempletBaseVH2 holder, int position) {
        bindViewHolder(holder, position);
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SearchMvAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    /**
     * Every row uses the same layout and holder, so the SearchBaseVH cast in bindViewHolder always
     * holds; layoutType is ignored.
     */
    public SearchBaseVH createItemViewHolder(ViewGroup parent, int layoutType) {
        return new VH(inflate3(parent, R.layout.item_search_mv, false), this);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 vh, int position) {
        ((SearchBaseVH) vh).bindData(getItem(position), position, keyword);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Null until setKeyword is called; MVVH sets it before each nested refresh.
     */
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public static class VH extends SearchBaseVH<SearchMVEntity> {
        private TextView titleView;
        private FrescoDraweeView coverView;
        private TextView recordView;
        private TextView timeUserView;
        private TextView playNumView;
        private TextView durationView;
        protected ImageView arrowView;

        public VH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.title_tv);
            durationView = (TextView) view.findViewById(R.id.duration);
            timeUserView = (TextView) view.findViewById(R.id.time_user_tv);
            playNumView = (TextView) view.findViewById(R.id.mv_play_num_tv);
            recordView = (TextView) view.findViewById(R.id.record_view);
            coverView = (FrescoDraweeView) view.findViewById(R.id.mv_img);
            arrowView = (ImageView) view.findViewById(R.id.arrow);

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }

                        SearchUmsReport.reportTypeClick("", String.valueOf(data.getId()));
                        // Type 1 items need a numeric id: e.g. id "123" opens the record player
                        // with 123, while an id that parseInt rejects throws, and the catch, which
                        // takes any Exception, falls back to the MV detail page.
                        if (data.getType() == 1) {
                            try {
                                ActivityUtils.toVideoRecordPlayerActivity(getContext(), Integer.parseInt(data.getId()), data.getCover_url());
                            } catch (Exception e) {
                                e.printStackTrace();
                                ActivityUtils.toMvDetail(VH.this, data.getId());
                            }
                        } else {
                            ActivityUtils.toMvDetail(VH.this, data.getId());
                        }

                }
            });
        }

        @Override
        protected void bindView(int position) {

            // A null item leaves the views showing whatever the recycled row held before.
            if (data == null) {
                return;
            }
            titleView.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getTitle(), keyword));
            // The play count is only set when the click string is non-empty, so otherwise a
            // recycled row keeps its previous count; a non-empty value must parse as a long.
            if (!TextUtils.isEmpty(data.getClick())) {
                playNumView.setText(ToolUtils.getFormatNumber(Long.parseLong(data.getClick())));
            }
            durationView.setText(data.getCover_time());
            timeUserView.setText(data.getNickname());
            coverView.setCustomImgUrl(ToolUtils.getPhoto(data.getCover_url(),0,0));
            // The record badge is shown only for type 1, the same type that opens the record
            // player on click.
            if (data.getType() == 1) {
                recordView.setVisibility(View.VISIBLE);
            } else {
                recordView.setVisibility(View.GONE);
            }
        }
    }
}
