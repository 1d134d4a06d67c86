/*
 * Shows recommended users as rows with avatar, badge, name and reason, and every row draws its
 * background from the one User held by the adapter. Clicking a row opens that user's visitor page.
 * The follow and unfollow buttons update the row before the FollowManager request runs and roll it
 * back if the request fails. setUser refreshes every row because each row's background depends on
 * it.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 用户页-游客模式的用户列表
 */
public class FcousRecOutAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Owner whose photo becomes the background of every row; while it is null, no background is
     * loaded.
     */
    private User user;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout and holder regardless of viewType.
        return buildViewHolder(parent, viewType);
    }

    public FcousRecOutAdapter(PathInfo pathInfo, ArrayList items) {
        super(pathInfo, items);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate2(R.layout.item_singer_visitor_out_fcous_rec, parent, false), this);
    }

    public void setUser(User user) {
        this.user = user;
        // A full refresh is needed because every bound row's background reads this field.
        notifyDataSetChanged();
    }

    /**
     * data is the FcousRecUser currently bound to this holder.
     */
    class VH extends TempletBaseVH2<FcousRecUser> {

        private FrescoDraweeView backgroundView;
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private TextView nameView;
        private TextView reasonView;
        private TextView followButton;
        /**
         * updateFollowState keeps exactly one of followButton and cancelFollowView visible: the
         * former when not following, the latter when following.
         */
        private TextView cancelFollowView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View parent) {
            backgroundView = (FrescoDraweeView) parent.findViewById(R.id.iv_bg);
            avatarView = (FrescoDraweeView) parent.findViewById(R.id.iv_user_icon);
            vipIcon = (ImageView) parent.findViewById(R.id.user_v);
            nameView = (TextView) parent.findViewById(R.id.name);
            reasonView = (TextView) parent.findViewById(R.id.reason);
            followButton = (TextView) parent.findViewById(R.id.care_tv);
            cancelFollowView = (TextView) parent.findViewById(R.id.care_iv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Ignores clicks that arrive before any item is bound.
                    if (data == null) {
                        return;
                    }
                    ActivityUtils.toVisitorActivity(getContext(), data.getId(), data);
                    UmsEventLogger.reportClick20164(String.valueOf(data.getId()));
                }
            });
            followButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Acts only when isFollow is 0. updateFollowState(true) then sets the flag and
                    // hides this button before the request, so a repeat click cannot send a second
                    // follow.
                    if (data.getIsFollow() == 0) {
                        updateFollowState(true);
                        // The item is captured because the holder may be rebound to another item
                        // before the callback runs.
                        final FcousRecUser item = data;
                        FollowManager.getInstance().follow(item.getId(), "", new FollowManager.FollowCallback() {
                            @Override
                            public void onSuccess(int code) {
                                ToastUtils.show(getContext(), "关注成功");
                                UmsEventLogger.reportClick20168(String.valueOf(item.getId()));
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                ToastUtils.show(getContext(), msg);
                                // If the holder still shows the same item, its views are rolled
                                // back. If it was recycled, only the captured item's flag is
                                // reset, so the other item's row is left alone.
                                if (data == item) {
                                    updateFollowState(false);
                                } else {
                                    item.setIsFollow(0);
                                }
                            }
                        });
                    }
                }
            });
            cancelFollowView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Any nonzero isFollow counts as following.
                    if (data.getIsFollow() != 0) {
                        updateFollowState(false);
                        FollowManager.getInstance().unfollow(data.getId(), "", new FollowManager.UnfollowCallback() {
                            @Override
                            public void onSuccess(int code) {
                                ToastUtils.show(getContext(), "取消关注成功");
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                ToastUtils.show(getContext(), msg);
                                // On failure, the followed state is restored on whatever item the
                                // holder shows at that moment.
                                updateFollowState(true);
                            }
                        });
                    }
                }
            });
        }

        /**
         * The flag is written back to the bound item along with the view changes, so a later
         * rebind shows the same state.
         */
        private void updateFollowState(boolean isFollow) {
            if (isFollow) {
                data.setIsFollow(1);
                cancelFollowView.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
            } else {
                data.setIsFollow(0);
                cancelFollowView.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void bindView(int position) {
            if (user != null) {
                // The adapter user's photo is loaded with the size argument 200 and is the same
                // for every row.
                backgroundView.loadResizedImage(user.getPhoto(), 200);
            }
            avatarView.setImageURI(data.getPhoto());
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIcon);
            nameView.setText(data.getName());
            reasonView.setText(data.getRecReason());
            // Any nonzero isFollow shows the row as followed.
            updateFollowState(data.getIsFollow() == 0 ? false : true);
        }
    }
}
