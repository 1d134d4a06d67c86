/*
 * A three-tab musician screen: two MusicianContentFragment pages, built with 1 and 3, and a
 * FarmOnlineMusicianListFragment. The title-bar tabs and the ViewPager drive each other, and the
 * cursor follows scroll offsets. Every page is registered as an Observer of the MusicianNotifier
 * singleton, which the static notifyFollowStateChange methods post follow changes to. The current
 * page gets onRefresh2 on resume, when scrolling settles and on OnPlayOnResume. A page gets onLoad
 * 200 ms after it is selected, and the first page gets it 200 ms after creation.
 */
package com.dalvotix.client.musician;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.dalvotix.client.widget.XTitleBarLinearLayout;

import java.util.ArrayList;
import java.util.Observer;

public class MusicianActivity extends SingBaseWorkerFragmentActivity {
    private ViewPager viewPager;
    private XTitleBarLinearLayout titleBar;
    private MoveCursorForALL cursor;
    protected ArrayList<Fragment> fragments;

    /**
     * 通过此方法通知各个当前的在线用户关注状态的变化
     *
     * @param id   user id
     * @param code 关注状态
     */
    public static void notifyFollowStateChange(final int id, final int code) {
        // Forwards to the four-argument overload with -1 for both extra values.
        notifyFollowStateChange(id, code, -1, -1);
    }

    /**
     * 通过此方法通知各个当前的在线用户关注状态的变化
     *
     * @param id   user id
     * @param code 关注状态
     */
    public static void notifyFollowStateChange(final int id, final int code, final int need_notify, final int need_notify_count) {
        // Static and routed through the singleton, so any code can report a follow change without
        // a reference to this activity.
        MusicianNotifier notifier = MusicianNotifier.getInstance();
        /*****************************
         * 这里传过来的是userId和follow状态
         *****************************/
        notifier.postMessage(id, code, need_notify, need_notify_count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musician_fragment);
        // Order matters: initFragments and initListeners use viewPager, titleBar and cursor, which
        // bindViews assigns.
        bindViews();
        initFragments();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MusicianCallback) fragments.get(viewPager.getCurrentItem())).onRefresh2();// 刷新当前fragment
    }

    private void initListeners() {
        titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once. Titles are set only on an empty
                // bar so tabs are never added twice.
                titleBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (titleBar.getChildCount() == 0) {
                    titleBar.setTitles(new String[]{"热门", "新入驻", "在线"});
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                titleBar.selectTab(position);
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MusicianCallback) fragments.get(position)).onLoad();
                    }
                }, 200);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                titleBar.onPageScrolled(position, positionOffset);
                //对cursor的更新放在titlebar的事件之后
                cursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes only once the pager settles, not on every intermediate page during a
                // drag.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ((MusicianCallback) fragments.get(viewPager.getCurrentItem())).onRefresh2();// 刷新当前fragment
                }
            }
        });
        titleBar.setOnCheckedChangeListener(new XTitleBarLinearLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initFragments() {
        MusicianNotifier notifier = MusicianNotifier.getInstance();
        // The notifier is a singleton that outlives this activity. Clearing it first leaves only
        // this activity's three fragments as observers.
        notifier.deleteObservers();
        notifier.bindHandler(mBackgroundHandler);
        // With three pages, a limit of 2 on each side keeps every fragment alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        setTitle("音乐人");
        fragments = new ArrayList<>();
        // 热门
        MusicianContentFragment fragment0 = new MusicianContentFragment(1);
        fragments.add(fragment0);
        // The cast requires each fragment in the pager to implement java.util.Observer.
        notifier.addObserver((Observer) fragment0);
        // 新入驻
        MusicianContentFragment fragment1 = new MusicianContentFragment(3);
        fragments.add(fragment1);
        notifier.addObserver((Observer) fragment1);
        FarmOnlineMusicianListFragment fragment2 = new FarmOnlineMusicianListFragment();
        fragments.add(fragment2);
        notifier.addObserver((Observer) fragment2);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),  fragments));
        // ViewPager does not call onPageSelected for the initial page, so the first page's onLoad
        // is scheduled here.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MusicianCallback) fragments.get(0)).onLoad();
            }
        }, 200);
    }

    private void bindViews() {
        initViews();
        viewPager = findViewById(R.id.vp_musician);
        titleBar =  findViewById(R.id.rg_title_common);
        cursor = (MoveCursorForALL) findViewById(R.id.mc);
        // Three parts, one per tab, for the cursor's position maths.
        cursor.setPartCount(3);
    }


    @Override
    public void OnPlayOnResume() {
        // Skipped if called before bindViews has assigned the pager, when fragments is not built
        // either.
        if (viewPager != null) {
            ((MusicianCallback) fragments.get(viewPager.getCurrentItem())).onRefresh2();// 刷新当前fragment
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicianNotifier notifier = MusicianNotifier.getInstance();
        if (notifier != null) {
            // Unregisters each page so the singleton does not keep notifying this destroyed
            // activity's fragments.
            for (Fragment fragment : fragments) {
                notifier.deleteObserver((Observer) fragment);
            }
        }
    }

}
