/*
 * Drives the support dialog shown on another user's home page: it binds the dialog's views once,
 * then renders whatever the owning fragment pushes in through updateInfo, setTasks, showGiftWall,
 * showTopTenMarquee and showError. The panel keeps the visited user, the latest info and the
 * cached task lists as shared state, so setUser must run before updateInfo, showTopTenMarquee or
 * handleAidResult, all of which read the user's name. Clicks on the fixed views arrive in onClick
 * and are dispatched by view id, while the note button is dispatched by the mode tag that
 * updateInfo stores on it. After a successful support action, handleAidResult starts a Handler
 * tick loop that flies one note icon per 250 ms onto the avatar, counts the shown value up, and
 * finally re-renders through updateInfo.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.ui.DikiFansTopTenActivity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiPunChedEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskInfo;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskList;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.model.UserStats;
import com.dalvotix.client.myhome.visitor.fragments.SingerVisitorFragment;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.myhome.visitor.ui.GiftWallActivity;
import com.dalvotix.client.myhome.visitor.ui.AidDialog;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MarqueeView;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;
import com.yy.mobile.rollingtextview.RollingTextView;
import com.yy.mobile.rollingtextview.a.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens for clicks on the close icon, the note button, the rule text, both top-ten entries and
 * the unapproved banner, all registered in bindListeners.
 */
public class VisitorAidPanel implements View.OnClickListener{
    private SingerVisitorFragment fragment;

    private ErrViewUtil errView;
    private LinearLayout loadingLayout;//加载view

    private ImageView bigVIcon;//大v图标
    private FrescoDraweeView headImg;
    private RelativeLayout unproveLayout;//应援圈未审核通过


    private ImageView closeImg;//关闭按钮
    private TextView aidValueText;//应援值
    private TextView aidDescText;
    private MarqueeView topMarquee;
    private TextView goDokiFansText;//前往Doki
    private TextView aidForWhoText;//为他打榜

    private LinearLayout giftLayout;//送礼物
    private RelativeLayout wallFansList;
    private TextView giftText;

    private LinearLayout aidMusicLayout;
    private TextView ruleDescText;//规则说明
    private RollingTextView musicNumText;//滚动数字
    private TextView musicXText;//x符号
    private ImageView musicIcon;//音乐图标
    private TextView musicDescText;//说明文本


    private View bottomView;//边界View
    private TextView tipText;//提示语句
    private TextView topTenText;//查看Top10

    private LinearLayout browseTaskLayout;//浏览
    private TextView titleOneText;//任务组标题
    private LinearLayout doTaskLayout;//做任务
    private TextView titleTwoText;
    private LinearLayout createTaskLayout;//创作任务
    private TextView titleThreeText;
    private LinearLayout mustTaskLayout;//做任务
    private TextView titleZeroText;
    private LinearLayout circleTaskLayout;//圈子任务
    private TextView titleFourText;

    /**
     * Parallel lists where index i pairs a task group layout with its title; setTasks fills list
     * entry i into layout i, so index 3 pairs the must-do group with titleZeroText.
     */
    private List<LinearLayout> taskLayouts = new ArrayList<>();
    private List<TextView> taskTexts = new ArrayList<>();


    private AidDialog dialog;
    private User user;
    private DokiInfoEntity info;
    /**
     * Any value above 0 unlocks task buttons and the task mode of the note button even on someone
     * else's page.
     */
    private int source = 0;
    /**
     * Read by updateInfo to choose how the rolling count starts, and reset to 0 when a rolling
     * animation ends.
     */
    private int lastCount = 0;//获取上次的

    /**
     * Set and cleared by the rolling listener and read under countLock, so an update arriving
     * mid-roll does not restart the count.
     */
    private boolean animating = false;
    private Handler handler = new Handler();
    private final Object countLock = new Object();
    /**
     * Kept so setSource can rebuild the task groups with the new source.
     */
    private ArrayList<DokiTaskList> taskLists;
    /**
     * Result of the last checkAllDone; updateInfo reads it when the info carries no pending user
     * count.
     */
    private boolean allTasksDone = false;

    /**
     * 初始化
     * @param fragment 当前fragment
     */
    public VisitorAidPanel(SingerVisitorFragment fragment) {
        // The dialog field is always null at this point, so a new AidDialog is built from the
        // fragment's activity.
        this.fragment = fragment;
        if (dialog == null){
            dialog = new AidDialog(fragment.getActivity());
        }
        // Views must be bound before bindListeners runs, since it registers listeners on them.
        bindViews(dialog.getContentView());
        bindListeners();
    }

    /**
     * 设置展示用户信息
     * @param user 被访问的用户
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 设置来源，弹窗显示时刷新内容
     * @param source 来源
     */
    public void setSource(int source) {
        // While the dialog is visible, the content is redrawn so the lock state follows the new
        // source: cached task lists are rebuilt in full, otherwise only the existing jump buttons
        // are re-armed as active.
        this.source = source;
        if (dialog != null && dialog.isShowing()){
            updateInfo(info);
            if (taskLists != null) {
                setTasks(taskLists);
            } else {
                bindTaskActions();
            }
        }
    }

