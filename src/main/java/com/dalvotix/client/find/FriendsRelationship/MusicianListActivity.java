/*
 * A recommended-musician list built on the paged-list base class. MusicianListRequest fetches
 * pages by pageIndex, and MusicianAdapter shows MusicianInfo.DataBean rows with this activity as
 * the click listener. Follow taps, bus events and status broadcasts all act on the shared items
 * list and cast logic to MusicianListRequest. After a callback with what == 9, the list reloads
 * from the first page. An empty result shows a fixed tip in the view flipper.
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
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.find.FriendsRelationship.adapter.MusicianAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.MusicianListRequest;
import com.dalvotix.client.find.FriendsRelationship.entity.MusicianCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.MusicianInfo;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.OffsetDecoration;

import java.util.ArrayList;

public class MusicianListActivity extends TDataListActivity implements MusicianAdapter.OnMusicianItemClickListener{

    @Override
    protected BaseLogic creatLogic() {
        // creatLogic and provideListLogic must both yield a MusicianListRequest, because toGetDataList
        // and the click and event handlers cast logic to it.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected MusicianListRequest reloadAfterLogin() {return new MusicianListRequest(TAG, this);}
    //findViews(查找控件和初始化数据)
    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

        titleView.setText("音乐人");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getNoDataText() {
        return super.getNoDataText();
    }

    /**
     * super.showNoData is not called. Instead this sets the load-more footer to NO_MORE, writes a
     * gray tip and switches the flipper to the child at index 3.
     */
    @Override
    public void showNoData() {
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView tipsView = (TextView) findViewById(R.id.tv_data_is_zero);
        tipsView.setText("暂无推荐音乐人");
        tipsView.setTextColor(getResources().getColor(R.color.gray2));
        viewFlipper.setDisplayedChild(3);
    }

    //事件监听
    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void beginAction() {
        // super.beginAction runs first. Then the adapter, always a MusicianAdapter from
        // createAdapter, gets this activity as its row-click listener.
        super.beginAction();
        ((MusicianAdapter)adapter).setFansListener(this);
    }

    @Override
    protected void updateLoadMoreState(ArrayList lastData) {
        // Only a last page of 0 items sets NO_MORE; a short page, for example 5 items, still
        // leaves the footer NORMAL. lastData must not be null.
        if (refreshLayout.getLoadMoreView() != null) {
            if (lastData.size() == 0) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override  //引入主布局
    protected int createContetntView() {
        return R.layout.activity_fans_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Every item gets a decoration built from 18dp converted to pixels for the current screen
        // density; the other two arguments are 0.
        refreshLayout.getRecyclerView().addItemDecoration(new OffsetDecoration(0,
                ToolUtils.dip2px(getApplication(), 18.0F), 0));
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * pageIndex counts from zero here, so pageIndex 0 requests page 1. Unlike the other two lists,
     * offset plays no part in this request.
     */
    @Override
    protected void toGetDataList() {
        ((MusicianListRequest)logic).requestMusicianList(UserApi.getLoginSign(this) , pageIndex + 1, pageSize);
    }

    protected MusicianAdapter checkLogin() {
        return new MusicianAdapter(this,items);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        switch (what) {
            // what == 8 only records a musician-follow statistic; the list is not reloaded.
            case 8:
                AddConcernStats.addConcernMusicianFollow();
                break;
            case 9:
                // Any non-empty server message is shown whatever the return code. An empty message
                // falls back to a fixed follow-failed text.
                if(!TextUtils.isEmpty(result.getMessage())){
                    if(result.getReturnCode() == 36012){
                        showToast(result.getMessage());
                    }else if(result.getReturnCode() == 20007){
                        showToast(result.getMessage());
                    }else if(result.getReturnCode() == 20017){
                        showToast(result.getMessage());
                    }else{
                        showToast(result.getMessage());
                    }
                }else{
                    showToast("关注失败");
                }
                // Both offset and pageIndex are reset before the reload, so toGetDataList asks for
                // page 1 again.
                offset = 0;
                pageIndex = 0;
                toGetDataList();
                break;
            case 11:
                showToast("取消关注成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void onFansListItemOnClick(View view) {
        if(view==null||view.getTag() == null)
            return;
        // Rows carry their MusicianInfo.DataBean as the tag, and views without a tag are ignored.
        MusicianInfo.DataBean MusicianInfo = (MusicianInfo.DataBean) view.getTag();
        switch (view.getId()) {
            case R.id.user_name:
            case R.id.user_icon:
                openVisitor(MusicianInfo);
                break;
            case R.id.care_tv:   //关注
                // Logged-out users go to login. When logged in, an empty uid skips the request but
                // the concern event is still reported. A non-empty uid must be decimal text, or
                // parseInt throws.
                if (MyApplication.getInstance().isLogin) {
                    String uid = MusicianInfo.getUid();
                    if(!TextUtils.isEmpty(uid)){
                        ((MusicianListRequest)logic).requestMusicianInvite(Integer.parseInt(uid));
                    }
                    UmengEventReporter.reportConcern("互动-->音乐人列表");
                } else {
                    toLogin();
                }
                break;
            default://其余跳转详情
                openVisitor(MusicianInfo);
                break;
        }
    }

    private void openVisitor(MusicianInfo.DataBean entity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, VisitorActivity.class);
        User user =new User();
        String uid = entity.getUid();
        // Each field is copied only when it is not empty. A missing uid leaves the id at the new
        // User's default, and that value is also sent as the id extra.
        if(!TextUtils.isEmpty(uid)){
            user.setId(Integer.parseInt(uid));
        }
        if(!TextUtils.isEmpty(entity.getNickname())){
            user.setName(entity.getNickname());
        }
        if(!TextUtils.isEmpty(entity.getImg())){
            user.setPhoto(entity.getImg());
        }
        intent.putExtra("com.dalvotix.client.userId", user.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onEventMainThread(MusicianCareEntity event) {
        // Only eventTag 2 is acted on, and logged-out users go to login.
        if (event.eventTag == 2) {
            if (!MyApplication.getInstance().isLogin) {
                toLogin();
            } else {
                handleCare(event);
            }
        }
    }

    public void onEventMainThread(IntStringHolder intStringHolder) {
        if(intStringHolder != null){
            for (MusicianInfo.DataBean MusicianInfo:(java.util.List<MusicianInfo.DataBean>) items) {
                // message is compared as text with each uid, so nothing is parsed. Only the first
                // match gets the new status, and the adapter redraws even when nothing matched.
                if (intStringHolder.message.equals(MusicianInfo.getUid())) {
                    MusicianInfo.setStatus(intStringHolder.code);
                    break;
                }
            }
            ((MusicianAdapter)adapter).notifyDataSetChanged();
        }
    }

    private void handleCare(MusicianCareEntity event) {
        // A set care flag calls requestMusicianStatus. A clear flag requests an invite for the
        // user and then reports a concern event.
        if (event.care) {
            ((MusicianListRequest)logic).requestMusicianStatus(event.userId);
        } else {
            ((MusicianListRequest)logic).requestMusicianInvite(event.userId);
            UmengEventReporter.reportConcern("互动-->音乐人列表");
        }
    }
}
