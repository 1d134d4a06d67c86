/*
 * Lists users as rows with avatar, name, a styled fan count and a follow toggle; tapping a row
 * opens that user's visitor page. The follow button checks login, records the bound user in
 * followTarget, and calls FollowManager with one of two callbacks held by each holder. On success,
 * a callback flips the stored follow flag and calls notifyDataSetChanged so the button redraws
 * from that flag. It then posts an IntStringHolder on EventBus carrying 1 or 0 and the target id.
 * The button's look comes only from the user's isFollow value in bindView.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.fragments.BaseVisitorFragment;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class WorkSongVisitorUserItemAdapter extends TempletRecyclerViewAdapter3 {
    public WorkSongVisitorUserItemAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate3(parent, R.layout.adapter_visitor_work_item_user, false);
        // The adapter is passed as the holder's PathInfo, and every view type uses the same user
        // row layout.
        return new UserViewHolder(itemView, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private class UserViewHolder extends TempletBaseVH2<User> {
        private FrescoDraweeView photo;
        private ImageView followButton;
        private TextView nameText;
        private TextView fansText;

        public UserViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View v) {
            photo = v.findViewById(R.id.user_photo);
            followButton = v.findViewById(R.id.user_follow);
            nameText = v.findViewById(R.id.user_name);
            fansText = v.findViewById(R.id.user_fans);
        }

        @Override
        protected void setupListeners() {
            followButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A logged-out user gets the login panel and no request is sent.
                    if (!MyApplication.getInstance().isLogin) {
                        LoginPanel.requireLogin(getContext());
                        return;
                    }
                    // Captured here because the callbacks run later and read followTarget, not
                    // data. If the holder is rebound to another user in the meantime, the update
                    // still lands on the user who was tapped.
                    followTarget = data;
                    // isFollow 0 follows and 1 unfollows. Any other value makes the tap do nothing
                    // after the login check.
                    if (data.getIsFollow() == 0) {
                        FollowManager.getInstance().follow(data.getId(), this.getClass().getSimpleName(), followCallback);
                    } else if (data.getIsFollow() == 1) {
                        FollowManager.getInstance().unfollow(data.getId(), this.getClass().getSimpleName(), unfollowCallback);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toVisitorActivity(getContext(), data.getId(), data);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photo.setImageURI(data.getPhoto());
            nameText.setText(data.getName());
            // The formatted fan count is coloured c8 and made bold, then the suffix label is
            // appended at 90% of the text size.
            SpannableStringBuilder span = new SpannableStringBuilder(ToolUtils.getFormatNumber(data.getTotalFans()));
            span.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString s2 = new SpannableString(" 粉丝");
            s2.setSpan(new RelativeSizeSpan(0.9f), 0, s2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(s2);
            fansText.setText(span);

            // Only 1 shows the selected, followed icon. 0 and any other value show the follow
            // icon, unselected.
            if (data.getIsFollow() == 1) {
                followButton.setSelected(true);
                followButton.setImageResource(R.drawable.followed_grey_6990);
            } else {
                followButton.setSelected(false);
                followButton.setImageResource(R.drawable.follow_6990);
            }
        }

        private User followTarget;

        private FollowManager.FollowCallback followCallback = new FollowManager.FollowCallback() {
            @Override
            public void onSuccess(int targetId) {
                // The toast needs an Activity, so it is skipped when the holder's context is not
                // one. The flag update and the event still happen.
                if (getContext() instanceof Activity) {
                    BaseVisitorFragment.showToast((Activity) getContext(), "关注成功( ^ U ^ )ノ~Y O");
                }
                followTarget.setIsFollow(1);
                notifyDataSetChanged();

                // Lets other listeners stay in sync: the int is the new follow state and the
                // string is the target id.
                IntStringHolder event = new IntStringHolder(1, String.valueOf(targetId));
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailed(int code, String message) {
                ToolUtils.showToast(getContext(), message);
                // Refreshing after a failure redraws the button from the unchanged flag.
                notifyDataSetChanged();
            }
        };

        private FollowManager.UnfollowCallback unfollowCallback = new FollowManager.UnfollowCallback() {
            @Override
            public void onSuccess(int targetId) {
                if (getContext() instanceof Activity) {
                    BaseVisitorFragment.showToast((Activity) getContext(), "取消关注成功");
                }
                followTarget.setIsFollow(0);
                notifyDataSetChanged();

                IntStringHolder event = new IntStringHolder(0, String.valueOf(targetId));
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailed(int code, String message) {
                // Unlike a failed follow, this does not refresh the list. The flag was never
                // changed, so the button still shows the followed state.
                ToolUtils.showToast(getContext(), message);
            }
        };
    }
}
