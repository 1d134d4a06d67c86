/*
 * Adds up to three header rows in front of the community post list: a weekly rank summary, a
 * nested list of hot posts and an activity row. Each header appears only while listVisible is true
 * and its data is present. getItemViewType, getItem and countHeaderItems test the same conditions
 * in the same order, so header positions line up and post positions are shifted down by the header
 * count before reaching the base adapter. The hot-post header's inner adapter reads the outer
 * hotList directly, so replacing that list through setHotList refreshes both levels. View types
 * 293, 294 and 295 select the header holders; any other type is built by the base adapter.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.CircleActiveVH;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListAdapter extends CommunityPostAdapter {

    /**
     * Shared with the nested hot-post adapter; setHotList may replace it with null, which the
     * header checks treat as empty.
     */
    private List<CmyInfoHotEntity> hotList = new ArrayList<>();
    /**
     * Handed out whole by getItem for the activity header row instead of item by item.
     */
    private List<CircleActive> activeList=new ArrayList<>();
    /**
     * Feeds the rank header; when isApply_support() is true the rank header row is left out of the
     * list entirely.
     */
    private CmyInfoListDetailEntity detail;
    /**
     * Gates all three header rows; while false the adapter shows only the posts.
     */
    private boolean listVisible = false;

    public CommunityInfoListAdapter(ArrayList<Post> list, PathInfo pathInfo) {
        super(pathInfo, list);
    }

    /**
     * Does not notify the adapter, so headers appear or disappear only after the next data-set
     * change, such as a following setHotList or setActiveList call.
     */
    public void setListVisible(boolean listVisible) {
        this.listVisible = listVisible;
    }

    public void setActiveList(List<CircleActive> activeList) {
        this.activeList = activeList;
        notifyDataSetChanged();
    }

    public void setDetail(CmyInfoListDetailEntity detail) {
        // Also does not notify; the rank row follows the new detail only after the next data-set
        // change.
        this.detail = detail;
    }

    @Override
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 293:
                return new InfoHotType(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmy_info_hot, parent, false), this);
            case 294:
                // Reuses the shared activity holder and hides its topic section once the base
                // initViews has run.
                return new CircleActiveVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_circle_active, parent, false), this) {
                    @Override
                    protected void initViews(View itemView) {
                        super.initViews(itemView);
                        topicLayout.setVisibility(View.GONE);
                    }
                };
            case 295:
                return new NO_VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_info_head_number_info, parent, false), this);
        }
        // Post rows and any other types not handled here come from the base adapter.
        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // The hot-post header renders from hotList itself, so it is bound with the raw position
        // instead of going through the base binding.
        if (holder instanceof InfoHotType) {
            ((InfoHotType) holder).bindView(position);
        } else {
            super.bindViewHolder(holder, position);
        }
    }

    // Header rows (rank info, hot posts, activities) come before the posts; cp counts the headers passed.
    @Override
    public int getItemViewType(int position) {
        // Example: detail shown, three hot posts, no activities, listVisible true. Position 0
        // gives 295, position 1 gives 293, and position 2 becomes base position 0 because cp is 2
        // by then.
        int cp = 0;
        if (detail != null && listVisible && !detail.isApply_support()) {
            if (position == cp) {
                return 295;
            }
            cp++;
        }
        if (hotList != null && hotList.size() > 0 && listVisible) {
            if (position == cp) {
                return 293;
            }
            cp++;
        }
        if (activeList != null && activeList.size() > 0 && listVisible) {
            if (position == cp) {
                return 294;
            }
            cp++;
        }
        return super.getItemViewType(position - cp);
    }


    /**
     * Must agree with the conditions in getItemViewType and getItem, or the row count and the row
     * types drift apart.
     */
    private int countHeaderItems() {
        int cp = 0;
        if (detail != null && listVisible && !detail.isApply_support()) {
            cp = 1;
        }
        if (hotList != null && hotList.size() > 0 && listVisible) {
            cp++;
        }
        if (activeList != null && activeList.size() > 0 && listVisible) {
            cp++;
        }
        return cp;
    }

    @Override
    public Object getItem(int position) {
        // Returns detail for the rank row, null for the hot-post row, the whole activity list for
        // the activity row, and otherwise the base item at the shifted position.
        int cp = 0;
        if (detail != null && listVisible && !detail.isApply_support()) {
            if (position == cp) {
                return detail;
            }
            cp++;
        }
        if (hotList != null && hotList.size() > 0 && listVisible) {
            if (position == cp) {
                // The hot-post row has no single item; its holder reads hotList directly.
                return null;
            }
            cp++;
        }
        if (activeList != null && activeList.size() > 0 && listVisible) {
            if (position == cp) {
                return activeList;
            }
            cp++;
        }
        // Logs each post lookup with the header offset subtracted from it.
        KGLog.d("ssssxxs","position:"+position+" cp"+cp);
        return super.getItem(position - cp);

    }

    @Override
    public int getItemCount() {
        // With no posts the list is empty even when header data exists; otherwise headers are
        // added on top, e.g. 10 posts and 2 headers give 12 rows.
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + countHeaderItems();
    }

    public List<CmyInfoHotEntity> getHotList() {
        return hotList;
    }

    public void setHotList(List<CmyInfoHotEntity> hotList) {
        // Notifying the outer adapter rebinds the hot header, whose bindView then redraws the
        // nested list from this same field.
        this.hotList = hotList;
        notifyDataSetChanged();
    }


    /**
     * Hosts a vertical nested RecyclerView whose adapter renders the outer hotList.
     */
    private class InfoHotType extends TempletBaseVH2 {

        private RecyclerView hotRecycler;
        private InfoHotListAdapter hotAdapter;

        public InfoHotType(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            hotRecycler = (RecyclerView) itemView.findViewById(R.id.item_hot_recyclerview);
            hotAdapter = new InfoHotListAdapter();
            hotRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            hotRecycler.setAdapter(hotAdapter);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // Sets the header's margins from its position in the outer list, then redraws the
            // nested rows because hotList may have been replaced since the last bind.
            ToolUtils.setFirstMarginsInAdapter(itemView,position,9,10);
            hotAdapter.notifyDataSetChanged();
        }


        /**
         * Rows are the hot posts followed by one divider row; nothing is shown when hotList is
         * null or empty.
         */
        private class InfoHotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 1:
                        return new InfoHotItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_item, parent, false));
                    case 2:
                        return new InfoHotLineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_line_item, parent, false));

                }
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The divider row needs no binding.
                if (holder instanceof InfoHotItemVH) {
                    ((InfoHotItemVH) holder).bindEntity(hotList.get(position), position);
                }
            }

            // The last row is a divider line after the hot posts.
            @Override
            public int getItemViewType(int position) {
                // Example: with 3 hot posts the count is 4, positions 0 to 2 are posts and
                // position 3 is the divider.
                if (position == hotList.size()) {
                    return 2;
                }
                return 1;
            }

            @Override
            public int getItemCount() {
                if (hotList != null && hotList.size() > 0) {
                    return hotList.size() + 1;
                }
                return 0;
            }

            private class InfoHotItemVH extends RecyclerView.ViewHolder {

                /**
                 * Updated on each bind so the click listener, created once per holder, opens the
                 * post currently shown.
                 */
                private int postId;
                private ImageView icon;
                private TextView titleView;

                public InfoHotItemVH(View itemView) {
                    super(itemView);
                    icon = (ImageView) itemView.findViewById(R.id.cmy_hot_icon_iv);
                    titleView = (TextView) itemView.findViewById(R.id.cmy_hot_info_tv);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.toCmyPostDetailActivity(v.getContext(), postId, null,2);
                        }
                    });
                }

                public void bindEntity(CmyInfoHotEntity entity, int position) {
                    itemView.setTag(position);
                    postId = entity.getPost_id();
                    titleView.setText(entity.getTitle());
                    // A manage type of 10 picks one icon; every other value gets the second icon.
                    icon.setImageResource(entity.getManage_type() == 10 ? R.drawable.cmy_info_list_marrow : R.drawable.cmy_info_list_top);
                }
            }


            private class InfoHotLineVH extends RecyclerView.ViewHolder {

                public InfoHotLineVH(View itemView) {
                    super(itemView);
                }
            }

        }
    }

    /**
     * Shows the circle's weekly rank summary taken from the outer detail field.
     */
    private class NO_VH extends TempletBaseVH2 {

        private ImageView rankIcon;
        private TextView groupRankText;
        private TextView supportRankView;
        private TextView popularityText;

        public NO_VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_no);
            groupRankText = (TextView) itemView.findViewById(R.id.cmy_banqu_rank_tv);
            supportRankView = (TextView) itemView.findViewById(R.id.to_support_rank);
            popularityText = (TextView) itemView.findViewById(R.id.tv_rq);
        }

        @Override
        protected void setupListeners() {

            supportRankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks before detail is set; the stat below is reported before the
                    // login check, so clicks by logged-out users are counted too.
                    if (detail == null) {
                        return;
                    }
                    CommunityStats.reportCircleFansHome();
                    // A logged-out user is sent to login only if the hosting context implements
                    // LoginRedirect; either way the click goes no further.
                    if (!MyApplication.getInstance().isLogin) {
                        if(itemView.getContext() instanceof LoginRedirect){
                            ((LoginRedirect) itemView.getContext()).toLogin();
                        }
                        return;
                    }
                    // Passes this holder along with the musician id when opening the visitor rank
                    // screen.
                    ActivityUtils.toVisitorActivityForRank(itemView.getContext(), detail.getMusician_id(), null, NO_VH.this);

                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Reset to hidden first because holders are recycled; only an apply status of 1 shows
            // the link.
            supportRankView.setVisibility(View.GONE);
            if (detail.getCircle_apply_status() == 1) {
                supportRankView.setVisibility(View.VISIBLE);
            }
            if (detail.isApply_support()) {
                itemView.setVisibility(View.GONE);
            } else {
                // Fills the rank line from the group name and weekly order, and the popularity
                // line from the weekly popularity value.
                groupRankText.setText(String.format("%s类周人气排行No.%s",detail.getGroup_name(),detail.getIn_week_order()));
                popularityText.setText(String.format("周人气值: %s",detail.getWeek_popularity()));
            }
            // Group orders 1, 2 and 3 get their own icons; any other value, including 0, uses the
            // generic icon.
            switch (detail.getIn_group_order()){
                case 1:
                    rankIcon.setImageResource(R.drawable.circle_top1_icon);
                    break;
                case 2:
                    rankIcon.setImageResource(R.drawable.circle_top2_icon);
                    break;
                case 3:
                    rankIcon.setImageResource(R.drawable.circle_top3_icon);
                    break;
                default:
                    rankIcon.setImageResource(R.drawable.circle_top_other_icon);
                    break;
            }
        }
    }


}
