/*
 * Hosts three SearchChooseSongFragment tabs, with types 1, 2 and 3, in a ViewPager linked to three
 * radio buttons and a cursor line that follows page scrolling. search keeps the keyword in
 * keyword2 and forwards it to the current tab once the first tab reports enabled, retrying every
 * 200 ms until then. Selecting a page forwards the same keyword to that tab and marks its radio
 * button. Children post SearchRefreshEvent when they have no keyword, and onEventMainThread
 * answers by running search again. The selected index and scroll offset are saved and restored
 * when the fragment is recreated.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.ui.pager.FragmentTabAdapter;
import com.dalvotix.client.search.BaseSearchFragment;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;

@Deprecated
public class SearchSongFragmentFromNet extends BaseSearchFragment{
    private float tabPercent;
    /**
     * Raised at the end of onActivityCreated. onPageScrolled moves the cursor only after that.
     */
    public boolean ready=false;
    private ViewPager viewPager;
    private ArrayList<BaseSearchFragment> fragments;
    private SearchChooseSongFragment ycFragment,fcFragment,bzFragment;
    /**
     * Last non-blank keyword, reused by page changes, refresh events and delayed retries.
     */
    private String keyword2;
    protected MoveCursorForALL cursor;
    private ArrayList<String> tabTitles;
    private RelativeLayout cursorLayout;
    private int currentIndex=0;
    private RadioButton ycRadio,fcRadio,bzRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_song_search,null,false);
        bindViews9(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the tab index and offset saved by onSaveInstanceState. The index is applied
        // once the cursor has been laid out.
        if(savedInstanceState!=null){
            currentIndex=savedInstanceState.getInt("index");
            tabPercent=savedInstanceState.getFloat("tabPercent");
        }
        // The fragment list must exist before setupViewPager hands it to the adapter.
        createFragments();
        setCursorLayoutListener();
        setupViewPager();
        setTabListeners();
        ready=true;
    }
    public void onEventMainThread(SearchRefreshEvent e){
        // Reruns the stored keyword on the current tab. A null keyword2, before any search,
        // returns at once in search.
        search(keyword2);
    }
    private void setTabListeners() {
        // A checked radio button moves the pager to the matching page, and onPageSelected then
        // checks the button for pages reached by swiping.
        ycRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPager.setCurrentItem(0);
                }
            }
        });
        fcRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPager.setCurrentItem(1);
                }
            }
        });
        bzRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    @Override
    public void search(String keyword) {
        // Null before the first search (a refresh event, or a tab chosen before any keyword).
        if (keyword == null) return;
        if (TextUtils.isEmpty(keyword.trim())) {
            showToast("搜索关键字不能为空");
        } else {
            this.keyword2=keyword;
            // 子页面尚未初始化时稍后重试
            if (!ycFragment.enabled){
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search(keyword2);
                    }
                },200);
            }else {
                fragments.get(currentIndex).search(keyword2);
                // The keyword is logged only when it is actually forwarded, not on each delayed
                // retry.
                SearchLogHistory.getInstance().addLog(keyword);
            }
        }
    }
    private void setCursorLayoutListener() {
        cursorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the cursor is built and added only once, after the
                        // layout has a size.
                        cursorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                        cursor = new MoveCursorForALL(mActivity);
                        // The line spans the screen width, is 2 dp high and sits on the bottom
                        // edge of cursorLayout.
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(ToolUtils.getWidth(mActivity),
                                        ToolUtils.dip2px(mActivity, 2));
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        cursor.setLineColor(getResources().getColor(
                                R.color.line));
                        cursor.setCursorColor(getResources().getColor(
                                R.color.title_bg));
                        cursor.setStartLengthRange(2 / 7f);
                        cursor.setLineHeight(ToolUtils.dip2px(mActivity, 1));
                        cursor.setLayoutParams(params);
                        // One part for each of the three tabs.
                        cursor.setPartCount(3);
                        cursorLayout.addView(cursor);
                        // Selects the saved tab only now, because the cursor that tracks it did
                        // not exist earlier.
                        if (viewPager != null) {
                            viewPager.setCurrentItem(currentIndex);
                        }
                    }
                });
    }
    private void setupViewPager() {
        viewPager.setAdapter(new FragmentTabAdapter<BaseSearchFragment>(getChildFragmentManager(),fragments));
        // With three pages, a limit of 3 keeps every tab created. Each child therefore keeps its
        // list and enabled flag across tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                KGLog.d("SearchSongFragment","onPageSelected");
                // Forwards the keyword to the newly shown tab. The child reloads only if its
                // keyword differs or its list is empty.
                fragments.get(position).search(keyword2);
                fragments.get(position).onVisible();
                currentIndex = position;
                if(position==0){
                    ycRadio.setChecked(true);
                }else if(position==1){
                    fcRadio.setChecked(true);
                }else if(position==2){
                    bzRadio.setChecked(true);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor is null until the first layout pass, and ready is false until setup
                // ends, so early scroll callbacks are skipped.
                if (isAdded()&&ready&&cursor!=null) {
                    cursor.updateCursorPosition(position, positionOffset);
                    tabPercent = positionOffset;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index",currentIndex);
        outState.putFloat("tabPercent",tabPercent);
    }
    /**
     * Each child gets its type in its arguments, which SearchChooseSongFragment.onCreate requires.
     * The list order 1, 2, 3 sets the page index of each tab.
     */
    private void createFragments() {
        fragments=new ArrayList<BaseSearchFragment>();
        ycFragment=new SearchChooseSongFragment();
        ycFragment.setArguments(createArgs(1));
        fcFragment=new SearchChooseSongFragment();
        fcFragment.setArguments(createArgs(2));
        bzFragment=new SearchChooseSongFragment();
        bzFragment.setArguments(createArgs(3));
        fragments.add(ycFragment);
        fragments.add(fcFragment);
        fragments.add(bzFragment);
    }

    private Bundle createArgs(int type){
        Bundle args=new Bundle();
        args.putInt("SearchSongFragment_Type",type);
        return args;
    }
    private void bindViews9(View view) {
        tabTitles = new ArrayList<String>();
        tabTitles.add("    原创    ");
        tabTitles.add("    翻唱    ");
        tabTitles.add("    伴奏    ");
        cursorLayout = (RelativeLayout)view.findViewById(R.id.ll_musicbox_cursor);
        ycRadio=(RadioButton) view.findViewById(R.id.rd_musicbox_yc);
        fcRadio=(RadioButton) view.findViewById(R.id.rd_musicbox_fc);
        bzRadio=(RadioButton) view.findViewById(R.id.rd_musicbox_bz);
        PagerTabStrip pts=(PagerTabStrip)view.findViewById(R.id.pts);
        pts.setTabIndicatorColor(getResources().getColor(R.color.cursor_line));
        pts.setTextColor(getResources().getColor(R.color.cursor_main));
        viewPager=(ViewPager) view.findViewById(R.id.vp_search);
    }
    /**
     * Empty marker posted by a child whose keyword is still empty, so that this fragment supplies
     * keyword2.
     */
    public static class SearchRefreshEvent{

    }
}
