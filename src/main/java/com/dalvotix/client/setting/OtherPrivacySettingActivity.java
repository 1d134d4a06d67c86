/*
 * Lists the other privacy options, loaded through PrivacyPresenter, and saves a changed option
 * back through the same presenter. Tapping a row opens one reused OtherPrivacyDialog; its callback
 * stores the chosen entity and calls setPrivacy. setPrivacy places the new value in one of
 * savePrivacy's two slots depending on the entity's titleType and sends -1 in the other. The
 * result arrives in onLogicCallback: action 2 copies the returned value into the selected entity
 * and redraws the list, and action 3 only shows the message.
 */
package com.dalvotix.client.setting;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.account.PrivacyPresenter;
import com.dalvotix.client.setting.adapter.OtherPrivacySettingAdapter;
import com.dalvotix.client.setting.entity.OtherPrivacyEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

public class OtherPrivacySettingActivity extends TDataListActivity<ListLogic, OtherPrivacyEntity, RecyclerView.Adapter> implements OtherPrivacyDialog.OnPrivacyClickListener {

    /**
     * Created on the first tap and then reused; later taps only swap its entity.
     */
    private OtherPrivacyDialog privacyDialog;
    /**
     * Set by onClick from the dialog and read both by setPrivacy and by the action 2 result, so it
     * must be assigned before either runs.
     */
    private OtherPrivacyEntity selectedEntity;

    /**
     * creatLogic and provideListLogic both go through reloadAfterLogin, and each call builds a new
     * PrivacyPresenter.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    /**
     * Built by checkLogin over the base class's items list.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    protected PrivacyPresenter reloadAfterLogin() {//设置此布局加载更多的logic对象
        return new PrivacyPresenter(TAG, this);
    }


    @Override protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("其他设置");
        // Adds a 10dp gap above the first row only; see TopSpaceDecoration.
        refreshLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration());
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {//设置此布局RecycleView的排版样式
        return new LinearLayoutManager(this);
    }

    /**
     * The cast holds because the logic comes from reloadAfterLogin, which returns a
     * PrivacyPresenter.
     */
    @Override
    protected void toGetDataList() {
        ((PrivacyPresenter) logic).loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);

        // Action 2 means the save succeeded and action 3 means it failed; both end the loading
        // overlay shown in setPrivacy.
        switch (action) {
            case 2: {// 设置隐私设置
                hideLockScrrenLoading();
                ToolUtils.showToast(getContext(), result.getMessage());
                // arg1 carries the value for titleType 1 and arg2 the value for titleType 2; for
                // example, titleType 2 takes arg2 and ignores arg1.
                int urlOperation = result.getArg1();
                int audioOperation = result.getArg2();
                if(selectedEntity.titleType == 1){
                    selectedEntity.value = urlOperation;
                }else if(selectedEntity.titleType == 2){
                    selectedEntity.value = audioOperation;
                }
                ((OtherPrivacySettingAdapter)adapter).notifyDataSetChanged();
                break;
            }
            case 3: {// 设置隐私设置失败
                hideLockScrrenLoading();
                ToolUtils.showToast(getContext(), result.getMessage());
                break;
            }

        }
    }

    @Override
    public void showPlayingAnimation(boolean showFootView) {

    }

    protected OtherPrivacySettingAdapter checkLogin() {
        return new OtherPrivacySettingAdapter(this, items, new OtherPrivacySettingAdapter.OnPrivacyItemClickListener() {
            @Override
            public void onItemClick(OtherPrivacyEntity entity) {
                // The dialog is created with the first tapped entity; setEntity then points it at
                // whichever entity was tapped this time.
                if (privacyDialog == null) {
                    privacyDialog = new OtherPrivacyDialog(OtherPrivacySettingActivity.this, entity, OtherPrivacySettingActivity.this);
                }
                privacyDialog.setEntity(entity);
                privacyDialog.show();
            }
        });
    }

    /**
     * Offline, only a toast is shown and nothing is sent. With titleType 1, operation goes in the
     * first slot; with titleType 2, for example operation 1, the call is savePrivacy(-1, 1). Any
     * other titleType sends no request and shows no overlay.
     */
    public void setPrivacy(int operation) {
        if (!ToolUtils.checkNetwork(getContext())) {
            ToolUtils.showToast(getContext(), getContext().getString(R.string.err_no_net), 1);
        } else {
            if(selectedEntity.titleType == 1){
                showLockScreenLoading();
                ((PrivacyPresenter) logic).savePrivacy(operation, -1);
            }else if(selectedEntity.titleType == 2){
                showLockScreenLoading();
                ((PrivacyPresenter) logic).savePrivacy(-1, operation);
            }

        }
    }

    /**
     * 其他隐私设置项目点击事件回调
     */
    @Override
    public void onClick(OtherPrivacyEntity entity, int operation) {
        // The entity is stored first because setPrivacy and the later result callback both read
        // selectedEntity.
        selectedEntity = entity;
        setPrivacy(operation);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_other_privacy;
    }

    /**
     * An inner class, so it can call the activity's getApplicationContext to convert dp to pixels.
     */
    public class TopSpaceDecoration extends RecyclerView.ItemDecoration {

        /**
         * 10dp is converted to pixels once, when the decoration is built.
         */
        private int topOffset = DisplayUtil.dip2px(getApplicationContext(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the row at adapter position 0 gets the top offset; all others keep a zero
            // offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topOffset;
            }
        }
    }
}
