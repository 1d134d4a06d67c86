/*
 * Shows the signed-in user's own works as eight tabbed child fragments in a ViewPager with a
 * MagicIndicator, plus a tip that counts pending uploads. The arguments give the start page:
 * loadData calls selectPage 200 ms later with the type code. It also asks the UserSongListLoader
 * for a status, and event 6 then turns on the upload entry in four of the tab fragments. The
 * upload tip reads UploadManager's list when data loads, on resume, and whenever the
 * ContentObserver on the upload cursor reports a change. onPageSelected shows or hides the tip per
 * tab and reports tab clicks. The cursor and its observer stay open until onDestroy.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.ui.fragments.MyMVListFragment;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.loader.UserSongListLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.OtherAlbumListFragment;
import com.dalvotix.client.myhome.ui.fragments.WorksTabFragment;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.uploads.v663.UploadActivity;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.vlog.list.MyWorkVlogFragmentMain;
import com.dalvotix.client.widget.ParentViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 个人中心 云盘
 */
public class MyCloudDiskFragment extends SingBaseSupportFragment{
    /**
     * Pages follow the order of the fragments list, so page index i shows tabTitles[i].
     */
    private ParentViewPager viewPager;
    private MagicIndicator magicIndicator;

    private OtherAlbumListFragment albumListFragment;
    /**
     * Kept as fields so selectPage and onLogicCallback can reach these tabs after initFragments
     * has built them.
     */
    private WorksTabFragment worksYcFragment,worksFcFragment,worksBzFragment,worksRadioFragment;
    private MyWorkVlogFragmentMain vlogFragment;
    private MyMVListFragment mvFragment;
    private WorksTabFragment leadingFragment;

    /**
     * Filled in display order by initFragments and given to the pager adapter.
     */
    private ArrayList<Fragment> fragments;

    private int userId;
    /**
     * Code from the arguments that selectPage maps to a start page; codes 4, 5, 6, 12, 10, 9 and 8
     * pick pages 1 to 7, and any other code picks page 0.
     */
    private int type;
    private User user;
    private int homeType;
    protected TextView lookTextView;

    /**
     * Must stay in the same order as the fragments added in initFragments; the padding spaces are
     * stripped before a title is reported.
     */
    private String[] tabTitles = new String[]{"主打歌", " 原创 ", " 翻唱 ", " 伴奏 ", "广播剧","Vlog", " 专辑 ", " 视频 "};
    private UploadManager uploadManager;
    /**
     * Last snapshot taken by updateUploadTip, or null when there is no UploadManager;
     * onPageSelected reads it without querying again.
     */
    private ArrayList<UploadInfo> uploadInfos;