    /**
     * Most views come from the dialog's content view, but the marquee and the go-to-fans text are
     * looked up in the dialog's window view.
     */
    private void bindViews(View view) {
        headImg = (FrescoDraweeView) view.findViewById(R.id.head_img);
        bigVIcon = (ImageView) view.findViewById(R.id.big_v);
        aidValueText = (TextView) view.findViewById(R.id.aid_value_tv);
        topMarquee = (MarqueeView) dialog.getWindowView().findViewById(R.id.top_marquee_layout);
        goDokiFansText = (TextView) dialog.getWindowView().findViewById(R.id.go_doki_fans_tv);
        aidDescText = (TextView) view.findViewById(R.id.aid_desc_tv);
        aidForWhoText = (TextView) view.findViewById(R.id.aid_for_who_tv);
        closeImg = (ImageView) view.findViewById(R.id.aid_close_img);

        musicIcon = (ImageView) view.findViewById(R.id.aid_music_icon);

        bottomView = view.findViewById(R.id.doki_gift_bottom_view);
        aidMusicLayout = (LinearLayout) view.findViewById(R.id.aid_music_layout);

        ruleDescText = (TextView) view.findViewById(R.id.aid_rule_desc_tv);
        musicNumText = (RollingTextView) view.findViewById(R.id.aid_music_num_tv);
        musicXText = (TextView) view.findViewById(R.id.aid_music_x_tv);
        musicDescText = (TextView) view.findViewById(R.id.aid_music_desc_tv);


        browseTaskLayout = (LinearLayout) view.findViewById(R.id.browse_task_layout);
        mustTaskLayout = (LinearLayout) view.findViewById(R.id.must_task_layout);
        createTaskLayout = (LinearLayout) view.findViewById(R.id.create_task_layout);
        circleTaskLayout = (LinearLayout) view.findViewById(R.id.circle_task_layout);
        doTaskLayout = (LinearLayout) view.findViewById(R.id.do_task_layout);

        giftLayout = (LinearLayout) view.findViewById(R.id.doki_gift_layout);
        wallFansList = (RelativeLayout) view.findViewById(R.id.doki_wall_fans_list);
        giftText = (TextView) view.findViewById(R.id.doki_gift_tv);

        tipText = (TextView) view.findViewById(R.id.aid_tip_tv);


        titleOneText = (TextView) view.findViewById(R.id.title_one_tv);
        titleTwoText = (TextView) view.findViewById(R.id.title_two_tv);
        titleThreeText = (TextView) view.findViewById(R.id.title_three_tv);
        titleFourText = (TextView) view.findViewById(R.id.title_four_tv);
        titleZeroText = (TextView) view.findViewById(R.id.title_zero_tv);

        topTenText = (TextView) view.findViewById(R.id.aid_top_ten_tv);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_root);

        unproveLayout = (RelativeLayout) view.findViewById(R.id.unprove_layout);
        errView = new ErrViewUtil(view);

        // Order here must match the title order in taskTexts below and the order of groups sent by
        // setTasks.
        taskLayouts.add(browseTaskLayout);
        taskLayouts.add(doTaskLayout);
        taskLayouts.add(createTaskLayout);
        taskLayouts.add(mustTaskLayout);
        taskLayouts.add(circleTaskLayout);

