/*
 * Shows a paged list of recommended people to follow, with a search button, on top of a
 * list-activity template. Requests go through a FriendsActionRequest that serves as both the
 * template's logic and its list logic. Every reply comes back to onLogicCallback, which switches
 * on a result code to update the adapter, show toasts or open screens. The onEventMainThread
 * handlers react to posted events by sending further requests or editing items. Weibo binding
 * takes several steps: the code-8 reply stores weiboStatus, a CountEvent starts Sina
 * authorisation, its result picks a bind or follow request, and the replies under codes 5 and 17
 * save the credentials and open FindFriendsActivity.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.sina_module.SinaUserInfo;
import com.zaltatro.sina_module.ShareCallback;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FriendsRelationship.event.CountEvent;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.find.FriendsRelationship.adapter.FriendsRelationshipAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.FriendsActionRequest;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsNotifyInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.live.model2.IntHolder;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.login.onekey.quicklogin.ThirdPartyLogin;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.OffsetDecoration;
import com.dalvotix.client.widget.RewardDialog;

public class FriendsListActivity extends TDataListActivity implements FriendsRelationshipAdapter.FansListListener {
    private MessageLoadingDialog loadingDialog;
    private String currentUserId;
    /**
     * Both statuses are set from the code-8 notify reply. In bindSinaAccount, weiboStatus 0 leads
     * to a bind request and 1 to a follow request.
     */
    private int mobileStatus, weiboStatus;//绑定状态
    private String weiboTotal, mobileTotal; //绑定好友数量
    private String weiboFriend, mobileFriend;
    /**
     * The Sina authorisation callback fills these fields and codes 5 and 17 write them to
     * SinaInfo. They keep their last values, so a later reply saves whatever the most recent
     * authorisation stored.
     */
    private String sinaUid, sinaToken, sinaSecret;
    private long sinaExpireTime;
    /**
     * The RecommendCareEntity handler sets this before the follow request, so the code-12 reply
     * can mark that user in the adapter.
     */
    private int targetUserId; //关注操作的用户id
    /**
     * Read from the intent's "total" extra and handed to the adapter in beginAction. It is null
     * when the extra is absent.
     */
    private String totalCount;
    private int rewardCount; //奖励数量

    @Override
    protected BaseLogic creatLogic() {
        return this.reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return this.reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return this.checkLogin();
    }

    /**
     * Each call returns a new FriendsActionRequest. The casts of this.logic below depend on
     * creatLogic and provideListLogic both returning this type.
     */
    protected FriendsActionRequest reloadAfterLogin() {
        return new FriendsActionRequest(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.findLayerViews();
        titleView.setText("添加关注");
        helpButton.setVisibility(View.VISIBLE);
        this.loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Twenty items per page. toGetDataList turns offset into a 1-based page number with this
        // value.
        this.pageSize = 20;
    }

    @Override
    protected void readIntentData(Intent data) {
        this.totalCount = data.getStringExtra("total");
    }

    @Override
    protected String getNoDataText() {
        return super.getNoDataText();
    }

    @Override
    public void showNoData() {
        // Calls showLoadingState and marks the load-more footer NO_MORE. It then replaces the
        // empty-view text and colour and switches the view flipper to child 3.
        this.showLoadingState();
        this.refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView tv = findViewById(R.id.tv_data_is_zero);
        tv.setText("暂无推荐好友");
        tv.setTextColor(this.getResources().getColor(R.color.gray2));
        this.viewFlipper.setDisplayedChild(3);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddConcernStats.addConcernSearch();
                Intent intent = new Intent(FriendsListActivity.this, FriendsSearchActivity.class);
                FriendsListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The pull-to-refresh view is removed and over-scrolling at both ends is disabled. The
        // list restarts instead through the offset resets in the batch click and the RelationEvent
        // handler.
        this.refreshLayout.setRefreshView(null);
        this.refreshLayout.setCanOverTop(false);
        this.refreshLayout.setCanOverBottom(false);
        helpButton.setImageResource(R.drawable.indent_icon);
        this.refreshLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(0, ToolUtils.dip2px(this.getApplication(), 18.0F), 0));
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
    }

    @Override
    protected void beginAction() {
        // Sets this activity as the adapter's fans listener and gives the adapter the total count
        // from the intent. currentUserId is cached here and reused for notify requests by
        // onResume, case 5 and the IntHolder handler.
        super.beginAction();
        ((FriendsRelationshipAdapter) this.adapter).setFansListener(this);
        ((FriendsRelationshipAdapter) this.adapter).setFriendCount(this.totalCount);
        this.currentUserId = UserApi.getLoginSign(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes bind status and counts each time the screen resumes. Nothing is sent while
        // currentUserId is empty.
        if (!TextUtils.isEmpty(this.currentUserId)) {
            ((FriendsActionRequest) this.logic).requestFriendsNotify(this.currentUserId);
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void toGetDataList() {
        // No request is sent while personal recommendations are disabled. The page number is
        // 1-based: offset 40 with pageSize 20 asks for page 3.
        if (PopupManager.getInstance().isPersonalRecEnabled()) {
            ((FriendsActionRequest) this.logic).requestFriendsList(UserApi.getLoginSign(this), this.offset / this.pageSize + 1, this.pageSize);
        }

    }

    protected FriendsRelationshipAdapter checkLogin() {
        // items is the list the template fills, so edits made through items, as in the
        // IntStringHolder handler, show once notifyDataSetChanged runs.
        return new FriendsRelationshipAdapter(this, this, this.items, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        // This applies only while the list is empty. The four codes 32501 to 32504 are handed to
        // the adapter as an error code: the refresh state is reset, load-more is set to NO_MORE,
        // and the early return skips super.onLogicCallback.
        if (items.size() == 0 && (code == 32502 || code == 32501 || code == 32504 || code == 32503)) {
            resetRefreshState();
            if (this.refreshLayout != null && this.refreshLayout.getLoadMoreView() != null) {
                this.refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
            ((FriendsRelationshipAdapter) this.adapter).setErrorCode(code);
            ((FriendsRelationshipAdapter) this.adapter).notifyDataSetChanged();
            return;
        }
        ((FriendsRelationshipAdapter) this.adapter).setErrorCode(0);// 重置
        super.onLogicCallback(result, code);
        switch (code) {
            case 8:
                // Code 8 carries a FriendsNotifyInfo. A missing mobile or weibo part leaves the
                // matching fields at their previous values, and those values are still pushed to
                // the adapter below. Totals become strings, e.g. 7 becomes "7".
                FriendsNotifyInfo info1 = (FriendsNotifyInfo) result.getReturnObject();
                if (info1 == null || info1.getData() == null)
                    break;
                if (info1.getData().getMobile() != null) {
                    this.mobileStatus = info1.getData().getMobile().getStatus();//手机绑定状态
                    this.mobileFriend = info1.getData().getMobile().getFriend();
                    this.mobileTotal = String.valueOf(info1.getData().getMobile().getTotal());
                }
                if (info1.getData().getWeibo() != null) {
                    this.weiboStatus = info1.getData().getWeibo().getStatus();//微博绑定状态
                    this.weiboFriend = info1.getData().getWeibo().getFriend();
                    this.weiboTotal = String.valueOf(info1.getData().getWeibo().getTotal());
                    // A weibo status of 0 also clears the stored Sina token through SinaInfo.
                    if (this.weiboStatus == 0) {
                        SinaInfo.clearSinaToken();
                    }
                }
                ((FriendsRelationshipAdapter) this.adapter).setPhoneBindStatus(this.mobileStatus);
                ((FriendsRelationshipAdapter) this.adapter).setHeaderFlag(this.weiboStatus);
                ((FriendsRelationshipAdapter) this.adapter).setPlayingInfo(this.mobileFriend, this.mobileTotal);
                break;
            case 11:
                AddConcernStats.addConcernRecommendedFollow();
                break;
            case 14:
                this.showToast("取消关注成功");
                break;
            case 17:
                try {
                    // Saves whatever the last Sina authorisation left in the fields, without the
                    // checks used in case 5. An exception is only printed, and FindFriendsActivity
                    // still opens.
                    SinaInfo.saveSinaInfo(this.sinaToken, this.sinaUid, this.sinaExpireTime, this.sinaSecret);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.startActivity();
                break;
            case 18:
                this.showToast(result.getMessage());
                break;
            case 5:
                try {
                    // Credentials are saved only when the token and uid are non-empty and the
                    // expiry is positive. The notify request then refreshes bind status, and
                    // FindFriendsActivity opens.
                    if (!TextUtils.isEmpty(this.sinaToken) && !TextUtils.isEmpty(this.sinaUid) && sinaExpireTime > 0) {
                        SinaInfo.saveSinaInfo(this.sinaToken, this.sinaUid, this.sinaExpireTime, this.sinaSecret);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                ((FriendsActionRequest) this.logic).requestFriendsNotify(currentUserId);
                this.startActivity();
                break;
            case 6:
                SinaInfo.clearSinaToken();
                this.showToast(result.getMessage());
                break;
            case 20:
                // arg1 of the reply is the remaining reward count. A value of 0 still shows the
                // dialog; only a negative value suppresses it.
                this.rewardCount = result.getArg1();
                if (this.rewardCount >= 0) {
                    RewardDialog dialog = new RewardDialog(this);
                    dialog.setTitle("本日还可以获得" + this.rewardCount + "颗豆豆");
                    dialog.setConfirmListener(new RewardDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case 3:
                this.showToast(result.getMessage());
                break;
            case 12:
                // A non-empty server message is shown as the toast; otherwise a generic
                // follow-failure text is shown. In both cases the adapter then marks targetUserId
                // as followed.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    if (result.getReturnCode() == 36012) {
                        showToast(result.getMessage());
                    } else if (result.getReturnCode() == 20007) {
                        showToast(result.getMessage());
                    } else if (result.getReturnCode() == 20017) {
                        showToast(result.getMessage());
                    } else {
                        showToast(result.getMessage());
                    }
                } else {
                    showToast("关注失败");
                }
                ((FriendsRelationshipAdapter) this.adapter).markFollowedByUid(targetUserId);
                KGLog.d("debug", "userId-->" + targetUserId);
                break;
            case 21:
                this.showToast("好友邀请奖励失败，请稍后再试");
                break;
            default:
                break;
        }
    }

    /**
     * This no-argument overload is separate from startActivity(Intent). It opens
     * FindFriendsActivity with action_friends set to 2, and codes 5 and 17 call it after saving
     * credentials.
     */
    public void startActivity() {
        Intent in2 = new Intent();
        in2.setClass(this, FindFriendsActivity.class);
        in2.putExtra("action_friends", 2);
        this.startActivity(in2);
    }

    private void bindSinaAccount() {
        // Starts Sina authorisation. The callback runs later, so the sina fields hold the new
        // values only after onComplete has fired.
        ThirdPartyLogin.loginSina(this, new ShareCallback() {
            @Override
            public void onCancel() {
                showToast("授权取消");
            }

            @Override
            public void onComplete(final SinaUserInfo sinaUserInfo) {
                sinaUid = sinaUserInfo.getUid();
                sinaExpireTime = sinaUserInfo.getExpiresIn();
                sinaToken = sinaUserInfo.getAccessToken();
                sinaSecret = sinaUserInfo.getScreenName();
                // weiboStatus comes from the latest notify reply. A value of 0 sends a bind
                // request, 1 with a non-empty uid sends a follow request, and any other value
                // sends neither. The login request below is sent in every case.
                if (weiboStatus == 0) {
                    ((FriendsActionRequest) logic).requestAddFriend(UserApi.getLoginSign(FriendsListActivity.this), sinaToken, sinaSecret, "bind");
                } else if (!TextUtils.isEmpty(sinaUid)) {
                    if (1 == weiboStatus) {
                        ((FriendsActionRequest) logic).requestFollowUser(UserApi.getLoginSign(FriendsListActivity.this), sinaToken);
                    }
                }
                // 去登录
                ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo("1", sinaToken, sinaUid, String.valueOf(sinaExpireTime));
                thirdPartyInfo.setUserIcon(sinaUserInfo.getProfileImageUrl());
                thirdPartyInfo.setUserName(sinaSecret);
                thirdPartyInfo.setNickname(sinaToken);
                // A separate LoginLogic, created with "info" and null, is handed the
                // ThirdPartyInfo built from this authorisation.
                new LoginLogic("info", null).loadFriendsRelationship(thirdPartyInfo);
            }

            @Override
            public void onError(String message, String detail) {
                showToast(message);
            }
        });
    }

    @Override
    public void onFansListItemOnClick(View view) {
        // A tagged view holds a RecommendInfo.DataBean. A null view, or one without a tag, counts
        // as a request for a new batch: offset is reset to 0 and page 1 is requested again.
        if (view != null && view.getTag() != null) {
            RecommendInfo.DataBean bean = (RecommendInfo.DataBean) view.getTag();
            User user = new User();
            String uid = bean.getUid();
            // An empty uid leaves the User id unset. A non-numeric uid makes parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(uid)) {
                user.setId(Integer.parseInt(uid));
            }
            user.setName(bean.getNickname());
            user.setPhoto(bean.getImg());
            // Only the avatar and name ids open the visitor page; other tagged views do nothing
            // here.
            switch (view.getId()) {
                case R.id.user_icon:
                case R.id.user_name:
                    openVisitorPage(user);
                    break;
            }
        } else {
            AddConcernStats.addConcernRecommendedBatch();
            this.offset = 0;
            toGetDataList();
        }
    }

    private void openVisitorPage(User user) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, VisitorActivity.class);
        // The id is sent twice, as an int extra and inside the serialized User in the bundle. The
        // pre-path extra appends a fixed label to buildPrePath().
        intent.putExtra("com.dalvotix.client.userId", user.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        intent.putExtras(bundle);
        intent.putExtra("SING_PRE_PATH_KEY", this.buildPrePath() + "-感兴趣的人");
        this.startActivity(intent);
    }

    public void onEventMainThread(RecommendCareEntity event) {
        // Only eventTag 2 is handled. targetUserId is stored before the login check, so it is set
        // even when toLogin runs in place of toggleCare.
        if (event.eventTag == 2) {
            this.targetUserId = event.userId;
            if (!MyApplication.getInstance().isLogin) {
                this.toLogin();
            } else {
                this.toggleCare(event);
            }
        }
    }

    public void onEventMainThread(IntStringHolder intStringHolder) {
        if (intStringHolder != null) {
            // The holder's message is matched against each item's uid, and its code becomes that
            // item's status. Only the first match changes, and the adapter redraws even when
            // nothing matched.
            for (RecommendInfo.DataBean bean : (java.util.List<RecommendInfo.DataBean>) items) {
                if (intStringHolder.message.equals(bean.getUid())) {
                    bean.setStatus(intStringHolder.code);
                    break;
                }
            }
            ((FriendsRelationshipAdapter) this.adapter).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(IntHolder intHolder) {
        // Any non-null IntHolder triggers a new notify request for currentUserId.
        if (intHolder != null) {
            KGLog.d("debug", "绑定推送");
            ((FriendsActionRequest) logic).requestFriendsNotify(currentUserId);
        }
    }

    public void onEventMainThread(CountEvent event) {
        // Only a count of 1 starts the Sina authorisation.
        if (event.count == 1) {
            this.bindSinaAccount();
        }
    }

    public void onEventMainThread(RelationEvent event) {
        // Type 2 restarts the list from offset 0.
        if (event.type == 2) {
            this.offset = 0;
            this.startLoading();
        }
    }

    private void toggleCare(RecommendCareEntity event) {
        // When care is true, requestLiveAudioStatus is sent. When care is false,
        // requestLiveAudioInvite is sent and that path alone also reports an event.
        if (event.care) {
            ((FriendsActionRequest) this.logic).requestLiveAudioStatus(event.userId);
        } else {
            ((FriendsActionRequest) this.logic).requestLiveAudioInvite(event.userId);
            UmengEventReporter.reportConcern("互动-->添加关注列表");
        }
    }

    public void onEventMainThread(InviteRewardEvent event) {
        // Only type 2 asks for the unread count. FriendsNoCareListFragment posts this event with
        // type 1.
        if (event.type == 2) {
            ((FriendsActionRequest) this.logic).requestUnreadCount();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_friends_list;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
