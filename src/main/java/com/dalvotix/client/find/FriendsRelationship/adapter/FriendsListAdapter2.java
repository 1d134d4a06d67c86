/*
 * Drives a RecyclerView of four fixed header entries, one status footer and one row per
 * recommended user. Positions 0 to 3 are the headers, whose titles come from a string array and
 * whose icons come from iconResIds; position 4 is the footer, which shows errorCode; positions 5
 * and up map to dataList. Clicking a row's follow button flips that entry's status in dataList,
 * posts a RecommendCareEntity on EventBus and redraws the list. Clicking a header opens a screen
 * or a share dialog, chosen by that header's icon id. The public setters store counts and states
 * and call notifyDataSetChanged, so every row is rebound.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.share.ShareContentProvider;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.find.FriendsRelationship.FindFriendsActivity;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.MusicianListActivity;
import com.dalvotix.client.find.FriendsRelationship.NewFriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.FriendsRelationship.event.PairHolder;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class FriendsListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the header titles read from resources in the constructor. They are copied into
     * titleList, which is what bind reads.
     */
    private String[] titles;
    /**
     * The order of this array fixes both the icon and the action of each header position.
     * HeaderViewHolder.onClick switches on iconResIds[position], so reordering it changes what
     * each header opens as well as how it looks.
     */
    private Integer[] iconResIds = {com.dalvotix.client.R.drawable.friend_icon_new,
            com.dalvotix.client.R.drawable.friend_icon_phone,
            com.dalvotix.client.R.drawable.friend_icon_invite,
            com.dalvotix.client.R.drawable.friend_icon_musician};

    /**
     * A value of 0 means no error, and the footer hides its tips layout. The values 32501 to 32504
     * each select a message in FooterViewHolder.bind.
     */
    private int errorCode = 0;
    private Context context;
    private ArrayList<RecommendInfo.DataBean> dataList;
    private ArrayList<String> titleList;
    private ArrayList<Integer> iconIds;
    private FriendsListActivity activity;
    private FansItemClickListener fansClickListener;
    /**
     * Forwarded unchanged to FindFriendsActivity as the "phoneBindStatus" extra when the phone
     * header is clicked.
     */
    private int phoneBindStatus;
    private String playingCount;
    private String secondaryCount;
    private int headerState;
    /**
     * Shown on header 0 as "N位好友". It is emptied when header 0 is clicked, which hides that tip at
     * the next bind.
     */
    private String friendsCount;

    /**
     * 推荐关注 操作
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {
        // A click is dropped when it comes less than 500 ms after the last accepted click.
        // Math.abs lets a backwards clock change count as a recent click rather than as a long
        // gap.
        private int clickInterval = 500;
        long lastClickTime;

        @Override
        public void onClick(View v) {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < clickInterval) {
                KGLog.d("debug","点击太快了");
            } else {
                lastClickTime = System.currentTimeMillis();
                RecommendCareEntity entity = new RecommendCareEntity();
                entity.eventTag = 2;
                // This tag is null when the row's uid was empty, and entity.userId then keeps its
                // default value.
                if (v.getTag(R.id.rank_devote_care_) != null) {
                    entity.userId = (int) v.getTag(R.id.rank_devote_care_);
                }
                entity.care = (boolean) v.getTag(R.id.care_tv);
                // The tag holds the dataList index (the adapter position minus 5), not the adapter
                // position, so it can index dataList directly.
                int position = (int) v.getTag(R.id.add_photo_tag);
                if (FriendsListAdapter2.this.dataList != null && FriendsListAdapter2.this.dataList.
                        get(position)
                        != null) {
                    // The care tag is the follow state at bind time, so a click inverts it. A
                    // followed row (care true) becomes status 0, and an unfollowed row becomes
                    // status 1.
                    if (entity.care) {
                        FriendsListAdapter2.this.dataList
                                .get(position).setStatus(0);
                    } else {
                        FriendsListAdapter2.this.dataList
                                .get(position).setStatus(1);
                    }
                    // Counts the followed entries. When every recommendation is followed, for
                    // example 3 of 3, a TagHolder(2) is posted.
                    int count=0;
                    for (int i=0;i<dataList.size();i++){
                        if(dataList.get(i).getStatus()==1){
                        count++;}
                    }
                    if (count==dataList.size()){
                        KGLog.d("debug","count-->"+count);
                        EventBus.getDefault().post(new TagHolder(2));
                    }
                    // A full refresh rebinds every row, including the headers and the footer, so
                    // the follow button redraws from the new status.
                    FriendsListAdapter2.this.notifyDataSetChanged();
                }
                // The entity is posted whether or not the local list was updated, so subscribers
                // see every accepted click.
                EventBus.getDefault().post(entity);
            }
        }
    };


    /**
     * Forwards clicks on a row's name, avatar or whole item to the registered
     * FansItemClickListener. The clicked view's tag is the row's DataBean.
     */
    private SafeClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (fansClickListener != null) {
                fansClickListener.onFansListItemOnClick(v);
            }
        }
    };

    /**
     * dataList is kept by reference, so the caller's later changes to that list show after a
     * notify. titles and iconResIds are copied into lists here.
     */
    public FriendsListAdapter2(FriendsListActivity activity, Context context, ArrayList
            <RecommendInfo.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.activity = activity;
        titles = context.getResources().getStringArray(R.array
                .friends_relationship_item_head_strings);
        iconIds = new ArrayList<>();
        titleList = new ArrayList<>();
        Collections.addAll(titleList, titles);
        Collections.addAll(iconIds, iconResIds);

    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setOnFansItemClickListener(FansItemClickListener clickListener) {
        this.fansClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 builds a header, 1 the footer and 2 a recommendation row. Any other type
        // returns null.
        switch (viewType) {
            case 0:
                View headView = View.inflate(context, R.layout.head_friends_list_relationship,
                        null);
                viewHolder = new HeaderViewHolder(headView);
                break;
            case 1:
                View footView = View.inflate(context, R.layout.head_friends_relationship, null);
                viewHolder = new FooterViewHolder(footView);
                break;
            case 2:
                View itemView = View.inflate(context, R.layout.item_recommend_friends, null);
                viewHolder = new NewFriendsViewHolder(itemView);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(position);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.bind(position);
        } else if (holder instanceof NewFriendsViewHolder) {
            NewFriendsViewHolder itemViewHolder = (NewFriendsViewHolder) holder;
            itemViewHolder.bind(position);
        }

    }


    @Override
    public int getItemCount() {
        // Adds the 5 fixed rows (4 headers and 1 footer) to the recommendations. For example, 3
        // recommendations give 8 items.
        return dataList.size() + 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 are headers, position 4 is the footer, and everything after is a
        // recommendation. This must agree with getItemCount and with the offset of 5 in
        // NewFriendsViewHolder.bind.
        if (position <= 3) {
            return 0;
        } else if (position == 4) {
            return 1;
        } else {
            return 2;
        }

    }


    private class NewFriendsViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private FollowTextView followView;
        private TextView realNameView;
        private ImageView sourceIcon;
        private FrescoDraweeView avatarView;
        private ImageView vIcon;
        private RecommendInfo.DataBean dataBean;

        public NewFriendsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            followView = (FollowTextView) itemView.findViewById(R.id.care_tv);
            realNameView = (TextView) itemView.findViewById(R.id.new_friends_name);
            sourceIcon = (ImageView) itemView.findViewById(R.id.new_friends_icon);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            vIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bind(int position) {
            // Removes the 5 fixed rows. For example, adapter position 7 becomes dataList index 2.
            int realPosition = position - 5;
            // When the index is out of range, dataBean keeps whatever this recycled holder last
            // bound.
            if (realPosition >= 0 && realPosition < FriendsListAdapter2.this.dataList.size()) {
                dataBean = FriendsListAdapter2.this.dataList.get(realPosition);
            }

            if (dataBean != null) {
                avatarView.setTag(dataBean);
                nameView.setTag(dataBean);
                itemView.setTag(dataBean);
                // Appending an empty string turns the nickname into a String before it is passed
                // to setText.
                nameView.setText(dataBean.getNickname() + "");
                VipIconHelper.setVipIcon(dataBean.getBigv(), vIcon);
                realNameView.setText(dataBean.getRealname());
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(dataBean.getImg(),
                        500, 500));
                // A source of "1" shows the weibo icon, "2" shows the phone icon, and any other
                // value hides the icon.
                if ("1".equals(dataBean.getSource())) {
                    sourceIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable
                            .follow_icon_weibo));
                    sourceIcon.setVisibility(View.VISIBLE);
                } else if ("2".equals(dataBean.getSource())) {
                    sourceIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable
                            .follow_icon_phone));
                    sourceIcon.setVisibility(View.VISIBLE);
                } else {
                    sourceIcon.setVisibility(View.GONE);
                    realNameView.setText(dataBean.getRealname());
                }
                // The follow button is bound with or without a network. Without one, the toast
                // fires only for the first recommendation, so one pass shows it once, not once per
                // row.
                setFollowState(dataBean.getStatus() == 1, realPosition);
                if (!ToolUtils.checkNetwork(FriendsListAdapter2.this.context)) {
                    if (realPosition == 0) {
                        ToastUtils.show(FriendsListAdapter2.this.context, "亲，无网络咯，请检查你的网络哦");
                    }
                }
            }
            // The click listeners are attached even when no data was bound.
            nameView.setOnClickListener(itemClickListener);
            avatarView.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);

        }

        /**
         * 关注状态
         */
        private void setFollowState(boolean isFollowed, int position) {
            // These tags carry the list index, the current follow state and the numeric user id to
            // the shared careClickListener. Integer.parseInt throws NumberFormatException for a
            // uid that is not a decimal number.
            followView.setTag(R.id.add_photo_tag, position);
            followView.setTag(R.id.care_tv, isFollowed);
            String userId = dataBean.getUid();
            if (!TextUtils.isEmpty(userId)) {
                followView.setTag(R.id.rank_devote_care_, Integer.parseInt(userId));
            } else {
                // Clears any id left on this recycled view by an earlier binding.
                followView.setTag(R.id.rank_devote_care_, null);
            }
            followView.setOnClickListener(careClickListener);
            followView.setFollow(isFollowed);


        }
    }


    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView errorView;
        private View loadingView;
        private ViewGroup tipsLayout;

        public FooterViewHolder(View view) {
            super(view);

            errorView = (TextView) view.findViewById(R.id.net_error_tv);
            loadingView = view.findViewById(R.id.loadingLayout);
            tipsLayout = (ViewGroup) view.findViewById(R.id.tips_layout);

            // Retry asks the activity to reload and swaps the error text for the loading view
            // until the footer is bound again.
            errorView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (activity != null) {
                        activity.toGetDataList();
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        public void bind(int position) {
            // 32503 ("no data") disables the retry click, while 32501, 32502 and 32504 keep it
            // enabled. Any other non-zero code shows the tips layout but leaves the text and
            // enabled state from the previous bind.
            if (errorCode != 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (errorCode == 32502) {
                    errorView.setText("网络堵车了，点击重试");
                    errorView.setEnabled(true);
                } else if (errorCode == 32503) {
                    errorView.setText("暂无数据");
                    errorView.setEnabled(false);
                } else if (errorCode == 32501) {
                    errorView.setText("服务器开小差");
                    errorView.setEnabled(true);
                } else if (errorCode == 32504) {
                    errorView.setText("发生未知错误");
                    errorView.setEnabled(true);
                }
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }

    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private TextView tipView;
        private HorizontalShareDialog dialog;

        public HeaderViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.friends_icon);
            nameView = (TextView) view.findViewById(R.id.friends_name);
            tipView = (TextView) view.findViewById(R.id.tip);

            // The whole header row is the click target, and this holder handles the click itself.
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // The title and icon are set only for positions that have a title. iconIds is read at
            // that same position.
            if (position >= 0 && position < FriendsListAdapter2.this.titleList.size()) {
                nameView.setText(FriendsListAdapter2.this.titleList.get(position));
                iconView.setImageDrawable(SkinManager.getInstance().getDrawable(FriendsListAdapter2
                        .this.iconIds.get(position)));
                KGLog.d("debug", "icons[position]-->" + FriendsListAdapter2.this.iconResIds[position]);
            }
            // Sets each header's tip. A friendsCount of "3" shows "3位好友", and an empty one hides
            // the tip. A playingCount of "5" shows "5位在玩", while an empty count or "0" shows a
            // fixed prompt.
            switch (position) {
                case  0:
                    if (!TextUtils.isEmpty(FriendsListAdapter2.this.friendsCount)){
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(String.format("%s位好友",FriendsListAdapter2.this.friendsCount));
                    }else {
                        tipView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(FriendsListAdapter2.this.playingCount) || "0".equals(FriendsListAdapter2.this.playingCount)) {
                        tipView.setText("发现入驻好友");
                    } else {
                        tipView.setText(FriendsListAdapter2.this.playingCount + "位在玩");
                    }
                    tipView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText("可获得豆豆奖励哦");
                    break;
                case 3:
                    tipView.setVisibility(View.GONE);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // getAdapterPosition is -1 when the holder has no current position, so the check skips
            // a stale click. Header holders sit only at positions 0 to 3, which keeps the index
            // inside iconResIds.
            if (getAdapterPosition() >= 0) {
                switch (FriendsListAdapter2.this.iconResIds[getAdapterPosition()]) {
                    case R.drawable.friend_icon_new:
                        // Clears the new-friends count and posts NewFriendsRedTipEvent(2). No
                        // refresh happens here, so the count tip disappears at the next rebind.
                        FriendsListAdapter2.this.friendsCount="";
                        EventBus.getDefault().post(new NewFriendsRedTipEvent(2));
                        AddConcernStats.addConcernNewFriends();
                        intent.setClass(context, NewFriendsListActivity.class);
                        context.startActivity(intent);
                        break;
                    case R.drawable.friend_icon_phone:
                        AddConcernStats.addConcernMailListFriends();
                        intent.setClass(context, FindFriendsActivity.class);
                        // The contact-finding screen gets the stored bind status and an
                        // action_friends value of 1.
                        intent.putExtra("phoneBindStatus", FriendsListAdapter2.this.phoneBindStatus);
                        intent.putExtra("action_friends", 1);
                        context.startActivity(intent);
                        break;
                    case R.drawable.friend_icon_invite:
                        AddConcernStats.addConcernInvitation();
                        // The share dialog is built once per header holder and reused on later
                        // clicks.
                        if (dialog == null) {
                            dialog = new HorizontalShareDialog(activity, new ShareContentProvider());
                            dialog.setShareListener(new ShareListener() {
                                @Override
                                public void onCancel(int platform, ShareCancel cancelInfo) {

                                }

                                @Override
                                public void onComplete(int platform, ShareCompleteInfo callback) {
                                    // PairHolder(2) is posted for a completed share on every
                                    // platform except 107.
                                    if(platform!=107){
                                        EventBus.getDefault().post(new PairHolder(2));
                                    }
                                }

                                @Override
                                public void onError(int type, ShareError result) {

                                }

                                @Override
                                public void onStart(int type) {

                                }
                            });
                        }
                        dialog.show();
                        break;
                    case R.drawable.friend_icon_musician:
                        AddConcernStats.addConcernMusician();
                        intent.setClass(context, MusicianListActivity.class);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    public interface FansItemClickListener {
        void onFansListItemOnClick(View v);
    }


    /**
     * Each setter stores its value and rebinds the whole list, so a header reflects the change
     * straight away.
     */
    public void setPhoneBindStatus(int phoneBindStatus) {
        this.phoneBindStatus = phoneBindStatus;
        notifyDataSetChanged();
    }

    public void setCounts(String playingCount, String secondaryCount) {
        this.playingCount = playingCount;
        this.secondaryCount = secondaryCount;
        notifyDataSetChanged();
    }

    public void setHeaderState(int headerState) {
        this.headerState = headerState;
        notifyDataSetChanged();
    }

    public void setFriendsCount(String friendsCount) {
        this.friendsCount = friendsCount;
        notifyDataSetChanged();
    }

    /**
     * Matches the first entry whose uid equals the decimal form of userId (for example, 42 matches
     * "42"), marks it not followed (status 0) and refreshes. If nothing matches, the list is still
     * refreshed.
     */
    public void cancelFollowStatus(int userId) {
        String string=String.valueOf(userId);
        for (int i=0;i<dataList.size();i++){
            if(dataList!=null&&string.equals(dataList.get(i).getUid())){
                dataList.get(i).setStatus(0);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
