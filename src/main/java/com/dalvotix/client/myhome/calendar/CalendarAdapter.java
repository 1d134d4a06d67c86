/*
 * Lays out one month as a fixed 42-cell grid for a RecyclerView and draws each cell's sign-in
 * state. The constructor shifts today's month by jumpMonth. updateCalendar then works out the
 * month length, the first weekday and the previous month's length, and fillDays writes the day
 * numbers, filling leading and trailing cells from the neighbouring months. setData supplies
 * per-day MonthBean records plus card and balance data, and bindData reads them by day offset to
 * choose a signed, make-up or overdue look. Tapping a make-up day leads through card or paid
 * dialogs to a WalletInfoLoader request; a success is stored in signedDays and the grid is
 * redrawn.
 */
package com.dalvotix.client.myhome.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.loader.WalletInfoLoader;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter {
    private boolean isLeapyear = false;  //是否为闰年
    private int daysOfMonth = 0;      //某月的天数
    /**
     * Index of the month's first cell, which is also the number of leading cells taken from the
     * previous month, as given by getFirstWeekday.
     */
    private int dayOfWeek = 0;        //具体某一天是星期几
    private int privous = 0;          //上一个月的总天数
    /**
     * Six rows of seven cells; each cell holds its day number as text, including the cells
     * borrowed from the previous and next months.
     */
    private String[] dayNumber = new String[42];  //日历中的日期存入此数组中
    private CalendarUtil calendarUtil = null;     //日历方法
    private LunarCalendar lunarCalendar = null;   //农历

    private Resources resources = null;


    private String selectedYear = "";
    private String selectedMonth = "";
    private String selectedDay = "";

    /**
     * The pattern has no zero padding, so the today fields match String.valueOf of plain ints; for
     * example month 3 gives "3", not "03".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // createItemViewHolder only ever returns this adapter's ViewHolder, which is a
        // BaseViewHolder, so the cast holds.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createItemViewHolder(parent, viewType);
    }

    /**
     * Binds one grid cell. The tap-time guard is kept per holder, and the sign-in handlers update
     * this holder's views directly as well as asking for a full rebind.
     */
    private class ViewHolder extends BaseViewHolder{
        public ViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            dayText = (TextView)view.findViewById(R.id.tvtext);
            signText = (TextView) view.findViewById(R.id.sign);
            tipsText = (TextView) view.findViewById(R.id.tips);
            selectIcon = (ImageView) view.findViewById(R.id.select);
            signLayout= (RelativeLayout) view.findViewById(R.id.sign_re);

        }
        private TextView dayText;
        private TextView signText;
        private TextView tipsText;
        private RelativeLayout signLayout;
        private ImageView selectIcon;


        private long lastClickTime;
        /**
         * Minimum gap, in milliseconds, between accepted taps on a make-up cell.
         */
        private int clickInterval=500;

        @Override
        public void bindData(final int position) {
            final String itemText = dayNumber[position];
            dayText.setText(itemText);
            // Holders are recycled, so the listener is cleared first; otherwise a cell that is not
            // a make-up day could keep a click handler from an earlier bind.
            signLayout.setOnClickListener(null);

            // Only cells from dayOfWeek up to dayOfWeek+daysOfMonth-1 belong to the shown month,
            // and only once setData has run; for example, with dayOfWeek 3 and 30 days, cells 3 to
            // 32 qualify.
            if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek && monthBeans != null) {

                //当月日期
                int pos = position - dayOfWeek;

                // pos is the zero-based day of the month, so the bean for day d is read at index
                // d-1; a day with no bean falls through to the overdue look.
                if (pos >= 0 && pos < monthBeans.size()) {
                    final CallBackMode.MonthBean monthBean = monthBeans.get(pos);

                    // Today's cell is handled on its own only while signing is allowed, and it
                    // shows either signed-today or overdue, never the make-up action.
                    if (todayIndex == position && canSign) {
                        if (monthBean.getStatus() == 1) {
                            signText.setText("今日已签");
                            signText.setVisibility(View.VISIBLE);
                            selectIcon.setVisibility(View.VISIBLE);
                            tipsText.setVisibility(View.INVISIBLE);

                            dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_in));
                            dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                            signText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                        } else {
                            selectIcon.setVisibility(View.GONE);
                            tipsText.setVisibility(View.INVISIBLE);
                            dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                            dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_overdue));
                        }

                    } else {
                        selectIcon.setVisibility(View.GONE);
                        // signedDays covers make-ups that succeeded after the beans were loaded,
                        // so those days show as signed without fresh data; the set holds only the
                        // cell's day-number text.
                        if (monthBean.getStatus() == 1 || signedDays.contains(itemText)) {
                            signText.setText("已签");
                            signText.setVisibility(View.VISIBLE);
                            tipsText.setVisibility(View.INVISIBLE);
                            dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_in));
                            dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                            signText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                        } else if (monthBean.getDoudou() > 0 && monthBean.getStatus() == 0) {
                            signText.setText("补签");
                            tipsText.setVisibility(View.INVISIBLE);
                            dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_un));
                            dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                            signText.setTextColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                            signText.setVisibility(View.VISIBLE);
                            signLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // abs also covers the clock stepping backwards; any tap within
                                    // 500 ms of the last accepted one is dropped.
                                    if (Math.abs(System.currentTimeMillis()-lastClickTime) < clickInterval){
                                        KGLog.d("debug","点击太快了");
                                        return;
                                    }

                                    lastClickTime = System.currentTimeMillis();

                                    MyHomeReport.reportSignInSupply();

                                    //获得补签卡的张数
                                    if (callBackMode != null) {
                                        // The counts are re-read from callBackMode on every tap;
                                        // if it is null, the fields keep their earlier values, and
                                        // cardCount and signCost start at 0.
                                        cardCount = callBackMode.getCard();
                                        doudouBalance = callBackMode.getMyDouDou();
                                        signCost = monthBean.getDoudou();
                                    }

                                    // With no make-up cards left the user pays in beans; otherwise
                                    // one card is spent.
                                    if (cardCount <= 0){
                                        final PaidSignDialog paidSignDialog = new PaidSignDialog(activity);
                                        paidSignDialog.setSignCostText(String.valueOf(signCost));
                                        paidSignDialog.setListener(new PaidSignDialog.OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // If guardPlayback returns false this path stops,
                                                // and showSignUpDialog runs only if onVerified is
                                                // called back later; if it returns true the dialog
                                                // is shown at once.
                                                if (TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                                                    @Override
                                                    public void onVerified() {
                                                        showSignUpDialog(itemText);
                                                    }

                                                    @Override
                                                    public void onDismissed() {

                                                    }
                                                }) == false){
                                                    return;
                                                }

                                                showSignUpDialog(itemText);
                                            }
                                        });
                                        paidSignDialog.show();

                                    }else {
                                        NeedSignDialog needSignDialog = new NeedSignDialog(activity);
                                        needSignDialog.setRemainCount(cardCount);
                                        needSignDialog.setTitleText("使用1张补签卡");
                                        needSignDialog.setListener(new NeedSignDialog.OnSignListener() {

                                            @Override
                                            public void onSign(int resultId, int resultMsg) {
                                                // The resultId and resultMsg arguments are not used;
                                                // the request key is the shown year, the shown month
                                                // and this cell's day text, joined with hyphens and
                                                // unpadded.
                                                KGLog.d("ddebug", "补签的日期-->" + displayYear + "-" + displayMonth + "-" + itemText);
                                                new WalletInfoLoader("NeedSignDialog", new BaseLogic.LogicCallback() {
                                                    @Override
                                                    public void onLogicCallback(LogicResult result, int requestResultType) {
                                                        // Result type 5 is handled as success and 6 as
                                                        // failure with a server message; any other type is
                                                        // ignored.
                                                        switch (requestResultType) {
                                                            case 5: {
                                                                MyHomeReport.reportSignInSupplyCard();
                                                                // The day is recorded before notifyDataSetChanged so
                                                                // the rebind draws it as signed; the direct view
                                                                // changes that follow touch only this holder.
                                                                signedDays.add(itemText);
                                                                CalendarAdapter.this.notifyDataSetChanged();
                                                                ToolUtils.showToast(activity, "补签成功");
                                                                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.RelationEvent(4));
                                                                signText.setText("已签");
                                                                tipsText.setVisibility(View.INVISIBLE);
                                                                dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_in));
                                                                dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                                                                signText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                                                                break;
                                                            }

                                                            case 6:
                                                                ToolUtils.showToast(activity, result.getMessage());
                                                                break;
                                                        }
                                                    }
                                                }).requestInfo(displayYear + "-" + displayMonth + "-" + itemText);
                                            }
                                        });
                                        needSignDialog.show();
                                    }

                                }
                            });
                        } else {
                            tipsText.setVisibility(View.INVISIBLE);
                            selectIcon.setVisibility(View.GONE);
                            signText.setVisibility(View.INVISIBLE);
                            dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                            dayText.setBackgroundResource(R.drawable.calendar_sign_overdue);
                        }
                    }

                } else {
                    selectIcon.setVisibility(View.GONE);
                    signText.setVisibility(View.INVISIBLE);
                    dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    dayText.setBackgroundResource(R.drawable.calendar_sign_overdue);
                }
            } else {
                //不是当月的背景
                selectIcon.setVisibility(View.GONE);
                signText.setVisibility(View.INVISIBLE);
                tipsText.setVisibility(View.INVISIBLE);
                dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                dayText.setBackgroundResource(R.drawable.calendar_sign_overdue);
            }
        }

        /**
         * Paid make-up. If the bean balance is below the cost, a tip dialog opens that leads to
         * TrsasureActivity instead of sending a request. For example, balance 3 with cost 5 shows
         * the tip, while balance 5 with cost 5 goes ahead because the check is strictly less-than.
         */
        private void showSignUpDialog(final String itemText) {
            if (doudouBalance < signCost) {
                //用户豆豆不够
                final SignTipDialog signTipDialog = new SignTipDialog(activity);
                signTipDialog.setRemainBeans(String.valueOf(doudouBalance));
                signTipDialog.setListener(new SignTipDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setClass(activity, TrsasureActivity.class);
                        activity.startActivity(intent);
                    }
                });
                signTipDialog.show();

            } else {
                new WalletInfoLoader("NeedSignDialog", new BaseLogic.LogicCallback() {
                    @Override
                    public void onLogicCallback(LogicResult result, int requestResultType) {
                        switch (requestResultType) {

                            // Same success handling as the card path, but reported as a make-up
                            // paid in beans.
                            case 5: {
                                MyHomeReport.reportSignInSupplyBean();
                                signedDays.add(itemText);
                                CalendarAdapter.this.notifyDataSetChanged();

                                ToolUtils.showToast(activity, "补签成功");
                                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.RelationEvent(4));
                                signText.setText("已签");
                                tipsText.setVisibility(View.INVISIBLE);
                                dayText.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.calendar_sign_in));
                                dayText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                                signText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                                break;
                            }

                            case 6:
                                ToolUtils.showToast(activity, result.getMessage());
                                break;
                        }
                    }
                }).requestInfo(displayYear + "-" + displayMonth + "-" + itemText);
            }
        }
    }


    /**
     * Per-day sign-in records for the shown month, with day 1 at index 0; null until setData is
     * called.
     */
    private ArrayList<CallBackMode.MonthBean> monthBeans;
    private boolean canSign;
    /**
     * Source of the card count and bean balance, read on each make-up tap.
     */
    private CallBackMode callBackMode;
    private int signCost;
    private int doudouBalance;
    private int cardCount = 0;
    /**
     * Day-number texts made up successfully through this adapter; a single final set is shared by
     * all holders' handlers.
     */
    private final HashSet<String> signedDays = new HashSet<>();

    /**
     * Appends the beans to any already held instead of replacing them and does not refresh the
     * view, so notifyDataSetChanged must follow; a null list throws in addAll.
     */
    public void setData(List<CallBackMode.MonthBean> monthBeans, CallBackMode callBackMode, boolean canSign) {
        if (this.monthBeans == null) {
            this.monthBeans = new ArrayList<>();
        }

        this.callBackMode = callBackMode;

        this.monthBeans.addAll(monthBeans);

        this.canSign = canSign;
    }

    /**
     * Always 42, the size of the grid, whatever the month.
     */
    public int getDayCount() {
        return dayNumber.length;
    }


    /**
     * Grid index of today's cell. It stays -1 until fillDays finds a match, and keeps its last
     * value when a later month has no match.
     */
    private int todayIndex = -1;

    /**
     * Reads today's year, month and day from the device clock in unpadded form, for example day 7
     * as "7"; it builds neither the calendar helpers nor the grid.
     */
    public CalendarAdapter() {
        todayDate = sdf.format(new Date()); // 当期日期
        todayYear = todayDate.split("-")[0];
        todayMonth = todayDate.split("-")[1];
        todayDay = todayDate.split("-")[2];
    }


    private Activity activity;

    /**
     * year_c, month_c and day_c give today's date and jumpMonth shifts the month shown; jumpYear
     * is not read.
     */
    public CalendarAdapter(Activity activity, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
        todayYear = year_c + "";
        todayMonth = month_c + "";
        todayDay = day_c + "";

        this.activity = activity;
        calendarUtil = new CalendarUtil();
        lunarCalendar = new LunarCalendar();

        resources = rs;

        int stepYear = year_c;
        int stepMonth = month_c + jumpMonth;

        // Folds month_c+jumpMonth into 1..12 and carries whole years. For example, month 11 plus 3
        // is 14, which gives year+1 and month 2; month 11 plus 1 is 12, and the multiple-of-12
        // branch keeps the year and sets month 12.
        if (stepMonth > 0) {
            if (stepMonth % 12 == 0) {
                stepYear = year_c + stepMonth / 12 - 1;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // Handles sums of zero or below. Month 1 minus 1 is 0, giving year-1 and month 12;
            // month 3 minus 5 is -2, giving year-1 and month 10; month 1 minus 13 is -12, giving
            // year-2 and month 12.
            stepYear = year_c - 1 + stepMonth / 12;
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {

            }
        }

        selectedYear = String.valueOf(stepYear);  // 得到当前的年份
        selectedMonth = String.valueOf(stepMonth); // 得到本月 （jumpMonth为滑动的次数，每滑动一次就增加一月或减一月）
        selectedDay = String.valueOf(day_c); // 得到当前日期是哪天

        // Rebuilds the grid for the shifted month by parsing the selected strings back to ints.
        updateCalendar(Integer.parseInt(selectedYear), Integer.parseInt(selectedMonth));

    }

    /**
     * Year and month of the shown grid as unpadded text, used to build make-up request dates;
     * fillDays sets them.
     */
    private String displayYear = "";
    private String displayMonth = "";
    private String lunarText = "";
    private String holidayText = "";
    private String extraText = "";
    private String todayDate = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";


    /**
     * 更新日历
     */
    public void updateCalendar(int year, int month) {

        // Must run before binding, because it sets the month length, leading offset and
        // previous-month length that fillDays and bindData depend on; month is expected in 1..12.
        isLeapyear = calendarUtil.isLeapYear(year);
        daysOfMonth = calendarUtil.getDaysInMonth(isLeapyear, month);
        //具体某一天是星期几
        dayOfWeek = calendarUtil.getFirstWeekday(year, month);
        //上一个月
        privous = calendarUtil.getDaysInMonth(isLeapyear, month - 1);

        fillDays(year, month);
    }

    /**
     * Writes all 42 cells from the fields set by updateCalendar and records todayIndex when the
     * shown month contains today.
     */
    private void fillDays(int year, int month) {
        for (int j = 0; j < dayNumber.length; j++) {
            // Leading cells count up to the previous month's last day; with privous 30 and
            // dayOfWeek 3, cells 0 to 2 read 28, 29 and 30.
            if (j < dayOfWeek) { // 前一个月
                dayNumber[j] = (privous - dayOfWeek + 1 + j) + "";
            } else if (j < daysOfMonth + dayOfWeek) { // 本月
                // Current-month cells hold 1..daysOfMonth; day is compared with todayDay, and the
                // match works only because both are unpadded.
                String day = String.valueOf(j - dayOfWeek + 1);
                dayNumber[j] = (j - dayOfWeek + 1) + "";

                //得到当天的信息
                if (todayYear.equals(String.valueOf(year))
                        && todayMonth.equals(String.valueOf(month))
                        && todayDay.equals(day)) {
                    todayIndex = j;
                }

                // These setters store the same values on every pass of the loop, so they end up
                // set by the last current-month cell.
                setDisplayYear(String.valueOf(year));// 显示的年月
                setDisplayMonth(String.valueOf(month));
                setLunarText(lunarCalendar.getLunarText(year));

                String holiday = "";

                // A holidayCode of zero leaves holidayText empty.
                if (lunarCalendar.holidayCode != 0) {
                    holiday = String.valueOf(lunarCalendar.holidayCode);
                }

                setHolidayText(holiday);

                setExtraText(lunarCalendar.getExtraText(year));

            } else { // 下一个月
                // Trailing cells restart at 1; with 30 days starting at offset 3, cell 33 reads 1
                // and cell 41 reads 9.
                dayNumber[j] = (j + 1 - (daysOfMonth + dayOfWeek)) + "";
            }
        }

        String abc = "";
        for (int i = 0; i < dayNumber.length; i++) {
            abc += dayNumber[i] + ":";
        }
    }

    public void setDisplayYear(String string) {
        this.displayYear = string;
    }

    public void setDisplayMonth(String string) {
        this.displayMonth = string;
    }

    public void setLunarText(String lunar) {
        this.lunarText = lunar;
    }

    public void setHolidayText(String holiday) {
        this.holidayText = holiday;
    }

    public void setExtraText(String extra) {
        this.extraText = extra;
    }

    /**
     * Inflates calendar_item with no parent and passes a null PathInfo for every cell.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(activity, R.layout.calendar_item,null), null);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return getDayCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply grid positions, which stay stable because the grid size never changes.
        return position;
    }

}
