/*
 * Shows one cheering ranking for a RankConfig in a weekly, monthly or fixed cycle. It also shows a
 * bottom bar with either the viewer's own musician or a login prompt, and a strip of overlapping
 * avatars taken from a second list. handleArguments picks the starting cycle, and requestData asks
 * the CheeringMusicianList presenter to load. Results come back to onLogicCallback by mark: the
 * week list (5) and the start month (8) build the pickers and start the paged load for the chosen
 * period. markPlayPage caches each loaded page per cycle, so the adapter's tab callbacks can
 * switch cycles from cache, while a picker choice clears the list and reloads. List scroll offsets
 * are passed on to a MusicianActivity3 host.
 */
package com.dalvotix.client.doki;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.skin.SkinManager;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.adapter.CheeringRankAdapter2;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.entity.MonthBean;
import com.dalvotix.client.doki.entity.RankConfig;
import com.dalvotix.client.doki.entity.WeekBean;
import com.dalvotix.client.doki.logic.CheeringMusicianList;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and resets state it inherits from the list template (dataList, loadedCount, pageSize,
 * adapter, presenter, recyclerLayout, frontLayout). Every presenter call casts to
 * CheeringMusicianList, which matches what createPresenter returns.
 */
public class DIYCheeringRankFragment extends TDataListFragment {
    /**
     * Holds 1 for week, 2 for month and 3 for fixed. It decides the rule key, the load call and
     * the cache that markPlayPage fills, and the adapter's tab callbacks change it. It stays 1
     * when there is no config or the first cycle entry matches none of the cases.
     */
    private int cycleType = 1;
    private View loadingLayout;
    /**
     * Set from the arguments only when a config is present. When it is non-null, showCurrentUser
     * fills the bottom bar, and a tap on that bar either finishes the activity or opens the task
     * screen.
     */
    private CheeringMusician currentMusician;
    /**
     * The three lists below cache every page loaded for the week, month and fixed cycles. A tab
     * switch restores from them instead of sending a new request when they are non-empty.
     */
    private ArrayList<CheeringMusician> weekMusicians;
    private ArrayList<CheeringMusician> monthMusicians;
    private ArrayList<CheeringMusician> fixMusicians;
    /**
     * Argument strings that preselect a picker entry. A non-empty week or month also keeps the
     * login bar hidden for config id 1.
     */
    private String year, week, month;
    private TextView hitRank;
    private TextView loginButton2;
    private FrescoDraweeView currentPhoto;
    private TextView currentName;
    private TextView cheeringValue;
    private ViewGroup currentUserLayout;
    private ViewGroup loginLayout;
    /**
     * fcousLayout is the container that mark 1 makes visible, and fcousGroupView is the
     * RelativeLayout that showTopAvatars fills with overlapping avatars.
     */
    private ViewGroup fcousLayout;
    private RelativeLayout fcousGroupView;
    private com.bigkoo.pickerview.view.OptionsPickerView<WeekBean> weekPicker;//周时光期切换器
    /**
     * Defaults to the last entry of weekList when mark 5 arrives, and may then be moved to the
     * argument week. A picker choice or a tab switch reads it to decide what to load.
     */
    private WeekBean currentWeek;
    private ArrayList<WeekBean> weekList;
    private com.bigkoo.pickerview.view.OptionsPickerView<MonthBean> monthPicker;//月时光期切换器
    /**
     * Works like currentWeek for months. It is set by mark 8 and by the month picker.
     */
    private MonthBean currentMonth;
    private ArrayList<MonthBean> monthList;
    private View toFcousView;
    /**
     * A value of 1 makes a tap on the viewer's own bar finish the host activity instead of opening
     * the task screen.
     */
    private int fromKey;
    /**
     * Handed to the adapter as its column index and not read anywhere else here.
     */
    private int position;
    private RankConfig rankConfig;
    /**
     * Subtitle text taken from the config's simple_rule JSON for the current cycle.
     */
    private String rule;
    private View shadowBottomLayout;
    private View bottomLayout;

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // With a null bundle every field keeps its default: cycle 1, no config and no musician.
        if (arguments != null) {
            rankConfig = (RankConfig) arguments.getSerializable("config");
            year = arguments.getString("year");
            week = arguments.getString("week");
            month = arguments.getString("month");
            fromKey = arguments.getInt("key_from");
            position = arguments.getInt("position");
            if (rankConfig != null) {
                // Only the first comma-separated entry sets the starting cycle. For example, "2,1"
                // starts on the monthly list. The whole list is also passed to the adapter as rule
                // types in createAdapter34.
                String[] cycles = rankConfig.getCycle().split(",");
                switch (cycles[0]) {
                    case "1"://周
                        cycleType = 1;
                        break;
                    case "2"://月
                        cycleType = 2;
                        break;
                    case "3"://固定
                        cycleType = 3;
                        break;
                }
                // Read only when a config exists, so the own-musician bar never appears without
                // one.
                currentMusician = (CheeringMusician) arguments.getSerializable("currentMusician");

            }
        }

    }

    @Override
    public String getOtherName() {
        // Three fixed board names are returned unchanged. Any other name, including null (which
        // matches none of the equals calls), becomes the generic activity board title.
        if (rankConfig != null) {
            String s = rankConfig.getName();
            if ("应援榜".equals(s) || "新人榜".equals(s) || "飙升榜".equals(s)) {

            } else {
                s = "活动榜单";
            }
            return s;
        }
        // Without a config the template's own name is used.
        return super.getOtherName();
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Created here so that markPlayPage and the tab callbacks can use the caches without null
        // checks.
        weekMusicians = new ArrayList<>();
        monthMusicians = new ArrayList<>();
        fixMusicians = new ArrayList<>();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindViews(view);
    }

    /**
     * Looks up the views used by initListeners, initAdapter, requestData and the callbacks. All of
     * them dereference these fields without null checks.
     */
    private void bindViews(View view) {
        fcousLayout = (ViewGroup) view.findViewById(R.id.layout_fcous);
        fcousGroupView = (RelativeLayout) view.findViewById(R.id.fcousGroup);
        loginLayout = (ViewGroup) view.findViewById(R.id.layout_login);
        loginButton2 = (TextView) view.findViewById(R.id.tv_to_login);
        currentUserLayout = (ViewGroup) view.findViewById(R.id.layout_current_user);
        currentPhoto = (FrescoDraweeView) view.findViewById(R.id.iv_current_photo);
        currentName = (TextView) view.findViewById(R.id.tv_name);
        cheeringValue = (TextView) view.findViewById(R.id.tv_cheering_value);
        hitRank = (TextView) view.findViewById(R.id.tv_hit_rank);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        shadowBottomLayout = view.findViewById(R.id.shadow_bottom_layout);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        toFcousView = view.findViewById(R.id.tv_to_fcous);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Shows the loading layer and disables scrolling until a callback or hideFrontLayout
        // undoes it.
        showLoading2();
        //隐藏登录层
        shadowBottomLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        // Removes the pull-to-refresh view and stops overscroll past the top, so the list cannot
        // be refreshed by dragging.
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setCanOverTop(false);
        ((SimpleItemAnimator) recyclerLayout.getRecyclerView()
                .getItemAnimator()).setSupportsChangeAnimations(false);
        showCurrentUser();
        // The template's front layout fills the parent but starts 260dp down, which leaves the top
        // 260dp uncovered while loading, empty or error states show.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
        params.topMargin = DisplayUtil.dip2px(getActivity(), 260);
        frontLayout.setLayoutParams(params);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The login text in the bottom bar opens the template's login flow.
        loginButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
        currentUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the own-musician bar does nothing when no musician was passed.
                if (currentMusician == null) {
                    return;
                }
                // When fromKey is 1, the tap closes the host screen. Otherwise a logged-out viewer
                // is sent to login before the task screen opens for the musician's id.
                if (fromKey == 1) {
                    getActivity().finish();
                } else {
                    if (!MyApplication.getInstance().isLogin) {
                        toLogin();
                        return;
                    }
                    ActivityUtils.toDokiTaskActivity(
                            getActivity(),
                            currentMusician.getId()
                    );
                }
            }
        });
        // The debounced listener opens the focus ranking screen. The "size" extra is added only
        // after mark 1 has stored an Integer list size in the view's tag.
        toFcousView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent intent = new Intent(getActivity(), FcousRankActivity.class);
                if (toFcousView.getTag(R.id.tv_to_fcous) instanceof Integer) {
                    intent.putExtra("size", (int) toFcousView.getTag(R.id.tv_to_fcous));
                }
                DokiStatLogger.reportClick9011();
                getActivity().startActivity(intent);
            }
        });

        // Overscroll amounts go to the host only when it is a MusicianActivity3. Other hosts get
        // nothing.
        recyclerLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int scrollY) {
                if (getActivity() instanceof MusicianActivity3) {
                    ((MusicianActivity3) getActivity()).onOverScroll(scrollY);
                }
            }
        });

        // Each scroll step sends the recomputed offset through notifyActivityScroll.
        recyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                notifyActivityScroll();
            }
        });
    }

    /**
     * 把列表的滚动偏移传给宿主 Activity
     */
    public void notifyActivityScroll() {
        // Returns early if the list or its layout manager is not ready, because getScrollOffset
        // dereferences both.
        if (this.recyclerLayout == null || this.recyclerLayout.getRecyclerView().getLayoutManager() == null) {
            return;
        }
        // The host receives the negated estimate from getScrollOffset.
        int offset = -this.getScrollOffset();
        if (getActivity() instanceof MusicianActivity3) {
            ((MusicianActivity3) getActivity()).onScrolled(offset);
        }
    }

    /**
     * Estimates the total scroll distance by assuming every row above has the height of the first
     * visible row. For example, first visible position 3 with height 200 and top -50 gives 3*200 -
     * (-50) = 650. It returns 0 when no view is laid out at that position, for example when the
     * list is empty. The cast relies on createLayoutManager returning a LinearLayoutManager.
     */
    public int getScrollOffset() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager());
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstView == null) {
            return 0;
        }
        return firstVisibleItemPosition * firstView.getHeight() - firstView.getTop();
    }

    /**
     * Needs a non-null rankConfig, because both the rule parsing and the load calls dereference
     * it.
     */
    @Override
    protected void requestData() {
        try {
            // If simple_rule is not valid JSON, only the subtitle is skipped and loading still
            // goes on. A missing key gives an empty string through optString.
            JSONObject ruleJson = new JSONObject(rankConfig.getSimple_rule());
            switch (cycleType) {
                case 1:
                    rule = ruleJson.optString("week_rule");
                    break;
                case 2:
                    rule = ruleJson.optString("month_rule");
                    break;
                case 3:
                    rule = ruleJson.optString("fix_rule");
                    break;
            }
            ((CheeringRankAdapter2) adapter).setSubtitle(rule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Week and month both start with loadWithConfig, and the fixed cycle loads its rank by
        // config id directly. For config id 1 with no musician passed and no week or month
        // argument, a logged-in viewer also loads page 1 and a logged-out viewer sees the login
        // bar. Other config ids hide the bar.
        switch (cycleType) {
            case 1:
            case 2:
                ((CheeringMusicianList) presenter).loadWithConfig(new Object[]{rankConfig});
                if (rankConfig.getId() == 1) {
                    if (currentMusician == null) {
                        if (TextUtils.isEmpty(week) && TextUtils.isEmpty(month)) {
                            if (MyApplication.getInstance().isLogin) {
                                ((CheeringMusicianList) presenter).loadPage(pageSize, 1);
                            } else {
                                loginLayout.setVisibility(View.VISIBLE);
                                shadowBottomLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loginLayout.setVisibility(View.GONE);
                            shadowBottomLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    loginLayout.setVisibility(View.GONE);
                    shadowBottomLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                ((CheeringMusicianList) presenter).loadRank(rankConfig.getId());
                break;

        }

        // The loading layer is shown after the requests are issued. Callback marks 3, 5, 8 and
        // 32500–32504 do not hide it, but hideLoading does.
        showLoading2();

    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        loginLayout.setVisibility(View.VISIBLE);
        shadowBottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        loginLayout.setVisibility(View.GONE);
        shadowBottomLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (rankConfig.getId() == 1) {
            ((CheeringMusicianList) presenter).loadPage(pageSize, 1);
        }
    }

    /**
     * 显示我的用户
     */
    private void showCurrentUser() {
        // Builds the rank text as the rank, two spaces, the note icon, a space and the formatted
        // cheering value. Rank 0 shows the unranked label in the t3 colour, and any other number
        // shows "NO." plus the rank in the c38 colour. The colour span is set before the rest is
        // appended, so it covers only the rank part. For example, rank "12" gives a coloured
        // "NO.12" followed by the icon and the value.
        if (currentMusician != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            currentUserLayout.setVisibility(View.VISIBLE);
            shadowBottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            currentPhoto.setImageURI(ToolUtils.getPhoto(currentMusician.getPhoto(), 300, 300));
            currentName.setText(currentMusician.getName());
            try {
                int no = Integer.parseInt(currentMusician.getCheeringNo());
                if (no == 0) {
                    ssb.append("未上榜");
                    ssb.setSpan(new ForegroundColorSpan(SkinManager.getInstance()
                                    .getInteger(R.color.b_color_t3)), 0, ssb.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    ssb.append("NO." + currentMusician.getCheeringNo());
                    ssb.setSpan(new ForegroundColorSpan(SkinManager.getInstance()
                                    .getInteger(R.color.b_color_c38)), 0, ssb.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ssb.append("  ");
                ssb.append(CheeringRankAdapter2.createIconSpan(R.drawable.note));
                ssb.append(" ");
                ssb.append(ToolUtils.getFormatNumber((long) currentMusician.getCheeringValue()));
                cheeringValue.setText(ssb);

            } catch (Exception e) {
                // A rank that Integer.parseInt rejects (null or non-numeric) lands here, and the
                // bar then shows only the icon and the value.
                e.printStackTrace();
                ssb.append(CheeringRankAdapter2.createIconSpan(R.drawable.note));
                ssb.append("  ");
                ssb.append(ToolUtils.getFormatNumber((long) currentMusician.getCheeringValue()));
                cheeringValue.setText(ssb);
            }
        }
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        showLoading2();
    }


    @Override
    public void onLogicCallback(LogicResult result, int mark) {
        super.onLogicCallback(result, mark);
        // Every callback, whatever its mark, makes the login text focusable in touch mode and
        // gives it focus.
        loginButton2.setFocusableInTouchMode(true);
        loginButton2.requestFocus();
        switch (mark) {
            // A non-empty list stores its size for the focus screen, shows the avatar strip and
            // bottom bars, and hides the login layout. A null or empty list leaves all of this as
            // it was.
            case 1:
                ArrayList<CheeringMusician> mFcousRankList = (ArrayList<CheeringMusician>) result.getReturnObject();
                if (mFcousRankList != null && mFcousRankList.size() > 0) {
                    toFcousView.setTag(R.id.tv_to_fcous, mFcousRankList.size());
                    fcousLayout.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    shadowBottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    showTopAvatars(mFcousRankList);
                }
                break;
            // The top text names the selected period only when the config has history_ranklist 1
            // and a period is selected. The fixed cycle always clears it.
            case 3:
                ((CheeringRankAdapter2) adapter).setRuleText((String) result.getReturnObject());

                switch (cycleType) {
                    case 1:
                        if (rankConfig.getHistory_ranklist() == 1 && currentWeek != null) {
                            ((CheeringRankAdapter2) adapter).setTopText(currentWeek.getShowConetnt());
                        } else {
                            ((CheeringRankAdapter2) adapter).setTopText("");
                        }
                        break;
                    case 2:
                        if (rankConfig.getHistory_ranklist() == 1 && currentMonth != null) {
                            ((CheeringRankAdapter2) adapter).setTopText(currentMonth.getShowConetnt());
                        } else {
                            ((CheeringRankAdapter2) adapter).setTopText("");
                        }
                        break;
                    case 3:
                        ((CheeringRankAdapter2) adapter).setTopText("");
                        break;
                }
             break;
            // Hides the avatar strip and its container.
            case 4:
                fcousLayout.setVisibility(View.GONE);
                break;
            // The last week becomes the default before showWeekPicker runs, which may replace it
            // with the argument week. The top text and change flag are set after that call so they
            // match the week finally chosen. The change control shows only when that week is the
            // last entry.
            case 5://周列表
                weekList = (ArrayList<WeekBean>) result.getReturnObject();
                currentWeek = weekList.get(weekList.size() - 1);
                showWeekPicker();
                if (rankConfig.getHistory_ranklist() == 1 && cycleType == 1) {
                    ((CheeringRankAdapter2) adapter).setTopText(currentWeek.getShowConetnt());
                } else {
                    ((CheeringRankAdapter2) adapter).setTopText("");
                }
                if (weekList != null && weekList.size() > 0 && currentWeek.equals(weekList.get(weekList.size() - 1))) {
                    ((CheeringRankAdapter2) adapter).setShowChange(true);
                } else {
                    ((CheeringRankAdapter2) adapter).setShowChange(false);
                }
                // The ranking load starts only while the week cycle is active. If the week list
                // arrives on another tab, it only prepares the picker.
                if (cycleType == 1) {
                    ((CheeringMusicianList) presenter).loadWeekRankingPaged(rankConfig.getId(), currentWeek.getYear(),
                            currentWeek.getWeek());
                }
                break;
            case 8://从开始月份到当前月份生成月列表
                try {
                    // str1 is read as yyyyMM. Calendar.MONTH counts from 0, hence the +1 for both
                    // the start month and the current month.
                    String startTime = result.getStr1();
                    Date startDate = new SimpleDateFormat("yyyyMM").parse(startTime);
                    Calendar startC = Calendar.getInstance();
                    startC.setTime(startDate);
                    int startYear = startC.get(Calendar.YEAR);
                    int startMonth = startC.get(Calendar.MONTH) + 1;
                    startC.setTime(new Date());
                    int period = 1;
                    monthList = new ArrayList<>();
                    int endYear = startC.get(Calendar.YEAR);
                    int endMonth = startC.get(Calendar.MONTH) + 1;
                    // A start month after the current month exits the switch with monthList empty,
                    // so no picker is built and no load starts.
                    if (startYear > endYear) {
                        break;
                    }
                    if (startYear == endYear && startMonth > endMonth) {
                        break;
                    }
                    DecimalFormat df = new DecimalFormat("00");
                    // Adds one bean per month from the start month through the current month
                    // inclusive, with the month written as two digits. For example, start month 11
                    // of year Y and current month 2 of Y+1 give Y/11, Y/12, Y+1/01 and Y+1/02. The
                    // period value rises by one per bean in list order.
                    for (int y = startYear; y <= endYear; y++) {
                        for (int m = 1; m <= 12; m++) {
                            if ((y == startYear && m < startMonth)) {
                                continue;
                            }
                            if (y == endYear && m > endMonth) {
                                break;
                            }
                            MonthBean bean = new MonthBean();
                            period++;
                            bean.setPeriod(period);
                            bean.setYear(String.valueOf(y));
                            bean.setMonth(df.format(m));
                            monthList.add(bean);
                        }
                    }
                    // As with weeks, the last month is the default, and showMonthPicker may switch
                    // it to the argument month before the top text and change flag are set.
                    currentMonth = monthList.get(monthList.size() - 1);
                    showMonthPicker();
                    if (rankConfig.getHistory_ranklist() == 1 && cycleType == 2) {
                        ((CheeringRankAdapter2) adapter).setTopText(currentMonth.getShowConetnt());
                    } else {
                        ((CheeringRankAdapter2) adapter).setTopText("");
                    }
                    if (monthList != null && monthList.size() > 0 && currentMonth.equals(monthList.get(monthList.size() -
                            1))) {
                        ((CheeringRankAdapter2) adapter).setShowChange(true);
                    } else {
                        ((CheeringRankAdapter2) adapter).setShowChange(false);
                    }

                    // The monthly load starts only while the month cycle is active.
                    if (cycleType == 2) {
                        ((CheeringMusicianList) presenter).loadWeekRankingPaged(rankConfig.getId(), currentMonth.getYear
                                (), currentMonth.getMonth());
                    }

                } catch (ParseException e) {
                    // A bad start string is only printed, and monthList keeps its earlier value
                    // because the new list is created after the parse.
                    e.printStackTrace();
                }
                break;
            // These marks only hide the loading layer and set the load-more footer to no-more.
            case 32500:
                hideLoading();
                break;
            case 32501:
            case 32502:
            case 32503:
            case 32504:
                hideLoading();
                break;

        }

    }


    /**
     * Shows at most the first six musicians as 28dp avatars, each shifted right by 28dp minus 6dp,
     * so neighbours overlap by 6dp. For example, index 2 gets a left margin of 2*(28-6) dp in
     * pixels. Views are added from the highest index down, so index 0 is added last and draws on
     * top in the RelativeLayout.
     */
    private void showTopAvatars(ArrayList<CheeringMusician> musicians) {
        int avatarSize = DisplayUtil.dip2px(getActivity(), 28);
        int overlayMargin = DisplayUtil.dip2px(getActivity(), 6);
        int showAvatarSize = musicians.size() > 6 ? 6 : musicians.size();
        for (int i = showAvatarSize - 1; i >= 0; i--) {
            FrescoDraweeView view = (FrescoDraweeView) getLayoutInflater().inflate(R.layout
                    .item_frescodraweeview, null);
            view.setImageURI(DokiTaskActivity.getImg(musicians.get(i).getPhoto()));
            RelativeLayout.LayoutParams paramsVip = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            paramsVip.leftMargin = (avatarSize - overlayMargin) * i;
            fcousGroupView.addView(view, paramsVip);
        }
    }

    /**
     * 显示周选择器
     */
    private void showWeekPicker() {
        // The picker is built only on the first call. Later mark 5 callbacks leave its options and
        // selection as they were.
        if (weekPicker == null) {
            weekPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getActivity(), new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    currentWeek = weekList.get(options1);
                    dataList.clear();
                    ((CheeringRankAdapter2) adapter).setTopText(currentWeek.getShowConetnt());
                    loadedCount = 0;
                    if (weekList != null && weekList.size() > 0 && currentWeek.equals(weekList.get(weekList.size() -
                            1))) {
                        ((CheeringRankAdapter2) adapter).setShowChange(true);
                    } else {
                        ((CheeringRankAdapter2) adapter).setShowChange(false);
                    }

                    ((CheeringMusicianList) presenter).loadWeekRankingPaged(rankConfig.getId(), currentWeek.getYear(),
                            currentWeek.getWeek());
                    showLoading2();
                }
            }).setLayoutRes(R.layout.dialog_week_choice2, new com.bigkoo.pickerview.listener.CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView sure = (TextView) v.findViewById(R.id.sure);
                    TextView cancel = (TextView) v.findViewById(R.id.cancle);
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData delivers the wheel's current position to onOptionsSelect
                            // above, and then the dialog closes. Cancel closes it without changing
                            // the week.
                            weekPicker.returnData();
                            weekPicker.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            weekPicker.dismiss();
                        }
                    });
                }
            })
                    .setLineSpacingMultiplier(1.6f)
                    .setTypeface(Typeface.DEFAULT)
                    .setSelectOptions(weekList.size() - 1)//设置默认选中项
                    .setOutSideCancelable(true)
                    .setTextColorCenter(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                    .setTextColorOut(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                    .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                    .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6)).build();
            weekPicker.setPicker(weekList);
            // An argument week is matched on both year and week strings. The first match becomes
            // the current week and the picker's selection, overriding the default last entry.
            if (!TextUtils.isEmpty(week)) {
                for (int i = 0; i < weekList.size(); i++) {
                    WeekBean weekBean = weekList.get(i);
                    // 日期相同
                    if (weekBean.getYear().equals(year) && weekBean.getWeek().equals(week)) {
                        this.currentWeek = weekBean;
                        this.weekPicker.setSelectOptions(i);
                        break;
                    }
                }
            }
        }

    }

    private void showMonthPicker() {
        if (monthPicker == null) {
            // Works like the week picker but titles the dialog for months and reloads through
            // loadWeekRanking with the chosen year and month. Choosing a month also resets
            // loadedCount, so the month cache restarts.
            monthPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getActivity(), new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    currentMonth = monthList.get(options1);
                    dataList.clear();
                    ((CheeringRankAdapter2) adapter).setTopText(currentMonth.getShowConetnt());
                    loadedCount = 0;
                    if (monthList != null && monthList.size() > 0 && currentMonth.equals(monthList.get(monthList.size() -
                            1))) {
                        ((CheeringRankAdapter2) adapter).setShowChange(true);
                    } else {
                        ((CheeringRankAdapter2) adapter).setShowChange(false);
                    }
                    ((CheeringMusicianList) presenter).loadWeekRanking(rankConfig.getId(), currentMonth.getYear(),
                            currentMonth.getMonth());
                    showLoading2();
                }
            }).setLayoutRes(R.layout.dialog_week_choice2, new com.bigkoo.pickerview.listener.CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView sure = (TextView) v.findViewById(R.id.sure);
                    TextView cancel = (TextView) v.findViewById(R.id.cancle);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    title.setText("选择月");
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            monthPicker.returnData();
                            monthPicker.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            monthPicker.dismiss();
                        }
                    });
                }
            })
                    .setLineSpacingMultiplier(1.6f)
                    .setTypeface(Typeface.DEFAULT)
                    .setSelectOptions(monthList.size() - 1)//设置默认选中项
                    .setOutSideCancelable(true)
                    .setTextColorCenter(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                    .setTextColorOut(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                    .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                    .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6)).build();
            monthPicker.setPicker(monthList);
            // An argument month is matched on year and month. The loop checks every entry without
            // stopping, so the last match wins.
            if (!TextUtils.isEmpty(month)) {
                for (int i = 0; i < monthList.size(); i++) {
                    MonthBean monthBean = monthList.get(i);
                    if (monthBean.getYear().equals(year) && monthBean.getMonth().equals(month)) {
                        this.currentMonth = monthBean;
                        this.monthPicker.setSelectOptions(i);
                    }
                }
            }
        }

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }


    /**
     * Needs a non-null rankConfig. The adapter receives the own musician, source key, column,
     * config, starting tab, config id and the full cycle list. Its listener handles holder types 1
     * to 4: type 1 opens the picker for the current cycle, and types 2 to 4 switch to the week,
     * month or fixed tab.
     */
    protected CheeringRankAdapter2 createAdapter34() {
        final CheeringRankAdapter2 adapter;

        adapter = new CheeringRankAdapter2((SingBaseCompatActivity) getActivity(), dataList, this);

        adapter.setMyMusician(currentMusician);
        adapter.setSource(fromKey);
        adapter.setColumnIndex(position);
        adapter.setRankConfig(rankConfig);
        adapter.setTabIndex(cycleType);
        adapter.setRankType(rankConfig.getId());
        adapter.setRuleTypes(rankConfig.getCycle().split(","));
        adapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                switch (holder.getType()) {
                    case 1: // 切换时光期
                        switch (cycleType) {
                            case 1:
                                // Week history taps report a code by config id (1→1, 2→4, 3→3),
                                // and other ids report nothing. The picker opens only if mark 5
                                // has built it.
                                int ri = rankConfig.getId();
                                switch (ri) {
                                    case 1:
                                        MusicianTabReport.reportMusicianRankHistory(1);
                                        break;
                                    case 2:
                                        MusicianTabReport.reportMusicianRankHistory(4);
                                        break;
                                    case 3:
                                        MusicianTabReport.reportMusicianRankHistory(3);
                                        break;
                                }
                                if (weekPicker != null) {
                                    weekPicker.show();
                                }
                                break;
                            case 2:
                                // Month history taps are reported only for config id 1.
                                if (rankConfig.getId() == 1) {
                                    MusicianTabReport.reportMusicianRankHistory(2);
                                }
                                if (monthPicker != null) {
                                    monthPicker.show();
                                }
                                break;
                        }
                        break;
                    case 2: // 显示本周榜
                        // Switching to weeks when no week is known yet reloads the config and
                        // waits for mark 5.
                        if (cycleType != 1) {
                            cycleType = 1;
                            dataList.clear();
                            adapter.setTabIndex(cycleType);
                            if (currentWeek == null) {
                                ((CheeringMusicianList) presenter).loadWithConfig(new Object[]{rankConfig});
                                showLoading2();
                                break;
                            }
                            if (weekList != null && weekList.size() > 0 && currentWeek.equals(weekList.get(weekList
                                    .size() - 1))) {
                                adapter.setShowChange(true);
                            } else {
                                adapter.setShowChange(false);
                            }
                            if (rankConfig.getHistory_ranklist() == 1) {
                                adapter.setTopText(currentWeek.getShowConetnt());
                            } else {
                                adapter.setTopText("");
                            }
                            // With cached week pages, the presenter's requests are cancelled and
                            // the list is restored at once, with loading and front layers hidden.
                            // With no cache, the selected week is fetched again.
                            if (weekMusicians != null && !weekMusicians.isEmpty()) {
                                ((CheeringMusicianList) presenter).cancelRequests();
                                dataList.clear();
                                dataList.addAll(weekMusicians);
                                hideLoading();
                                adapter.notifyDataSetChanged();
                                hideFrontLayout();
                            } else {
                                ((CheeringMusicianList) presenter).loadWeekRankingPaged(rankConfig.getId(), currentWeek
                                        .getYear(), currentWeek.getWeek());
                                showLoading2();
                            }
                        }
                        break;
                    case 3: // 显示本月榜
                        if (rankConfig != null && rankConfig.getId() == 1) {
                            MusicianTabReport.reportSupportRankTabMonth();
                        }
                        // The month tab switches only when a month is already known. Otherwise the
                        // tap does nothing beyond the report for config id 1.
                        if (cycleType != 2 && currentMonth != null) {
                            cycleType = 2;
                            adapter.setTabIndex(cycleType);
                            dataList.clear();
                            if (currentMonth == null) {
                                ((CheeringMusicianList) presenter).loadWithConfig(new Object[]{rankConfig});
                                showLoading2();
                                break;
                            }
                            if (monthList != null && monthList.size() > 0 && currentMonth.equals(monthList.get
                                    (monthList.size() - 1))) {
                                adapter.setShowChange(true);
                            } else {
                                adapter.setShowChange(false);
                            }
                            if (rankConfig.getHistory_ranklist() == 1) {
                                adapter.setTopText(currentMonth.getShowConetnt());
                            } else {
                                adapter.setTopText("");
                            }
                            // Restores cached month pages just like the week branch, or fetches
                            // the selected month with loadWeekRanking.
                            if (monthMusicians != null && !monthMusicians.isEmpty()) {
                                ((CheeringMusicianList) presenter).cancelRequests();
                                dataList.clear();
                                dataList.addAll(monthMusicians);

                                adapter.notifyDataSetChanged();
                                hideFrontLayout();
                                hideLoading();
                            } else {
                                ((CheeringMusicianList) presenter).loadWeekRanking(rankConfig.getId(), currentMonth
                                        .getYear(), currentMonth.getMonth());
                                showLoading2();
                            }
                        }
                        break;
                    case 4:
                        // The fixed tab always shows the change control and no top text. It
                        // restores cached pages or loads the rank by config id.
                        if (cycleType != 3) {
                            cycleType = 3;
                            adapter.setShowChange(true);
                            adapter.setTabIndex(cycleType);
                            adapter.setTopText("");
                            dataList.clear();
                            if (fixMusicians != null && !fixMusicians.isEmpty()) {
                                ((CheeringMusicianList) presenter).cancelRequests();
                                dataList.clear();
                                dataList.addAll(fixMusicians);

                                adapter.notifyDataSetChanged();
                                hideFrontLayout();
                                hideLoading();
                            } else {
                                ((CheeringMusicianList) presenter).loadRank(rankConfig.getId());
                                showLoading2();
                            }
                        }
                        break;
                }
            }
        });
        return adapter;
    }


    @Override
    protected void markPlayPage(ArrayList data) {
        super.markPlayPage(data);
        switch (cycleType) {
            case 1:
                if (loadedCount == 0) {
                    weekMusicians.clear();
                }
                weekMusicians.addAll(data);
                break;
            case 2:
                if (loadedCount == 0) {
                    monthMusicians.clear();
                }
                monthMusicians.addAll(data);
                break;
            case 3:
                if (loadedCount == 0) {
                    fixMusicians.clear();
                }
                fixMusicians.addAll(data);
                break;
        }

    }

    @Override
    protected String getEmptyText() {
        return "激烈打榜中";
    }

    @Override
    protected void updateLoadMoreState(ArrayList data) {
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        Drawable db = ResourcesCompat.getDrawable(getResources(), R.drawable.list_douzi_dabang, null);
        db.setBounds(0, 0, db.getIntrinsicWidth(), db.getIntrinsicHeight());
        noDataText.setCompoundDrawables(null, db, null, null);
        recyclerLayout.setScrollEnabled(false);
    }

    /**
     * Only hideFrontLayout turns scrolling back on. hideLoading hides this layer without doing so.
     */
    private void showLoading2() {
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerLayout.setScrollEnabled(false);
    }

    private void hideLoading() {
        // Also sets the footer to no-more each time the layer is hidden.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void hideFrontLayout() {
        // The one place scrolling is re-enabled after showLoading2, showEmpty or any error state
        // disabled it.
        super.hideFrontLayout();
        recyclerLayout.setScrollEnabled(true);
    }

    @Override
    protected void showNetworkSlow() {
        // The slow-network, network-error and error-text states all keep the list from scrolling
        // under their message.
        super.showNetworkSlow();
        recyclerLayout.setScrollEnabled(false);
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        recyclerLayout.setScrollEnabled(false);
    }

    @Override
    protected void showErrorText(String msg) {
        super.showErrorText(msg);
        recyclerLayout.setScrollEnabled(false);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_diy_rank_list;
    }

    /**
     * Each call makes a new CheeringMusicianList bound to the template's tag with this fragment as
     * its callback. createPresenter and createLogic each get their own instance from it.
     */
    protected CheeringMusicianList resetRefreshState() {
        return new CheeringMusicianList(tag, this);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter34();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

}
