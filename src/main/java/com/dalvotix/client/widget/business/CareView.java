/*
 * A follow or unfollow button for a User, with three display models. bindWithFollow hides the
 * button for the signed-in user's own profile and otherwise draws the given state. The click
 * listener is installed when disableFakeBold runs. It requires login, blocks the button for one
 * second and reports stats. It then follows or unfollows through FollowManager, or, in model 2
 * when already followed, hands the click to doClickListener. The button does not change until a
 * FollowManager callback arrives. The callbacks notify careListener and post an IntStringHolder on
 * EventBus. They redraw only when the result's uid matches the bound user. setFollowState lets
 * outside code push in a new state.
 */
package com.dalvotix.client.widget.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

public class CareView extends FollowTextView {

    private boolean followed = false;
    private User user;
    private int model = 0;//0关注后隐藏，1显示关注样式，2显示关注样式且已关注时点击交给外部处理
    private String sourceName;

    public CareView(Context context) {
        super(context);
    }

    public CareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The user must not be null. Its follow state comes from getIsFollow() == 1.
     */
    public CareView bind(User user) {
        CareView view = bindWithFollow(user, user.getIsFollow() == 1);
        return view;
    }

    public CareView bindWithFollow(User user, boolean followed) {
        this.user = user;
        this.followed = followed;
        // The id is compared with UserApi.getUserId(). In model 0, visibility for other users is
        // set through updateFollow.
        if (user.getId() != UserApi.getUserId()) {
            if (model == 1 || model == 2) {
                setVisibility(View.VISIBLE);
            }
            updateFollow(this.followed);
        } else {
            // For the signed-in user's own profile, models 1 and 2 keep the button's space with
            // INVISIBLE and model 0 removes it with GONE. Any other model leaves visibility
            // unchanged.
            switch (model) {
                case 0:
                    setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    setVisibility(View.INVISIBLE);
                    break;
            }
        }
        return this;
    }
    public CareView bindWithSource(User user, boolean followed,String name) {
        sourceName = name;
        return bindWithFollow(user,followed);
    }

    @Override
    protected void disableFakeBold() {
        super.disableFakeBold();
        // This is a plain listener with no debounce, so the one-second disable is the only guard
        // against repeat taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == user) return;
                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }
                setEnabled(false);
                CareView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(true);
                    }
                },1000);
                // Stats are reported on every logged-in click, for both follow and unfollow,
                // before any request is sent.
                if (!TextUtils.isEmpty(sourceName)) {
                    CommunityStats.reportUserFollow(CommunityStats.getPostLikeAltIndex(sourceName));
                }
                if (followed) {
                    // In model 2, a click on a followed user sends no request and does not change
                    // the state.
                    if (model == 2) {
                        if (null != doClickListener) {
                            doClickListener.onDoClick();
                        }
                    } else {
                        // The button is not changed before the request. The unfollow result
                        // decides the state.
                        FollowManager.getInstance().unfollow(user.getId(),
                                getContext().getClass().getSimpleName(),
                                unfollowCallback);
                    }
                } else {
                    FollowManager.getInstance().follow(user.getId(),getContext().getClass().getSimpleName(), followCallback);
                }
            }
        });
    }
    public void setDoClick(OnDoClickListener listener) {
        doClickListener = listener;
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * The uid check means a view rebound to another user ignores the visual result for the earlier
     * user. The toast, listener call and event still go out.
     */
    private FollowManager.FollowCallback followCallback = new FollowManager.FollowCallback() {
        @Override
        public void onSuccess(int uid) {
            ToolUtils.showToast(getContext(),"关注成功");
            if(null != careListener){
                careListener.onFollowChanged(uid,true);
            }
            // The event carries 1 for a follow and 0 for an unfollow, together with the uid as a
            // string.
            EventBus.getDefault().post(new IntStringHolder(1,String.valueOf(uid)));
            if (uid == user.getId()) updateFollow(true);
        }

        @Override
        public void onFailed(int uid, String msg) {
            ToolUtils.showToast(getContext(),msg);
            if (uid == user.getId()) updateFollow(false);
        }
    };

    private FollowManager.UnfollowCallback unfollowCallback = new FollowManager.UnfollowCallback() {

        @Override
        public void onSuccess(int uid) {
            ToolUtils.showToast(getContext(),"取消关注成功");
            if(null != careListener){
                careListener.onFollowChanged(uid,false);
            }
            EventBus.getDefault().post(new IntStringHolder(0,String.valueOf(uid)));
            if (uid == user.getId()) updateFollow(false);
        }

        @Override
        public void onFailed(int uid, String msg) {
            // A failed unfollow shows no toast and restores the followed state.
            if (uid == user.getId()) updateFollow(true);
        }
    };

    /**
     * Model 0 only toggles visibility and never calls setFollow. Models 1 and 2 only call
     * setFollow.
     */
    private void updateFollow(boolean followed) {
        this.followed = followed;
        if (model != 0) {
            setFollow(followed);
        } else {
            if (followed) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created on first use and reused. A null result from LoginPanel checks is not involved,
     * because a true result from requireLogin returns first.
     */
    private com.dalvotix.client.widget.LogoutDialog loginDialog;
    public void showLoginDialog(){

        if(LoginPanel.requireLogin(getContext()))
            return;
        if(null == loginDialog){
            loginDialog = new LogoutDialog(getContext())
                    .setCancelText("取消")
                    .setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(getContext(),LoginActivity.class);
                            getContext().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
        loginDialog.show();
    }
    public interface OnCareChangeListener {
        void onFollowChanged(int uid, boolean followed);
    }


    public interface OnDoClickListener {
        void onDoClick();
    }

    private OnDoClickListener doClickListener;


    /**
     * A user must already be bound, because its id is read. A uid of 0, or another user's id, is
     * ignored. The new state is also written into the User, so a later bind(user) reads it back.
     */
    public void setFollowState(int uid, boolean followed) {
        if (uid == 0|| uid != user.getId()) {
            return;
        }
        user.setIsFollow(followed?1:0);
        this.followed = followed;
        updateFollow(followed);
    }
    /**
     * Notified after each successful follow or unfollow, with the uid and the new state.
     */
    public void setCareCallback(OnCareChangeListener listener) {
        careListener = listener;
    }

    private OnCareChangeListener careListener;
}
