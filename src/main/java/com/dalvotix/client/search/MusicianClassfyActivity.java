/*
 * Shows a paged list of musicians filtered by a style and an identity. Each filter is chosen from
 * a tab strip whose titles arrive through logic callbacks with flags 1 and 2. Changing a tab,
 * directly or through a ClassifyPopupWindow that moves the pager, resets paging and requests page
 * 1 again with both current filters. Tapping a musician opens PropagandaActivity when logged in;
 * otherwise it starts login and sets waitingLogin. A later login success then fetches the user's
 * certification info and opens that page only when getNewMC() is false.
 */
package com.dalvotix.client.search;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.search.adapter.MusicianClassfyAdapter;
import com.dalvotix.client.search.request.SearchUserList;

import java.util.ArrayList;

public class MusicianClassfyActivity extends TDataListActivity{

    private TabLayout identityTabs;
    private TabLayout styleTabs;

    private ViewPager identityPager;
    private ViewPager stylePager;

    private ArrayList<String> identityList;
    private ArrayList<String> styleList;

    private ClassifyPopupWindow identityPopup;
    private ClassifyPopupWindow stylePopup;

    private View identityMore;
    private View styleMore;
    private View headIdentity;
    private View headStyle;

    /**
     * Both filters start empty and are replaced only by non-empty intent extras or by tab
     * selections.
     */
    private String identity = "";
    private String style = "";
    private View titleLayout;
    private boolean waitingLogin = false;


    @Override
    protected int createContetntView() {
        return R.layout.activity_musician_clsassfy;
    }

    /**
     * creatLogic and provideListLogic each build a new SearchUserList through reloadAfterLogin;
     * toGetDataList later casts logic back to that class.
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
     * The adapter comes from checkLogin, which builds the MusicianClassfyAdapter that
     * checkMusicianStatus later casts adapter to.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    protected SearchUserList reloadAfterLogin(){
        return new SearchUserList(TAG,this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        String identity = intent.getStringExtra("identity");
        // An empty or missing extra keeps the field's initial empty value.
        if (!TextUtils.isEmpty(identity)) this.identity = identity;

        String style = intent.getStringExtra("style");
        if (!TextUtils.isEmpty(style)) this.style  = style;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headIdentity = findViewById(R.id.head_identity);
        titleLayout = findViewById(R.id.title_layout);
        identityTabs = (TabLayout) findViewById(R.id.tab_indentity);
        identityPager = (ViewPager) findViewById(R.id.vp_identity);
        identityMore = findViewById(R.id.more_indentity);

        headStyle = findViewById(R.id.head_style);
        styleTabs = (TabLayout) findViewById(R.id.tab_style);
        stylePager = (ViewPager) findViewById(R.id.vp_style);
        styleMore = findViewById(R.id.more_style);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        helpButton.setVisibility(View.INVISIBLE);
        // With no refresh view and isRefreshEnabled returning false, the list cannot be pulled to
        // refresh.
        refreshLayout.setRefreshView(null);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        identityMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each popup exists only after its title list has arrived, so taps before then do
                // nothing. indexOf passes the current filter's position, which is -1 when the
                // filter is not in the list.
                if (identityPopup!=null) identityPopup.showAt(titleLayout,identityList.indexOf(identity));
            }
        });
        styleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stylePopup!=null) stylePopup.showAt(titleLayout,styleList.indexOf(style));
            }
        });
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Called with false, checkMusicianStatus only hands the logged-in user (or null when
        // logged out) to the adapter and never opens a page.
        checkMusicianStatus(false);
    }

    /**
     * Requests pageIndex + 1, so after a reset to pageIndex 0 the first page asked for is 1; both
     * current filters go with every request.
     */
    @Override
    protected void toGetDataList() {
        ((SearchUserList) logic).loadSearchUsers(style,identity,pageIndex+1);
    }

