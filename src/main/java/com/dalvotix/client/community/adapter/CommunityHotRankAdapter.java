/*
 * Lays out a ranking list as up to two header rows followed by one row per ranked entry: a row for
 * the current user's own rank, present only when a user and both a score and a rank have been set,
 * and a title row, present when the entry list is non-empty. getItemViewType, getItemCount,
 * getItem and RankItemVH.bindView each apply the same offsets, one per visible header, so they
 * must change together. Entry rows and the own-rank row share one layout; the top three places get
 * medal images from the skin manager and the rest get a number, with scores shown through
 * formatScore.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.CommunityHotRankEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommunityHotRankAdapter extends TempletRecyclerViewAdapter {
    /**
     * Both default to -1, which isMyRankShown reads as unset and which hides the own-rank row.
     */
    int myScore = -1;
    int myRank = -1;


    /**
     * Being final with constant initializers makes these compile-time constants, which is what
     * lets them serve as case labels in createTempletHolder.
     */
    private final int typeMyRank = 1;
    private final int typeTitle = 2;
    private User currentUser;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public CommunityHotRankAdapter(Context context, ArrayList data, String MPageTag) {
        super(context, data, MPageTag);
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public void setMyRank(int myRank) {
        this.myRank = myRank;
    }

    /**
     * Only this setter calls notifyDataSetChanged, so setting score and rank first and the user
     * last refreshes the list once with all three values.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        notifyDataSetChanged();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    private boolean isMyRankShown() {
        return currentUser != null && myScore != -1 && myRank != -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isMyRankShown()) return typeMyRank;
        // With the own-rank row shown the title moves to position 1; without it the title takes
        // position 0.
        if ((position == 0 && data.size() > 0) || (isMyRankShown() && position == 1))
            return typeTitle;
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (isMyRankShown()) count++;
        if (data.size() > 0) count++;
        // Adds one row per visible header on top of the parent's count; with the own-rank row
        // shown and a non-empty list that is two extra rows.
        return super.getItemCount() + count;
    }

    @Override
    public Object getItem(int position) {
        int type = getItemViewType(position);
        // Header rows have no backing entry and return null; for entry rows each visible header
        // shifts the index back by one, so with both headers shown position 2 maps to entry 0.
        if (type != typeMyRank && type != typeTitle) {
            if (isMyRankShown()) position--;
            if (data.size() > 0) position--;
            return super.getItem(position);
        }
        return null;
    }


    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // The own-rank row reuses the entry layout, so both holders look up the same view ids.
        switch (viewType) {
            case typeMyRank:
                return new MyRankVH(inflater.inflate(R.layout.item_community_hot_rank, parent, false));
            case typeTitle:
                return new HotRankTitleVH(inflater.inflate(R.layout.item_community_hot_rank_title, parent, false));
            default:
                return new RankItemVH(inflater.inflate(R.layout.item_community_hot_rank, parent, false));
        }


    }

    private class RankItemVH extends TempletViewHolder<CommunityHotRankEntity> {
        private TextView nameView;
        private TextView scoreView;
        private TextView rankNumView;
        private RelativeLayout userLayout;
        private FrescoDraweeView avatarView;
        private ImageView vipIconView, rankIconView;

        public RankItemVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            rankIconView = (ImageView) itemView.findViewById(R.id.rank_iv);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            scoreView = (TextView) itemView.findViewById(R.id.scoreNum);
            rankNumView = (TextView) itemView.findViewById(R.id.no_tv);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout);
            vipIconView = (ImageView) itemView.findViewById(R.id.user_v);
        }

        @Override
        protected void setupListeners() {
            // Opens the visitor page for the user of the entry bound at the time of the click,
            // after reporting a stat event.
            avatarView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    CommunityStats.reportGuestAll(12);
                    ActivityUtils.toVisitorActivity((Context) CommunityHotRankAdapter.this.contextRef.get(),
                            RankItemVH.this.data.getUser_info().getId(), RankItemVH.this.data.getUser_info());
                }
            });

            // Name taps go through performClick on the avatar, so both share the avatar's handler
            // and its debounce.
            nameView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    avatarView.performClick();
                }
            });

        }

        @Override
        protected void bindView(int position) {
            // Converts the adapter position to a zero-based rank with the same offsets as getItem;
            // with both headers shown, position 4 becomes 2 (third place, a medal) and position 5
            // becomes 3, shown as the text 4.
            if (isMyRankShown()) --position;
            if (CommunityHotRankAdapter.this.data.size() > 0) --position;

            HonorPicLoader.loadHonorPic(data.getUser_info().getBigv(), vipIconView);
            // Falls back to a bundled drawable when the user has no photo URL, so a recycled row
            // never keeps the previous user's avatar.
            if (!TextUtils.isEmpty(data.getUser_info().getPhoto())) {
                avatarView.setImageURI(data.getUser_info().getPhoto());
            } else {
                avatarView.setImageResId(R.drawable.umcsdk_mobile_logo);
            }
            nameView.setText(data.getUser_info().getName());
            scoreView.setText(String.valueOf(formatScore(data.getRepute_value() + "")));

            // The number text is set on every bind, even for medal places, where it is hidden but
            // still present.
            rankNumView.setText(String.valueOf(position + 1));
            // Cleared on every bind, so a recycled row starts with no background.
            userLayout.setBackgroundDrawable(null);
            // Every branch sets the visibility of both the icon and the number, since holders are
            // reused across ranks.
            switch (position) {
                case 0:
                    rankIconView.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no1_icon));
                    break;
                case 1:
                    rankIconView.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no2_icon));
                    break;
                case 2:
                    rankIconView.setVisibility(View.VISIBLE);
                    rankNumView.setVisibility(View.INVISIBLE);
                    rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no3_icon));
                    break;
                default:
                    rankIconView.setVisibility(View.INVISIBLE);
                    rankNumView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The title row binds no data; whatever it shows comes from its inflated layout.
     */
    private class HotRankTitleVH extends TempletViewHolder<CommunityHotRankEntity> {

        public HotRankTitleVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

        }
    }

    private class MyRankVH extends TempletViewHolder<CommunityHotRankEntity> {
        private FrescoDraweeView avatarView;
        private TextView nameView;
        private TextView scoreView;
        private TextView rankNumView;
        private ImageView rankIconView;
        private RelativeLayout userLayout;
        private ImageView vipIconView;

        public MyRankVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {

            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            rankIconView = (ImageView) itemView.findViewById(R.id.rank_iv);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            scoreView = (TextView) itemView.findViewById(R.id.scoreNum);
            rankNumView = (TextView) itemView.findViewById(R.id.no_tv);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout);
            avatarView.setOnClickListener(clickNoOp);
            nameView.setOnClickListener(clickNoOp);
            vipIconView = (ImageView) itemView.findViewById(R.id.user_v);
        }

        private View.OnClickListener clickNoOp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // currentUser is not null here because this row type exists only while isMyRankShown
            // is true.
            if (!TextUtils.isEmpty(currentUser.getPhoto())) {
                avatarView.setImageURI(currentUser.getPhoto());
            } else {
                avatarView.setImageResId(R.drawable.umcsdk_mobile_logo);
            }

            nameView.setText(currentUser.getName());
            scoreView.setText(String.valueOf(formatScore(myScore + "")));
            // Both branches set the number's text size, 20dip for a rank and 11dip for the label,
            // so a rebind after the rank changes does not keep the other branch's size.
            if (myRank > 0) {
                rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                // Ranks here are one-based, unlike the zero-based position in RankItemVH, and 1 to
                // 3 map to the same three medal drawables; rank 7 shows the text 7.
                switch (myRank) {
                    case 1:
                        rankIconView.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);
                        rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no1_icon));
                        break;
                    case 2:
                        rankIconView.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);

                        rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no2_icon));
                        break;
                    case 3:
                        rankIconView.setVisibility(View.VISIBLE);
                        rankNumView.setVisibility(View.INVISIBLE);
                        rankIconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.live_no3_icon));
                        break;
                    default:
                        rankIconView.setVisibility(View.INVISIBLE);
                        rankNumView.setVisibility(View.VISIBLE);
                        rankNumView.setText(String.valueOf(myRank));
                        break;
                }
            } else {
                // A rank of 0 or below, other than -1, lands here and shows a fixed label instead
                // of a number.
                rankNumView.setText("未上榜");
                rankNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
                rankNumView.setVisibility(View.VISIBLE);
                rankIconView.setVisibility(View.INVISIBLE);
            }

            HonorPicLoader.loadHonorPic(currentUser.getBigv(), vipIconView);
        }

    }

    /**
     * Strips existing commas, parses the rest as a double and regroups digits in threes with no
     * fraction digits; 1234567 becomes 1,234,567 and 1234.5 rounds half-even to 1,234. Input that
     * is not a number throws NumberFormatException.
     */
    private String formatScore(String score) {
        String originScore = score.replaceAll(",", "");
        DecimalFormat df = new DecimalFormat("##,###,###");
        return df.format(Double.parseDouble(originScore));
    }
}
