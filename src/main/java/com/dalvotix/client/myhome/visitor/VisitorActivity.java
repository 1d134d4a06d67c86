/*
 * Shows another user's home page. It loads that user's profile through VisitorPresenter, then
 * reveals a visitor or singer fragment that was added hidden at start. The intent supplies the
 * user id and a page type; when the type is not 1 or 3, both fragments are prepared and the
 * profile's getMC value picks one. Loading, error and empty states are driven by onLogicCallback
 * codes, and requestData retries the profile load. Once a fragment is chosen, comment-area and
 * keyboard events from the base activity are forwarded to it through currentFragment.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.fragments.BaseVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.SingerVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.VisitorFragment;
import com.dalvotix.client.myhome.visitor.module.VisitorHeaderView;
import com.dalvotix.client.reply.BaseCommentActivity;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.StatusBarHelper;

import java.io.Serializable;

/**
 * 功能描述：访问其他人的个人主页
 */
public class VisitorActivity extends BaseCommentActivity implements NoDataViewUtils.RequestDataCallBack {
    /**
     * Id of the page's owner, read from the intent; 0 if the extra is absent.
     */
    protected int userId;
    private VisitorHeaderView visitorModule;
    private NoDataViewUtils noDataViewUtils;
    private View loadingRoot;

    /**
     * Intent extra holding the page type. Types 1 and 3 are handled directly; any other value,
     * including a missing extra (0), leaves the choice to the loaded profile.
     */
    public final static String KEY_TYPE = "key_type";
    public final static int KEY_TYPE_VISITOR = 1;
    public final static int KEY_TYPE_SINGER_VISITOR = 3;
    private int visitorType;
    private VisitorFragment visitorFragment;
    private SingerVisitorFragment singerVisitorFragment;
    /**
     * Null until showUserPage runs; every forwarder below checks it.
     */
    private BaseVisitorFragment currentFragment;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Follows visitorType, which showUserPage rewrites for an undetermined type, so the returned
     * name can change once the profile loads.
     */
    @Override
    public String getOtherName() {
        String prePath;
        switch (visitorType) {
            case KEY_TYPE_VISITOR:
                prePath = VisitorFragment.class.getSimpleName();
                break;
            case KEY_TYPE_SINGER_VISITOR:
                prePath = SingerVisitorFragment.class.getSimpleName();
                break;
            default:
                prePath = super.getOtherName();
                break;
        }
        return prePath;
    }