    protected MusicianClassfyAdapter checkLogin() {
        return new MusicianClassfyAdapter(this, items, TAG, new MusicianClassfyAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user) {
                // A logged-out tap starts login, and toLogin marks waitingLogin. A logged-in tap
                // opens the page directly, without checking certification status.
                if (!MyApplication.getInstance().isLogin){
                    toLogin();
                    return;
                }

                openPropaganda();
            }
        });
    }

    @Override
    protected String getNoDataText() {
        return "没有符合条件的音乐人哦";
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        super.onLogicCallback(result, flag);
        switch (flag){

            case 1:
                // The style tabs are built only once; a later flag-1 result is ignored while
                // styleList is set. The listener is attached before setCurrentItem, so the initial
                // selection passes through the equality guard below.
                if (styleList == null){
                    headStyle.setVisibility(View.VISIBLE);
                    styleList = (ArrayList<String>) result.getReturnObject();
                    stylePager.setAdapter(new MusicianTitlePagerAdapter(styleList));
                    styleTabs.setupWithViewPager(stylePager);

                    stylePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // If the selected title equals the current style, the listener returns
                            // early: no report and no reload.
                            if (style.equals(styleList.get(position)))return;
                            style = styleList.get(position);

                            DokiEventReport.reportMusicianSortStyle(style);
                            // Resetting offset and pageIndex makes handleNoMore treat an empty
                            // result as no data and makes toGetDataList ask for page 1.
                            offset = pageIndex = 0;
                            toGetDataList();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    stylePopup = new ClassifyPopupWindow(this, new ClassifyPopupWindow.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            stylePopup.dismiss();
                            // Moving the pager fires onPageSelected, which applies the filter
                            // change and reloads.
                            stylePager.setCurrentItem(position);
                        }
                    },"",styleList);

                    stylePager.setCurrentItem(styleList.indexOf(style));
                }
                break;
            case 2:
                // The identity tabs follow the same once-only setup as the style tabs, with their
                // own report call.
                if (identityList == null){
                    headIdentity.setVisibility(View.VISIBLE);
                    identityList = (ArrayList<String>) result.getReturnObject();
                    identityPager.setAdapter(new MusicianTitlePagerAdapter(identityList));
                    identityTabs.setupWithViewPager(identityPager);
                    identityPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            if (identity.equals(identityList.get(position)))return;

                            identity = identityList.get(position);
                            DokiEventReport.reportMusicianSortIdentity(identity);
                            offset = pageIndex = 0;
                            toGetDataList();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    identityPopup = new ClassifyPopupWindow(this, new ClassifyPopupWindow.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            identityPopup.dismiss();
                            identityPager.setCurrentItem(position);
                        }
                    },"",identityList);

                    identityPager.setCurrentItem(identityList.indexOf(identity));
                }
                break;
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {
        // An empty page sets the footer to NO_MORE and any other page sets it back to NORMAL;
        // without a load-more view nothing changes.
        if (refreshLayout.getLoadMoreView()!=null){
            if (arrayList.size() == 0){
                refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
    }

    @Override
    protected void handleNoMore() {
        // On the first page (offset 0) an empty result shows the no-data text; on later pages only
        // the footer changes to NO_MORE.
        if (offset == 0){
            showNoData();
        }else {
            if (refreshLayout.getLoadMoreView()!=null){
                refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back while still logged out drops waitingLogin, so a later login no longer opens
        // PropagandaActivity.
        if (!MyApplication.getInstance().isLogin && waitingLogin){
            waitingLogin = false;
        }
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // Only a login started from a tap on this screen (waitingLogin) fetches the status with
        // openOnSuccess set to true.
        if (waitingLogin){
            checkMusicianStatus(true);
            waitingLogin = false;
        }
    }

    @Override
    public void OnLogoutSuccess() {
        super.OnLogoutSuccess();
    }

    @Override
    public void toLogin() {
        super.toLogin();
        waitingLogin = true;
    }

    /**
     * When logged out, this clears the adapter's user and stops. When logged in, it fetches
     * certification info for UserApi.getUserId() and hands the user to the adapter. With
     * openOnSuccess it opens PropagandaActivity only for a non-null user whose getNewMC() is
     * false. Failures are ignored.
     */
    private void checkMusicianStatus(final boolean openOnSuccess) {
        if (!MyApplication.getInstance().isLogin){
            ((MusicianClassfyAdapter)adapter).setUser(null);
            return;
        }

        CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), TAG, new CertStatusInfoLogic.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                ((MusicianClassfyAdapter)adapter).setUser(user);
                if (user!=null && !user.getNewMC() && openOnSuccess){
                    openPropaganda();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void openPropaganda(){
        Intent it = new Intent();
        it.setClass(this, PropagandaActivity.class);
        startActivity(it);
    }

    /**
     * Pages are blank TextViews; setupWithViewPager takes one tab title per list entry from
     * getPageTitle.
     */
    public static class MusicianTitlePagerAdapter extends PagerAdapter{
        ArrayList<String> titles;

        public MusicianTitlePagerAdapter(ArrayList<String> titles) {
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity comparison matches a
            // page to its view.
            return view == o;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText("");
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
