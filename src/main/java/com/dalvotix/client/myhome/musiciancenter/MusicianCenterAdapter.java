/*
 * Drives a RecyclerView screen of stacked cards whose row order lives in itemTypes, a list of
 * integer view types where each index is an adapter position. Setter methods store section data in
 * adapter fields, then insert, remove or refresh the matching type and notify RecyclerView.
 * createItemHolder maps each type to an inner view holder, and each holder's bindData reads the
 * outer fields directly instead of receiving data per position. Task rows are chained: daily goes
 * after the bean row or else after type 1, weekly after daily, and monthly after weekly, while the
 * task-error row stands in for the daily row. The context field is taken from the first parent
 * seen and is used by the holders for inflation, intents and sizing.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.farm.AllActiveActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.ZQImageViewRoundOval;
import com.dalvotix.client.inducted.ModifyActivity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.WebNotificationActivity;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciancenter.view.MatchBannerView;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskStats;
import com.dalvotix.client.myhome.musiciantask.WelfareClubActivity;
import com.dalvotix.client.myhome.musiciantask.adapter.DaylyTaskAdapter;
import com.dalvotix.client.myhome.musiciantask.adapter.TaskAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.TaskList;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.BlurProcessor;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.wuyr.litepager.LitePager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter whose row count and row types come entirely from itemTypes, so any change to a section
 * must keep that list and the notify calls in step.
 */
public class MusicianCenterAdapter extends BasePathAdapter {
    private Context context;
    private int initialValue = 0;
    /**
     * Starting rows, one per type from 0 to 6; types 7 to 11 (bean, daily, weekly, monthly, task
     * error) are only added later by the setters.
     */
    private Integer[] defaultTypes = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Ordered row list: position i shows the holder for itemTypes.get(i), so indexOf(type) is how
     * every setter finds the row to refresh.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<>();
    private User user;
    private ArrayList<Topic> topicList;

    /**
     * Shared by the top card, the privilege card and the three task adapters; each reads it at
     * bind time.
     */
    private NewMusician musician;
    /**
     * Shown by the bean row; setBeanCount also decides whether that row exists.
     */
    private int beanCount = 0;
    private TaskList dailyTasks;
    private TaskList weeklyTasks;
    private TaskList monthlyTasks;
    private ArrayList<Active> activeList;
    private ArrayList<WebMsgBean.DataEntity> webMessages;
    /**
     * Created lazily on the first tap of the upload-rule icon and kept on the adapter, so every
     * top-card holder reuses one dialog.
     */
    private ConfirmDialog ruleDialog;
    /**
     * Invoked by the task-error row when tapped; may stay null, in which case taps do nothing.
     */
    private RetryListener retryListener;
    /**
     * Drives the topic card overlay in SubjectVH: 0 shows loading, 1 shows content, 2 shows the
     * refresh prompt, and -1 or any other value shows content.
     */
    private int topicState = -1;

    public MusicianCenterAdapter(ActivityListener activityListener) {
        super(activityListener);
        // Fills the row list before setTopics runs, so the notify in setTopics finds type 5 at
        // position 5.
        Collections.addAll(itemTypes, defaultTypes);
        // An empty topic list is set here, so topicState becomes 2 (refresh prompt) until topics
        // or resetTopicState arrive.
        setTopics((ArrayList<Topic>) null);
    }

    /**
     * Removes the first row of the given type and returns the position it had, or -1 when the type
     * is absent; callers must still notify RecyclerView themselves.
     */
    public int removeItemType(int type) {
        int position = -1;
        if (itemTypes.contains(type)) {
            position = itemTypes.indexOf(type);
            // The argument is an int index here, so this removes by position rather than by value.
            itemTypes.remove(position);
        }
        return position;
    }

