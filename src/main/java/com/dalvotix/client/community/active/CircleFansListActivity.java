/*
 * Lists the users linked to one activity, identified by the integer "id" extra, in pages of 20
 * loaded through ActiveUserListRequest. FansListAdapter draws the rows and reports taps back to
 * onFansListItemOnClick. The add button sends the tapped user's id to the request object behind a
 * loading dialog, and any other tap opens that user's visitor page. onLogicCallback closes the
 * dialog after the base class has handled each result.
 */
package com.dalvotix.client.community.active;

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
import com.dalvotix.client.community.active.request.ActiveUserListRequest;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.adapter.FansListAdapter;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.ums.SourcePathHelper;

public class CircleFansListActivity extends TDataListActivity implements FansListAdapter.OnFansItemClickListener {
    private int targetId;
    /**
     * True until the first toGetDataList call; only later loads reset the adapter's new-fans
     * count.
     */
    private boolean firstLoad = true;
    private MessageLoadingDialog loadingDialog;
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic createListLogic() {
        return reloadAfterLogin();
    }

    protected ActiveUserListRequest reloadAfterLogin() {
        return new ActiveUserListRequest(TAG, this);
    }
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }
    @Override
    protected boolean setNeedObserver() {return false;}

    @Override
    protected int createContetntView() {
        return R.layout.activity_fans_list;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // getIntExtra returns the default 0 when "id" is missing, so a missing or zero id closes
        // the screen with an error toast.
        targetId = intent.getIntExtra("id",0);
        if(targetId == 0){
            finish();
            showToast("参数传递错误");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("关注");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        helpButton.setOnClickListener(null);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void beginAction() {
        // The page size of 20 and a zero new-fans count are set before the base start-up runs, and
        // the adapter listener is attached only after it returns.
        setPageSize(20);
        ((FansListAdapter) adapter).setNewFansCount(0L);
        super.beginAction();
        ((FansListAdapter) adapter).setListener(this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        // Every load except the first clears the new-fans count first; the request then asks for
        // the page after pageIndex, e.g. pageIndex 0 fetches page 1 of 20 users.
        if (!firstLoad) {
            ((FansListAdapter) adapter).setNewFansCount(0L);
        } else {
            firstLoad = false;
        }
        ((ActiveUserListRequest) logic).load(targetId, pageIndex + 1, pageSize);
    }
    protected FansListAdapter checkLogin()  {
        return new FansListAdapter(this, items, "listfanss", false, null, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int command) {
        super.onLogicCallback(result,command);
        // Dismissed on every callback, page loads included, so the dialog opened by the add action
        // closes once any result arrives.
        loadingDialog.dismiss();
    }

    @Override
    protected String getNoDataText() {
        return "还木有粉丝!";
    }

    @Override
    public void onFansListItemOnClick(View view) {
        // Each row view must carry its User as the tag; taps on views without a tag are ignored.
        if (view == null || view.getTag() == null) {
            return;
        }
        User u = (User) view.getTag();
        switch (view.getId()){
            case R.id.add:
                // Users who are not logged in are sent to login, and no request is made.
                if (MyApplication.getInstance().isLogin) {
                    loadingDialog.showMessage("正在操作,请稍候...");
                    ((ActiveUserListRequest) logic).loadUsers(u.getId());
                } else {
                    toLogin();
                }
                break;
            case R.id.user_icon:
            case R.id.user_name:
                openVisitorPage(u);
                break;
            default:
                openVisitorPage(u);
                break;
        }


    }

    /**
     * The user is passed both as an id extra and as a serialized object, and the start goes
     * through SourcePathHelper instead of startActivity.
     */
    private void openVisitorPage(User u){
        Intent intent = new Intent();
        Bundle bl = new Bundle();
        intent.setClass(CircleFansListActivity.this, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", u.getId());
        bl.putSerializable("com.dalvotix.client.userInfo", u);
        intent.putExtras(bl);
        SourcePathHelper.startActivityWithPath(intent, this, this);
    }
}
