/*
 * Shows community plates as tabs over a ViewPager. The first tab is a fixed
 * CommunityHotPlateFragment; then there is one OtherPlateFragment for each Part that the
 * PartPlateRequest logic returns. The list is requested lazily, once, when the fragment becomes
 * visible and the network check passes. ErrViewUtil shows the no-network and error screens, and
 * each of its retry callbacks re-requests the list. onLogicCallback turns result codes into pages
 * and tabs, or into error views.
 */
package com.dalvotix.client.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.list.PartPlateRequest;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class HotPlateFragment extends SingBaseSupportFragment {

    /**
     * fragments and titles are parallel lists. Index 0 is the recommended page added in
     * initListeners, and later entries are appended in Part order in onLogicCallback, so tab i
     * labels page i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<Part> parts;
    private CommunityHotPlateFragment communityFragment;
    private ArrayList<String> titles = new ArrayList<>();

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private View loadingRoot;

    private ErrViewUtil errViewUtil;

    /**
     * Guards against starting a second request from both onActivityCreated and setUserVisibleHint;
     * retries from the error view ignore it.
     */
    private boolean dataLoaded = false;

    @Override
    protected BaseLogic createLogic() {
        return createHotPlatePresenter();
    }

    @Override
    protected void handleArguments(Bundle argums) {
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint only loads when isVisible() is true, so a fragment whose hint was
        // already true when its activity was created starts its first load here.
        if (!dataLoaded && getUserVisibleHint()) {
            boolean b = ToolUtils.checkNetwork(getActivity());
            if(b){
                // The flag is set only after the network check passes here, so being offline
                // leaves it false and a later visibility change can try again.
                dataLoaded =true;
                loadData3();
            }else {
                errViewUtil.showNoWifi();
            }


        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser&&isVisible()){
            if (!dataLoaded) {
                // Here the flag is set before the network check, so after an offline failure only
                // the error view's retry triggers another load.
                dataLoaded =true;
                boolean b = ToolUtils.checkNetwork(getActivity());
                if(b){
                    loadData3();
                }else {
                    // The hint can arrive before initViews has created errViewUtil.
                    if(errViewUtil!=null)
                        errViewUtil.showNoWifi();
                }
            }
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void initState2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_hot_plate, container, false);
    }

    protected PartPlateRequest createHotPlatePresenter() {
        return new PartPlateRequest(tag, this);
    }

    @Override
    protected void initViews(View rootView) {
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.vp);
        loadingRoot = rootView.findViewById(R.id.loading_root);
        errViewUtil = new ErrViewUtil(rootView);
    }

    @Override
    protected void initListeners() {
        // Temporary limit; once the list arrives it is replaced with the full page count.
        viewPager.setOffscreenPageLimit(3);
        //推荐fragment
        communityFragment = new CommunityHotPlateFragment();
        Bundle bundle = new Bundle();
        // Tags the recommended page with play page and source labels before it is added as the
        // first page.
        SingBaseSupportFragment.putPlayArgs(bundle, "圈子", "圈子关注");
        communityFragment.setArguments(bundle);
        titles.add("推荐");
        fragments.add(communityFragment);
    }

    @Override
    protected void initAdapter() {
        // The three error states retry the same way: toast when still offline, otherwise show the
        // loading overlay and request again.
        errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    showLoading();
                    loadData3();
                }
            }

            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    showLoading();
                    loadData3();
                }
            }

            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getString(R.string.err_no_net));
                } else {
                    showLoading();
                    loadData3();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Only shows the loading overlay; the request itself starts from the visibility paths.
        showLoading();
    }

    private void showLoading() {
        // Hides any error view before the loading overlay is shown.
        errViewUtil.showContent();
        loadingRoot.setVisibility(View.VISIBLE);
    }

    private void loadData3() {
        ((PartPlateRequest) logic).loadPlateList();
    }

    /**
     * Code 1 delivers the Part list, code 2 only reveals the tabs, and codes 8 and 9 share error
     * handling keyed by arg1: 1 is a server error, 2 is a network error, and anything else is
     * shown as a toast.
     */
    @Override
    public void onLogicCallback(LogicResult message, int code) {
        switch (code) {
            case 1:
                // Building the pager uses getChildFragmentManager, which needs the fragment to
                // still be attached when the response arrives.
                if (isAdded()) {
                    parts = (ArrayList<Part>) message.getReturnObject();
                    // Example: two parts give three pages and the titles ["推荐", name0, name1].
                    for (int i = 0; i < parts.size(); i++) {
                        fragments.add(OtherPlateFragment.newInstance(parts.get(i)));
                    }
                    viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
                    // Keeps every page alive; with two parts the limit becomes 3.
                    viewPager.setOffscreenPageLimit(fragments.size());
                    for (int i = 0; i < parts.size(); i++) {
                        titles.add(parts.get(i).getGroup_name());
                    }
                    showPlateTabs();
                }
                break;
            case 2:
                showPlateTabs();
                break;
            case 8:
            case 9:
                switch (message.getArg1()) {
                    case 1:
                        errViewUtil.showServerErr();
                        break;
                    case 2:
                        // Distinguishes no connection at all from a failed request on a working
                        // connection.
                        boolean b = ToolUtils.checkNetwork(getActivity());
                        if (!b) {
                            errViewUtil.showNoWifi();
                        } else {
                            errViewUtil.showNetErr();
                        }
                        break;
                    default:
                        ToastUtils.show(getContext(), message.getMessage());
                        break;
                }
                break;
        }
    }

    /**
     * 初始化tabs
     */
    private void showPlateTabs() {
        // Clears both the error view and the loading overlay, then binds titles to the indicator
        // and pager, so titles must be complete before this runs.
        errViewUtil.showContent();
        loadingRoot.setVisibility(View.GONE);
        MagicIndicatorHelper.initHotDistrictTab(24, 14, getActivity(), magicIndicator, viewPager, titles, null);
    }

}
