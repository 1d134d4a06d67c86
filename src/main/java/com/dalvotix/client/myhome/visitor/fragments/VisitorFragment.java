/*
 * Shows a visited user's profile page by combining a view pager module and a header module, both
 * built in initViews from the inflated layout. Once the base class sets the visitor user,
 * onVisitorUserSet binds that user to both modules, asks the presenter for the gift wall and IP
 * region, reports exposure and selects a pager page. Presenter results go only to the header
 * module. The onEventMainThread handlers pass follow, level-up, fan grade and blacklist changes to
 * the header as well. Every later callback uses the modules, so initViews must run before them.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.doki.entity.event.LevelUpEvent;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.myhome.visitor.event.FanGradeInfo;
import com.dalvotix.client.myhome.visitor.module.NewHeadViewModule;
import com.dalvotix.client.myhome.visitor.module.NewViewPagerModule;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;

public class VisitorFragment extends BaseVisitorFragment {
    private NewViewPagerModule viewPagerModule;
    private NewHeadViewModule headViewModule;
    private ViewPager viewPager;

    private View bottomView;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public String getSourcePath() {
        // Builds the path as the parent fragment's path if the parent implements PathInfo,
        // otherwise the activity's path if it does, otherwise nothing, followed by tag. For
        // example, a parent path of "home/" and a tag of "visitor" give "home/visitor".
        StringBuilder params = new StringBuilder();
        if (getParentFragment() instanceof PathInfo) {
            params.append(((PathInfo) getParentFragment()).getSourcePath());
        } else if (getActivity() instanceof PathInfo) {
            params.append(((PathInfo) getActivity()).getSourcePath());
        }
        return params.append(tag).toString();
    }

    @Override
    protected VisitorPresenter createPresenter() {
        return new VisitorPresenter(tag, this);
    }

    @Override
    protected void initViews(View view) {
        bindTitleBar(view);
        // currentTab and currentComment come from the base class here; onVisitorUserSet passes
        // currentComment again before binding.
        viewPagerModule = new NewViewPagerModule(this, view, currentTab, currentComment);
        headViewModule = new NewHeadViewModule(this, view);
        viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);

        bottomView = view.findViewById(R.id.botton_view);

        // Sets the title layout's top margin to the status bar height and its other margins to
        // zero.
        StatusBarHelper.setMargins(view.findViewById(R.id.client_common_title_layout), 0, ToolUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    @Override
    protected void initListeners() {
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("");
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Back reports through VisitorSongStats and then finishes the whole host activity, not
        // just this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorSongStats.reportSongDownload();
                getActivity().finish();
            }
        });
    }

    /**
     * Nothing loads here; binding happens in onVisitorUserSet once the user is known.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void onVisitorUserSet() {
        super.onVisitorUserSet();
        if (visitorUser == null) {
            return;
        }
        // Any exception is only printed, and every step after the failing one is skipped. For
        // example, a throw in headViewModule.bindUser means no gift wall or region load, no
        // exposure report and no tab selection.
        try {
            viewPagerModule.setCurrentComment(currentComment);
            viewPagerModule.bindUser(visitorUser);
            headViewModule.bindUser(visitorUser);
            submitUserAction(visitorUser);
            ((VisitorPresenter) logic).loadGiftWall(visitorId, 1, 3);
            ((VisitorPresenter) logic).loadIpRegion(visitorId);
            StatisticsReporter.reportExposure32(getPagePath());
            // setCurrentItem with false jumps without animation. A currentTab of 1 opens page 1,
            // and -1 falls to page 2.
            if (viewPager != null && currentTab >= 0) {
                viewPager.setCurrentItem(currentTab, false);
            } else if (viewPager != null) {
                // no valid tab given: fall back to the third page
                viewPager.setCurrentItem(2, false);
            }

            if (bottomView != null) {
                // Lets the bottom view lay out under the system bars with a stable layout.
                bottomView.setFitsSystemWindows(true);
                bottomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int callbackCode) {
        // Only the header module receives presenter results; the pager module gets none from here.
        headViewModule.onLogicCallback(logicResult, callbackCode);
    }

    @Override
    public void onFirstShow() {
        // The pager's bottom view is hidden on first show and shown again when the page is hidden.
        viewPagerModule.hideBottomView();
    }

    @Override
    public void onPageHidden() {
        viewPagerModule.showBottomView();
    }

    public void onEventMainThread(IntStringHolder sh) {
        if (sh != null) {
            // The holder's code is passed both to the follow sync and, as a count value, to
            // updateFansCount.
            headViewModule.onFollowSync(sh);
            headViewModule.updateFansCount(sh.code);
        }
    }

    public void onEventMainThread(LevelUpEvent event) {
        // Only a level-up that carries a sign status with an upgrade reaches the header.
        if (event != null && event.getDokiSignStatus() != null && event.getDokiSignStatus().getUpgrade() != null) {
            headViewModule.onLevelUp(event);
        }
    }

    public void onEventMainThread(FanGradeInfo fansGradeInfo) {
        if (fansGradeInfo != null) {
            // Level 1 shows the grade, and any other level hides it.
            if (fansGradeInfo.getLevel() == 1) {
                headViewModule.updateGrade(fansGradeInfo.getGrade());
            } else {
                headViewModule.hideGrade();
            }
        }
    }

    public void onEventMainThread(BlackStatusEvent event) {
        // Status 2 clears the blacklisted state and 1 sets it; any other status changes nothing.
        if (event.Status == 2) {
            headViewModule.setBlacklisted(false);
        } else if (event.Status == 1) {
            headViewModule.setBlacklisted(true);
        }
    }

    @Override
    public int getCommentsBottomY() {
        return viewPagerModule.getCommentsBottomY();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        viewPagerModule.showCommentLayout(isVisible);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visitor;
    }

}
