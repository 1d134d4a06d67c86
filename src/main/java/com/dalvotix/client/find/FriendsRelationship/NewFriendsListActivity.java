/*
 * A list of newly registered users built on the paged-list base class. NewFriendsListRequest loads
 * pages derived from offset, and NewFriendsAdapter shows NewFriendsInfo.DataBean rows with this
 * activity as the click listener. Tapping a row's add button shows a loading dialog and sends an
 * invite request. onLogicCallback closes that dialog for what values 8 and 9, and reloads from
 * offset 0 after 9 and 12. Bus events and status broadcasts act on the same items list and cast
 * logic to NewFriendsListRequest.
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
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FriendsRelationship.adapter.NewFriendsAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.NewFriendsListRequest;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;

public class NewFriendsListActivity extends TDataListActivity implements NewFriendsAdapter.OnFansItemClickListener{
    /**
     * Created in findViews, shown by the add click and closed in onLogicCallback for what 8 and 9.
     */
    private MessageLoadingDialog loadingDialog;

    @Override
    protected BaseLogic creatLogic() {
        // creatLogic and provideListLogic must both yield a NewFriendsListRequest, because
        // toGetDataList and the handlers cast logic to it.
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

    protected NewFriendsListRequest reloadAfterLogin() {return new NewFriendsListRequest(TAG, this);}
    //findViews(查找控件和初始化数据)
    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

        titleView.setText("新注册好友");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    public void onRefresh() {
        // When items exists, offset is reset and a load is started before super.onRefresh runs.
        if (items != null){
            offset = 0;
            startLoading();
        }
        super.onRefresh();
    }

    @Override
    protected String getNoDataText() {
        return super.getNoDataText();
    }

    //事件监听
    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void beginAction() {
        // super.beginAction runs first. Then the adapter, always a NewFriendsAdapter from
        // createAdapter, gets this activity as its row-click listener.
        super.beginAction();
        ((NewFriendsAdapter)adapter).setFansListener(this);
    }

    @Override
    protected void readIntentData(Intent getItentData) {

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
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void showNoData() {
        // super.showNoData is not called. This sets the footer to NO_MORE, shows a gray tip saying
        // no new friends have joined and switches the flipper to index 3.
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView tipsView = (TextView) findViewById(R.id.tv_data_is_zero);
        tipsView.setText("暂无新的好友入驻\n快去邀请他们进来吧");
        tipsView.setTextColor(getResources().getColor(R.color.gray2));
        viewFlipper.setDisplayedChild(3);
    }

    /**
     * The page comes from offset: offset 0 gives page 1, and offset 40 with pageSize 20 gives 40 /
     * 20 + 1 = 3.
     */
    @Override
    protected void toGetDataList() {
        ((NewFriendsListRequest)logic).requestNewFriendsList(UserApi.getLoginSign(this) , offset / pageSize + 1, pageSize);
    }

    protected NewFriendsAdapter checkLogin() {
        return new NewFriendsAdapter(this,items);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        switch (what) {
            // what == 8 closes the dialog and records a new-friends follow statistic; nothing is
            // reloaded.
            case 8:
                loadingDialog.dismiss();
                AddConcernStats.addConcernNewFriendsFollow();
                break;
            case 9:
                loadingDialog.dismiss();
                // A non-empty message is shown only for return codes 36012, 20007 and 20017, and
                // other codes show nothing. An empty message shows a fixed follow-failed text.
                if(!TextUtils.isEmpty(result.getMessage())){
                    if(result.getReturnCode() == 36012){
                        showToast(result.getMessage());
                    }else if(result.getReturnCode() == 20007){
                        showToast(result.getMessage());
                    }else if(result.getReturnCode() == 20017){
                        showToast(result.getMessage());
                    }
                }else{
                    showToast("关注失败");
                }
                // Only offset is reset here, which is enough for toGetDataList to ask for page 1.
                offset = 0;
                toGetDataList();
                break;
            case 11:
                showToast("取消关注成功");
                break;
            case 12:
                // Any non-empty message is shown for what == 12, and an empty one falls back to an
                // unfollow-failed text. The list then reloads from page 1.
                if(!TextUtils.isEmpty(result.getMessage())){
                    if(result.getReturnCode() == 36013){
                        showToast(result.getMessage());
                    }else{
                        showToast(result.getMessage());
                    }
                }else{
                    showToast("取消关注失败");
                }
                offset = 0;
                toGetDataList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFansListItemOnClick(View view) {
        if(view==null||view.getTag()==null)
            return;
        // The tag must be a NewFriendsInfo.DataBean, and untagged views are ignored.
        NewFriendsInfo.DataBean newFriendsInfo = (NewFriendsInfo.DataBean) view.getTag();
        switch (view.getId()) {
            case R.id.user_name:
            case R.id.user_icon:
                openVisitor(newFriendsInfo);
                break;
            case R.id.add:   //关注
                if (MyApplication.getInstance().isLogin) {
                    // The dialog is shown before the request is sent. The uid is parsed here
                    // without an empty check, so it must be decimal text or parseInt throws.
                    loadingDialog.showMessage("正在操作,请稍候...");
                    ((NewFriendsListRequest)logic).requestNewFriendsInvite(Integer.parseInt(newFriendsInfo.getUid()));
                    UmengEventReporter.reportConcern("互动-->新注册好友列表");
                } else {
                    toLogin();
                }
                break;
            default://其余跳转详情
                openVisitor(newFriendsInfo);
                break;
        }
    }

    private void openVisitor(NewFriendsInfo.DataBean entity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        User user= new User();
        String uid = entity.getUid();
        // Fields are copied only when they are not empty. VisitorActivity receives the id both as
        // an extra and inside the serialized User.
        if(!TextUtils.isEmpty(uid)){
            user.setId(Integer.parseInt(uid));
        }
        if(!TextUtils.isEmpty(entity.getNickname())){
            user.setName(entity.getNickname());
        }
        if(!TextUtils.isEmpty(entity.getImg())){
            user.setPhoto(entity.getImg());
        }
        intent.setClass(this, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", user.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onEventMainThread(NewFriendsCareEntity event) {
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
            for (NewFriendsInfo.DataBean newFriendsInfo:(java.util.List<NewFriendsInfo.DataBean>) items) {
                // Rows are matched on uid text. The first match takes the broadcast code as its
                // status, and the adapter redraws afterwards.
                if (intStringHolder.message.equals(newFriendsInfo.getUid())) {
                    newFriendsInfo.setStatus(intStringHolder.code);
                    break;
                }
            }
            ((NewFriendsAdapter)adapter).notifyDataSetChanged();
        }
    }

    private void handleCare(NewFriendsCareEntity event) {
        // A set care flag calls requestNewFriendsStatus. Otherwise an invite is requested and a
        // concern event is reported after it.
        if (event.care) {
            ((NewFriendsListRequest)logic).requestNewFriendsStatus(event.userId);
        } else {
            ((NewFriendsListRequest)logic).requestNewFriendsInvite(event.userId);
            UmengEventReporter.reportConcern("互动-->新注册好友列表");
        }
    }
}
