/*
 * Shows one community's introduction page: its description, its follow state and two grids of big
 * and small moderators. From this page the current user can unfollow, edit the community, open the
 * wall-application and black-house pages, and give up or revoke moderator roles. Arguments are
 * read in handleArguments. initListeners then splits the moderator list into two lists, works out
 * userRole and builds one adapter per grid, while loadData asks the CommunityHotRankRequest logic
 * for the rule text. Replies arrive in onLogicCallback, which either stores the rule in both
 * adapters or removes a user from a grid and redraws the counts. Unfollowing and role removal both
 * go through a confirmation dialog and show a shared loading dialog until the reply comes back.
 */
package com.dalvotix.client.community.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.api.TopicApi;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.adapter.CommunityIntroduceAdapter;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.entity.BSRule;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.CommunityManageEntity;
import com.dalvotix.client.community.list.CommunityHotRankRequest;
import com.dalvotix.client.community.ui.CommunityEditActivity;
import com.dalvotix.client.community.ui.CommunityIntroduceActivity;
import com.dalvotix.client.community.ui.CreateWallListActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.business.CarePlateView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CommunityIntroduceFragment extends SingBaseSupportFragment implements AdapterListener,
        ScrollableViewHelper.ScrollableViewProvider {
    private CmyInfoListDetailEntity entity;
    private ArrayList<CommunityManageEntity> manageList;
    /**
     * A value of 0 means the user has no role. initListeners sets the role, removeSelfRole resets
     * it to 0, and itemCallBack reads it to decide which confirmation dialog a tapped avatar may
     * open.
     */
    private int userRole = 0;//当前用户的角色 1 大版主 2 小版主
    private TextView communityTv;
    private ArrayList<User> bigBossUsers;
    private ArrayList<User> smallBossUsers;
    private BoldTextView bigBossTv;
    private RecyclerView bigBossRec;
    private BoldTextView smallBossTv;
    private RecyclerView smallBossRec;
    private ImageView editIv;
    private LogoutDialog dialog;
    /**
     * Capacity limits for each grid, shown in the headers as count/max and passed to the adapters.
     */
    private int bigBossMax;
    private int smallBossMax;
    private CommunityIntroduceAdapter bigBossAdapter;
    private CommunityIntroduceAdapter smallBossAdapter;
    private CarePlateView careView;
    /**
     * Stays null until the rule reply (scene 6) arrives, and the header clicks do nothing until
     * then.
     */
    private BSRule bossRule;
    private LogoutDialog smallRuleDialog;
    private LogoutDialog bigRuleDialog;
    private String smallBossText;
    private String bigBossText;
    /**
     * Null whenever no loading dialog is on screen, so showLoading builds a fresh one after each
     * hide or dismiss.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout blackHouseLayout;
    private View communityListTv;

    /**
     * Result of the unfollow request. On success the host activity's follower count goes down by
     * one if the host is CommunityIntroduceActivity. careView is hidden because it is only shown
     * to followers, the entity is marked as not followed, and an InfoListItem with code 2 is
     * posted so other subscribers can update. On failure the loading dialog closes and the server
     * message is shown.
     */
    private TopicApi.TopicCallback callback = new TopicApi.TopicCallback() {
        @Override
        public void onSuccess(String result) {
            hideLoading();
            if (getActivity() != null && getActivity() instanceof CommunityIntroduceActivity) {
                ((CommunityIntroduceActivity) getActivity()).subCareNum();
            }
            careView.setVisibility(View.GONE);
            entity.setIs_attend(0);
            EventBus.getDefault().post(new InfoListItem(entity, 2));
        }

        @Override
        public void onFail(String code, String message) {
            hideLoading();
            showToast(message);
        }
    };

    /**
     * Attached in initListeners only when the entity has a positive apply id, and it passes that
     * id to the wall-application list.
     */
    private View.OnClickListener applyClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            CommunityStats.reportCircleDetailWall();
            Intent intent = new Intent(getActivity(), CreateWallListActivity.class);
            intent.putExtra("key_apply_id", entity.getApply_id());
            startActivity(intent);
        }
    };

    /**
     * logic must be a CommunityHotRankRequest, because loadData, onLoginSuccess and itemCallBack
     * cast it back to that type.
     */
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }


    /**
     * The bundle keys must match the ones read in handleArguments. bigBoss and smallBoss are the
     * maximum moderator counts, not user ids.
     */
    public static CommunityIntroduceFragment newInstance(CmyInfoListDetailEntity entity,
                                                         ArrayList<CommunityManageEntity> list, int bigBoss, int smallBoss, String smallBossText, String bigBossText) {
        CommunityIntroduceFragment fragment = new CommunityIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_entity", entity);
        bundle.putInt("key_b_max", bigBoss);
        bundle.putInt("key_s_max", smallBoss);
        bundle.putString("key_small_txt", smallBossText);
        bundle.putString("key_big_txt", bigBossText);
        bundle.putParcelableArrayList("key_list", list);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_introduce, null);
    }


    protected CommunityHotRankRequest createPresenter() {
        return new CommunityHotRankRequest(tag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        entity = (CmyInfoListDetailEntity) bundle.getSerializable("key_entity");
        manageList = bundle.getParcelableArrayList("key_list");
        smallBossMax = bundle.getInt("key_s_max");
        bigBossMax = bundle.getInt("key_b_max");
        smallBossText = bundle.getString("key_small_txt");
        bigBossText = bundle.getString("key_big_txt");
        // A missing entity or list finishes the host activity, but the fragment keeps running for
        // now, which is why later methods still check entity for null.
        if (entity == null || manageList == null) {
            showToast("参数错误");
            getActivity().finish();
        }
    }

    @Override
    protected void initState2() {
        // These lists are filled in initListeners and counted by onDrawn, so they must exist
        // before either of those runs.
        bigBossUsers = new ArrayList<>();
        smallBossUsers = new ArrayList<>();
    }

    @Override
    protected void initViews(View view) {
        communityTv = (TextView) view.findViewById(R.id.commuunityTv);
        bigBossTv = (BoldTextView) view.findViewById(R.id.bigBossTv);
        bigBossRec = (RecyclerView) view.findViewById(R.id.bigBossRec);
        smallBossTv = (BoldTextView) view.findViewById(R.id.smallBossTv);
        smallBossRec = (RecyclerView) view.findViewById(R.id.smallBossRec);
        blackHouseLayout = (LinearLayout) view.findViewById(R.id.black_house_layout);
        communityListTv = view.findViewById(R.id.commuunityListTv);
        editIv = (ImageView) view.findViewById(R.id.editIv);
        careView = (CarePlateView) view.findViewById(R.id.care_tv);
    }

    @Override
    protected void initListeners() {
        if (entity != null) {
            // The follow button appears only for followers and is styled as an unfollow button;
            // non-followers see nothing here.
            if (entity.getIs_attend() == 1) {
                careView.setVisibility(View.VISIBLE);
                careView.applyFollowState(true, "取消关注");
                careView.setBackground(getResources().getDrawable(R.drawable.umcsdk_login_btn_bg));
                careView.setTextColor(getResources().getColor(R.color.b_color_t4));
            } else {
                careView.setVisibility(View.GONE);
            }
            communityTv.setText(entity.getDescription());
            // The application-list entry is made visible and clickable only for a positive apply
            // id; otherwise its visibility is left as the layout sets it.
            if (entity.getApply_id() > 0) {
                communityListTv.setVisibility(View.VISIBLE);
                communityListTv.setOnClickListener(applyClickListener);
            }
            if (manageList != null) {
                int myId = UserApi.getUserId();
                // Big moderator wins over small. If the current user appears in both lists,
                // userRole ends up as 1 in either order, because a small entry never overwrites 1
                // and a big entry always sets 1. Only a big moderator gets the edit icon.
                for (int i = 0; i < manageList.size(); i++) {
                    // This local variable shadows the field only inside the loop body, so after
                    // the loop entity.getId() refers to the community again.
                    CommunityManageEntity entity = manageList.get(i);
                    if (entity.type == 1) {//大版主
                        if (entity.user.getId() == myId) {
                            userRole = 1;
                            editIv.setVisibility(View.VISIBLE);
                        }
                        bigBossUsers.add(entity.user);
                    } else if (entity.type == 2) {
                        smallBossUsers.add(entity.user);//小版主
                        if (entity.user.getId() == myId && userRole != 1) {
                            userRole = 2;
                        }
                    }
                }
                // Headers are drawn only after both lists are filled, so that the counts are
                // correct.
                onDrawn();
                setupRecycler(bigBossRec, bigBossUsers, bigBossMax, entity.getId(), 1);
                setupRecycler(smallBossRec, smallBossUsers, smallBossMax, entity.getId(), 2);
            }
            // When the apply status is not 1, the header icons are removed, and setupRecycler
            // passes the same status test to each adapter.
            if (entity.getCircle_apply_status() != 1) {
                bigBossTv.setCompoundDrawables(null, null, null, null);
                smallBossTv.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void onDrawn() {
        // For example, two big moderators with a limit of 5 give the header count （2/5）.
        bigBossTv.setText(String.format("大版主（%s/%s）", bigBossUsers.size(), bigBossMax));
        smallBossTv.setText(String.format("小版主（%s/%s）", smallBossUsers.size(), smallBossMax));
    }

    @Override
    protected void initAdapter() {
        bigBossTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Taps before the rule has loaded are ignored, because the dialog text comes from
                // bossRule.
                if (bossRule == null) {
                    return;
                }
                showBigRule();
            }
        });
        smallBossTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (bossRule == null) {
                    return;
                }
                showSmallRule();
            }
        });

        blackHouseLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), FarmTopicActivity.class);
                intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                // Builds a web topic for FarmTopicActivity whose page address carries this
                // community's id.
                Topic topic = new Topic<>(
                        "-1", "小黑屋", String.format("https://music.example/m/home/h5BlackHouse?id=%s", entity.getId()), "", -1L, "-1");
                topic.setFromType("com.client.sing.web.to.app");
                intent.putExtra("topic", topic);
                startActivity(intent);
                CommunityStats.reportCircleDetailBlacklist();
            }
        });
        editIv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), CommunityEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_entity", entity);
                intent.putExtras(bundle);
                // A negative request code makes Android deliver no result back to this fragment,
                // so this acts like a plain start.
                startActivityForResult(intent, -1);
            }
        });
        careView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A new dialog is built on every tap and kept in the shared dialog field,
                // replacing any earlier one.
                dialog = new LogoutDialog(getActivity());
                dialog.setTitle("确定取消关注？");
                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        showLoading();
                        CommunityStats.reportCircleDetailQuit();
                        TopicApi.getInstance().unsubscribeTopic(entity.getId(), tag, callback);
                    }
                });
                dialog.show();
            }
        });
    }

    private void showBigRule() {
        // The dialog is built once, on first use, so its text comes from bossRule at that moment,
        // and a later rule reply does not change it. The click handler guarantees that bossRule is
        // not null.
        if (bigRuleDialog == null) {
            bigRuleDialog = new LogoutDialog(getActivity());
            bigRuleDialog.setTitleGravity(Gravity.LEFT).setTextSize(12.0F).setMessage("大版主规则说明").hideButtons(true).setExitButtonText("我知道了").setTitle(bossRule.getBig_rule_text());
        }
        bigRuleDialog.show();
    }

    private void showSmallRule() {
        // Same lazy, build-once pattern as showBigRule, but for the small-moderator rule text.
        if (smallRuleDialog == null) {
            smallRuleDialog = new LogoutDialog(getActivity());
            smallRuleDialog.setTitleGravity(Gravity.LEFT).setTextSize(12.0F).setMessage("小版主规则说明").hideButtons(true).setExitButtonText("我知道了").setTitle(bossRule.getSmall_rule_text());
        }
        smallRuleDialog.show();
    }

    @Override
    protected void loadData() {
        // Skips the rule request when no entity was passed in.
        if (entity == null) {
            return;
        }
        ((CommunityHotRankRequest) logic).loadRankRule(entity.getId());
    }

    @Override
    public void onLoginSuccess() {
        // Reloads the rule after login, presumably because the reply can depend on who is signed
        // in.
        super.onLoginSuccess();
        ((CommunityHotRankRequest) logic).loadRankRule(entity.getId());
    }

    private void setupRecycler(RecyclerView recycler, ArrayList<User> userList, int max, String cid, int position) {
        // Scrolling is disabled here and in the layout manager so that each grid measures to its
        // full height inside the outer scrolling page. getScrollableView returns the whole root
        // view for the same reason.
        recycler.setNestedScrollingEnabled(false);//禁止滑动
        recycler.setHasFixedSize(true);

        // Four avatars per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() { //禁止滑动
                return false;
            }
        };
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recycler.setLayoutManager(manager);
        // The final flag tells the adapter whether the apply status is 1, the same test that keeps
        // or clears the header icons.
        CommunityIntroduceAdapter adapter = new CommunityIntroduceAdapter(getActivity(), userList, tag, max, cid, position, smallBossText, bigBossText, entity.getCircle_apply_status() == 1);
        // The rule reply may arrive before or after the adapters exist. This branch covers the
        // case where it arrived first, and scene 6 covers the case where it arrived later.
        if (bossRule != null) {
            adapter.setBsRule(bossRule);
        }
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new CommunityIntroduceAdapter.SpacingDecoration(getActivity()));
        adapter.setListener(this);
        // The position codes 1 and 2 match the manager types used in initListeners and the arg1
        // values handled in scene 2.
        if (position == 1) {
            bigBossAdapter = adapter;
        }
        if (position == 2) {
            smallBossAdapter = adapter;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int scene) {
        switch (scene) {
            // For these four scenes the only work is to close the loading dialog and show the
            // message on success.
            case 32501:
            case 32502:
            case 32503:
            case 32504:
                hideLoading();
                if (result.isSuccess()) {
                    showToast(result.getMessage());
                }
                break;
            case 2:
                // arg1 picks the grid (1 for big, 2 for small) and the returned object is the user
                // to drop. removeSelfRole hides the edit icon if that user is the current user,
                // and onDrawn refreshes both header counts.
                int r = result.getArg1();
                User user = (User) result.getReturnObject();
                if (r == 1) {//大版主移除
                    if (bigBossUsers.size() > 0) {
                        bigBossUsers.remove(user);//移除
                    }
                    bigBossRec.getAdapter().notifyDataSetChanged();
                } else if (r == 2) {//小版主移除
                    if (smallBossUsers.size() > 0) {
                        smallBossUsers.remove(user);
                    }
                    smallBossRec.getAdapter().notifyDataSetChanged();
                }
                removeSelfRole(user);
                onDrawn();
                hideLoading();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case 6:
                // Stores the rule for the header dialogs and pushes it into whichever adapters
                // already exist.
                bossRule = (BSRule) result.getReturnObject();
                if (bigBossAdapter != null) {
                    bigBossAdapter.setBsRule(bossRule);
                }
                if (smallBossAdapter != null) {
                    smallBossAdapter.setBsRule(bossRule);
                }
                break;
        }
    }

    @Override
    public View getScrollableView() {
        return getView();
    }

    private void removeSelfRole(User user) {
        // Only the current user's own removal clears the role and hides the edit icon; removing
        // someone else leaves both unchanged.
        if (user.getId() == UserApi.getUserId()) {
            userRole = 0;
            editIv.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            // Clearing the field on dismiss means a dialog the user dismissed is never reused.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // cancel also triggers the dismiss listener, and the field is nulled here as well, so
            // the next showLoading creates a new dialog.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void itemCallBack(ItemHolder data) {
        final User user = (User) data.getData();
        switch (data.getType()) {
            case 1: {
                // In the big grid, a big moderator can only give up their own role; taps on any
                // other avatar do nothing.
                if (userRole == 1 && user.getId() == UserApi.getUserId()) {
                    dialog = new LogoutDialog(getActivity());
                    dialog.setTitle("确定放弃大版主身份？");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            showLoading();
                            ((CommunityHotRankRequest) logic).loadUserRank(entity.getId(), 1, user);
                        }
                    });
                    dialog.show();
                }
                break;
            }
            case 2: {
                // In the small grid, a big moderator may remove any small moderator, while a small
                // moderator may only give up their own role. Both cases send code 2 with the
                // tapped user.
                if (userRole == 1) {
                    dialog = new LogoutDialog(getActivity());
                    dialog.setTitle("确定移除Ta的小版主身份？");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            showLoading();
                            ((CommunityHotRankRequest) logic).loadUserRank(entity.getId(), 2, user);
                        }
                    });
                    dialog.show();
                } else if (userRole == 2 && user.getId() == UserApi.getUserId()) {
                    dialog = new LogoutDialog(getActivity());
                    dialog.setTitle("确定放弃小版主身份？");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            showLoading();
                            ((CommunityHotRankRequest) logic).loadUserRank(entity.getId(), 2, user);
                        }
                    });
                    dialog.show();
                }
                break;
            }
        }
    }


    /**
     * Takes the updated entity from the event but redraws only the description; the follow state,
     * moderator grids and headers are left as they are.
     */
    public void onEventMainThread(InfoListItem event) {
        this.entity = event.info;
        communityTv.setText(entity.getDescription());
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
