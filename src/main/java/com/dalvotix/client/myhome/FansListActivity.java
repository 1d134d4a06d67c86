/*
 * Shows one user's fans or followed users as a paged list. The list type comes from the "Type"
 * extra ("listfanss" or "listfriends") and is read in readIntentData together with "ID", "User"
 * and "fans". That type drives the title, the empty text, the page-exposure stat and the
 * source-path suffix. toGetDataList asks the DokiFansTopTenLoader for a page, and for a fans list
 * whose user has a positive getMC() it also calls loadDokiFans. onLogicCallback feeds a returned
 * list into the adapter's top-ten list, and row clicks either open the tapped user's visitor page
 * or call loadTopTen with that user's id.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.adapter.FansListAdapter;
import com.dalvotix.client.myhome.loader.DokiFansTopTenLoader;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.push.entity.FansIncreateEvent;
import com.dalvotix.client.ums.SourcePathHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class FansListActivity extends TDataListActivity<DokiFansTopTenLoader,User,FansListAdapter> implements FansListAdapter.OnFansItemClickListener {
    /**
     * Whose list is shown; it is 0 when the "ID" extra is missing, which makes readIntentData
     * close the screen.
     */
    private int userId;
    private String listType;
    private User user;
    /**
     * True only when userId is positive and equals the signed-in user id; it is handed to the
     * adapter.
     */
    private boolean isSelf;
    /**
     * Count handed to the adapter as new fans; it is read from the "fans" extra (-1 when absent)
     * and set to 0 after the first page load.
     */
    private long fansId = 0;
    /**
     * Lets toGetDataList tell the first load apart from refreshes and later pages.
     */
    private boolean isFirstLoad = true;

    private MessageLoadingDialog loadingDialog;
    /**
     * reloadAfterLogin builds a new loader on every call, so this method and provideListLogic
     * return separate instances.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected DokiFansTopTenLoader provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected FansListAdapter createAdapter() {
        return checkLogin();
    }

    protected DokiFansTopTenLoader reloadAfterLogin() {
        return new DokiFansTopTenLoader(TAG, this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        // Any other or missing list type leaves the title unchanged.
        if(listType != null && listType.equals("listfanss")){
            titleView.setText("粉丝");
        }else if(listType != null &&  listType.equals("listfriends")){
            titleView.setText("关注");
        }
        backButton.setVisibility(View.VISIBLE);
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected String getNoDataText() {
        if(listType != null && listType.equals("listfanss")){
            return "还木有粉丝!";
        }else if(listType != null &&  listType.equals("listfriends")){
            return "还木有关注人!";
        }
        return "";
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void readIntentData(android.content.Intent intent) {
        userId = intent.getIntExtra("ID", 0);
        listType = intent.getStringExtra("Type");
        user = (User) intent.getSerializableExtra("User");
        fansId = intent.getLongExtra("fans",-1);
        isSelf = userId>0 && userId ==  UserApi.getUserId();
        // No "ID" or no "Type" extra means there is nothing to load, so the screen closes.
        if (userId == 0 || listType == null) {
            // finish() does not stop this method, so later code such as toGetDataList still checks
            // listType for null.
            finish();
            showToast("参数传递错误");
        }
    }

    @Override
    protected void beginAction() {
        // The page size and new-fans count are set before super.beginAction(), so any request it
        // starts already uses 20 per page and the caller's count.
        setPageSize(20);
        adapter.setNewFansCount(fansId);
        super.beginAction();
        adapter.setListener(this);
        if(listType != null && listType.equals("listfanss")){
            VisitorPageStats.exposePage6509();
        }else if(listType != null &&  listType.equals("listfriends")){
            VisitorPageStats.exposePage6507();
        }
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        // Without a list type the screen is closing and no request can be built.
        if (listType == null) return;
        // The extra loadDokiFans request is made only for a fans list whose passed-in User exists
        // and has a getMC() above zero.
        if("listfanss".equals(listType)&&user!=null&&user.getMC()>0)
        logic.loadDokiFans(userId);
        // only the first load keeps the count passed in by the caller
        if(!isFirstLoad){
            // The assignment clears the field and passes 0 to the adapter in one step, so
            // refreshes and later pages show no new-fans count.
            adapter.setNewFansCount(fansId =0);
        }else{
            isFirstLoad=false;
        }
        // pageIndex is shifted by one, so pageIndex 0 requests page 1 with pageSize items (20, set
        // in beginAction).
        logic.loadRank(userId,pageIndex+1,pageSize,listType);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_fans_list;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected FansListAdapter checkLogin() {
        return new FansListAdapter(this, items,listType,isSelf,user,this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int order) {
        super.onLogicCallback(result, order);
        switch (order){
            // Order 131075 carries a list that replaces the adapter's top-ten list, and then all
            // rows are redrawn.
            case 131075:
                ArrayList datas = (ArrayList) result.getReturnObject();
                adapter.setTopTenList(datas);
                adapter.notifyDataSetChanged();
                break;
            // On order 32500, and only for a fans list, a FansIncreateEvent(-1, 0) is posted on
            // the default EventBus.
            case 32500:
                if(listType.equals("listfanss"))
                    EventBus.getDefault().post(new FansIncreateEvent(-1,0));
                 break;
        }

    }

    @Override
    public void onFansListItemOnClick(final View v) {
        // Rows without a tag carry no User and are ignored.
        if(v==null||v.getTag()==null)
            return;
        final User u = (User) v.getTag();
        switch (v.getId()){
            case R.id.user_icon:
            case R.id.user_name:
                openVisitor(u);
                break;
            case R.id.add:
                // A signed-in user gets a busy dialog and a loadTopTen request for the tapped
                // user; anyone else is sent to login instead.
                if(MyApplication.getInstance().isLogin){
                    loadingDialog.showMessage("正在操作,请稍候...");
                    logic.loadTopTen(u.getId());
                }else{
                    toLogin();
                }
                break;
            default:
                openVisitor(u);
        }
    }

    /**
     * Passes the user's id and the serialized User to VisitorActivity, launched through
     * SourcePathHelper so this screen's source path goes along.
     */
    private void openVisitor(User user) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this,VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId",user.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo",user);
        intent.putExtras(bundle);
       SourcePathHelper.startActivityWithPath(intent,this,this);
    }

    @Override
    public String getSourcePath() {
        // Appends "fans" or "friden" to the inherited path according to the list type; any other
        // type keeps the inherited path as it is.
        if(listType != null && listType.equals("listfanss")){
            return super.getSourcePath()+"fans";
        }else if(listType != null &&  listType.equals("listfriends")){
            return super.getSourcePath()+"friden";
        }
        return super.getSourcePath();
    }
}