    /**
     * Updated on every page change; when the "to" key is missing it falls back to its own value, 0
     * for a new instance.
     */
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_cloud_disk;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        return createLogic4();
    }

    public static MyCloudDiskFragment newInstance(Bundle bundle){
        MyCloudDiskFragment fragment = new MyCloudDiskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The loader gets this fragment's tag and the fragment itself; its results come back through
     * onLogicCallback.
     */
    protected  UserSongListLoader createLogic4() {
        return new UserSongListLoader(tag, this);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Runs whether or not arguments were given.
        loadPlayArgs();
        if(arguments != null) {
            homeType = arguments.getInt("com.dalvotix.client.type_home", 0);
            type = arguments.getInt(MyWorkActivity.ZP_TYPE, 0);
            userId = arguments.getInt("ID", 0);
            currentPage=arguments.getInt("to",currentPage);
            // May be null when the key is absent; selectWorkTab then falls back to page 1.
            user=(User) arguments.getSerializable("user");
        }
    }

    @Override
    protected void initState2() {
        // The list must exist before initFragments adds the pages to it.
        fragments=new ArrayList<>();
    }

    @Override
    protected void initViews(View view) {
        viewPager=view.findViewById(R.id.vp_musicbox);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.rg_title_common);
        lookTextView = view.findViewById(R.id.look_tv);
    }

    @Override
    protected void initListeners() {
        // Binds the indicator to the pager and titles, then creates the pages; the numeric
        // arguments go to the helper unchanged.
        MagicIndicatorHelper.initMyWorTab(18, 16, getActivity(), magicIndicator, viewPager, Arrays.asList(tabTitles), true);
        initFragments();
    }

    @Override
    protected void initAdapter() {
        lookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UploadActivity.class));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A title such as " 翻唱 " is reported as "翻唱".
                VisitorTabStats.reportTabType(tabTitles[position].replaceAll(" ",""));
                currentPage = position;
                // Tabs 1 to 3 show the upload tip only when uploadInfos holds at least one entry.
                // Tabs 4 to 7 hide it. Tab 0 leaves its visibility as it was.
                if (position==6){
                    MyHomeReport.reportMyWorksTabClick("album");
                    lookTextView.setVisibility(View.GONE);
                }
                else if (position == 1) {  //原创
                    MyHomeReport.reportMyWorksTabClick("yc");
                    if (uploadInfos == null || uploadInfos.size() == 0) {
                        lookTextView.setVisibility(View.GONE);
                    } else {
                        lookTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if (position==2){       //翻唱
                    MyHomeReport.reportMyWorksTabClick("fc");
                    if (uploadInfos == null || uploadInfos.size() == 0) {
                        lookTextView.setVisibility(View.GONE);
                    } else {
                        lookTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if (position == 3) {  //伴奏
                    MyHomeReport.reportMyWorksTabClick("bz");
                    if (uploadInfos == null || uploadInfos.size() == 0) {
                        lookTextView.setVisibility(View.GONE);
                    } else {
                        lookTextView.setVisibility(View.VISIBLE);
                    }
                }
                else if(position==7){
                    MyHomeReport.reportMyWorksTabClick("mv");
                    lookTextView.setVisibility(View.GONE);
                    MyHomeReport.reportMyHomeWorksMvTab();

                }
                else if (position==4 || position==5){
                    lookTextView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                KGLog.d("info","当前滑动状态:"+state);
            }
        });
    }

    @Override
    protected void loadData() {
        VisitorTabStats.exposeTab();
        // The start page is chosen 200 ms later on the pager's message queue; isTab is false, so
        // no inner second tab is selected.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectPage(type,false);
            }
        },200);
        ((UserSongListLoader) logic).requestStatus();
        uploadManager = MyApplication.getInstance().getUploadManager();
        if (uploadManager != null) {
            // The query passes all nulls, and the cursor stays open so the observer keeps getting
            // change notices until onDestroy.
            uploadCursor = uploadManager.query(null, null, null, null);
            uploadCursor.registerContentObserver(contentObserver);
        }
        // Runs even without an UploadManager, and then hides the tip.
        updateUploadTip();
    }

    /**
     * Maps a type code to a page. For example, type 5 moves to page 2, and with isTab true it also
     * calls worksFcFragment.selectSecondTab. Only codes 4, 5 and 6 use isTab, and those fragments
     * exist only after initFragments.
     */
    public void selectPage(int type,boolean isTab) {
        switch (type){
            case 4:     //原创
                viewPager.setCurrentItem(1, false);
                if (isTab)
                    worksYcFragment.selectSecondTab();
                magicIndicator.a(1);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 5:     //翻唱
                viewPager.setCurrentItem(2, false);
                if (isTab)
                    worksFcFragment.selectSecondTab();
                magicIndicator.a(2);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 6:     //伴奏
                viewPager.setCurrentItem(3, false);
                if (isTab)
                    worksBzFragment.selectSecondTab();
                magicIndicator.a(3);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 12:    //广播剧
                viewPager.setCurrentItem(4, false);
                magicIndicator.a(4);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 10:     //专辑
                viewPager.setCurrentItem(6, false);
                magicIndicator.a(6);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 9:     //Vlog
                viewPager.setCurrentItem(5, false);
                magicIndicator.a(5);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            case 8:     //视频
                viewPager.setCurrentItem(7, false);
                magicIndicator.a(7);
                magicIndicator.b=0;
                magicIndicator.postInvalidate();
                break;
            // Page 0 is usually already current, and ViewPager fires onPageSelected only when the
            // item changes, so this branch reports tab 0 itself.
            default:
                viewPager.setCurrentItem(0, false);
                VisitorTabStats.reportTabType(tabTitles[0].replaceAll(" ",""));
                break;
        }
    }

    /**
     * The order in which pages are added sets their index. The offscreen limit equals the page
     * count of 8, so every page is kept once it is created.
     */
    private void initFragments() {
        // The album and Vlog tabs are built for UserApi.getUserId(), not for the userId read from
        // the arguments.
        albumListFragment = OtherAlbumListFragment.newInstance(UserApi.getUserId(), true);
        worksYcFragment = WorksTabFragment.newInstance("yc");
        worksFcFragment = WorksTabFragment.newInstance("fc");
        worksBzFragment = WorksTabFragment.newInstance("bz");
        worksRadioFragment = WorksTabFragment.newInstance("radio");
        leadingFragment = WorksTabFragment.newInstance("leading");
        mvFragment=new MyMVListFragment();
        vlogFragment=MyWorkVlogFragmentMain.newInstance(UserApi.getUserId());
        fragments.add(leadingFragment);
        fragments.add(worksYcFragment);
        fragments.add(worksFcFragment);
        fragments.add(worksBzFragment);
        fragments.add(worksRadioFragment);
        fragments.add(vlogFragment);
        fragments.add(albumListFragment);
        fragments.add(mvFragment);
        // Uses the child fragment manager because these pages are nested in this fragment.
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(fragments.size());
    }
    @Override
    public void onLogicCallback(LogicResult result, int eventType) {
        // Only event 6 is handled. The null checks cover a callback that comes before
        // initFragments has created the tabs.
        if (eventType == 6) {
            if(worksYcFragment!=null)
                worksYcFragment.setKgUploadVisible(true);
            if(worksFcFragment!=null)
                worksFcFragment.setKgUploadVisible(true);
            if(worksBzFragment!=null)
                worksBzFragment.setKgUploadVisible(true);
            if(leadingFragment!=null)
                leadingFragment.setKgUploadVisible(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only on pages 0 to 3, the pages where onPageSelected can leave the tip
        // showing.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3) {
            updateUploadTip();
        }
    }

    /**
     * 更新上传提示语
     */
    private void updateUploadTip() {
        // Takes a fresh list every call; with no manager the list is null and the tip is hidden.
        uploadInfos = uploadManager == null ? null : uploadManager.getAllUploadInfos();
        if (uploadInfos != null) {
            if (uploadInfos.size() == 0) {
                lookTextView.setVisibility(View.GONE);
            } else {
                lookTextView.setVisibility(View.VISIBLE);
                // Visibility here depends only on the count, not on the selected page; for
                // example, 3 entries give "有3首歌曲等待上传，点击查看>>".
                lookTextView.setText("有" + uploadInfos.size() + "首歌曲等待上传，点击查看>>");
            }
        } else {
            lookTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Held only so the observer can be registered on it; it is opened in loadData and closed in
     * onDestroy.
     */
    private Cursor uploadCursor;
    /**
     * A no-argument Handler uses the looper of the thread that builds the fragment, and onChange
     * is posted there, where the view updates run.
     */
    private Handler handler = new Handler();
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // uploadManager is non-null here because the observer is registered only after a
            // manager was found. Change codes 1 and 2 refresh the tip, and any other code is only
            // logged.
            int change = uploadManager.queryHasChange();
            KGLog.d("upload", "ContentObserverUPdate:" + change);
            if (change == 1 || change == 2) {
                updateUploadTip();
            }
        }
    };

    /**
     * Picks page 1 if getTYC() is above 0, otherwise page 2 if getTFC() is above 0, otherwise page
     * 1. For example, TYC 0 and TFC 3 pick page 2, and a null user picks page 1.
     */
    public void selectWorkTab() {
        if (user != null) {
            if (user.getTYC() > 0) {
                viewPager.setCurrentItem(1, false);
            } else if (user.getTFC() > 0) {
                viewPager.setCurrentItem(2, false);
            } else {
                viewPager.setCurrentItem(1, false);
            }
        } else {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cursor exists only when a manager was found, so both checks pass together; the
        // observer is removed before the cursor is closed.
        if (uploadManager != null && uploadCursor != null) {
            uploadCursor.unregisterContentObserver(contentObserver);
            if (!uploadCursor.isClosed()) {
                uploadCursor.close();
            }
        }
    }
}
