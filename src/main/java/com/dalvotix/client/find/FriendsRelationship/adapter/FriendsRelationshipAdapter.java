/*
 * Feeds a RecyclerView on the friends screen with three kinds of rows: four fixed entry rows, one
 * status row for loading errors, and one row per recommended user in dataList. getItemViewType
 * picks the kind by position, and onCreateViewHolder and onBindViewHolder dispatch to the matching
 * holder. Setters on the adapter store counts and error codes that the holders read when bound.
 * Entry rows open other screens, the contacts permission flow or a share dialog. User rows share
 * one click listener that forwards to FansListListener and one follow listener that flips the
 * user's status in dataList and posts a RecommendCareEntity on the EventBus.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.dialog.share.ShareContentProvider;
import com.dalvotix.client.find.FriendsRelationship.FindFriendsActivity;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.MusicianListActivity;
import com.dalvotix.client.find.FriendsRelationship.NewFriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class FriendsRelationshipAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to the constructor; row p (p >= 5) shows element p - 5, and follow clicks
     * rewrite statuses in this same list.
     */
    private ArrayList<RecommendInfo.DataBean> dataList;
    private Context context;
    /**
     * Passed on to FindFriendsActivity as the phoneBindStatus extra.
     */
    private int phoneBindStatus;
    private ArrayList<String> headTitleList;
    private String[] headTitles;
    /**
     * Icon per entry row, in row order; HeadViewHolder.onClick switches on this array to decide
     * what a row does, so reordering it changes each row's action.
     */
    private Integer[] headIcons = {R.drawable.friend_icon_new, R.drawable.friend_icon_phone, R.drawable.friend_icon_invite, R.drawable.friend_icon_musician};
    /**
     * Any non-zero value makes the status row show a message; 0 hides its tips layout.
     */
    private int errorCode = 0;
    /**
     * Tip count for entry row 0; null or empty hides the tip.
     */
    private String friendCount;
    /**
     * Tip count for entry row 1; null, empty or "0" shows the fallback text instead.
     */
    private String playingCount;
    private String playingText;
    private FansListListener fansListener;

    private int headerFlag;

    private ArrayList<Integer> headIconIds;
    /**
     * Used for the retry link's reload and as the host of the share dialog.
     */
    private FriendsListActivity activity;

    /**
     * Stores the code read by CenterVH.bind without calling notifyDataSetChanged, so the change
     * shows on the next bind of the status row.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Copies the title string-array resource and the icon array into lists for
     * HeadViewHolder.bind; context supplies resources and starts activities.
     */
    public FriendsRelationshipAdapter(FriendsListActivity activity, Context context, ArrayList<RecommendInfo.DataBean> dataList, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.dataList = dataList;
        this.activity = activity;
        headTitles = context.getResources().getStringArray(R.array.friends_relationship_item_head_strings);
        headIconIds = new ArrayList<>();
        headTitleList = new ArrayList<>();
        Collections.addAll(headTitleList, headTitles);
        Collections.addAll(headIconIds, headIcons);
    }

    public void setFansListener(FansListListener fansListener) {
        this.fansListener = fansListener;
    }

    /**
     * Views are inflated with no parent. getItemViewType only yields 0 to 2; any other viewType
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view1 = View.inflate(context, R.layout.head_friends_list_relationship, null);
                return new HeadViewHolder(view1);
            case 1:
                View view2 = View.inflate(context, R.layout.head_friends_relationship, null);
                return new CenterVH(view2, this);
            case 2:
                View view3 = View.inflate(context, R.layout.item_recommend_friends, null);
                return new BottomVH(view3, this);
            default:
                break;
        }
        return null;
    }

    /**
     * Requests contacts access through PermissionUtils with a rationale text. When the call
     * returns true the screen opens at once; otherwise opening is left to the first Runnable, and
     * the second Runnable does nothing.
     */
    private boolean checkContactsPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_CONTACTS);
        if (PermissionUtils.requestWithRationale("rational_contacts_key",
                context,
                permissions,
                "用于向你展示和推荐好友。",
                new Runnable() {
                    @Override
                    public void run() {
                        openFindFriends();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                })) {
            openFindFriends();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records a stat and opens FindFriendsActivity with the phone bind status and action_friends
     * set to 1.
     */
    private void openFindFriends() {

        Intent intent = new Intent();
        AddConcernStats.addConcernMailListFriends();
        intent.setClass(context, FindFriendsActivity.class);
        intent.putExtra("phoneBindStatus", phoneBindStatus);
        intent.putExtra("action_friends", 1);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).bind(position);
        } else if (holder instanceof CenterVH) {
            ((CenterVH) holder).bind(position);
        } else if (holder instanceof BottomVH) {
            ((BottomVH) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Four entry rows plus one status row come before the users; for 3 users this returns 8,
        // and positions 5 to 7 map to indices 0 to 2.
        return dataList.size() + 5;
    }

    public void setPhoneBindStatus(int phoneBindStatus) {
        this.phoneBindStatus = phoneBindStatus;
        notifyDataSetChanged();
    }


    public void setPlayingInfo(String data, String text) {
        playingCount = data;
        this.playingText = text;
        notifyDataSetChanged();
    }

    public void setHeaderFlag(int headerFlag) {
        this.headerFlag = headerFlag;
        notifyDataSetChanged();
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
        notifyDataSetChanged();
    }

    /**
     * Sets the first row whose uid string equals uid to status 0, which BottomVH shows as not
     * followed, then refreshes the whole list.
     */
    public void markFollowedByUid(int uid) {
        String str = String.valueOf(uid);
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList != null && str.equals(dataList.get(i).getUid())) {
                dataList.get(i).setStatus(0);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public interface FansListListener {
        void onFansListItemOnClick(View view);
    }

    // 0-3: head entries, 4: status/tips row, the rest: recommended users
    @Override
    public int getItemViewType(int position) {
        if (position <= 3) {
            return 0;
        }else if (position == 4){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Entry row: bind fills the title, icon and tip by position, and onClick acts on the row's
     * icon.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameText;
        private TextView tipText;
        /**
         * Created on the first invite click and reused for later clicks on this holder.
         */
        private HorizontalShareDialog shareDialog;

        public HeadViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.friends_icon);
            nameText = (TextView) itemView.findViewById(R.id.friends_name);
            tipText = (TextView) itemView.findViewById(R.id.tip);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Guards the title list, whose length comes from a resource array rather than from
            // code.
            if (position >= 0 && position < headTitleList.size()) {
                nameText.setText(headTitleList.get(position));
                iconView.setImageDrawable(SkinManager.getInstance().getDrawable(headIconIds.get(position)));
                KGLog.d("debug", "icons[position]-->" + String.valueOf(headIcons[position]));
            }
            switch (position) {
                case 0:
                    if (!TextUtils.isEmpty(friendCount)) {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(String.format("%s位好友", friendCount));
                    } else {
                        tipText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // A count of "0" is treated like a missing one.
                    if (!TextUtils.isEmpty(playingCount) && !"0".equals(playingCount)) {
                        tipText.setText(playingCount + "位在玩");
                    } else {
                        tipText.setText("发现入驻好友");
                    }
                    tipText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("可获得豆豆奖励哦");
                    break;

                case 3:
                    tipText.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // getAdapterPosition is negative while the row is being removed or laid out, so such a
            // click is ignored.
            if (getAdapterPosition() < 0) return;
            switch (headIcons[getAdapterPosition()]) {
                case R.drawable.friend_icon_new:
                    // Clearing the count hides the friend-count tip the next time row 0 is bound.
                    friendCount = "";
                    EventBus.getDefault().post(new NewFriendsRedTipEvent(2));
                    AddConcernStats.addConcernNewFriends();
                    intent.setClass(context, NewFriendsListActivity.class);
                    context.startActivity(intent);
                    break;

                case R.drawable.friend_icon_phone:

                    checkContactsPermission();
                    break;

                case R.drawable.friend_icon_invite:
                    AddConcernStats.addConcernInvitation();
                    if (shareDialog == null) {
                        shareDialog = new HorizontalShareDialog(activity, new ShareContentProvider());
                        shareDialog.setShareListener(new ShareListener() {
                            @Override
                            public void onStart(int i) {

                            }

                            @Override
                            public void onError(int i, ShareError shareError) {

                            }

                            @Override
                            public void onCancel(int i, ShareCancel shareCancel) {

                            }

                            @Override
                            public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {
                                // Every completed share except those reported with platform code
                                // 107 posts an InviteRewardEvent of type 2.
                                if (i != 107) {
                                    EventBus.getDefault().post(new InviteRewardEvent(2));
                                }
                            }
                        });
                    }
                    shareDialog.show();
                    break;

                case R.drawable.friend_icon_musician:
                    AddConcernStats.addConcernMusician();
                    intent.setClass(context, MusicianListActivity.class);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by name, avatar and whole-row clicks of user rows; the clicked view carries the row's
     * DataBean as its tag, set in BottomVH.bind.
     */
    private DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (fansListener != null) {
                fansListener.onFansListItemOnClick(v);
            }
        }
    };

    /**
     * Status row at position 4: shows a message for errorCode, or hides its tips layout when the
     * code is 0.
     */
    private class CenterVH extends BasePathVH {

        private TextView errorText;
        private View loadingView;
        private ViewGroup tipsLayout;

        public CenterVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            errorText = (TextView) itemView.findViewById(R.id.net_error_tv);
            loadingView = itemView.findViewById(R.id.loadingLayout);
            tipsLayout = (ViewGroup) itemView.findViewById(R.id.tips_layout);
            // Retry asks the activity to reload and swaps the message for the loading view until
            // the next bind.
            errorText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (activity != null) {
                        activity.toGetDataList();
                        errorText.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Hidden once at creation when personal recommendations are off; bind never makes it
            // visible again.
            if(!PopupManager.getInstance().isPersonalRecEnabled()) {
                itemView.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            // Each known code sets its own text, and 32503 disables the link so that message
            // cannot trigger a retry. An unknown non-zero code keeps whatever text was shown
            // before.
            if (errorCode != 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (errorCode == 32502) {
                    errorText.setText("网络堵车了，点击重试");
                    errorText.setEnabled(true);
                } else if (errorCode == 32503) {
                    errorText.setText("暂无数据");
                    errorText.setEnabled(false);
                } else if (errorCode == 32501) {
                    errorText.setText("服务器开小差");
                    errorText.setEnabled(true);
                } else if (errorCode == 32504) {
                    errorText.setText("发生未知错误");
                    errorText.setEnabled(true);
                }
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }


    private class BottomVH extends BasePathVH {

        private TextView nameText;
        private FollowTextView careButton;
        private TextView realNameText;
        private ImageView sourceIcon;
        private RecommendInfo.DataBean dataBean;
        private FrescoDraweeView avatarView;
        private ImageView vIcon;

        public BottomVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            nameText = (TextView) itemView.findViewById(R.id.user_name);
            careButton = (FollowTextView) itemView.findViewById(R.id.care_tv);
            realNameText = (TextView) itemView.findViewById(R.id.new_friends_name);
            sourceIcon = (ImageView) itemView.findViewById(R.id.new_friends_icon);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            vIcon = (ImageView)itemView.findViewById(R.id.user_v);
            if(!PopupManager.getInstance().isPersonalRecEnabled()) {
                itemView.setVisibility(View.GONE);
            }
        }


        public void bind(int position) {
            // Skips the five rows above the users.
            int index = position - 5;
            if (index >= 0 && index < dataList.size()) {
                dataBean = dataList.get(index);
            }
            // When index is out of range, dataBean keeps the value from this holder's previous
            // bind.
            if (dataBean != null) {
                // The DataBean tag is how the receiver of itemClickListener learns which user was
                // clicked.
                avatarView.setTag(dataBean);
                nameText.setTag(dataBean);
                itemView.setTag(dataBean);
                nameText.setText("" + dataBean.getNickname());
                HonorPicLoader.loadHonorPic(dataBean.getBigv(),vIcon);
                realNameText.setText(dataBean.getRealname());
                // Asks ToolUtils.getPhoto for a 500x500 version of the image URL.
                avatarView.setCustomImgUrl(ToolUtils.getPhoto(dataBean.getImg(), 500, 500));

                /**
                 * 来源（1:微博;2:通讯录)
                 */
                if ("1".equals(dataBean.getSource())) {
                    sourceIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_weibo));
                    sourceIcon.setVisibility(View.VISIBLE);
                } else if ("2".equals(dataBean.getSource())) {
                    sourceIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_phone));
                    sourceIcon.setVisibility(View.VISIBLE);
                } else {
                    sourceIcon.setVisibility(View.GONE);
                    realNameText.setText(dataBean.getRealname());
                }
                //设置关注状态

                // Status 1 is shown as followed. The follow button is bound with or without a
                // network.
                updateCareButton(dataBean.getStatus() == 1, index);
                if (!ToolUtils.checkNetwork(context)) {
                    // Toasts only for the first item, so the offline message appears once per pass
                    // rather than once per row.
                    if (index == 0) {
                        ToastUtils.show(context, "亲，无网络咯，请检查你的网络哦");
                    }
                }
            }
            nameText.setOnClickListener(itemClickListener);
            avatarView.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);
        }

        private void updateCareButton(boolean isCare, int position) {
            // These tags carry the data index, the follow state and the numeric uid to the shared
            // careClickListener. When uid is empty, the uid tag is cleared.
            careButton.setTag(R.id.add_photo_tag, position);
            careButton.setTag(R.id.care_tv, isCare);
            String tmpUid = dataBean.getUid();
            if (!TextUtils.isEmpty(tmpUid)) {
                careButton.setTag(R.id.rank_devote_care_, Integer.parseInt(tmpUid));
            } else {
                careButton.setTag(R.id.rank_devote_care_, null);
            }
            careButton.setOnClickListener(careClickListener);
            careButton.setFollow(isCare);
        }
    }

    private View.OnClickListener careClickListener = new View.OnClickListener() {
        // A click within 500 ms of the previous one is dropped; Math.abs also drops it when the
        // clock moved backwards by less than that.
        private int minIntervalMillis = 500;
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < minIntervalMillis) {
                KGLog.d("debug","点击太快了");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            RecommendCareEntity entity = new RecommendCareEntity();
            entity.eventTag = 2;
            // The uid tag is null when the row's uid was empty, which leaves userId at its
            // default.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                entity.userId = (int) v.getTag(R.id.rank_devote_care_);
            }
            entity.care = (Boolean) v.getTag(R.id.care_tv);
            // This tag holds the dataList index stored by updateCareButton, not the adapter
            // position.
            int position = (int) v.getTag(R.id.add_photo_tag);
            if (dataList != null && dataList.get(position) != null) {
                // Flips the stored status: a followed row (care true) becomes 0 and an unfollowed
                // one becomes 1, so the next bind shows the new state.
                if (entity.care) {
                    dataList.get(position).setStatus(0);
                } else {
                    dataList.get(position).setStatus(1);
                }
                int count = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getStatus() == 1) {
                        count++;
                    }
                }
                // Posts RelationEvent(2) once every user in the list is followed; with 3 users,
                // all three statuses must be 1.
                if (count == dataList.size()) {
                    KGLog.d("debug", "count-->" + count);
                    EventBus.getDefault().post(new RelationEvent(2));
                }
                notifyDataSetChanged();
            }
            // The entity (eventTag 2, userId, and care as it was before the click) goes out on the
            // EventBus for subscribers to act on.
            EventBus.getDefault().post(entity);
        }
    };
}
