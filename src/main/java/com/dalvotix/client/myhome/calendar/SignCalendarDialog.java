/*
 * Sign-in calendar dialog: a two-page ViewPager shows last month on page 0 and this month on page
 * 1, and initCalendarGrid builds each page as a seven-column grid. The constructor only stores its
 * arguments. onCreate reads today's date, inflates both pages, fills them, and wires the arrows,
 * the close button and the rule link, so setCallBackMode and showCurrentMonth need onCreate to
 * have run first. When a CallBackMode is present, it supplies each month's dates and sign data,
 * plus the streak, rank and bean figures for the header and reward lines.
 */
package com.dalvotix.client.myhome.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SignCalendarDialog extends Dialog{

    private ViewPager viewPager;
    private TextView title;
    private ImageView leftClickBtn;
    private ImageView rightClickBtn;
    private CalendarPagerAdapter pagerAdapter;
    private int pendingIndex = 0;
    private int baseIndex = 0;

    private ArrayList<View> views = new ArrayList<>();

    /**
     * Today's date, filled in onCreate with a 1-based month; used by the fallback grids when there
     * is no CallBackMode, and by the page titles.
     */
    private String dateText = "";
    private int year = 0;
    private int month = 0;
    private int day = 0;

    private ImageView calendarClose;
    private TextView signTip, titleBody, signReward;
    private Context context;
    private CallBackMode callBackMode;
    private String signDays;
    private String rate;
    private int beanCount;
    private String introduction;

    private Activity activity;

    /**
     * Stores state only; layout inflation and grid setup wait for onCreate.
     */
    public SignCalendarDialog(Activity activity, CallBackMode callBackMode) {
        super(activity, R.style.dialogStyle);
        this.callBackMode = callBackMode;
        this.context = activity;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);

        Date d = new Date();
        // The pattern has no zero padding, e.g. "2024-3-5", so split("-") gives year 2024, month 3
        // and day 5.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        dateText = sdf.format(d);
        year = Integer.parseInt(dateText.split("-")[0]);
        month = Integer.parseInt(dateText.split("-")[1]);
        day = Integer.parseInt(dateText.split("-")[2]);

        viewPager = findViewById(R.id.viewPager);
        title = findViewById(R.id.title);

        titleBody = findViewById(R.id.title_body);
        signReward = findViewById(R.id.sign_reward);
        signTip = findViewById(R.id.sign_tip);
        signTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomeReport.reportSignInExplain();
                // The report call always runs, but the rule page opens only when callBackMode is
                // present.
                if (callBackMode != null) {
                    ActivityUtils.toCommonH5RuleActivity(getContext(), "https://app.example/topic/detail/#/signRule", new PathInfo() {
                        @Override
                        public String getSourcePath() {
                            return "MainActivity-MyHomeFragment";
                        }

                        @Override
                        public String getPrePath() {
                            return "";
                        }

                        @Override
                        public String getOtherName() {
                            return "";
                        }
                    });
                }
            }
        });

        calendarClose = findViewById(R.id.calendar_close);
        calendarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Both pages come from the same item layout: index 0 holds the previous month and index 1
        // the current one.
        views.add(View.inflate(getContext(), R.layout.dialog_calendar_item, null));
        views.add(View.inflate(getContext(), R.layout.dialog_calendar_item, null));
        initCalendarGrid((RecyclerView) views.get(0).findViewById(R.id.recyclerView), -1);
        initCalendarGrid((RecyclerView) views.get(1).findViewById(R.id.recyclerView), 0);
        pagerAdapter = new CalendarPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the current month without animation; the page listener is attached later, so
        // onPageSelected does not fire here and the title is set by hand on the next line.
        viewPager.setCurrentItem(1, false);
        title.setText(String.format("%s月份", month) + "签到");

        leftClickBtn = findViewById(R.id.left_click_btn);
        leftClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the arrow icons directly, then jumps to page 0; if the page actually
                // changes, onPageSelected then applies the skinned versions of the same icons.
                leftClickBtn.setImageResource(R.drawable.left_noclick);
                rightClickBtn.setImageResource(R.drawable.right_click);
                viewPager.setCurrentItem(0, false);
            }
        });

        rightClickBtn = findViewById(R.id.right_click_btn);
        rightClickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftClickBtn.setImageResource(R.drawable.left_onclick);
                rightClickBtn.setImageResource(R.drawable.right_noclick);
                viewPager.setCurrentItem(1, false);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        int month = SignCalendarDialog.this.month - 1;
                        // The previous month wraps at the year boundary: current month 1 gives 0,
                        // which is shown as 12.
                        title.setText(String.format("%s月份", (month == 0 ? 12 : month)) + "签到");
                        leftClickBtn.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.left_noclick));
                        rightClickBtn.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.right_click));
                        break;
                    case 1:
                        title.setText(String.format("%s月份", SignCalendarDialog.this.month) + "签到");
                        leftClickBtn.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.left_onclick));
                        rightClickBtn.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.right_noclick));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds both grids and the header texts from the new data; views is filled in onCreate, so
     * an earlier call fails on views.get(0) with an out-of-range index.
     */
    public void setCallBackMode(CallBackMode callBackMode) {
        this.callBackMode = callBackMode;
        initCalendarGrid((RecyclerView) views.get(0).findViewById(R.id.recyclerView), -1);
        initCalendarGrid((RecyclerView) views.get(1).findViewById(R.id.recyclerView), 0);
    }

    /**
     * call back数据解析
     */
    private void initCalendarGrid(RecyclerView recyclerView, int index) {

        // Seven columns, one per weekday; vertical scrolling is off, so the grid stays fixed
        // inside its pager page.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Without data, both pages use today's year, month and day and differ only in the index
        // argument, -1 or 0.
        if (callBackMode == null) {
            recyclerView.setAdapter(new CalendarAdapter(activity, getContext().getResources(), index, baseIndex, year, month, day));
        } else {
            //数据解析，设置adapter
            if (index == -1) {
                // Last month's grid gets index 0, the year and month from getLastTime, day 1, its
                // month data and false; the current month below passes true.
                CalendarAdapter adapter = new CalendarAdapter(activity, getContext().getResources(), 0, baseIndex, Integer.parseInt(callBackMode.getLastTime().getYear()), Integer.parseInt(callBackMode.getLastTime().getMonth()), 1);
                adapter.setData(callBackMode.getLastMonth(), callBackMode, false);
                recyclerView.setAdapter(adapter);
            } else if (index == 0) {
                CalendarAdapter adapter = new CalendarAdapter(activity, getContext().getResources(), index, baseIndex, Integer.parseInt(callBackMode.getCurentTime().getYear()), Integer.parseInt(callBackMode.getCurentTime().getMonth()), Integer.parseInt(callBackMode.getCurentTime().getDay()));
                adapter.setData(callBackMode.getThisMonth(), callBackMode, true);
                recyclerView.setAdapter(adapter);
            }
            //设置统计数据

            signDays = callBackMode.getDays();
            // These figures are read on every call, so a refresh with data builds the header and
            // reward texts twice, once per page, from the same values.
            rate = callBackMode.getRate();
            beanCount = callBackMode.getDoudou();
            introduction = callBackMode.getIntroduce();
            // Each Html.fromHtml piece becomes a colored span: the labels in grey, the streak
            // count and the rate in red.
            SpannableStringBuilder spannable = new SpannableStringBuilder()
                    .append(Html.fromHtml("<font color=\"#a0a0a0\">" + "当前连续签到" + "</font>"))
                    .append(Html.fromHtml("<font color=\"#f26060\">" + signDays + "</font>"))
                    .append(Html.fromHtml("<font color=\"#a0a0a0\">" + "天,超过" + "</font>"))
                    .append(Html.fromHtml("<font color=\"#f26060\">" + rate + "的用户" + "</font>"));
            titleBody.setText(spannable);

            SpannableStringBuilder rewardBuilder = new SpannableStringBuilder();
            rewardBuilder.append(Html.fromHtml("<font color=\"#28BEB4\">" + "今日签到获得" + "</font>"));
            try {
                int days = Integer.parseInt(signDays);
                // Milestone streaks (1, 7, 30, 90, 365) show the medal earned today plus the bean
                // reward; e.g. 30 maps through getMedalRes to sign_3.
                if (days == 1 || days == 7 || days == 30 || days == 90 || days == 365) {

                    // The img src holds the drawable resource id as decimal text, which
                    // ResourceImageGetter parses back into an id.
                    rewardBuilder.append(Html.fromHtml("<img src=\"" + getMedalRes(signDays) + "\">", new ResourceImageGetter(), null))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "勋章+" + "</font>"))
                            .append(Html.fromHtml("<font color=\"#f26060\">" + beanCount + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "豆豆" + "</font>"));

                } else if (days < 365) {
                    // For streaks under 365 that are not milestones, shows today's beans and the
                    // days left to the next milestone; e.g. 10 gives 20 more days and badge
                    // sign_3.
                    rewardBuilder.append(Html.fromHtml("<font color=\"#f26060\">" + beanCount + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "豆豆" + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + ",再签" + "</font>"))
                            .append(Html.fromHtml("<font color=\"#f26060\">" + getDaysToNextMilestone(days) + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "天获得" + "</font>"))
                            .append(Html.fromHtml("<img src=\"" + getDayBadgeRes(signDays) + "\">", new ResourceImageGetter(), null))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "勋章" + "</font>"));
                } else {
                    // Above 365, the text repeats the streak length with the top medal, sign_1.
                    rewardBuilder.append(Html.fromHtml("<font color=\"#f26060\">" + beanCount + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "豆豆，连续" + "</font>"))
                            .append(Html.fromHtml("<font color=\"#f26060\">" + days + "</font>"))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "天获得" + "</font>"))
                            .append(Html.fromHtml("<img src=\"" + getMedalRes(signDays) + "\">", new ResourceImageGetter(), null))
                            .append(Html.fromHtml("<font color=\"#28BEB4\">" + "勋章" + "</font>"));
                }
            } catch (Exception e) {
                // A non-numeric signDays skips every reward segment, so signReward shows only the
                // opening label.
                e.printStackTrace();
            }
            signReward.setText(rewardBuilder);
        }
    }

    /**
     * 显示天数标签，t365为1，t90为1，t30为2，t7为3，t0为4
     */
    private int getDayBadgeRes(String days) {
        int day;
        try {
            day = Integer.parseInt(days);
        } catch (Exception e) {
            e.printStackTrace();
            // A count that is not a number falls back to the lowest badge.
            return R.drawable.sign_4;
        }

        if (day >= 365) {
            return R.drawable.sign_1;
        } else if (day >= 90) {
            return R.drawable.sign_1;
        } else if (day >= 30) {
            return R.drawable.sign_2;
        } else if (day >= 7) {
            return R.drawable.sign_3;
        } else {
            return R.drawable.sign_4;
        }
    }

    /**
     * Days left to the next of 7, 30, 90 and 365; e.g. 45 gives 90 - 45 = 45, and 100 gives 265.
     * The caller passes only counts under 365, so a count from 0 to 364 yields at least 1.
     */
    private int getDaysToNextMilestone(int days) {
        if (days >= 90) {
            return 365 - days;
        } else if (days >= 30) {
            return 90 - days;
        } else if (days >= 7) {
            return 30 - days;
        } else {
            return 7 - days;
        }
    }

    /**
     * 显示勋章标签，t365为1，t90为2，t30为3，t7为4，t0为5
     */
    private int getMedalRes(String days) {
        int day;
        try {
            day = Integer.parseInt(days);
        } catch (Exception e) {
            e.printStackTrace();
            // Input that is not a number falls back to sign_5, the same as a streak under 7.
            return R.drawable.sign_5;
        }

        if (day >= 365) {
            return R.drawable.sign_1;
        } else if (day >= 90) {
            return R.drawable.sign_2;
        } else if (day >= 30) {
            return R.drawable.sign_3;
        } else if (day >= 7) {
            return R.drawable.sign_4;
        } else {
            return R.drawable.sign_5;
        }
    }
    /**
     * Resolves an img src that holds a resource id. The bounds are set to the intrinsic size,
     * because a drawable with empty bounds takes up no space in the text.
     */
    private final class ResourceImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            // A src that is not an integer throws here; both helper methods return integer
            // resource ids.
            int id = Integer.parseInt(source);
            Drawable drawable = signReward.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }

    /**
     * Jumps back to this month without animation; if page 0 was showing, onPageSelected updates
     * the title and the arrows.
     */
    public void showCurrentMonth() {
        viewPager.setCurrentItem(1, false);
    }
}