    /**
     * Adds newType right after the first row of type exist. Returns false only when exist is
     * missing; if newType is already present the list is left as is and true is returned. Example:
     * with [0,1,2,3,4,5,6], insertItemAfter(1, 7) finds index 1, inserts at 2 and gives
     * [0,1,7,2,3,4,5,6].
     */
    public boolean insertItemAfter(int exist, int newType) {
        boolean result = true;
        if (!itemTypes.contains(newType)) {
            // indexOf gives -1 for a missing anchor, so position becomes 0 and the check below
            // turns that into a failure instead of inserting at the top.
            int position = itemTypes.indexOf(exist) + 1;
            if (position > 0) {
                itemTypes.add(position, newType);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stores the count and either refreshes the existing bean row or adds it after type 1 and
     * rebuilds the whole list.
     */
    public void setBeanCount(int beanCount) {
        this.beanCount = beanCount;
        if (itemTypes.contains(7)) {
            notifyItemChanged(itemTypes.indexOf(7));
        } else {
            insertItemAfter(1, 7);
            // A full refresh is used because an insert shifts every later position; if type 1 is
            // absent the insert fails and this only rebinds the old rows.
            notifyDataSetChanged();
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * A null task list or an empty task_list removes the daily row; otherwise the data is stored,
     * any error row is dropped and the daily row is refreshed or inserted.
     */
    public void setDailyTasks(TaskList dailyTasks) {
        if (dailyTasks == null || dailyTasks.getTask_list().isEmpty()) {
            this.dailyTasks = null;
            removeItemType(8);
            notifyDataSetChanged();
        } else  {
            this.dailyTasks = dailyTasks;
            if (itemTypes.contains(11)) {
                // Data replaces the error placeholder, so the two rows never appear together after
                // a successful load.
                itemTypes.remove(itemTypes.indexOf(11));
            }
            if (itemTypes.contains(8)) {
                notifyItemChanged(itemTypes.indexOf(8));
            } else {
                // Prefers placing the daily row after the bean row; when no bean row exists the
                // fallback puts it after type 1.
                boolean success = insertItemAfter(7, 8);
                if (!success) {
                    insertItemAfter(1, 8);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the retry row only when neither the daily row nor an earlier error row is shown, so a
     * failed reload does not hide tasks that are already on screen.
     */
    public void showTaskError() {
        if (!itemTypes.contains(8) && !itemTypes.contains(11)) {
            boolean success = insertItemAfter(7, 11);
            if (!success) {
                insertItemAfter(1, 11);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as setDailyTasks for type 9; the insert anchors on the daily row, so without
     * type 8 the call returns false and no weekly row is added.
     */
    public void setWeeklyTasks(TaskList weeklyTasks) {
        if (weeklyTasks == null || weeklyTasks.getTask_list().isEmpty()) {
            this.weeklyTasks = null;
            removeItemType(9);
            notifyDataSetChanged();
        } else  {
            this.weeklyTasks = weeklyTasks;
            if (itemTypes.contains(9)) {
                notifyItemChanged(itemTypes.indexOf(9));
            } else {
                insertItemAfter(8, 9);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern for type 10, anchored on the weekly row; without type 9 no monthly row is
     * added.
     */
    public void setMonthlyTasks(TaskList monthlyTasks) {
        if (monthlyTasks == null || monthlyTasks.getTask_list().isEmpty()) {
            this.monthlyTasks = null;
            removeItemType(10);
            notifyDataSetChanged();
        } else  {
            this.monthlyTasks = monthlyTasks;
            if (itemTypes.contains(10)) {
                notifyItemChanged(itemTypes.indexOf(10));
            } else {
                insertItemAfter(9, 10);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Null input removes the notice row only while nothing has been loaded; once messages exist,
     * null is ignored so the previous notices stay visible. Non-null input replaces the whole
     * list.
     */
    public void setWebMessages(ArrayList<WebMsgBean.DataEntity> webMessages) {
        if (this.webMessages == null) {
            this.webMessages = new ArrayList<>();
        }

        if (this.webMessages.size() == 0 && webMessages == null) {
            removeItemType(2);
            notifyDataSetChanged();
        } else {
            if (this.webMessages.size() > 0 && webMessages == null) {
                return;
            } else {
                // The same list object is cleared and refilled rather than replaced, so the notice
                // holder, which read this field when it was built, keeps seeing current items.
                this.webMessages.clear();
                if (webMessages.size() > 0) {
                    this.webMessages.addAll(webMessages);
                }
                if (itemTypes.contains(2)) {
                    notifyItemChanged(itemTypes.indexOf(2));
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Both the top card and the privilege card read the musician, so both rows are refreshed; when
     * either row is missing a full refresh is issued instead.
     */
    public void setMusician(NewMusician musician) {
        this.musician = musician;
        if (itemTypes.contains(0))
            notifyItemChanged(itemTypes.indexOf(0));
        else
            notifyDataSetChanged();
        if (itemTypes.contains(1))
            notifyItemChanged(itemTypes.indexOf(1));
        else
            notifyDataSetChanged();
    }

    /**
     * Same rules as setWebMessages applied to the banner row (type 4): null clears the row only
     * before any actives are loaded, otherwise non-null input replaces the list.
     */
    public void setActives(ArrayList<Active> actives) {
        if (activeList == null) {
            activeList = new ArrayList<>();
        }

        if (activeList.size() == 0 && actives == null) {
            removeItemType(4);
            notifyDataSetChanged();
        } else {
            if (activeList.size() > 0 && actives == null) {
                return;
            } else {
                activeList.clear();
                if (actives.size() > 0)
                    activeList.addAll(actives);
                if (itemTypes.contains(4))
                    notifyItemChanged(itemTypes.indexOf(4));
                else
                    notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the topics when the list is still empty or new topics are given; a null call after
     * topics are loaded is ignored. The resulting size sets topicState to 1 (has topics) or 2
     * (empty), and the topic row is refreshed.
     */
    public void setTopics(ArrayList<Topic> topics) {
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        if (topicList.size() <= 0 || topics != null) {
            this.topicList.clear();
            if (topics != null && topics.size() > 0) {
                topicList.addAll(topics);
            }
            if (topicList.size() > 0) {
                topicState = 1;
            } else {
                topicState = 2;
            }
            if (itemTypes.contains(5)) {
                notifyItemChanged(itemTypes.indexOf(5));
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches the topic card to its loading overlay on its next bind; it does not notify, so the
     * change shows only after a later refresh or setTopics.
     */
    public void resetTopicState() {
        topicState = 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from createItemHolder extends BaseVH, so binding is delegated to its own
        // bindData.
        bindItemHolder((BaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Maps view types 0 to 11 to a holder and layout, one case each.
     */
    public BaseVH createItemHolder(ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();
        BaseVH baseVH = null;
        switch (viewType) {
            case 0:
                baseVH = new TopCardVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_top_card, parent, false), this);
                break;
            case 1:
                baseVH = new PrivilegeVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_privilege, parent, false), this);
                break;
            case 2:
                baseVH = new NoticeVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_notice, parent, false), this);
                break;
            case 3:
                baseVH = new PlayFansVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_play_fans, parent, false), this);
                break;
            case 4:
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_match_banner, parent, false);
                baseVH = new CapsuleBannerVH(itemView, this);
                break;
            case 5:
                baseVH = new SubjectVH(LayoutInflater.from(context).inflate(R.layout.item_farm_show_subject, parent, false), this);
                break;
            case 6:
                baseVH = new RuleVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_rule, parent, false), this);
                break;
            case 7:
                baseVH = new BeanVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_bean, parent, false), this);
                break;
            case 8:
                baseVH = new DaylyTaskVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_task_dayly, parent, false), this);
                break;
            case 9:
                baseVH = new WeeklyTaskVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_task_weekly, parent, false), this);
                break;
            case 10:
                baseVH = new MonthlyTaskVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_task_monthly, parent, false), this);
                break;
            case 11:
                baseVH = new TaskErrorVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_task_error, parent, false), this);
                break;
        }
        return baseVH;
    }

    public void bindItemHolder(BaseVH holder, int position) {
        // Holders ignore the position for data lookup and read the adapter fields instead.
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // Row count is just the length of the type list; no section data is consulted.
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Common base so onBindViewHolder can bind any row the same way through bindData.
     */
    public abstract static class BaseVH extends BasePathVH {
        public BaseVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);
        }

        abstract void bindData(int position);
    }

    /**
     * Header card with avatar, name, works and yesterday's play and fan figures, plus upload and
     * profile-edit entry points chosen by settlement status.
     */
    class TopCardVH extends BaseVH {
        private BoldTextView nameView;
        private TextView examingView;
        private TextView emptyInfoView;
        private ImageView changeView;
        private RelativeLayout uploadLayout;
        private BoldTextView uploadText;
        private ImageView uploadRuleIcon;
        private LinearLayout infoLayout;
        private TextView worksView, playCountView, newFansView;
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private ZQImageViewRoundOval topBgView;
        private ImageView topBgCover;

        private void findViews() {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.image);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (BoldTextView) itemView.findViewById(R.id.name);
            examingView = (TextView) itemView.findViewById(R.id.examing);
            emptyInfoView = (TextView) itemView.findViewById(R.id.info_empty);
            changeView = (ImageView) itemView.findViewById(R.id.to_change);
            uploadLayout = (RelativeLayout) itemView.findViewById(R.id.upload_layout);
            uploadText = (BoldTextView) itemView.findViewById(R.id.tv_upload);
            uploadRuleIcon = (ImageView) itemView.findViewById(R.id.upload_rule);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.info_layout);
            worksView = (TextView) itemView.findViewById(R.id.works);
            playCountView = (TextView) itemView.findViewById(R.id.play_count);
            newFansView = (TextView) itemView.findViewById(R.id.new_fans);
            topBgView = (ZQImageViewRoundOval) itemView.findViewById(R.id.top_bg);
            topBgCover = (ImageView) itemView.findViewById(R.id.top_bg_cover);
        }

        public TopCardVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews();

            // Background, cover tint and rule-icon tint are set once here because they do not
            // depend on bound data.
            topBgView.setType(3);
            topBgCover.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            uploadRuleIcon.setColorFilter(Color.parseColor("#48AAFD"));

            uploadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, GetFileActivity.class);
                    context.startActivity(intent);
                    // Logs the upload tap as a typed exposure with the value "2" after starting
                    // the file picker.
                    MusicianCenterStats.logTypedExposure(String.valueOf(2));
                }
            });
            changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ModifyActivity.class);
                    context.startActivity(intent);
                    // Hides the missing-info hint as soon as the user heads to the edit screen;
                    // bindData shows it again if the area field is still empty.
                    emptyInfoView.setVisibility(View.GONE);
                    MusicianCenterStats.logActionClick();
                }
            });
            uploadRuleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the dialog on first use only; later taps reuse the same instance held
                    // by the adapter.
                    if (ruleDialog == null) {
                        ruleDialog = new ConfirmDialog(context);
                        ruleDialog.setTitleText("上传规则说明").setSingleButton(true).setRightText("知道了").setMessageGravity(3)
                                .setMessage("唱作人：必须上传原创作品，且演唱者和作曲者均为上传者。\n\n歌手：上传作品的演唱者为上传者。\n\n词曲作者：必须上传原创作品，且作词者或者作曲者至少有一方为上传者。\n\n演奏者：上传用乐器演奏的纯音乐作品，且表演者为上传者。\n\n如作品不满足成为音乐人的条件，则自申请日开始，30日内，音乐人均可按照规则重新提交作品，我们将于您上传作品后24小时内完成审核。");
                    }
                    ruleDialog.show();
                }
            });
        }

        @Override
        void bindData(int position) {
            // Nothing is bound until setMusician has supplied data, so a fresh card keeps its
            // layout defaults.
            if (musician != null) {
                nameView.setText(musician.getName());
                worksView.setText(String.valueOf(musician.getTotal_works()));
                playCountView.setText(ToolUtils.getFormatNumber(musician.getYesterday_play_num()));
                newFansView.setText(ToolUtils.getFormatNumber(musician.getYesterday_fans_inc()));

                // Avatar source order: the musician's avatar, else the user's photo; the same
                // image also fills the rounded background, and with neither source both views keep
                // their previous image.
                if (!TextUtils.isEmpty(musician.getAvatar())) {
                    avatarView.setImageURI(musician.getAvatar());
                    ImageLoaderManager.getInstance().displayImage(musician.getAvatar(), topBgView);
                } else if (user != null && !TextUtils.isEmpty(user.getPhoto())) {
                    avatarView.setImageURI(user.getPhoto());
                    ImageLoaderManager.getInstance().displayImage(user.getPhoto(), topBgView);
                }

                if (user != null) {
                    VipIconHelper.setVipIcon(user.getBigv(), vipIcon);
                }

                // A user with getMC() equal to 1 gets the full info layout whatever the musician's
                // settlement status is.
                if (user != null && user.getMC() == 1) {
                    examingView.setVisibility(View.GONE);
                    uploadLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    changeView.setVisibility(View.VISIBLE);

                    //如果没有填写任何音乐人信息
                    if (user.getMusicianSttleInfo() == null ||
                            user.getMusicianSttleInfo().getArea() == null ||
                            user.getMusicianSttleInfo().getArea().isEmpty()) {
                        // The hint is only turned on here; no branch of bindData turns it off.
                        emptyInfoView.setVisibility(View.VISIBLE);
                    }
                } else {

                    // For other users the settlement status picks the view state: -1 and 0 show a
                    // status label in one color, 1 uses another, 2 shows the info layout, and -2
                    // or unknown values change nothing.
                    switch (musician.getMusician_settle_status()) {
                        case -1:
                            examingView.setText("审核被拒绝");
                            examingView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c36));
                            examingView.setVisibility(View.VISIBLE);
                            // This case leaves uploadLayout and infoLayout as they were from the
                            // layout or a previous bind.
                            changeView.setVisibility(View.GONE);
                            break;
                        case 0:
                            examingView.setText("身份审核中");
                            examingView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c36));
                            examingView.setVisibility(View.VISIBLE);
                            uploadLayout.setVisibility(View.VISIBLE);
                            infoLayout.setVisibility(View.GONE);
                            changeView.setVisibility(View.GONE);
                            break;
                        case 1:
                            examingView.setText("见习音乐人");
                            examingView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                            examingView.setVisibility(View.VISIBLE);
                            uploadLayout.setVisibility(View.VISIBLE);
                            infoLayout.setVisibility(View.GONE);
                            changeView.setVisibility(View.GONE);
                            break;
                        case 2:
                            examingView.setVisibility(View.GONE);
                            uploadLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                            changeView.setVisibility(View.VISIBLE);
                            break;
                        case -2:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Notice card that lists web messages in a nested list and opens the full notice screen from
     * its title.
     */
    class NoticeVH extends BaseVH {
        private TextView titleView;
        private RecyclerView noticeRecycler;
        private MusicianCenterNoticeAdapter noticeAdapter;
        private View titleLayout;

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            titleLayout = itemView.findViewById(R.id.rl_title);
            noticeRecycler = (RecyclerView) itemView.findViewById(R.id.rv_content);
        }

        public NoticeVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews(itemView);

            initViews(activityListener);
        }

        private void initViews(ActivityListener activityListener) {
            // Bounds must be set before setCompoundDrawables, which draws a drawable at its own
            // bounds.
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.ic_title_circle_acitve_6930);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);
            titleView.setText("公告");
            noticeRecycler.setLayoutManager(new LinearLayoutManager(context));
            // Passes the adapter's message list as it is at construction time; bindData later
            // pushes the current list again.
            noticeAdapter = new MusicianCenterNoticeAdapter(context, webMessages, tag);
            noticeRecycler.setAdapter(noticeAdapter);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the title with no messages does nothing, so no empty notice screen
                    // is opened.
                    if (webMessages == null || webMessages.size() <= 0) return;
                    MusicianCenterStats.logCheckClick();
                    Intent intent = new Intent(view.getContext(), WebNotificationActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the messages as a parcelable list under the key "webnotification",
                    // which the notice screen must read under that same key.
                    bundle.putParcelableArrayList("webnotification", webMessages);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });
        }

        @Override
        void bindData(int position) {
            // An empty or missing list leaves the nested adapter with whatever it showed before.
            if (webMessages != null && webMessages.size() > 0) {
                noticeAdapter.setData(webMessages);
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Placeholder row shown by showTaskError; tapping it asks the owner to reload tasks through
     * retryListener.
     */
    public class TaskErrorVH extends BaseVH {
        public TaskErrorVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        }

        @Override
        void bindData(int position) {
        }
    }

    /**
     * Callback the owner registers to reload tasks when the error row is tapped.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Daily task card: two-column grid of tasks from dailyTasks, plus a "more" link to the welfare
     * screen.
     */
    public class DaylyTaskVH extends BaseVH {
        private View moreView;
        private RecyclerView taskRecycler;
        private TextView titleView;
        private TextView tipsView;
        private DaylyTaskAdapter taskAdapter;

        public DaylyTaskVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews();

            initViews();

            setMoreClickListener();
        }

        private void setMoreClickListener() {
            moreView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Uses the holder's own startActivity and getContext, then records the tap
                    // with track4332.
                    startActivity(new Intent(getContext(), WelfareClubActivity.class));
                    MusicianTaskStats.track4332();
                }
            });
        }

        private void findViews() {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tipsView = (TextView) itemView.findViewById(R.id.title_tips);
            moreView = itemView.findViewById(R.id.ly_more);
            taskRecycler = (RecyclerView) itemView.findViewById(R.id.rv_content);
        }

        private void initViews() {
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.day_6970);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);

            // Two columns; the decoration adds 11dp to the right and bottom of every cell,
            // including cells in the last column and row.
            taskRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
            taskRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                    outRect.right = DisplayUtil.dip2px(getContext(), 11f);
                    outRect.bottom = DisplayUtil.dip2px(getContext(), 11f);
                }
            });
            // Starts with null data; tasks arrive through setData in bindData.
            taskAdapter = new DaylyTaskAdapter(this, null);
            taskRecycler.setAdapter(taskAdapter);
        }

        @Override
        void bindData(int position) {
            // The musician is passed before the task list so the nested adapter has it when it
            // rebinds.
            taskAdapter.setMusician(musician);
            // With no daily tasks the title, tips and grid keep their previous content.
            if (dailyTasks != null) {
                titleView.setText(dailyTasks.getTask_type_name());
                tipsView.setText(dailyTasks.getTask_memo());
                taskAdapter.setData(dailyTasks.getTask_list());
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Weekly task card: same structure as the daily card but a three-column grid with its "more"
     * link hidden.
     */
    public class WeeklyTaskVH extends BaseVH {

        private View moreView;
        private RecyclerView taskRecycler;
        private TextView titleView;
        private TextView tipsView;
        private TaskAdapter taskAdapter;

        public WeeklyTaskVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews();

            initViews();

            setMoreClickListener();
        }

        private void setMoreClickListener() {
            moreView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The listener is attached although initViews hides moreView, so it only fires
                    // if the view is made visible again.
                    startActivity(new Intent(getContext(), WelfareClubActivity.class));
                }
            });
        }

        private void findViews() {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tipsView = (TextView) itemView.findViewById(R.id.title_tips);
            moreView = itemView.findViewById(R.id.ly_more);
            taskRecycler = (RecyclerView) itemView.findViewById(R.id.rv_content);
        }

        private void initViews() {
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.week_6970);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);
            // The "more" link is hidden for this card.
            moreView.setVisibility(View.GONE);

            taskRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
            taskRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                    // Adds 10dp to the right of each cell only; rows get no vertical gap.
                    outRect.right = DisplayUtil.dip2px(getContext(), 10F);
                }
            });
            // TaskAdapter takes an Activity, so this cast requires the holder's context to be an
            // Activity.
            taskAdapter = new TaskAdapter((Activity) getContext(), this, null);
            taskRecycler.setAdapter(taskAdapter);
        }

        @Override
        void bindData(int position) {
            // Musician first, then tasks, as in the daily card; null weeklyTasks leaves the card
            // unchanged.
            taskAdapter.setMusician(musician);
            if (weeklyTasks != null) {
                titleView.setText(weeklyTasks.getTask_type_name());
                tipsView.setText(weeklyTasks.getTask_memo());
                taskAdapter.setData(weeklyTasks.getTask_list());
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Monthly task card, built like the weekly one: three-column grid, hidden "more" link, data
     * from monthlyTasks.
     */
    public class MonthlyTaskVH extends BaseVH {

        private View moreView;
        private RecyclerView taskRecycler;
        private TextView titleView;
        private TextView tipsView;
        private TaskAdapter taskAdapter;

        public MonthlyTaskVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews();

            initViews();

            setMoreClickListener();
        }

        private void setMoreClickListener() {
            moreView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    startActivity(new Intent(getContext(), WelfareClubActivity.class));
                }
            });
        }

        private void findViews() {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tipsView = (TextView) itemView.findViewById(R.id.title_tips);
            moreView = itemView.findViewById(R.id.ly_more);
            taskRecycler = (RecyclerView) itemView.findViewById(R.id.rv_content);
        }

        private void initViews() {
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.month_6970);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);
            // The "more" link is hidden here too, so its click listener has no visible target.
            moreView.setVisibility(View.GONE);

            taskRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
            taskRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                    outRect.right = DisplayUtil.dip2px(getContext(), 10F);
                }
            });
            // Same Activity requirement on the holder's context as the weekly card.
            taskAdapter = new TaskAdapter((Activity) getContext(), this, null);
            taskRecycler.setAdapter(taskAdapter);
        }

        @Override
        void bindData(int position) {
            // A null monthlyTasks keeps the card's earlier title, tips and grid.
            taskAdapter.setMusician(musician);
            if (monthlyTasks != null) {
                titleView.setText(monthlyTasks.getTask_type_name());
                tipsView.setText(monthlyTasks.getTask_memo());
                taskAdapter.setData(monthlyTasks.getTask_list());
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows beanCount and opens a web rule page from the tips text.
     */
    public class BeanVH extends BaseVH {
        private TextView beanNumView;
        private TextView tipsView;

        public BeanVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            beanNumView = (TextView) itemView.findViewById(R.id.bean_num);
            tipsView = (TextView) itemView.findViewById(R.id.tips);
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the bean rule page through the shared H5 rule helper and then records
                    // the tap with track4380.
                    ActivityUtils.toCommonH5RuleActivity(BeanVH.this.getContext(), "http://music.example/topic/detail/#/activeRule",
                            BeanVH.this);
                    MusicianTaskStats.track4380();
                }
            });
        }

        @Override
        void bindData(int position) {
            // Converts the count to plain digits; no number formatting is applied here.
            beanNumView.setText(String.valueOf(beanCount));
        }
    }

    /**
     * Text row that opens the explanation web page when tapped and draws itself underlined.
     */
    public class RuleVH extends BaseVH {
        public RuleVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The whole row is the tap target, using the adapter's context.
                    ActivityUtils.toCommonH5RuleActivity(context, "http://music.example/topic/detail/#/explain", RuleVH.this);
                }
            });

            // setFlags replaces every paint flag with the underline flag, which clears
            // anti-aliasing, so it is turned back on right after.
            if (itemView instanceof TextView) {
                ((TextView)itemView).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ((TextView)itemView).getPaint().setAntiAlias(true);
            }
        }

        @Override
        void bindData(int position) {
        }
    }

    /**
     * Topic carousel card: a LitePager of topic pages over a blurred background of the selected
     * topic, with a loading or refresh overlay chosen by topicState.
     */
    public class SubjectVH extends BaseVH {
        private final ProgressBar progressBar;
        private final TextView titleView;
        private final TextView loadingText;
        private final RelativeLayout loadingLayout;
        private ImageView bgImage;
        private LitePager bannerPager;
        /**
         * Copy of the topics last used to build pages; isTopicsChanged compares against it so
         * pages are only rebuilt when the set changes.
         */
        private ArrayList<Topic> cachedTopics = new ArrayList<>();

        public SubjectVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            loadingLayout = (RelativeLayout) itemView.findViewById(R.id.ll_farm_loading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_farm_loading);
            loadingText = (TextView) itemView.findViewById(R.id.tv_farm_show);
            bgImage = (ImageView) itemView.findViewById(R.id.picBG);
            bannerPager = (LitePager) itemView.findViewById(R.id.lite_pager);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);

            titleView.setText("精选专题");
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.ic_title_sub_6930);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);

            // An empty listener still makes the overlay clickable, so taps on it are consumed
            // instead of reaching the pager beneath.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            itemView.findViewById(R.id.rl_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a synthetic topic with id "-1" pointing at the all-topics page, so
                    // FarmTopicActivity can open it like any other topic.
                    Topic topic = new Topic<>();
                    topic.setId("-1");
                    topic.setCreatTime(0L);
                    topic.setTopTime("0000-00-00");
                    topic.setUrl(AppConfig.BASE_URL + "/index.php?m=index&f=allThemes");
                    topic.setTitle("全部专题");
                    topic.setImgUrl("");
                    Intent intent = new Intent();
                    intent.setClass(context, FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    context.startActivity(intent);
                }
            });
            bannerPager.setOnItemSelectedListener(new LitePager.b_2() {
                @Override
                public void a(View view) {
                    // Each page's tag is its index in topicList, set in bindData; the bounds check
                    // guards against a tag from pages built for a longer list.
                    int position = (int) view.getTag();
                    if (position < topicList.size() && topicList.size() > 0) {
                        loadBlurBackground(topicList.get(position).getImgUrl());
                    }
                }
            });
        }


        @Override
        void bindData(int position) {
            // With no topics the pager keeps its old pages; only the overlay below reflects the
            // state.
            if (topicList.size() > 0) {
                if (isTopicsChanged()) {
                    // Before any page is selected, the background is blurred from the last topic's
                    // image.
                    loadBlurBackground(topicList.get(topicList.size()-1).getImgUrl());

                    // All pages are rebuilt from scratch, so page i always matches
                    // topicList.get(i) and its tag.
                    bannerPager.removeAllViews();
                    for (int i = 0; i < topicList.size(); i++) {
                        View singleTopic = LayoutInflater.from(bannerPager.getContext()).inflate(R.layout.item_subject_subject_adapter_view, bannerPager, false);
                        FrescoDraweeView imageView = (FrescoDraweeView) singleTopic.findViewById(R.id.iv_subject_view);
                        TextView titleTv = (TextView) singleTopic.findViewById(R.id.subject_title_tv);
                        imageView.setImageURI(topicList.get(i).getImgUrl());
                        titleTv.setText(topicList.get(i).getTitle());
                        // The tag carries the index used by both the click handler and the
                        // selection listener.
                        singleTopic.setTag(i);
                        singleTopic.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                // The index comes from the tag at tap time, so it reads topicList
                                // as it is then rather than as it was when the page was built.
                                int index = (int) view.getTag();
                                Intent intent = new Intent();
                                intent.setClass(context, FarmTopicActivity.class);
                                intent.putExtra("topic", (Serializable) topicList.get(index));
                                context.startActivity(intent);
                                MusicianCenterStats.logPdidXxidTap(String.valueOf(topicList.get(index).getId()), String.valueOf(topicList.get(index).getId()));
                            }
                        });
                        bannerPager.addView(singleTopic);
                    }

                    // Sets the pager's middle scale to 0.73 once the pages are added.
                    bannerPager.setMiddleScale(0.73f);

                }
            }

            // Asks the pager to lay out again 300 ms after every bind, whether or not pages were
            // rebuilt.
            bannerPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerPager.requestLayout();
                }
            }, 300);

            // Only 0 shows the spinner and only 2 shows the refresh prompt; -1, 1 and any other
            // value show the pager.
            switch (topicState) {
                case -1:
                    showContent();
                    break;
                case 0:
                    showLoading();
                    break;
                case 1:
                    showContent();
                    break;
                case 2:
                    showRefresh();
                    break;
                default:
                    showContent();
                    break;
            }
        }

        /**
         * Loads the image as a bitmap through Glide with a 1000 ms cross-fade, blurs it with
         * radius 25 on a new background thread, then posts the result to bgImage and fades its
         * alpha from 0.7 to 1.0 over 400 ms. Both listener callbacks return false, so Glide still
         * hands results and failures to the target.
         */
        private void loadBlurBackground(String url) {
            ((DrawableTypeRequest) Glide.with(context).load(url).crossFade(1000)).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(final Exception e, final String model, final Target<Bitmap> target, final boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, final String model, final Target<Bitmap> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onResourceReady(final Bitmap resource, final com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // A recycled bitmap cannot be read, so the blur is skipped and the background
                    // stays as it was.
                    if (!resource.isRecycled()) {
                        // blur off the main thread, then fade the result in
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = BlurProcessor.blurBitmap(25, resource);
                                // A null blur result leaves the previous background in place.
                                if (bitmap != null) {
                                    // The view update is posted back to bgImage's thread, since
                                    // views cannot be changed from the worker thread.
                                    bgImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bgImage.setImageBitmap(bitmap);
                                            ObjectAnimator animator = ObjectAnimator.ofFloat(bgImage, "alpha", 0.7f, 1.0f);
                                            animator.setDuration(400);
                                            animator.start();
                                        }
                                    });
                                }
                            }
                        }).start();

                    }

                }
            });
        }

        /**
         * Reports a change, and refreshes the cache, when the cache is empty or the sizes differ;
         * with equal sizes it returns true as soon as a current topic id is missing from the
         * cache. Order is ignored: cache [a,b] and list [b,a] return false, while [a,b] against
         * [a,c] returns true because c is not found.
         */
        private boolean isTopicsChanged() {
            if (cachedTopics.size() == 0 || cachedTopics.size() != topicList.size()) {
                cachedTopics.clear();
                cachedTopics.addAll(topicList);
                return true;
            }

            for (Topic topic : topicList) {
                boolean match = false;
                for (Topic cache : cachedTopics) {
                    if (TextUtils.equals(cache.getId(), topic.getId())) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    return true;
                }
            }

            return false;
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setText("加载中···");
            // Disabled while loading so the overlay does not react during the fetch; showRefresh
            // enables it again.
            loadingLayout.setEnabled(false);
        }

        private void showRefresh() {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingText.setText("刷新看看");
            loadingLayout.setEnabled(true);
        }

        /**
         * Hides only the overlay and shows the pager; the spinner and text are left as they were.
         */
        private void showContent() {
            loadingLayout.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Activity banner card: one static image for a single active, or a carousel for several.
     */
    public class CapsuleBannerVH extends BaseVH {
        private TextView titleView;
        private View moreButton;
        private MatchBannerView bannerView;
        private FrescoDraweeView oneBanner;

        public CapsuleBannerVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.bt_more);

            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_title_circle_6930);
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setText("创作者专区");

            // Sizes the card from the screen width: (width - 2 x 16dp) / 2.35 + 95dp. With a 1080
            // px screen and dip2px giving 48 px for 16dp and 285 px for 95dp, (1080 - 96) / 2.35 =
            // 418.7, plus 285 gives 703.7, cast to 703 px.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int)((ToolUtils.getWidth(context) - DisplayUtil.dip2px(context, 16f) * 2) / 2.35 + DisplayUtil.dip2px(context, 95f));

            initBanner(itemView);
        }

        private void initBanner(View itemView) {
            // INVISIBLE rather than GONE, so the title row keeps the button's space.
            moreButton.setVisibility(View.INVISIBLE);
            bannerView = (MatchBannerView) itemView.findViewById(R.id.bannerView);
            // Play page and play source strings are passed to the carousel once here.
            bannerView.setPlayPage("发现页");
            bannerView.setPlaySource("首页活动banner");
            oneBanner = (FrescoDraweeView) itemView.findViewById(R.id.one_banner);
            oneBanner.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Opens the first active as a synthetic topic with id "-1" and no time,
                    // carrying its title, url, icon and share image.
                    if (activeList == null || activeList.isEmpty()) return;
                    Active active = activeList.get(0);
                    Topic topic = new Topic<>("-1", active.getTitle(), active.getUrl(), active.getIcon(), -1L, null);
                    topic.setShareImageUrl(active.getShareIcon());
                    Intent intent = new Intent();
                    intent.setClass(context, FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    context.startActivity(intent);
                }
            });
            bannerView.setOnBannerListener(new com.youth.banner.a.b_2() {
                @Override
                public void a(final int position) {
                }
            });

        }

        @Override
        void bindData(int position) {
            // No actives: only a debug log is written and the card keeps its previous content.
            if (activeList == null || activeList.size() <= 0) {
                KGLog.d("gesddd", "条件未达成");
            } else {
                // Exactly one active shows the static image; two or more hand the list to the
                // carousel, set its location with setInWhere(1) and call b() on it.
                if (activeList.size() == 1) {
                    bannerView.setVisibility(View.GONE);
                    oneBanner.setVisibility(View.VISIBLE);
                    oneBanner.setImageURI(activeList.get(0).getIcon());
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                    oneBanner.setVisibility(View.GONE);
                    bannerView.setActives(activeList);
                    bannerView.setInWhere(1);
                    bannerView.b();
                }
            }
        }
    }

    /**
     * Static "fans" card with tinted icons; its only action opens AllActiveActivity.
     */
    class PlayFansVH extends BaseVH {
        private View myMatchView;
        private View moreButton;
        private TextView titleView;
        private ImageView zjbsIcon;
        private ImageView cjzcIcon;

        public PlayFansVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews(itemView);

            initViews();
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.bt_more);
            myMatchView = itemView.findViewById(R.id.my_match);
            zjbsIcon = (ImageView) itemView.findViewById(R.id.iv_zjbs);
            cjzcIcon = (ImageView) itemView.findViewById(R.id.iv_cjzc);
        }

        private void initViews() {
            // The more button is hidden but keeps its space, as in the banner card.
            moreButton.setVisibility(View.INVISIBLE);
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.ic_title_rec);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);
            titleView.setText("实力宠粉");

            myMatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicianCenterStats.logTapClick();
                    Intent intent = new Intent(context, AllActiveActivity.class);
                    // Opens AllActiveActivity with the extra "PAGE" set to 2.
                    intent.putExtra("PAGE", 2);
                    context.startActivity(intent);
                }
            });

            // The two icons get different skin colors once at construction; bindData changes
            // nothing.
            zjbsIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t7));
            cjzcIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        }

        @Override
        void bindData(int position) {
        }
    }

    /**
     * Privilege card whose three icons switch between grey and lit images according to the
     * musician's settlement status.
     */
    class PrivilegeVH extends BaseVH {
        private TextView titleView;
        private View moreButton;
        private ImageView identityIcon;
        private ImageView incomeIcon;
        private ImageView privilegeIcon;

        public PrivilegeVH(View itemView, ActivityListener activityListener) {
            super(itemView, activityListener);

            findViews(itemView);

            initViews();

        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.bt_more);
            identityIcon = (ImageView) itemView.findViewById(R.id.identity);
            incomeIcon = (ImageView) itemView.findViewById(R.id.income);
            privilegeIcon = (ImageView) itemView.findViewById(R.id.privilege);
        }

        private void initViews() {
            moreButton.setVisibility(View.INVISIBLE);
            Drawable icon = SkinManager.getInstance().getDrawable(R.drawable.ic_vip_6930);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleView.setCompoundDrawables(icon, null, null, null);
            titleView.setText("特权点亮");
        }

        @Override
        void bindData(int position) {
            // Without a musician the icons keep their layout defaults.
            if (musician == null)
                return;
            // Statuses -2, -1 and 0 show all three icons grey, 1 lights the identity icon, and 2
            // lights identity and income; the sign icon is grey in every case, and other statuses
            // leave the icons unchanged.
            switch (musician.getMusician_settle_status()) {
                case -2:
                case -1:
                case 0:
                    identityIcon.setImageResource(R.drawable.identity_grey_6950);
                    incomeIcon.setImageResource(R.drawable.earnings_grey_6950);
                    privilegeIcon.setImageResource(R.drawable.sign_grey_6950);
                    break;
                case 1:
                    identityIcon.setImageResource(R.drawable.identity_6950);
                    incomeIcon.setImageResource(R.drawable.earnings_grey_6950);
                    privilegeIcon.setImageResource(R.drawable.sign_grey_6950);
                    break;
                case 2:
                    identityIcon.setImageResource(R.drawable.identity_6950);
                    incomeIcon.setImageResource(R.drawable.earnings_6950);
                    privilegeIcon.setImageResource(R.drawable.sign_grey_6950);
                    break;
            }
        }
    }
}
