/*
 * Hosts a community block page. It reads the block id, title and cover image from the intent, asks
 * CommunityManager to load the block's users, and requests the first 20 posts through
 * PostListRequest. The returned CmyInfoListDetailEntity decides which fragment is added:
 * CommunityInfoListSupportActivityFragment when circle_apply_status is 1,
 * CommunityInfoListActivityFragment otherwise, both given the same arguments. Error actions show
 * the NoDataViewUtils states, whose retry calls requestData and repeats the load.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.util.NoDataViewUtils;

public class CommunityInfoListActivity extends SingBaseCompatActivity implements NoDataViewUtils.RequestDataCallBack {
    /**
     * Keys used both for the incoming intent extras and for the bundle given to the chosen
     * fragment; the block id uses the literal CommunityBlockId in both places.
     */
    public static final String TITLE = "CMY_TITLE";
    public static final String IMG = "CMY_IMG";
    public static final String INFO = "CMY_INFO";
    private RelativeLayout contentLayout;
    private View rootLayout;
    private String title;
    private String coverImg;
    /**
     * Stays 0 if the intent has no extras or no CommunityBlockId entry, and beginAction then loads
     * posts with that 0.
     */
    private int blockId;
    private NoDataViewUtils noDataView;
    private View loadingView;
    private CmyInfoListDetailEntity entity;
    /**
     * Each successful load sets one of these two; stopRefresh forwards to whichever is non-null.
     */
    private CommunityInfoListSupportActivityFragment supportFragment;
    private CommunityInfoListActivityFragment infoFragment;


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected PostListRequest loginOneKey() {
        return new PostListRequest(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_info_list_own;
    }

    @Override
    protected void readIntentData(Intent intent) {
        readPlayIntentData();
        if (intent != null && intent.getExtras() != null) {
            title = intent.getExtras().getString(TITLE);
            coverImg = intent.getExtras().getString(IMG);
            blockId = intent.getExtras().getInt("CommunityBlockId");
            CommunityManager.getInstance().loadUsers(blockId);
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        rootLayout = findViewById(R.id.root_layout);
        loadingView = findViewById(R.id.loading_root);
        noDataView = new NoDataViewUtils(rootLayout,this);
    }

    @Override
    protected void initViews() {
        titleView.setText("");
    }

    @Override
    protected void addListeners() {
    }


    @Override
    protected void beginAction() {
        ((PostListRequest) logic).loadPostsPage(blockId,20);
    }


    @Override
    public void onLogicCallback(LogicResult res, int action) {
        switch (action) {
            case 512:
                entity = (CmyInfoListDetailEntity) res.getReturnObject();
                // Status 1 selects the support fragment; every other value, including 0, shows the
                // regular info fragment.
                if (entity.getCircle_apply_status() == 1){
                    supportFragment = new CommunityInfoListSupportActivityFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(TITLE,title);
                    bundle.putString(IMG,coverImg);
                    bundle.putInt("CommunityBlockId",blockId);
                    bundle.putSerializable(INFO,entity);
                    supportFragment.setArguments(bundle);
                    addFragment(supportFragment);
                }else {
                    infoFragment = new CommunityInfoListActivityFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(TITLE,title);
                    bundle.putString(IMG,coverImg);
                    bundle.putInt("CommunityBlockId",blockId);
                    bundle.putSerializable(INFO,entity);
                    infoFragment.setArguments(bundle);
                    addFragment(infoFragment);
                }
                break;
            case 1024:
            case 2048:
                // Both no-data actions show the server message in the empty state and hide the
                // loading view.
                noDataView.showNoData(null,res.getMessage());
                loadingView.setVisibility(View.GONE);
                break;
            case 1536:
                // A network failure shows the error state with retry and also toasts the message.
                noDataView.showNetError(null);
                loadingView.setVisibility(View.GONE);
                showToast(res.getMessage());
                break;
            default:
                break;
        }
    }

    public void stopRefresh() {
        if (supportFragment != null){
            supportFragment.stopRefreshing();
        }
        if (infoFragment != null){
            infoFragment.onDrawn();
        }
    }

    /**
     * The fragment is tagged with its simple class name and faded in.
     */
    private void addFragment(SingBaseSupportFragment fragment) {
        FragmentTransaction ft = prepareFragmentTransaction((Fragment) fragment);
        ft.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
        ft.add(R.id.content, fragment, fragment.getClass().getSimpleName());
        // Allowing state loss keeps a callback that arrives after the activity saved its state
        // from throwing; the transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void requestData() {
        // Retry from the empty or error view: shows loading again and reruns the post request with
        // the same blockId.
        loadingView.setVisibility(View.VISIBLE);
        beginAction();
    }

}
