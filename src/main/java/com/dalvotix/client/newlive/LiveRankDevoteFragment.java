/*
 * Hosts three ranking pages (day, month and total, going by the tab ids and comments) in a
 * ViewPager tied to a radio-button tab row and a moving cursor, all for one rankType read from the
 * arguments. The fragment owns the LiveRankPresenter: loadData and refreshData ask it for the
 * rankings. onLogicCallback then sends each result to the matching child page by index, turning
 * list results into 32500 (has rows) or 32503 (empty). Refresh requests and follow toggles arrive
 * as NotifyRankEntity events. listFragments must be built in initState2 before any callback, and
 * the pager adapter writes back the fragments the FragmentManager actually attaches.
 */
package com.dalvotix.client.newlive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.AppConstants;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.entity.FriendStatusEntity;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.presenter.LiveRankPresenter;
import com.dalvotix.client.newlive.statistics.LiveRankReporter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRankDevoteFragment extends SingBaseSupportFragment {
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private MoveCursorForALL moveCursor;
    /**
     * Rank category from the "action_ranking" argument; it is passed to every child page, gates
     * the tab reports and filters refresh events.
     */
    private int rankType;
    private String message;
    /**
     * Index 0, 1 and 2 are the day, month and total pages; onLogicCallback and the tab listener
     * address them by these fixed indices.
     */
    private ArrayList<LiveRankDevoteListFragment> listFragments;

    /**
     * 初始化榜单选项卡
     */
    private boolean initialTabSet = false;

    /**
     * Stores type under "action_ranking"; handleArguments reads the same key back into rankType.
     */
    public static LiveRankDevoteFragment newInstance(int type) {
        LiveRankDevoteFragment fragment = new LiveRankDevoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action_ranking", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        rankType = bundle.getInt("action_ranking");
    }

    @Override
    protected void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vp_music_lib);
        tabGroup = (RadioGroup) view.findViewById(R.id.itemLayout);
        moveCursor = (MoveCursorForALL) view.findViewById(R.id.mcf);
    }

    @Override
    public void onLogicCallback(LogicResult message, int msgwhat) {
        ArrayList list;

        // Codes 1, 2 and 3 carry the list for pages 0, 1 and 2. A null or empty list is forwarded
        // as 32503 and a non-empty one as 32500, with the same LogicResult, so the child's base
        // list handling decides how to show it.
        switch (msgwhat) {
            case 1:
                list = (ArrayList) message.getReturnObject();
                if (list != null && list.size() > 0) {
                    listFragments.get(0).onLogicCallback(message, 32500);
                } else {
                    listFragments.get(0).onLogicCallback(message, 32503);
                }
                break;

            case 2:
                list = (ArrayList) message.getReturnObject();
                if (list != null && list.size() > 0) {
                    listFragments.get(1).onLogicCallback(message, 32500);
                } else {
                    listFragments.get(1).onLogicCallback(message, 32503);
                }
                break;

            case 3:
                list = (ArrayList) message.getReturnObject();
                if (list != null && list.size() > 0) {
                    listFragments.get(2).onLogicCallback(message, 32500);
                    // Runs only on the first non-empty total-page result. It opens the first page
                    // whose adapter reports more than one item, checking day, then month, then
                    // total. createAdapter builds a fresh adapter over that page's current
                    // dataList, so the count is whatever rows the page holds when code 3 arrives.
                    // If no page qualifies, the pager stays put but initialTabSet is still set, so
                    // the choice is never retried; an empty total result leaves the flag false.
                    // Passing false jumps without animation.
                    if (!initialTabSet) {
                        if (listFragments.get(0).createAdapter().getItemCount() > 1) {
                            //默认是日榜
                            viewPager.setCurrentItem(0, false);
                        } else if (listFragments.get(1).createAdapter().getItemCount() > 1) {
                            //日榜为空，默认是月榜
                            viewPager.setCurrentItem(1, false);
                        } else if (listFragments.get(2).createAdapter().getItemCount() > 1) {
                            //日榜月榜均为空，默认是总榜
                            viewPager.setCurrentItem(2, false);
                        }
                        initialTabSet = true;
                    }
                } else {
                    listFragments.get(2).onLogicCallback(message, 32503);
                }
                break;
            case 4:
                // Only for rankType 1 with non-empty text; the text is stored with
                // AppConstants.MESSAGE_PREFIX in front.
                if (!TextUtils.isEmpty(message.getMessage()) && rankType == 1){
                    setMessage(AppConstants.MESSAGE_PREFIX+message.getMessage());
                }

                break;
            case 5:
                // Codes 5, 6 and 7 pass non-empty text to pages 0, 1 and 2 respectively; empty
                // text is dropped.
                String msg = message.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    listFragments.get(0).showMessage(msg);
                }

                break;
            case 6:
                String msg2 = message.getMessage();
                if (!TextUtils.isEmpty(msg2)) {
                    listFragments.get(1).showMessage(msg2);
                }

                break;
            case 7:
                String msg3 = message.getMessage();
                if (!TextUtils.isEmpty(msg3)) {
                    listFragments.get(2).showMessage(msg3);
                }

                break;

            case 11:
                // One status map is shared by all three pages; a page that has no adapter yet
                // ignores it and does not keep it.
                Map<String, FriendStatusEntity> statusMap = (Map<String, FriendStatusEntity>) message.getReturnObject();
                listFragments.get(0).updateFriendStatus(statusMap);
                listFragments.get(1).updateFriendStatus(statusMap);
                listFragments.get(2).updateFriendStatus(statusMap);
                break;

            // Codes 544 and 546 show their toast, then reload every ranking so the pages reflect
            // the new follow state.
            case 544:
                showToast("关注成功");
                refreshData();
                break;

            case 546:
                showToast("取消关注成功");
                refreshData();
                break;

            case 1056:
                showToast(message.getMessage());
                break;

            // These codes are not split by page; the same result goes to all three children
            // unchanged.
            case 32501:
            case 32502:
            case 32504:
                listFragments.get(0).onLogicCallback(message, msgwhat);
                listFragments.get(1).onLogicCallback(message, msgwhat);
                listFragments.get(2).onLogicCallback(message, msgwhat);
                break;

            default:
                break;
        }
    }

    /**
     * 加载时机
     */
    protected boolean isLazy() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container applies layout params from the layout's
        // root here.
        return inflater.inflate(R.layout.fragment_live_ranking_parent, null);
    }




    @Override
    protected BaseLogic createLogic() {
        // Logic is the LiveRankPresenter from createPresenter. refreshData and handleCareAction
        // cast logic to that type, so this return type must stay compatible.
        return createPresenter();
    }


    @Override
    protected void initState2() {
        // Builds the three pages with rank values 3, 4 and 5. This list must exist before
        // onPostCreateHook, initAdapter and any callback, since all of them read it.
        listFragments = new ArrayList<>();
        listFragments.add(LiveRankDevoteListFragment.newInstance(rankType, 3));
        listFragments.add(LiveRankDevoteListFragment.newInstance(rankType, 4));
        listFragments.add(LiveRankDevoteListFragment.newInstance(rankType, 5));
    }

    @Override
    protected void onPostCreateHook() {
        moveCursor.setLineColor(getResources().getColor(R.color.line));
        moveCursor.setCursorColor(getResources().getColor(R.color.title_bg));
        moveCursor.setStartLengthRange(0.2857143f);
        moveCursor.setLineHeight(ToolUtils.dip2px(getActivity(), 1.0f));

        // One part per page, so the cursor position fed from onPageScrolled lines up with the
        // three tabs.
        moveCursor.setPartCount(3);

        // A limit equal to the page count (3) keeps every page created, so results forwarded to
        // pages off screen still reach live fragments.
        viewPager.setOffscreenPageLimit(listFragments.size());
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position plus fractional offset: halfway from day to month gives 0 and 0.5, so
                // the cursor tracks the swipe.
                moveCursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page checks its button, which fires the tab listener and moves the
                // pager to the page already current. Selecting day sends no report; month and
                // total send one only for rankType 1 or 2.
                switch (position) {
                    case 0:
                        ((RadioButton) getView().findViewById(R.id.day)).setChecked(true);
                        break;
                    case 1:
                        if (rankType == 1) {
                            LiveRankReporter.reportTypeOneMonthTab();
                        } else if (rankType == 2) {
                            LiveRankReporter.reportTypeTwoMonthTab();
                        }
                        ((RadioButton) getView().findViewById(R.id.month)).setChecked(true);
                        break;
                    case 2:
                        if (rankType == 1) {
                            LiveRankReporter.reportTypeOneTotalTab();
                        } else if (rankType == 2) {
                            LiveRankReporter.reportTypeTwoTotalTab();
                        }
                        ((RadioButton) getView().findViewById(R.id.total)).setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tabs map to pages in listFragments order: day to 0, month to 1, total to 2.
                switch (checkedId) {
                    case R.id.day:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.month:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.total:
                        viewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    protected void initAdapter() {
        // Pages live in this fragment's child FragmentManager, so they follow its lifecycle.
        viewPager.setAdapter(new DevotePagerAdapter(getChildFragmentManager(), listFragments));
    }

    @Override
    protected void loadData() {
        refreshData();
    }


    /**
     * The single path for reloading: it is reached from loadData, after a follow change and on a
     * matching refresh event.
     */
    public void refreshData() {
        ((LiveRankPresenter) logic).loadRankData();
    }

    protected LiveRankPresenter createPresenter() {
        return new LiveRankPresenter(tag, this);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * eventTag 1 reloads only if entity.type equals this rankType, so events for another rank
     * category are ignored. eventTag 2 toggles follow state but first requires login; without it
     * the user is sent to login and nothing else happens.
     */
    public void onEventMainThread(NotifyRankEntity entity){
        switch (entity.eventTag){
            case 1:
                if (entity.type == rankType){
                    refreshData();
                }
                break;
            case 2:
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return ;
                }
                handleCareAction(entity);
                break;
            default:
                break;
        }
    }


    private void handleCareAction(NotifyRankEntity data){
        // care true follows data.userId and false unfollows it; both calls are signed with the
        // current login sign from UserApi.
        if (data.care){
            ((LiveRankPresenter) logic).followUser(UserApi.getLoginSign(getContext()),data.userId);
        }else {
            ((LiveRankPresenter) logic).unfollowUser(UserApi.getLoginSign(getContext()),data.userId);
        }
    }


    /**
     * Pager adapter over the same listFragments instance the fragment reads, because it writes
     * entries back into that list.
     */
    class DevotePagerAdapter extends FragmentPagerAdapter {
        private List<LiveRankDevoteListFragment> fragments;

        public DevotePagerAdapter(FragmentManager fm, List<LiveRankDevoteListFragment> fs) {
            super(fm);
            this.fragments = fs;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return an already attached fragment found by tag instead of
            // calling getItem, for example after recreation. Storing it back keeps listFragments
            // pointing at the fragments on screen, which onLogicCallback relies on.
            Object item = super.instantiateItem(container, position);
            fragments.set(position, (LiveRankDevoteListFragment) item);
            return item;
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
