/*
 * Places up to three header rows in front of the community post list: a horizontal strip of top
 * ranked users, the hot-post list and an activity row. All headers need listVisible to be true and
 * their own data to be non-empty. The rank row is position 0 when present, the hot-post row
 * follows it, and the activity row is the last header, at countHeaderItems() - 1; posts start
 * right after it. getItemViewType and getItem apply the same placement rules and stay in step with
 * countHeaderItems. The hot-post inner adapter and the rank holder read the outer hotList,
 * activeList and detail fields directly.
 */
package com.dalvotix.client.community.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.CircleActiveVH;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.ui.CommunityHotRankActyvity;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListSupportAdapter extends CommunityPostAdapter {

    /**
     * Shared with the nested hot-post adapter; setHotList may replace it with null, which the
     * header checks treat as empty.
     */
    private List<CmyInfoHotEntity> hotList = new ArrayList<>();
    /**
     * Besides placing the activity row, a non-empty list also removes the divider from the
     * hot-post list.
     */
    private List<CircleActive> activeList = new ArrayList<>();
    /**
     * Feeds both the rank strip and the full rank screen that the strip's link opens.
     */
    private CmyInfoListDetailEntity detail;
    /**
     * Gates every header row, the rank strip included.
     */
    private boolean listVisible = false;

    public CommunityInfoListSupportAdapter(ArrayList<Post> list, PathInfo pathInfo) {
        super(pathInfo, list);
    }

    public void setListVisible(boolean listVisible) {
        // Does not notify the adapter; headers change only on the next data-set change, such as a
        // setHotList or setActiveList call.
        this.listVisible = listVisible;
    }

    public void setActiveList(List<CircleActive> activeList) {
        this.activeList = activeList;
        notifyDataSetChanged();
    }

    public void setDetail(CmyInfoListDetailEntity detail) {
        // Also does not notify; the rank strip follows the new detail only after the next data-set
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
                // The rank header uses the red-rank layout holding the user strip and its link.
                return new NO_VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_info_head_red_rank, parent, false), this);
        }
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

    // Header order: rank list, hot posts, then activities as the last header row.
    @Override
    public int getItemViewType(int position) {
        // Example with rank, hot posts and activities present: cp is 3, so 0 gives 295, 1 gives
        // 293, 2 gives 294 and 3 maps to post 0. With only hot posts and activities, cp is 2: 0
        // gives 293 and 1 gives 294.
        int cp = countHeaderItems();
        if (hasRankList() && position == 0) {
            return 295;
        }
        if (hasHotList()) {
            // The hot row sits at 0 without a rank row and at 1 behind one.
            if (position == 0 && !hasRankList()) {
                return 293;
            }
            if (position == 1 && hasRankList()) {
                return 293;
            }
        }
        if (activeList != null && activeList.size() > 0 && listVisible) {
            if (position == (cp - 1)) {
                return 294;
            }
        }
        return super.getItemViewType(position - cp);
    }


    private boolean hasHotList() {
        return hotList != null && hotList.size() > 0 && listVisible;
    }

    /**
     * Needs a non-empty rank data list, not just a detail object, so a circle with no ranked users
     * gets no rank row.
     */
    private boolean hasRankList() {
        return detail != null && listVisible && detail.getRank_list() != null && detail.getRank_list().getData_list() != null && detail.getRank_list().getData_list().size() > 0;
    }

    /**
     * Repeats the tests of hasRankList, hasHotList and the activity check; changing one condition
     * without the others misaligns positions.
     */
    private int countHeaderItems() {
        int cp = 0;
        if (detail != null && listVisible && detail.getRank_list() != null && detail.getRank_list().getData_list() != null && detail.getRank_list().getData_list().size() > 0) {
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
        // Returns detail for the rank row, null for the hot-post row, whose holder reads hotList
        // itself, the activity list for the last header, and otherwise the post at position - cp.
        int cp = countHeaderItems();
        if (hasRankList() && position == 0) {
            return detail;
        }
        if (hasHotList()) {
            if (position == 0 && !hasRankList()) {
                return null;
            }
            if (position == 1 && hasRankList()) {
                return null;
            }
        }
        if (activeList != null && activeList.size() > 0 && listVisible) {
            if (position == (cp - 1)) {
                return activeList;
            }
        }
        return super.getItem(position - cp);
    }

    @Override
    public int getItemCount() {
        // With no posts the list is empty even when header data exists; otherwise headers are
        // added on top, e.g. 10 posts and 3 headers give 13 rows.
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
        private InfoHotSupportListAdapter hotAdapter;

        public InfoHotType(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            hotRecycler = (RecyclerView) itemView.findViewById(R.id.item_hot_recyclerview);
            hotAdapter = new InfoHotSupportListAdapter();
            hotRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            hotRecycler.setAdapter(hotAdapter);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            ToolUtils.setFirstMarginsInAdapter(itemView, position, 9, 10);
            // The divider is dropped whenever activeList is non-empty, checked regardless of
            // listVisible. Example: 4 hot posts with activities give 4 nested rows; without them,
            // 5 rows with the divider last.
            hotAdapter.setShowHeader(!(activeList != null && activeList.size() > 0 ));
            hotAdapter.notifyDataSetChanged();
        }


        private class InfoHotSupportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


            // Whether the trailing divider line row is shown.
            boolean showHeader=true;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 1:
                        return new InfoHotSupportItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_item, parent, false));
                    case 2:
                        return new InfoHotSupportLineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_line_item, parent, false));

                }
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The divider row needs no binding.
                if (holder instanceof InfoHotSupportItemVH) {
                    ((InfoHotSupportItemVH) holder).bindEntity(hotList.get(position), position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Returns the divider type only when showHeader is true; otherwise the count stops
                // at hotList.size() and this position is never requested.
                if (position == hotList.size()) {
                    return 2;
                }
                return 1;
            }

            @Override
            public int getItemCount() {
                if (hotList != null && hotList.size() > 0) {
                    // Yields no rows for a null or empty hotList, whatever showHeader holds.
                    return showHeader?hotList.size() + 1:hotList.size();
                }
                return 0;
            }

            public void setShowHeader(boolean showHeader) {
                this.showHeader = showHeader;
            }

            private class InfoHotSupportItemVH extends RecyclerView.ViewHolder {

                /**
                 * Updated on each bind so the click listener, created once per holder, opens the
                 * post currently shown.
                 */
                private int postId;
                private ImageView icon;
                private TextView titleView;

                public InfoHotSupportItemVH(View itemView) {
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


            private class InfoHotSupportLineVH extends RecyclerView.ViewHolder {

                public InfoHotSupportLineVH(View itemView) {
                    super(itemView);
                }
            }

        }
    }

    /**
     * Shows up to six top ranked users in a horizontal strip plus a link that opens the full
     * hot-rank screen.
     */
    private class NO_VH extends TempletBaseVH2 {

        private TextView rankLinkView;
        private RecyclerView rankRecycler;
        private CmyInfoRedRankUserListAdapter rankAdapter;

        public NO_VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            rankRecycler = (RecyclerView) itemView.findViewById(R.id.cmy_top_red_rank_rv);
            rankLinkView = (TextView) itemView.findViewById(R.id.to_rad_rank_tv);
        }

        @Override
        protected void setupListeners() {
            rankLinkView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Ignores taps before detail is set; otherwise tracks the click and opens the
                    // hot-rank screen with the whole detail as a serializable extra under
                    // key_entity.
                    if (detail == null) {
                        return;
                    }
                    HofUmsTracker.trackClick2027();
                    Intent in = new Intent();
                    in.setClass(v.getContext(), CommunityHotRankActyvity.class);
                    Bundle bd = new Bundle();
                    bd.putSerializable("key_entity", detail);
                    in.putExtras(bd);
                    v.getContext().startActivity(in);

                }
            });
            // Created empty here and filled in bindView, so the strip shows nothing until the
            // first bind with rank data.
            rankAdapter = new CmyInfoRedRankUserListAdapter(NO_VH.this, new ArrayList<>());
            rankRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Avatars overlap slightly, except after the last one.
            rankRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Gives each avatar a right offset of minus 3dp so the next one overlaps it.
                    // The last index is min(size, 6) - 1, matching the six-user cap in bindView;
                    // e.g. 8 ranked users show 6, and index 5 keeps a zero offset.
                    if (detail != null && detail.getRank_list() != null && parent.getChildPosition(view) != Math.min(detail.getRank_list().getData_list().size(), 6) - 1) {
                        outRect.right = -DisplayUtil.dip2px(MyApplication.getContext(), 3f);
                    }
                }
            });
            rankRecycler.setAdapter(rankAdapter);

        }

        @Override
        protected void bindView(int position) {
            // Without rank data the strip keeps whatever it showed before.
            if (detail == null || detail.getRank_list() == null || detail.getRank_list().getData_list() == null || detail.getRank_list().getData_list().size() <= 0) {
                return;
            }
            // At most the first six ranked users are shown.
            ArrayList item_list=new ArrayList<>();
            // Copies into a new list either way; e.g. 9 ranked users give entries 0 to 5, and 4
            // ranked users are copied whole.
            if(detail.getRank_list().getData_list().size()>6){
                for (int i=0;i<6;i++){
                    item_list.add(detail.getRank_list().getData_list().get(i));
                }
            }else {
                item_list.addAll(detail.getRank_list().getData_list());
            }
            // The adapter receives the full detail as well as the trimmed list before it redraws.
            rankAdapter.setListInfo(detail);
            rankAdapter.setData(item_list);
            rankAdapter.notifyDataSetChanged();
        }
    }

}