        taskTexts.add(titleOneText);
        taskTexts.add(titleTwoText);
        taskTexts.add(titleThreeText);
        taskTexts.add(titleZeroText);
        taskTexts.add(titleFourText);
        musicNumText.a("0123456789");
        musicNumText.setCharStrategy(g.c());
    }

    public void setLoadingVisibility(int visibility){
        loadingLayout.setVisibility(visibility);
    }

    /**
     * Ignored unless the dialog is showing. Codes 40003 and 40004 show the network error view,
     * 40005 and 40006 the generic server error, 40007 and 40008 the server error with the
     * http_fail_net message; any other code only hides the loading view.
     */
    public void showError(int code) {
        if (dialog==null||!dialog.isShowing()||errView==null) return;
        setLoadingVisibility(View.GONE);
        switch (code){
            case 40003:
            case 40004://网络异常
                errView.showNetErr();
                break;
            case 40005:
            case 40006://获取结果错误
                errView.showServerErr();
                break;

            case 40007://操作失败
            case 40008:
                errView.showServerErr(fragment.getResources().getString(R.string.http_fail_net));
                break;
        }
    }

    /**
     * Clears the avatar row and shows at most three fans. The loop runs from the last shown index
     * down to 0, so rank 1 is added last and drawn on top; with three fans, rank 3 sits at 50dp,
     * rank 2 at 25dp and rank 1 at 0dp, overlapping. A null or empty list shows only the link text
     * without a count.
     */
    public void showGiftWall(long count, ArrayList<GiftWallFans> wall) {
        wallFansList.removeAllViews();
        if (wall == null || wall.size()<=0){
            giftText.setText("TA的礼物墙>");
        } else {
            View contentView;
            int size = wall.size() > 3 ? 3 : wall.size();
            for (int i = size - 1; i >= 0; i--) {
                contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_layout_wall_fans_for_visitor, wallFansList, false);
                TextView ranking = (TextView) contentView.findViewById(R.id.user_v);
                if (i == 0) {
                    ranking.setText("1");
                    ranking.setBackground(fragment.getResources().getDrawable(R.drawable.play_danmu_support_list_1));
                } else if (i == 1) {
                    ranking.setText("2");
                    ranking.setBackground(fragment.getResources().getDrawable(R.drawable.play_danmu_support_list_2));
                } else {
                    ranking.setText("3");
                    ranking.setBackground(fragment.getResources().getDrawable(R.drawable.play_danmu_support_list_3));
                }
                FrescoDraweeView img = (FrescoDraweeView) contentView.findViewById(R.id.img);
                img.setImageURI(wall.get(i).getImg());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                params.leftMargin = ToolUtils.dip2px(MyApplication.getContext(), 25 * i);
                contentView.setLayoutParams(params);
                wallFansList.addView(contentView);
            }
            giftText.setText(String.format("TA收到%s个礼物>", ToolUtils.getFormatNumber(count)));
        }
        // The click listener is set again on each call and opens the gift wall after reporting the
        // event.
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DokiEventReporter.reportHomepageSopProtWindowGift();
                openGiftWall();
            }
        });
    }

    /**
     * Does nothing while no user is set; otherwise passes the user id and the serialized user to
     * the gift wall screen.
     */
    public void openGiftWall() {
        if (user != null) {
            Intent intent = new Intent(fragment.getActivity(), GiftWallActivity.class);
            intent.putExtra("ID",user.getId());
            Bundle b=new Bundle();
            b.putSerializable("com.dalvotix.client.userInfo", user);
            intent.putExtras(b);
            fragment.startActivity(intent);
        }

    }

    /**
     * A null argument is ignored and the previous info stays. Block bind status 1 hides the
     * unapproved banner, 0, 2 and 3 show it, and other values leave it as it was. The note button
     * then gets one of four mode tags read by handleAidAction: 2 when the info has a positive user
     * count, 3 or 4 on the viewer's own page or with source above 0 (4 once all tasks are done),
     * and 1 otherwise.
     */
    public void updateInfo(DokiInfoEntity data) {
        if (data==null){
            return;
        }
        info = data;
        aidForWhoText.setText(String.format("为%s打榜", user.getName()));
        aidValueText.setText(String.valueOf(data.getMusican()));
        headImg.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
        VipIconHelper.setBigVIcon(user.getBigv(), bigVIcon);

        switch (data.getBlockBindStatus())
        {
            case 0:
            case 2:
            case 3:
                unproveLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                unproveLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A positive user count shows the number, the multiply sign and the note icon.
        if (data.getUser()>0){
            musicNumText.setVisibility(View.VISIBLE);
            musicXText.setVisibility(View.VISIBLE);
            musicIcon.setVisibility(View.VISIBLE);
            musicDescText.setVisibility(View.VISIBLE);
            musicDescText.setText("冲榜");
            musicDescText.setTextSize(14);
            synchronized (countLock) {
                if (!animating) {
                    if (lastCount > 0) {
                        // With a user count of 15 and lastCount 5, count is 10, so 10 is passed
                        // first without animation and 15 with animation over 2000 ms; with user
                        // count 3 and lastCount 5, count is -2, so 3 is passed first and 8 second.
                        // lastCount of 10 or more gives 3000 ms.
                        long count = data.getUser() - lastCount;
                        if (count >= 0) {
                            musicNumText.a(String.valueOf(count), false);
                            musicNumText.setAnimationDuration(lastCount < 10 ? 2000 : 3000);
                            musicNumText.a(String.valueOf(data.getUser()), true);
                        } else {
                            musicNumText.a(String.valueOf(data.getUser()), false);
                            musicNumText.setAnimationDuration(lastCount < 10 ? 2000 : 3000);
                            musicNumText.a(String.valueOf(data.getUser() + lastCount), true);
                        }
                        // The listener marks the roll as running and asks for a new layout at
                        // start and end, as the digit count can change the text width; resetting
                        // lastCount to 0 at the end sends later updates to the plain branch below.
                        musicNumText.a(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                animating = true;
                                musicNumText.requestLayout();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lastCount = 0;
                                animating = false;
                                musicNumText.requestLayout();
                            }
                        });
                    } else {
                        musicNumText.a(String.valueOf(data.getUser()), false);
                    }
                }
            }

            aidMusicLayout.setTag(2);
        } else if (source>0||user.getId() == UserApi.getUserId()){
            if (allTasksDone) {
                musicNumText.setVisibility(View.GONE);
                musicXText.setVisibility(View.GONE);
                musicIcon.setVisibility(View.GONE);
                musicDescText.setVisibility(View.VISIBLE);
                musicDescText.setText("已完成");
                musicDescText.setTextColor(aidMusicLayout.getResources().getColor(R.color.text_second));
                musicDescText.setTextSize(14);
                aidMusicLayout.setBackground(aidMusicLayout.getResources().getDrawable(R.drawable.shape_circle_aid_one_undo));
                // Tag 4 has no branch in handleAidAction, so a click in this state does nothing.
                aidMusicLayout.setTag(4);
            } else {

                musicNumText.setVisibility(View.GONE);
                musicXText.setVisibility(View.GONE);
                musicIcon.setVisibility(View.GONE);
                musicDescText.setVisibility(View.VISIBLE);
                musicDescText.setText("做任务,赢音符");
                musicDescText.setTextSize(12);

                aidMusicLayout.setTag(3);
            }
        } else {
            musicNumText.setVisibility(View.GONE);
            musicXText.setVisibility(View.GONE);
            musicIcon.setVisibility(View.GONE);
            musicDescText.setVisibility(View.VISIBLE);
            musicDescText.setText("关注TA,赢音符");
            musicDescText.setTextSize(12);
            aidMusicLayout.setTag(1);
        }

    }

    /**
     * Compares done and required counts as strings, so they must match exactly; the scan stops at
     * the first unfinished task and sets false, and an empty task list gives true.
     */
    private void checkAllDone(ArrayList<DokiTaskList> taskLists) {
        for (int i = 0; i < taskLists.size(); i++) {
            ArrayList<DokiTaskInfo> data = taskLists.get(i).getData();
            for (int j = 0; j < data.size(); j++) {
                if (!TextUtils.equals(data.get(j).getDone(), data.get(j).getNumber())) {
                    allTasksDone = false;
                    return;
                }
            }
        }
        allTasksDone = true;
    }

    /**
     * Fills at most as many groups as there are layouts (five); layouts without a matching entry
     * are left untouched. updateInfo only sees the new done state on its next call.
     */
    public void setTasks(ArrayList<DokiTaskList> list){
        taskLists = list;
        for (int i = 0; i < taskLayouts.size() && i < list.size(); i++) {
            fillTaskGroup(taskLayouts.get(i), list.get(i), taskTexts.get(i));
        }
        checkAllDone(list);
    }

    /**
     * Keeps the group's first child and removes every later child before adding one inflated row
     * per task. A null or empty group only loses its rows; its visibility is not changed here.
     */
    private void fillTaskGroup(LinearLayout layout, DokiTaskList list, TextView title) {
        View contentView;
        layout.removeViews(1 ,layout.getChildCount()-1);
        if (list != null && list.getData().size() > 0) {
            layout.setVisibility(View.VISIBLE);
            title.setText(list.getText());
            for (int i = 0; i < list.getData().size(); i++) {
                contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.visitor_aid_task_layout, layout, false);
                bindTaskItem(contentView, list.getData().get(i));
                layout.addView(contentView);
            }
        }
    }

    /**
     * Needs info to be loaded; builds the cheering data from the user, its support value and rank,
     * and passes -1 as the last argument.
     */
    public void openCheering() {
        if (info != null) {
            CheeringMusician data = CheeringMusician.fromUser(user, info.getMusican(), info.getRank());
            ActivityUtils.toCheeringMuiscian(fragment.getActivity(), data,-1);
        }
    }

    /**
     * Walks every row after the first child of each group and treats the row's third child as its
     * jump button, so it depends on the task item layout keeping that button at index 2.
     */
    private void bindTaskActions() {
        for (int i = 0; i < taskLayouts.size(); i++) {
            LinearLayout layout = taskLayouts.get(i);
            for (int j = 1; j < layout.getChildCount(); j++) {
                TextView text = (TextView) ((LinearLayout)layout.getChildAt(j)).getChildAt(2);
                setTaskActive(text);
            }
        }
    }

    /**
     * Binds one task row: title, description, icon, jump button state and the progress dots.
     */
    private void bindTaskItem(View view, DokiTaskInfo info) {
        ImageView img = (ImageView) view.findViewById(R.id.task_img);
        TextView nameText = (TextView) view.findViewById(R.id.task_name_tv);
        TextView descText = (TextView) view.findViewById(R.id.task_desc_tv);
        TextView completeText = (TextView) view.findViewById(R.id.task_complete_tv);
        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.task_progress_layout);
        TextView jumpText = (TextView) view.findViewById(R.id.task_jump_tv);


        if (!TextUtils.isEmpty(info.getTitle1())){
            // The subtitle span starts at the title's length; with title "ab" and subtitle "cd"
            // the color and 0.93 size spans cover characters 2 to 4.
            SpannableString title = new SpannableString(String.format("%s%s",info.getTitle(),info.getTitle1()));
            title.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.b_color_t3)), info.getTitle().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new RelativeSizeSpan(0.93f), info.getTitle().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameText.setText(title);
        } else {
            nameText.setText(info.getTitle());
        }
        // Tasks "6" and "7" (and "10" and "11" below) show their rule text, which opens the task
        // guide page in the rule activity, and hide the done/required counter.
        if (TextUtils.equals(info.getId(), "6") || TextUtils.equals(info.getId(), "7")) {
            descText.setText(info.getRule());
            completeText.setVisibility(View.GONE);
            descText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (v.getContext(), RegRuleActivity.class);
                    intent.putExtra("DES_URL", "http://songs.example/topic/badge/task.html");
                    intent.putExtra("DES_TITLE","任务秘籍");
                    v.getContext().startActivity(intent);
                }
            });
        } else if (TextUtils.equals(info.getId(), "10") || TextUtils.equals(info.getId(), "11")){
            descText.setText(info.getRule());
            completeText.setVisibility(View.GONE);
            descText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (v.getContext(), RegRuleActivity.class);
                    intent.putExtra("DES_URL", "http://songs.example/topic/circle/task.html");
                    intent.putExtra("DES_TITLE","任务秘籍");
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            // Other tasks show the intimacy and note rewards and a done/required counter such as
            // "1/3".
            descText.setText(String.format("亲密值+%s   音符+%s", info.getQ_num(), info.getY_num()));
            completeText.setText(String.format("%s/%s", info.getDone(), info.getNumber()));
        }

        img.setImageDrawable(fragment.getResources().getDrawable(taskIcon(info.getId())));

        // A task whose done and required strings match is shown as completed; otherwise the button
        // stores the task id in its tag, which setTaskActive later sends in the posted event.
        if (TextUtils.equals(info.getDone(), info.getNumber())) {
            setTaskDone(jumpText);
        } else {
            jumpText.setText(taskActionText(info.getId()));
            jumpText.setTag(info.getId());
            // Buttons are active with a positive source, with no user set, or on the viewer's own
            // page; on anyone else's page they are locked.
            if (source>0||user == null||user.getId() == UserApi.getUserId()) {
                setTaskActive(jumpText);
            } else {
                setTaskLocked(jumpText);
            }
        }

        // Adds one selected dot per done step and one unselected dot per remaining step: required
        // "3" and done "1" give one selected and two unselected. A non-numeric value throws, and
        // the catch leaves the dots as far as they were added.
        try {
            int total = Integer.parseInt(info.getNumber());
            int done = Integer.parseInt(info.getDone());
            int undo = total - done;
            View contentView;
            for (int i = 0; i < done; i++) {
                contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.visitor_doki_progress_item, progressLayout, false);
                contentView.setSelected(true);
                progressLayout.addView(contentView);
            }
            for (int i = 0; i < undo; i++) {
                contentView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.visitor_doki_progress_item, progressLayout, false);
                contentView.setSelected(false);
                progressLayout.addView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removing the listener makes a completed button inert.
     */
    private void setTaskDone(TextView text) {
        text.setText("已完成");
        text.setBackground(fragment.getResources().getDrawable(R.drawable.shape_circle_aid_one_undo));
        text.setTextColor(fragment.getResources().getColor(R.color.text_second));
        text.setOnClickListener(null);
    }

    /**
     * Locked buttons keep the greyed style and only show a toast asking the viewer to follow
     * first.
     */
    private void setTaskLocked(TextView text) {
        text.setBackground(fragment.getResources().getDrawable(R.drawable.shape_circle_aid_one_undo));
        text.setTextColor(fragment.getResources().getColor(R.color.text_second));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(fragment.getActivity(),"关注TA后才能做任务打榜哦");
            }
        });
    }

    /**
     * A click closes the dialog and posts a sticky UserStats event, so a subscriber that registers
     * later still receives it. Its fields carry the task: follow count 1, signature the task id
     * from the button tag, fans count the block id when above 0, and song count the visited user's
     * id.
     */
    private void setTaskActive(TextView text) {
        text.setBackground(fragment.getResources().getDrawable(R.drawable.shape_circle_stroke_aid_one));
        text.setTextColor(fragment.getResources().getColor(R.color.b_color_c8));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }
                UserStats stats = new UserStats();
                stats.setFollowCount(1);
                stats.setSignature((String) v.getTag());
                if (info != null && info.getBlockId()>0){
                    stats.setFansCount(info.getBlockId());
                }
                if (user != null) {
                    stats.setSongCount(user.getId());
                }
                EventBus.getDefault().postSticky(stats);
            }
        });
    }


    /**
     * Ids "1" and any unknown id keep the default play icon.
     */
    private int taskIcon(String id) {
        int resId = R.drawable.list_homepage_play_icon_n;
        switch (id){
            case "1":
                break;
            case "2":
                resId = R.drawable.list_homepage_mv_icon_n;
                break;
            case "3":
                resId = R.drawable.list_homepage_share_icon_n;
                break;
            case "4":
                resId = R.drawable.list_homepage_talk_icon_n;
                break;
            case "5":
                resId = R.drawable.list_homepage_gift_icon_n;
                break;
            case "6":
            case "7":
                resId = R.drawable.list_homepage_dynamic_icon_n;
                break;
            case "8":
                resId = R.drawable.list_homepage_signin_icon_n;
                break;
            case "9":
                resId = R.drawable.circle_task_sign;
                break;
            case "10":
                resId = R.drawable.circle_task_like;
                break;
            case "11":
                resId = R.drawable.circle_task_comment;
                break;
        }
        return resId;
    }

    /**
     * Unknown ids fall back to the generic "do task" label.
     */
    private String taskActionText(String id) {
        String text;
        switch (id){
            case "1":
                text = "去播放";
                break;
            case "2":
                text = "去播放";
                break;
            case "3":
                text ="去分享";
                break;
            case "4":
                text = "去评论";
                break;
            case "5":
                text = "去送礼";
                break;
            case "6":
            case "7":
                text = "去发布";
                break;
            case "8":
                text = "去打call";
                break;
            case "9":
                text = "去签到";
                break;
            case "10":
            case "11":
                text = "去发布";
                break;
            default:
                text = "做任务";
                break;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aid_close_img:
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.aid_music_layout:
                // The Integer tag is the mode set by updateInfo.
                handleAidAction(((Integer) v.getTag()).intValue());
                break;
            case R.id.aid_rule_desc_tv:
                showRule();
                break;
            case R.id.go_doki_fans_tv:
            case R.id.aid_top_ten_tv:
                openTopTen();
                break;
            // Block status 0 or 3 opens the circle activation page for the visited user, 2 only
            // tells the viewer the circle is under review, and other values do nothing.
            case R.id.unprove_layout:
                if (info!=null) {
                    switch (info.getBlockBindStatus()) {
                        case 0:
                        case 3:
                            if (user != null) {
                                ActivityUtils.toCircleActiveH5(fragment.getActivity(), user.getId());
                            }
                            break;
                        case 2:
                            ToastUtils.show(fragment.getActivity(), "应援圈子已经在审核中了~");
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }


    /**
     * Reads info.getRank(), so info must already be loaded. The dialog is dismissed after the
     * top-ten screen is started, with the user, a "from" value of 1 and the rank as a string.
     */
    private void openTopTen() {
        MyHomeReportUtils.reportSopLeaderboard();
        Intent intent = new Intent(fragment.getActivity(), DikiFansTopTenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putInt("from", 1);
        bundle.putString("dokiRank", String.valueOf(info.getRank()));
        intent.putExtras(bundle);
        fragment.startActivity(intent);
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Expects a DokiPunChedEntity as the result object. ticks restarts at 0; the current shown
     * value and the awarded notes are parsed, and a parse failure sets both to 0 so the tick loop
     * ends on its first run.
     */
    public void handleAidResult(LogicResult logicResult) {
        DokiPunChedEntity result = (DokiPunChedEntity) logicResult.getReturnObject();
        try {
            // 创建动画
            ticks = 0;
            try {
                displayedCount = Long.parseLong(aidValueText.getText().toString());
                pendingAid = Long.parseLong(result.getY_num());
            } catch (Exception e) {
                e.printStackTrace();
                displayedCount = 0;
                pendingAid = 0;
            }
            // Adding the notes to info and zeroing its user count means the final updateInfo shows
            // the new total and leaves the counting mode of the note button.
            if (info != null) {
                info.setMusican(info.getMusican() + pendingAid);
                info.setUser(0);
            }

            // Stays disabled until the run ends or the dialog is dismissed, so a second
            // click cannot start a run over this one.
            aidMusicLayout.setEnabled(false);
            // 250 ms per note matches the tick spacing, for example 4 notes give 1000 ms.
            musicNumText.setAnimationDuration(pendingAid * 250);
            musicNumText.setText("0");
            // The first tick runs as soon as the main looper reaches it.
            handler.post(tickRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tells the viewer the added value and how much is still needed to pass the next rank.
        ToastUtils.show(fragment.getActivity(), String.format("你已为%s增加%s应援值，还差%s应援值超越上一名", user.getName(), result.getY_num(), result.getNeed()));
    }


    /**
     * Shown only when info has a non-empty rule; the local ConfirmDialog named dialog hides the
     * field of the same name.
     */
    private void showRule() {
        if (info != null && !TextUtils.isEmpty(info.getRule())) {
            ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
            dialog.setTitleText("规则");
            dialog.setRightText("知道了");
            dialog.setMessage(info.getRule(), true);
            dialog.setMessageGravity(0);
            dialog.setOutsideCancel(true);
            dialog.show();
        }
    }

    private void bindListeners(){
        aidMusicLayout.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        ruleDescText.setOnClickListener(this);
        topTenText.setOnClickListener(this);
        goDokiFansText.setOnClickListener(this);
        unproveLayout.setOnClickListener(this);
        // Each time the dialog appears, the note icon starts swinging again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startMusicRotation();
            }
        });
        // Dismissal stops the fragment's head animation, the marquee scroll and the icon swing. If
        // the tick loop has not finished (ticks not past pendingAid), its queued tick is removed
        // and the panel is redrawn and re-enabled at once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (fragment!=null) {
                    fragment.stopHeadAnimation();
                }
                if (topMarquee!=null){
                    topMarquee.stopScroll();
                }
                if (musicRotation != null) {
                    musicRotation.cancel();
                }

                if (handler != null && tickRunnable != null && ticks <= pendingAid) {
                    handler.removeCallbacks(tickRunnable);
                    updateInfo(info);
                    aidMusicLayout.setEnabled(true);
                }

            }
        });
        // All three retry callbacks behave alike: without network they show the no-network toast,
        // otherwise they restart the fragment's head animation and show the content again.
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                if (!ToolUtils.checkNetwork(fragment.getActivity())){
                    ToolUtils.showToast(fragment.getActivity(),R.string.err_no_net);
                }else {
                    fragment.playHeadAnimation();
                    errView.showContent();
                }
            }
            @Override
            public void onNetOrServerErrClick() {
                if (!ToolUtils.checkNetwork(fragment.getActivity())){
                    ToolUtils.showToast(fragment.getActivity(), R.string.err_no_net);
                }else {
                    fragment.playHeadAnimation();
                    errView.showContent();
                }

            }
            @Override
            public void onNoDataClick() {
                if (!ToolUtils.checkNetwork(fragment.getActivity())){
                    ToolUtils.showToast(fragment.getActivity(), R.string.err_no_net);
                }else {
                    fragment.playHeadAnimation();
                    errView.showContent();
                }
            }
        });
    }


    /**
     * Mode 1 reports source 1 and asks the fragment to follow; mode 2 reports 3 when the header is
     * scrolled (offset above 0) and 1 otherwise, then asks the fragment to refresh the support
     * state; mode 3 reports 2 and prompts the viewer to do tasks. Other modes, such as 4, are
     * ignored.
     */
    private void handleAidAction(int tag) {
        if (tag == 1){
            MyHomeReportUtils.reportSopSupport(1);
            fragment.postComment("follow");
            return ;
        }
        if (tag == 2){
            if (fragment.getHeadOffset()>0) {
                MyHomeReportUtils.reportSopSupport(3);
            } else {
                MyHomeReportUtils.reportSopSupport(1);
            }
            fragment.refreshAidState();
            return;
        }
        if (tag == 3){
            MyHomeReportUtils.reportSopSupport(2);
            ToastUtils.show(fragment.getActivity(), "完成下列任务赢音符，送爱豆上榜");
            return;
        }
    }
    /**
     * Keeps the marquee's first child and replaces the rest with one row per entry, showing the
     * avatar and who gave how much support to the visited user, then scrolls in direction 2 with a
     * 15 margin.
     */
    public void showTopTenMarquee(ArrayList<DokiFansTopTenEntity> top) {
        topMarquee.removeViews(1 ,topMarquee.getChildCount()-1);
        View view;
        for (int i = 0; i < top.size(); i++) {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.doki_item_top_ten_marquee_view, topMarquee,false);
            FrescoDraweeView headImg = (FrescoDraweeView) view.findViewById(R.id.head_img);
            TextView descText = (TextView) view.findViewById(R.id.desc_tv);
            headImg.setImageURI(top.get(i).getI());
            descText.setText(String.format("%s为%s贡献了%s应援值", top.get(i).getNN(), user.getName(), top.get(i).getY_num()));
            topMarquee.addItemView(view);
        }
        topMarquee.setScrollDirection(2);
        topMarquee.setViewMargin(15);
        topMarquee.startScroll();
    }

    /**
     * Number of notes to fly for the current result, and the tick count at which the loop stops.
     */
    long pendingAid;
    /**
     * On API 21 and above, builds a quadratic path from 40 px above the note icon's window
     * position, through a control point near the top right, to the avatar, and flies a new icon
     * along it on the dialog's fly layer. Older versions skip the flight and only redraw.
     */
    private void startFlyAnimation() {
        if (Build.VERSION.SDK_INT >= 21) {
            Path mPath = new Path();
            int[] loc = new int[2];

            // 起点：音符图标的位置
            musicIcon.getLocationInWindow(loc);
            mPath.moveTo(loc[0],loc[1] -40);
            headImg.getLocationInWindow(loc);
            dialog.getFlyLayer().setVisibility(View.VISIBLE);
            Path path = new Path(mPath);
            path.quadTo(getStartX(), getStartY(),
                    getTargetX(),getTargetY());
            final ImageView image = new ImageView(dialog.getFlyLayer().getContext());
            image.setImageResource(R.drawable.list_homepage_music_2icon_h);
            dialog.getFlyLayer().addView(image);
            playFlyAnimation(image,path);
        } else {
            updateInfo(info);
        }
    }

    /**
     * Vertical centre of the avatar in its parent's coordinates, less 15, plus the 150dp
     * dimension; top 100 and bottom 200 give 135 plus that dimension.
     */
    private int getTargetY() {
        int[] location = new int[2];
        headImg.getLocationInWindow(location);
        return (headImg.getTop() + headImg.getBottom()) / 2 - 15 + fragment.getResources().getDimensionPixelSize(R.dimen.dimen_150dp);
    }

    /**
     * Horizontal centre of the avatar less 15; left 40 and right 140 give 75.
     */
    private int getTargetX() {
        return (headImg.getLeft() + headImg.getRight()) / 2 - 15;
    }

    /**
     * Three quarters of the screen width plus a random shift; a 1080 px width gives 810 plus the
     * shift.
     */
    private int getStartX() {
        return (ToolUtils.getWidth(fragment.getActivity()) * 3) / 4 + randomOffset();
    }

    /**
     * A fixed -50 puts the control point above the fly layer's top edge, so the icon arcs upward.
     */
    private int getStartY() {
        ToolUtils.getHeight(fragment.getActivity());
        return -50;
    }

    /**
     * nextInt(50) yields 0 to 49, which the modulo by 61 leaves unchanged, so the result ranges
     * from -10 to 39.
     */
    private int randomOffset() {
        return 0 - 10 + new Random().nextInt(50)%61;
    }

    private ObjectAnimator musicRotation;

    /**
     * Cancelling the previous animator keeps repeated shows from stacking swings; the icon swings
     * between -60 and 20 degrees each second, reversing forever until the dismiss listener cancels
     * it.
     */
    private void startMusicRotation() {
        if (musicRotation != null) {
            musicRotation.cancel();
        }
        ObjectAnimator rotate = ObjectAnimator.ofFloat(musicIcon, "rotation", -60, 20);
        musicRotation = rotate;
        rotate.setDuration(1000);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.REVERSE);
        rotate.start();
    }

    /**
     * ticks counts runs of tickRunnable since the last handleAidResult; displayedCount is the
     * value shown in aidValueText and rises by one as each note lands.
     */
    long ticks = 0;
    long displayedCount = 0;
    /**
     * Each run increments ticks; while ticks is at most pendingAid it reposts itself after 250 ms
     * and launches one note. With 3 notes, runs 1 to 3 fly notes and run 4 stops. On API 21 and
     * above the redraw then comes from the pulse end; with no notes or on older versions this run
     * redraws and re-enables the button itself.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            ticks++;
            if (ticks <= pendingAid) {
                handler.postDelayed(this, 250);
                startFlyAnimation();
            } else if (pendingAid <= 0 || Build.VERSION.SDK_INT < 21) {
                updateInfo(info);
                aidMusicLayout.setEnabled(true);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playFlyAnimation(final ImageView image, Path path){
        // Moves the icon's X and Y along the path while it turns through 20, -60, 0 and -20
        // degrees over one accelerating second. At the end it starts the pulse and adds one to the
        // shown value, but only writes it while the dialog is visible.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(image, View.X, View.Y, path);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotation", 20, -60, 0, -20);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnim, rotateAnim);
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                playPulseAnimation(image).start();
                try {
                    displayedCount = displayedCount + 1;
                    if (dialog != null && dialog.isShowing()) {
                        aidValueText.setText(String.valueOf(displayedCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        set.start();
    }

    /**
     * Scales the icon up threefold and back while fading it out over 1.5 s; the set is returned
     * unstarted for the caller to start. When it ends, the icon is removed from the fly layer, and
     * any pulse that ends after the tick loop has finished redraws the panel and re-enables the
     * note button.
     */
    private AnimatorSet playPulseAnimation(final ImageView image) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 1, 3f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 1, 3f, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image, "alpha", 1, 0);
        AnimatorSet pulse = new AnimatorSet();
        pulse.playTogether(scaleX, scaleY, alpha);
        pulse.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.getFlyLayer().removeView(image);
                if (ticks > pendingAid) {
                    updateInfo(info);
                    aidMusicLayout.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulse.setDuration(1500);
        pulse.setInterpolator(new LinearInterpolator());
        return pulse;
    }


}