    protected VisitorPresenter loginOneKey() {
        return new VisitorPresenter(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        userId = intent.getIntExtra("com.dalvotix.client.userId", 0);
        visitorType = intent.getIntExtra(KEY_TYPE, 0);
    }

    @Override
    protected void initClass() {

        // An undetermined type creates both fragments, because the one to show is only known after
        // the profile arrives.
        switch (visitorType) {
            case KEY_TYPE_VISITOR:
                visitorFragment = new VisitorFragment();
                break;
            case KEY_TYPE_SINGER_VISITOR:
                singerVisitorFragment = new SingerVisitorFragment();
                break;
            default:
                singerVisitorFragment = new SingerVisitorFragment();
                visitorFragment = new VisitorFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (visitorFragment != null) {
            // A fragment with the same tag may already be attached, for example one restored by
            // the fragment manager after recreation. It is removed so that only the new instance
            // sits in R.id.content.
            Fragment visitor = getSupportFragmentManager().findFragmentByTag(visitorFragment.tag);
            if (visitor != null) {
                transaction.remove(visitor);
            }
            transaction.add(R.id.content, visitorFragment, visitorFragment.tag);
            // Added hidden; switchFragment shows it after the profile loads.
            transaction.hide(visitorFragment);
        }
        if (singerVisitorFragment != null) {
            Fragment visitor = getSupportFragmentManager().findFragmentByTag(singerVisitorFragment.tag);
            if (visitor != null) {
                transaction.remove(visitor);
            }
            transaction.add(R.id.content, singerVisitorFragment, singerVisitorFragment.tag);
            transaction.hide(singerVisitorFragment);
        }
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it not being restored.
        transaction.commitAllowingStateLoss();
    }

    protected int createContetntView() {
        return R.layout.activity_visitor;
    }


    protected boolean setNeedObserver() {
        return false;
    }

    protected boolean setIsFragment() {
        return false;
    }

    protected void findViews() {
        findLayerViews();
        findViewById(R.id.more_iv).setVisibility(View.INVISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        noDataViewUtils = new NoDataViewUtils(findViewById(R.id.check_input_layout), this);
        loadingRoot = findViewById(R.id.loading_root);
    }

    @Override
    protected void initViews() {
        super.initViews();
        visitorModule = new VisitorHeaderView(this);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), null, null);
    }


    protected void addListeners() {
    }

    /**
     * Only the profile is requested here; songs are requested from showUserPage and after login.
     */
    protected void beginAction() {
        ((VisitorPresenter) logic).loadUserInfo(userId);
    }

    /**
     * Retry entry from the empty/error view: it shows the loading cover again and reloads the
     * profile.
     */
    @Override
    public void requestData() {
        loadingRoot.setVisibility(View.VISIBLE);
        beginAction();
    }


    @Override
    public void onLogicCallback(LogicResult result, int whatCallBack) {
        // Codes 33000, 33001 and 33003 each hide the loading cover and the header module and toast
        // the message; they differ only in which empty view is shown.
        switch (whatCallBack) {
            case 33000:

                noDataViewUtils.showServerError(null);
                showToast(result.getMessage());
                loadingRoot.setVisibility(View.GONE);
                dismissModuleLoading();
                break;
            case 33001:

                noDataViewUtils.showNetError(null);
                loadingRoot.setVisibility(View.GONE);
                showToast(result.getMessage());
                dismissModuleLoading();
                break;
            case 33003:
                noDataViewUtils.showNoData(null, "暂无数据");
                loadingRoot.setVisibility(View.GONE);
                showToast(result.getMessage());
                dismissModuleLoading();
                break;
            // Profile loaded: the loading cover fades out and is set to GONE only when the
            // animation ends.
            case 100001:

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingRoot.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingRoot.startAnimation(animation);
                if (result.getReturnObject() instanceof User) {
                    User userInfo = (User) result.getReturnObject();
                    // hp 2 opens the full page; any other value shows the header module with this
                    // user's info instead.
                    if (userInfo.getHp() == 2) {
                        showUserPage(userInfo);
                        dismissModuleLoading();
                        return;
                    }
                    visitorModule.show(userInfo);

                }
                break;
            // Reloads the profile for the same userId.
            case 230001:
                ((VisitorPresenter) logic).loadUserInfo(userId);
                break;
        }
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        loadUserSongs();
    }

    private void showUserPage(User user) {

        loadUserSongs();

        // The bundle carries the user plus extras copied from the starting intent: isDokiAidBtn
        // defaults to false, currentTab to -1, and currentComment is added only when present.
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        bundle.putBoolean("isDokiAidBtn", getIntent().getBooleanExtra("isDokiAidBtn", false));
        bundle.putInt("currentTab", getIntent().getIntExtra("currentTab", -1));
        Serializable comment = getIntent().getSerializableExtra("currentComment");
        if (comment != null) {
            bundle.putSerializable("currentComment", comment);
        }

        switch (visitorType) {
            case VisitorActivity.KEY_TYPE_VISITOR:
                visitorFragment.initFromBundle(bundle);
                currentFragment = visitorFragment;
                switchFragment(visitorFragment);
                break;
            case VisitorActivity.KEY_TYPE_SINGER_VISITOR:
                singerVisitorFragment.initFromBundle(bundle);
                currentFragment = singerVisitorFragment;
                switchFragment(singerVisitorFragment);
                break;
            // Undetermined type: getMC 1 picks the singer page and any other value the visitor
            // page. visitorType is rewritten so that later getOtherName calls match the shown
            // fragment.
            default:
                if (user.getMC() == 1) {
                    visitorType = VisitorActivity.KEY_TYPE_SINGER_VISITOR;
                    singerVisitorFragment.initFromBundle(bundle);
                    currentFragment = singerVisitorFragment;
                    switchFragment(singerVisitorFragment);
                } else {
                    visitorType = VisitorActivity.KEY_TYPE_VISITOR;
                    visitorFragment.initFromBundle(bundle);
                    currentFragment = visitorFragment;
                    switchFragment(visitorFragment);
                }
                break;
        }
        showPrePath();
    }

    private void loadUserSongs() {
        // Requested only when a logged-in viewer opens someone else's page; the user id is sent as
        // a string.
        if (MyApplication.getInstance().isLogin) {
            if (userId != UserApi.getUserId()) {
                String nameOrId = String.valueOf(userId);

                ((VisitorPresenter) logic).loadSongsByName(nameOrId);
            }
        }
    }

    private void switchFragment(SingBaseSupportFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fades the fragment in; the other fragment added in initClass stays hidden.
        transaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }


    /**
     * These forwarders do nothing until showUserPage picks a fragment. getCommentsBottomY returns 0
     * until then.
     */
    public void showBottomView() {
        if (currentFragment != null) {
            currentFragment.onFirstShow();
        }
    }

    public void hideBottomView() {
        if (currentFragment != null) {
            currentFragment.onPageHidden();
        }
    }

    @Override
    protected int getTouchBoundary() {
        if (currentFragment != null) {
            return currentFragment.getCommentsBottomY();
        }
        return 0;
    }

    @Override
    protected void sendSoftInputStatus(boolean isVisible) {
        if (currentFragment != null) {
            // Soft-keyboard visibility changes reach only the fragment currently shown.
            currentFragment.onVisibilityChanged(isVisible);
        }
    }

    /**
     * Hides the header module; called on each error path and when the full page opens.
     */
    private void dismissModuleLoading() {
        visitorModule.hide();
    }

    @Override
    public void showPlayingAnimation(boolean isNotTanzou) {
        super.showPlayingAnimation(isNotTanzou);
        // The header's help animation is updated only once initViews has created the module.
        if (visitorModule != null) {
            visitorModule.updateHelpAnimation(isNotTanzou);
        }
    }
}
