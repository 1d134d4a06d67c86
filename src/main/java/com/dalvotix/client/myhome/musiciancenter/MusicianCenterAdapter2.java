/*
 * Backs a musician hub screen in a RecyclerView whose rows come from itemTypes, a list of integer
 * row types in which a row's position maps to its type and the type is also its view type. The
 * host pushes data through the setters. Each setter stores the data in an adapter field, may add
 * or drop rows by placing a new type after an anchor type, and then notifies the RecyclerView. The
 * inner holder classes read those shared fields when they bind and wire taps to activities, web
 * pages and logging. Where a row lands depends on call order: for example, the bean row (7) can
 * only be placed once the main-action row (12) is in the list, and the task row (13) prefers to
 * follow the bean row.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.inducted.ModifyActivity;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.WebNotificationActivity;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciancenter.entity.Privilege;
import com.dalvotix.client.myhome.musiciancenter.view.MatchBannerView;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.OneKeyPublishSongActivity;
import com.dalvotix.client.myhome.musiciantask.WelfareClubActivity;
import com.dalvotix.client.myhome.musiciantask.adapter.TaskAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianTask;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.BlurProcessor;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.TipsDialog;
import com.wuyr.litepager.LitePager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class MusicianCenterAdapter2 extends BasePathAdapter {
    /**
     * Built by the first tap on an upload-rule icon and then kept, so later taps show the same
     * dialog with the same text.
     */
    private LogoutDialog rulesDialog;
    private User user;
    private NewMusician musician;
    private ArrayList<WebMsgBean.DataEntity> webMessages;
    private ArrayList<Topic> topics;
    private ArrayList<Active> activities;
    private ArrayList<MusicianTask> musicianTasks;
    private ArrayList<MusicianGoods> musicianGoods;
    private ArrayList<Privilege> privileges;
    /**
     * Starting row order. Each value must be a type that createItemViewHolder handles; together
     * they give top card, play-fans, privileges, notices, banner, topics and rule.
     */
    private Integer[] defaultOrder = new Integer[]{
            0, 3, 1, 2, 4, 5, 6
    };
    /**
     * Maps position to view type, and getItemCount and getItemViewType read it directly. Any
     * change to it must therefore be followed by a notify call before the next layout. Each type
     * appears at most once: the defaults are distinct and every insertion path checks contains
     * first.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<>();
    /**
     * Read by SubjectVH.bind: 0 shows the loading state, 1 the pager, 2 the refresh prompt, and
     * any other value, including this starting -1, shows the pager.
     */
    private int subjectState = -1;
    private ActionListener listener;
    /**
     * Displayed by BeanVH; setBeanCount stores it and makes sure the bean row exists.
     */
    private int beanCount = 0;
    /**
     * Becomes true once the top card's delayed empty-area tip has appeared, so later binds hide
     * the tip instead of scheduling it again; setTipsShown can reset it.
     */
    private boolean tipsShown = false;
    private SingBaseCompatActivity activity;
    private String sourceTag;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only builds BaseVH subclasses.
        bindViewHolder((BaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The list starts from defaultOrder, so the banner, topic and rule rows exist before any data
     * arrives.
     */
    public MusicianCenterAdapter2(SingBaseCompatActivity activity, PathInfo activityTitle, String sourceTag) {
        super(activityTitle);
        Collections.addAll(itemTypes, defaultOrder);
        // Runs before activity and sourceTag are assigned. With an empty cache and null input it
        // leaves topics empty and subjectState at 2, so the topic row shows the refresh prompt
        // until real topics are set.
        setTopics(null);
        this.activity=activity;
        this.sourceTag=sourceTag;
    }

    /**
     * 删除某个item，并返回删除的index, -1表示未删除
     */
    public int removeItemType(int type) {
        // Only the list changes here. Callers must notify the RecyclerView themselves, for example
        // with the returned index.
        if (itemTypes.contains(type)) {
            int index = itemTypes.indexOf(type);
            itemTypes.remove(index);
            return index;
        }
        return -1;
    }
    /**
     * Position of the welfare row (type 14), or -1 when it is not shown.
     */
    public int indexOfWelfare(){
       return itemTypes.indexOf(14);
    }
    /**
     * The names read in reverse: type is the anchor already in the list, and insertAfter is the
     * new type placed right after it. It returns true when the new type is already present or was
     * just inserted, and false only when the anchor is missing. It never notifies. Example:
     * inserting 12 after anchor 0 turns [0,3,1,...] into [0,12,3,1,...].
     */
    public boolean insertItemAfter(int type, int insertAfter) {
        if (!itemTypes.contains(insertAfter)) {
            int index = itemTypes.indexOf(type);
            if (index >= 0) {
                itemTypes.add(index + 1, insertAfter);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setTipsShown(boolean shownen) {
        // The tip flag changes what TopCardVH shows, so every row is rebound.
        tipsShown = shownen;
        notifyDataSetChanged();
    }

    /**
     * The count is stored either way. When the bean row exists, only that row is refreshed.
     * Otherwise the row is placed after the main-action row 12; if 12 is also missing nothing is
     * inserted, but the whole list is still refreshed.
     */
    public void setBeanCount(int count) {
        beanCount = count;
        if (itemTypes.contains(7)) {
            notifyItemChanged(itemTypes.indexOf(7));
        } else {
            insertItemAfter(12,7);
            notifyDataSetChanged();
        }
    }

    private boolean showGuide;

    /**
     * Read by TaskVH.bind, which shows the leader guide on each bind while this is true; the
     * guide's dismiss callback clears it.
     */
    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        notifyDataSetChanged();
    }

    /**
     * There is no notify here, so the caller must refresh after this. An MC value of 1 adds the
     * main-action row right after the top card, e.g. [0,3,1,...] becomes [0,12,3,1,...]. Any other
     * user, or null, drops the play-fans row 3.
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null && user.getMC() == 1) {
            if (!itemTypes.contains(12)) {
                insertItemAfter(0,12);
            }
        } else {
            removeItemType(3);
        }
    }

    /**
     * Tasks replace the task-error row (11). The task row (13) goes after the bean row if it
     * exists, otherwise after the main-action row. An empty or null list removes row 13.
     */
    public void setMusicianTasks(ArrayList<MusicianTask> musicianTasks) {
        if (musicianTasks == null || musicianTasks.isEmpty()) {
            // Clearing the field lets TaskVH.bind skip its work if a stale holder is rebound.
            this.musicianTasks = null;
            removeItemType(13);
            notifyDataSetChanged();
        } else {
            this.musicianTasks = musicianTasks;
            if (itemTypes.contains(11)) {
                itemTypes.remove(itemTypes.indexOf(11));
            }
            if (itemTypes.contains(13)) {
                notifyItemChanged(itemTypes.indexOf(13));
            } else {
                // Falls back to the main-action anchor. If neither 7 nor 12 exists, the tasks are
                // kept but row 13 is not added, although the full refresh still runs.
                if (!insertItemAfter(7,13)) {
                    insertItemAfter(12,13);
                }
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Same pattern as setMusicianTasks for the welfare row 14. The anchors are tried in this
     * order: task row 13, bean row 7, main-action row 12. Example: [0,12,7,13,3,...] becomes
     * [0,12,7,13,14,3,...].
     */
    public void setMusicianGoods(ArrayList<MusicianGoods> MusicianGoods) {
        if (MusicianGoods == null || MusicianGoods.isEmpty()) {
            this.musicianGoods = null;
            removeItemType(14);
            notifyDataSetChanged();
        } else {
            this.musicianGoods = MusicianGoods;
            // Loaded goods also retire the task-error row, just as loaded tasks do.
            if (itemTypes.contains(11)) {
                itemTypes.remove(itemTypes.indexOf(11));
            }
            if (itemTypes.contains(14)) {
                notifyItemChanged(itemTypes.indexOf(14));
            } else {
                if (!insertItemAfter(13,14)) {
                    if(!insertItemAfter(7,14)) {
                        insertItemAfter(12, 14);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Shows the retry row (11) only while no task row exists. It goes after the bean row, or after
     * the privilege row 1 when there is no bean row. Calling it again while row 11 is present does
     * nothing.
     */
    public void showTaskError() {
        if (itemTypes.contains(13)) {
            return;
        }
        if (!itemTypes.contains(11)) {
            if (!insertItemAfter(7, 11)) {
                insertItemAfter(1, 11);
            }
            notifyDataSetChanged();
        }
    }

    public void setWebMessages(ArrayList<WebMsgBean.DataEntity> messages) {
        // The list object is created once and then only cleared and refilled, so the one handed to
        // NoticeVH's adapter and title click keeps showing current content.
        if (webMessages == null) {
            webMessages = new ArrayList<>();
        }

        // Three cases decide what happens. Null with nothing cached removes the notice row. Null
        // with cached messages keeps the old ones. A non-null list replaces the cache; an empty
        // non-null list clears it but keeps row 2.
        if (webMessages.size() == 0 && messages == null) {
            removeItemType(2);
            notifyDataSetChanged();
            return;
        }

        if (webMessages.size() > 0 && messages == null) {
            return;
        }

        webMessages.clear();
        if (messages.size() > 0) {
            webMessages.addAll(messages);
        }
        // If row 2 was removed earlier, the whole list is refreshed, but the row is not added
        // back.
        if (itemTypes.contains(2)) {
            notifyItemChanged(itemTypes.indexOf(2));
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * musician must not be null, because its settlement status is read below. Rows 0 and 1 are
     * refreshed, falling back to a full refresh when either is absent.
     */
    public void setMusician(NewMusician musician) {
        this.musician = musician;
        if (itemTypes.contains(0)) {
            notifyItemChanged(itemTypes.indexOf(0));
        } else {
            notifyDataSetChanged();
        }
        if (itemTypes.contains(1)) {
            notifyItemChanged(itemTypes.indexOf(1));
        } else {
            notifyDataSetChanged();
        }
        // A settlement status of 2 earns the main-action row, just like an MC value of 1 in
        // setUser.
        if (musician.getMusician_settle_status() == 2
                && !itemTypes.contains(12)) {
            insertItemAfter(0,12);
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same rules as setWebMessages, applied to the privilege row 1: null with no cache
     * removes the row, null with a cache keeps it, and a non-null list replaces the cache.
     */
    public void setPrivileges(ArrayList<Privilege> privileges) {
        if (this.privileges == null) {
            this.privileges = new ArrayList<>();
        }

        if (this.privileges.size() == 0 && privileges == null) {
            removeItemType(1);
            notifyDataSetChanged();
            return;
        }

        if (this.privileges.size() > 0 && privileges == null) {
            return;
        }

        this.privileges.clear();
        if (privileges.size() > 0) {
            this.privileges.addAll(privileges);
        }
        if (itemTypes.contains(1)) {
            notifyItemChanged(itemTypes.indexOf(1));
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same rules as setWebMessages, applied to the banner row 4.
     */
    public void setActivities(ArrayList<Active> activeList) {
        if (activities == null) {
            activities = new ArrayList<>();
        }

        if (activities.size() == 0 && activeList == null) {
            removeItemType(4);
            notifyDataSetChanged();
            return;
        }

        if (activities.size() > 0 && activeList == null) {
            return;
        }

        activities.clear();
        if (activeList.size() > 0) {
            activities.addAll(activeList);
        }
        if (itemTypes.contains(4)) {
            notifyItemChanged(itemTypes.indexOf(4));
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other setters, this one never removes row 5. Null input with cached topics
     * returns early and leaves subjectState as it was. Otherwise the cache is replaced, and the
     * state becomes 1 when topics remain and 2 when none do.
     */
    public void setTopics(ArrayList<Topic> topics) {
        if (this.topics == null) {
            this.topics = new ArrayList<>();
        }

        if (this.topics.size() > 0 && topics == null) {
            return;
        }

        this.topics.clear();
        if (topics != null && topics.size() > 0) {
            this.topics.addAll(topics);
        }

        if (this.topics.size() > 0) {
            subjectState = 1;
        } else {
            subjectState = 2;
        }

        if (itemTypes.contains(5)) {
            notifyItemChanged(itemTypes.indexOf(5));
        } else {
            notifyDataSetChanged();
        }
    }

    public void setSubjectLoading() {
        // There is no notify, so the loading state appears only the next time the topic row is
        // bound.
        subjectState = 0;
    }

    /**
     * Taken from the first parent passed to createItemViewHolder. The holders use it to inflate
     * views, start activities and build dialogs, so it is set before any holder exists.
     */
    private Context context;

    /**
     * Maps each view type in itemTypes to its layout and holder. A type not listed here yields
     * null.
     */
    public BaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        switch (viewType) {
            case 0:
                return new TopCardVH(LayoutInflater.from(context).inflate(R.layout.adapter_musicain_center_top, parent, false), this);
            case 1:
                return new PrivilegeVH(LayoutInflater.from(context).inflate(R.layout.adapter_musicain_center_privilege, parent, false), this);
            case 2:
                return new NoticeVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_notice, parent, false), this);
            case 3:
                return new PlayFansVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_play_fans, parent, false), this);
            case 4: {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_match_banner, parent, false);
                return new CapsuleBannerVH(itemView, this);
            }
            case 5:
                return new SubjectVH(LayoutInflater.from(context).inflate(R.layout.item_farm_show_subject, parent, false), this);
            case 6:
                return new RuleVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_rule, parent, false), this);
            case 7:
                return new BeanVH(LayoutInflater.from(context).inflate(R.layout.adapter_musicain_center_bean, parent, false), this);
            case 11:
                return new TaskErrorVH(LayoutInflater.from(context).inflate(R.layout.item_musicain_center_task_error, parent, false), this);
            case 12:
                return new MainActionVH(LayoutInflater.from(context).inflate(R.layout.adapter_musicain_center_main_action, parent, false), this);
            case 13:
                return new TaskVH(LayoutInflater.from(context).inflate(R.layout.adapter_musicain_center_task, parent, false), this);
            case 14:
                return new WelfareVH(LayoutInflater.from(context).inflate(R.layout.activiity_musicain_center_welfareclub, parent, false), this);
        }
        return null;
    }

    public void bindViewHolder(BaseVH holder, int position) {
        // Every shown bind ignores position and reads the adapter's fields instead.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called only by a tap on the task-error row.
     */
    public interface ActionListener {
        void onAction();
    }

    public static abstract class BaseVH extends BasePathVH {
        public BaseVH(View itemView, PathInfo pathinfo) {
            super(itemView, pathinfo);
        }

        /**
         * Called on each rebind. Implementations redraw from the adapter fields set by the
         * setters.
         */
        abstract void bind(int position);
    }

    /**
     * Header card: avatar, name, status line, yesterday's play and fan counts, and an upload entry
     * for musicians who are not yet settled.
     */
    class TopCardVH extends BaseVH {
        private FrescoDraweeView avatarView;
        private ImageView vIcon;
        private BoldTextView nameView;
        private TextView descView;
        private TextView emptyTips;
        private ImageView changeButton;
        private LinearLayout uploadLayout;
        private ImageView uploadRuleIcon;
        private TextView workCountView;
        private TextView playCountView;
        private TextView fansCountView;
        private FrescoDraweeView bigPicView;
        private View coverView;
        private Group dataGroup;
        private Group uploadGroup;

        private void findViews() {
            avatarView = itemView.findViewById(R.id.image);
            vIcon = itemView.findViewById(R.id.user_v);
            nameView = itemView.findViewById(R.id.name_tv);
            descView = itemView.findViewById(R.id.user_des);
            emptyTips = itemView.findViewById(R.id.info_empty);
            changeButton = itemView.findViewById(R.id.to_change);

            uploadLayout = itemView.findViewById(R.id.uploadLayout);
            uploadRuleIcon = itemView.findViewById(R.id.upload_rule);

            workCountView = itemView.findViewById(R.id.workCount);
            playCountView = itemView.findViewById(R.id.playCount);
            fansCountView = itemView.findViewById(R.id.fansCount);
            bigPicView = itemView.findViewById(R.id.big_pic);
            coverView = itemView.findViewById(R.id.top_bg_cover);

            dataGroup = itemView.findViewById(R.id.dataGroup);
            uploadGroup = itemView.findViewById(R.id.uploadGroup);
        }

        public TopCardVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews();

            // Opens the file picker and logs an exposure event typed with the value 2.
            uploadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(context, GetFileActivity.class);
                    context.startActivity(mIntent);
                    MusicianCenterStats.logTypedExposure(String.valueOf(2));
                }
            });

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ModifyActivity.class);
                    context.startActivity(intent);
                    emptyTips.setVisibility(View.GONE);
                    MusicianCenterStats.logActionClick();
                }
            });
            uploadRuleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built only on first use, so the upload rules text is assembled
                    // once.
                    if (rulesDialog == null) {
                        rulesDialog = new LogoutDialog(context);
                        rulesDialog.setMessage("上传规则说明").hideButtons(true).setExitText("知道了").setTitleGravity(3)
                                .setTitle("唱作人：必须上传原创作品，且演唱者和作曲者均为上传者。\n" +
                                        "\n" +
                                        "歌手：上传作品的演唱者为上传者。\n" +
                                        "\n" +
                                        "词曲作者：必须上传原创作品，且作词者或者作曲者至少有一方为上传者。\n" +
                                        "\n" +
                                        "演奏者：上传用乐器演奏的纯音乐作品，且表演者为上传者。\n" +
                                        "\n" +
                                        "如作品不满足成为音乐人的条件，则自申请日开始，30日内，音乐人均可按照规则重新提交作品，我们将于您上传作品后24小时内完成审核。");
                    }
                    rulesDialog.show();
                }
            });
            // Opens the user's visitor page when the MC value is 1, or when the musician's
            // settlement status is 2 and a user is present; otherwise the tap does nothing.
            descView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (user != null && user.getMC() == 1) {
                        ActivityUtils.toVisitorActivity(getContext(), user.getId(), user);
                    } else {
                        if (musician != null && musician.getMusician_settle_status() == 2) {
                            if (user != null) {
                                ActivityUtils.toVisitorActivity(getContext(), user.getId(), user);
                            }
                        }
                    }
                }
            });
        }

        @Override
        void bind(int position) {
            // Nothing is drawn until setMusician has run, so the card keeps its layout defaults
            // before that.
            if (musician != null) {
                nameView.setText(musician.getName());
                workCountView.setText(String.valueOf(musician.getTotal_works()));
                playCountView.setText(ToolUtils.getFormatNumber(musician.getYesterday_play_num()));
                fansCountView.setText(ToolUtils.getFormatNumber(musician.getYesterday_fans_inc()));

                // The musician avatar comes first, falling back to the user photo. With neither,
                // the image views keep whatever they showed before.
                if (!TextUtils.isEmpty(musician.getAvatar())) {
                    avatarView.setImageURI(musician.getAvatar());
                    bigPicView.setImageURI(musician.getAvatar());
                } else {
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.getPhoto())) {
                            avatarView.setImageURI(user.getPhoto());
                            bigPicView.setImageURI(user.getPhoto());
                        }
                    }
                }

                if (user != null) {
                    HonorPicLoader.loadHonorPic(user.getBigv(),vIcon);
                }

                // An MC value of 1 overrides the settlement status: the data counts show and the
                // upload entry hides. The change button's visibility is left untouched on this
                // path.
                if (user != null && user.getMC() == 1) {
                    descView.setText("去歌手页 >");
                    uploadGroup.setVisibility(View.GONE);
                    dataGroup.setVisibility(View.VISIBLE);

                    // The tip appears only when the settle info, its area, or the area text is
                    // missing.
                    if (user.getMusicianSttleInfo() == null
                            || user.getMusicianSttleInfo().getArea() == null
                            || user.getMusicianSttleInfo().getArea().isEmpty()) {
                        if (!tipsShown) {
                            // Timing: the tip appears 2000 ms after the bind and hides 5000 ms
                            // later, 7 seconds after the bind in total.
                            emptyTips.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    emptyTips.setVisibility(View.VISIBLE);
                                    tipsShown = true;
                                    emptyTips.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            emptyTips.setVisibility(View.GONE);
                                        }
                                    }, 5000);
                                }
                            }, 2000);
                        } else {
                            emptyTips.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Status -1 (rejected) hides both groups. Statuses 0 and 1 show the upload
                    // entry. Status 2 shows the data counts and the change button. Any other value
                    // leaves the views as the previous bind left them.
                    switch (musician.getMusician_settle_status()) {
                        case -1:
                            descView.setText("审核被拒绝");
                            uploadGroup.setVisibility(View.GONE);
                            dataGroup.setVisibility(View.GONE);
                            changeButton.setVisibility(View.GONE);
                            break;
                        case 0:
                            descView.setText("身份审核中");
                            uploadGroup.setVisibility(View.VISIBLE);
                            dataGroup.setVisibility(View.GONE);
                            changeButton.setVisibility(View.GONE);
                            break;
                        case 1:
                            descView.setText("见习音乐人");
                            uploadGroup.setVisibility(View.VISIBLE);
                            dataGroup.setVisibility(View.GONE);
                            changeButton.setVisibility(View.GONE);
                            break;
                        case 2:
                            descView.setText("去歌手页 >");
                            uploadGroup.setVisibility(View.GONE);
                            dataGroup.setVisibility(View.VISIBLE);
                            changeButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Static row with two entry tiles; bind has nothing to refresh.
     */
    class PlayFansVH extends BaseVH {
        private TextView titleView;
        private View moreView;
        private View matchView;
        private View fundingView;

        public PlayFansVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            setupViews();
        }

        @Override
        void bind(int position) {

        }

        private void findViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.bt_more);
            matchView = itemView.findViewById(R.id.my_match);
            fundingView = itemView.findViewById(R.id.my_funding);
        }

        private void setupViews() {
            moreView.setVisibility(View.INVISIBLE);
            // setCompoundDrawables draws a drawable with the bounds it already has, so the bounds
            // are set to its minimum size first.
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_title_rec);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setText("实力宠粉");
            matchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicianCenterStats.logTapClick();

                    //音乐人创建比赛校验
                     submitCreateMatch();

                }

            });

            fundingView.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toH5Page(PlayFansVH.this, "https://funding.example/h5/create/index");
                }
            });
        }

        /**
         * Holds the return code of the latest create-match check.
         */
        int returnCode;
        private TipsDialog dialog;
        private LoadingDialog loadingDialog;

        /**
         * 提交音乐人创建比赛校验
         */
        private void submitCreateMatch() {
            // A user who is not logged in is sent to login and no request is made.
            if (!MyApplication.getMyApplication().isLogin) {
                activity.toLogin();
                return;
            }
            // The loading dialog is made once per holder and reused, and it is shown only if it is
            // not already visible.
            if(loadingDialog==null){
                loadingDialog=new LoadingDialog(activity);
                loadingDialog.setCanceledOnTouchOutside(true);
            }
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            CompetitionSearchRequest competitionSearchRequest=new CompetitionSearchRequest(tag,
                    new BaseLogic.LogicCallback() {
                        @Override
                        public void onLogicCallback(LogicResult result, int state) {
                            // Runs before any state branch, so the loading dialog closes even for
                            // states that are not handled.
                            if(loadingDialog.isShowing()){
                                loadingDialog.cancel();
                            }
                            switch (state) {
                                // State 1 opens the topic page with a fixed create-match Topic
                                // whatever the return code.
                                case 1:
                                    returnCode = result.getReturnCode();
                                    if (returnCode == 15014) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, FarmTopicActivity.class);
                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html", null, -1L, null));
                                        startActivity(intent);
                                    }
                                    break;
                                // State 2 shows the server message as a dialog title, and nothing
                                // when the message is empty.
                                case 2:
                                    String msg = result.getMessage();
                                    returnCode = result.getReturnCode();
                                    if (!TextUtils.isEmpty(msg)) {
                                        dialog = new TipsDialog(activity);
                                        dialog.setMessage("创建比赛");
                                        dialog.setDataEmptyVisible(true);
                                        dialog.showMessage();
                                        dialog.setTitle(msg).hideButtons(true).setExitText("我知道了");
                                        dialog.show();
                                    }
                                    break;
                                // These two states show the message as a toast instead of a
                                // dialog. Any other state only closes the loading dialog.
                                case 32501:
                                case 32502:
                                    msg = result.getMessage();
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToolUtils.showToast(activity, msg);
                                    }
                                    break;
                            }

                        }
                    });
            // Sends the check signed with the login sign; the callback above handles the answer.
            competitionSearchRequest.searchKeyword(UserApi.getLoginSign(activity));

        }

    }

    /**
     * Placeholder row shown by showTaskError. A tap forwards to the ActionListener set through
     * setActionListener, and does nothing when none is set.
     */
    public class TaskErrorVH extends BaseVH {
        public TaskErrorVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        }

        @Override
        void bind(int position) {

        }
    }

    /**
     * Horizontal task strip in two rows. A background view scrolls with the content, and a small
     * indicator tracks scroll progress.
     */
    public class TaskVH extends BaseVH {
        private TaskAdapter adapter;
        private RecyclerView recyclerView;
        private View bgView;
        private View progressIndex;
        private int maxProgress;
        private int maxScrollX;
        private View leaderView;

        public TaskVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews();
            setupRecycler();
            noOp();
            // The indicator moves at most 12dp, reached when the strip is scrolled to maxScrollX.
            maxProgress = DisplayUtil.dip2px(getContext(), 12);
        }

        private void findViews() {
             recyclerView = itemView.findViewById(R.id.rv_content);
             bgView = itemView.findViewById(R.id.bg_view);
             progressIndex = itemView.findViewById(R.id.progress_index);
        }
        private void setupRecycler() {
            // A horizontal grid with span 2 fills two rows, so items pair up into columns; bind
            // sizes the background from that column count.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2,GridLayoutManager.HORIZONTAL,false));
            adapter=new TaskAdapter(activity,this,null);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The offset is accumulated from dx because the listener gets only deltas. It
                // lives as long as the listener, so it survives rebinds.
                int scrollX=0;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollX+=(dx);
                    KGLog.d("TranslationX","TranslationX:"+scrollX);
                    KGLog.d("TranslationX","maxProgress:"+maxProgress+"   maxScrollX:"+maxScrollX);
                    // Moving the background by the negative offset keeps it aligned with the
                    // scrolled items.
                    bgView.setTranslationX(-scrollX);
                    if(maxScrollX>0){
                        // Scales the offset into the indicator's range. Example: with maxProgress
                        // 36px and maxScrollX 600px, a scrollX of 300 moves the indicator 18px.
                        // The guard skips this when the content does not overflow.
                        progressIndex.setTranslationX((float) maxProgress*scrollX/maxScrollX);
                    }
                }
            });
        }

        public void showLeaderGuide() {
            // Only the first call finds the stub and inflates it. When the stub is not found, the
            // leaderView from an earlier call is used.
            ViewStub leaderViewStub = itemView.findViewById(R.id.task_view_stub);
            if (leaderViewStub != null) {
                leaderView = leaderViewStub.inflate();
            }

            LeaderManager.getInstance().showLead(leaderView, new LeaderManager.DismissCallback() {
                @Override
                public void onDismiss() {
                    // Marks the guide step done, broadcasts the same step on the EventBus, and
                    // clears showGuide so later binds do not reopen it.
                    LeaderManager.getInstance().endShow("NAME_MUSICIAN_CENTER", 3);
                    EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN_CENTER", 3, 1));
                    showGuide = false;
                }
            });
        }
        @Override
        void bind(int position) {
            // The musician is passed to the task adapter on every bind, even when there are no
            // tasks.
            adapter.setMusician(musician);
            if (musicianTasks!= null) {
                int taskLength=DisplayUtil.dip2px(getContext(),114);
                // Rounds up to whole columns. For example, 5 tasks give 5/2 + 5%2 = 3 columns.
                int colCount=musicianTasks.size()/2+musicianTasks.size()%2;
                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) bgView.getLayoutParams();
                layoutParams.width=taskLength*colCount;
                // The scroll range is the background width minus the screen width plus 24dp.
                // Example at 3x density: 3 columns × 342px = 1026, 1026 − 1080 + 72 = 18. A zero
                // or negative result stops the indicator moving.
                maxScrollX=layoutParams.width-ToolUtils.getWidth(getContext())+DisplayUtil.dip2px(getContext(),24);
                bgView.setLayoutParams(layoutParams);
                adapter.setData(musicianTasks);
                adapter.notifyDataSetChanged();
            }
            if (showGuide) {
                showLeaderGuide();
            }
        }

        private void noOp() {
        }
    }
    /**
     * Horizontal strip of welfare goods with a discount headline and a progress indicator; unlike
     * TaskVH it has no background to move.
     */
    class WelfareVH extends BaseVH {
        private View titleArea;
        private TextView titleTips;
        private TextView moreView;
        private MusicianCenterWelfareClubAdapter welfareAdapter;
        private View progressIndex;
        private RecyclerView welfareRecycler;
        private int maxProgress;
        private int maxScrollX;
        public WelfareVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            setupViews();
            addScrollListener();
            maxProgress = DisplayUtil.dip2px(getContext(), 12);
        }

        private void addScrollListener() {
            // Same progress mapping as TaskVH: the summed dx is scaled into 0..maxProgress once
            // maxScrollX is positive.
            welfareRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int scrollX=0;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollX+=(dx);
                    KGLog.d("TranslationX","TranslationX:"+scrollX);
                    KGLog.d("TranslationX","maxProgress:"+maxProgress+"   maxScrollX:"+maxScrollX);
                    if(maxScrollX>0){
                        progressIndex.setTranslationX((float) maxProgress*scrollX/maxScrollX);
                    }
                }
            });
        }

        private void findViews(View itemView) {
            titleTips= itemView.findViewById(R.id.title_tips);
            moreView   = itemView.findViewById(R.id.tv_more);
            titleArea = itemView.findViewById(R.id.rl_title);
            welfareRecycler = itemView.findViewById(R.id.rv_content);
            progressIndex = itemView.findViewById(R.id.progress_index);
        }

        private void setupViews() {
            moreView.setText("更多福利");
            welfareRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
            // Built with whatever musicianGoods holds when the row is first created, which may be
            // null; bind passes the current list.
            welfareAdapter=new MusicianCenterWelfareClubAdapter(WelfareVH.this,musicianGoods);
            welfareRecycler.setAdapter(welfareAdapter);
            // A tap on the title area opens the welfare club and logs the click.
            titleArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), WelfareClubActivity.class));
                    MusicianTaskUmsLogger.sendClick4332();
                }
            });
        }

        @Override
        void bind(int position) {
            // Example at 3x density: 4 goods × 408px = 1632, 1632 − 1080 + 33 = 585px of scroll
            // range. Empty or null goods leave the previous content in place.
            if (musicianGoods != null && musicianGoods.size()>0) {
               welfareAdapter.setData(musicianGoods);
               int itemWidth=DisplayUtil.dip2px(getContext(),136);
               int width=musicianGoods.size()*itemWidth;
                maxScrollX=width-ToolUtils.getWidth(getContext())+DisplayUtil.dip2px(getContext(),11);
               welfareAdapter.notifyDataSetChanged();
                // The headline uses the discount text of the first item.
                titleTips.setText(musicianGoods.get(0).getDiscount_text());
            }
        }
    }

    /**
     * Horizontal list of musician privileges under a titled header whose "more" button is hidden.
     */
    class PrivilegeVH extends BaseVH {
        private PrivilegeAdapter privilegeAdapter;
        private TextView titleView;
        private View moreView;
        private RecyclerView privilegeRecycler;

        public PrivilegeVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            setupViews();
            noOp();
        }

        private void findViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_title);
            moreView = itemView.findViewById(R.id.bt_more);
            privilegeRecycler = itemView.findViewById(R.id.rv_content);
        }

        private void setupViews() {
            moreView.setVisibility(View.INVISIBLE);
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_vip_6930);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setText("音乐人特权");

            privilegeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Starts with no data; bind supplies the privileges list.
            privilegeAdapter = new PrivilegeAdapter(PrivilegeVH.this, null);
            privilegeRecycler.setAdapter(privilegeAdapter);
        }

        @Override
        void bind(int position) {
            // privileges is null only until setPrivileges first runs.
            if (privileges != null) {
                privilegeAdapter.setData(privileges);
                privilegeAdapter.notifyDataSetChanged();
            }
        }

        private void noOp() {
        }
    }

    /**
     * Notice list under a title that opens the full notification page.
     */
    class NoticeVH extends BaseVH {
        private MusicianCenterNoticeAdapter noticeAdapter;
        private TextView titleView;
        private RecyclerView noticeRecycler;
        private View titleClickArea;

        public NoticeVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            setupViews();
        }

        private void findViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_title);
            titleClickArea = itemView.findViewById(R.id.rl_title);
            noticeRecycler = itemView.findViewById(R.id.rv_content);
        }

        private void setupViews() {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_title_circle_acitve_6930);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setText("公告");

            noticeRecycler.setLayoutManager(new LinearLayoutManager(context));
            // Given the same webMessages object that setWebMessages refills, together with the
            // holder's tag.
            noticeAdapter = new MusicianCenterNoticeAdapter(context, webMessages, tag);
            noticeRecycler.setAdapter(noticeAdapter);

            titleClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title opens the notification page only while messages are cached,
                    // passing the whole cache as a parcelable list.
                    if (webMessages != null && webMessages.size() > 0) {
                        MusicianCenterStats.logCheckClick();
                        Intent intent = new Intent(v.getContext(), WebNotificationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("webnotification", webMessages);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        @Override
        void bind(int position) {
            // An empty cache skips the refresh, so the adapter is not told about a cleared list.
            if (webMessages != null && webMessages.size() > 0) {
                noticeAdapter.setData(webMessages);
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Footer link that opens the rules web page.
     */
    public class RuleVH extends BaseVH {
        public RuleVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toCommonH5RuleActivity(context, "https://music.example/topic/detail/#/explain", RuleVH.this);
                }
            });

            // The underline is applied only when the inflated root is itself a TextView.
            if (itemView instanceof TextView) {
                TextView view = (TextView) itemView;
                view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.getPaint().setAntiAlias(true);
            }
        }

        @Override
        void bind(int position) {

        }
    }

    /**
     * Topic carousel. It builds one page per topic, blurs the selected topic's image into the
     * background, and swaps in loading or refresh states driven by subjectState.
     */
    public class SubjectVH extends BaseVH {
        private final RelativeLayout loadingLayout;
        private final ProgressBar loadingBar;
        private final TextView loadingText;
        private ImageView backgroundImage;
        private LitePager pager;
        private final TextView titleView;
        /**
         * Snapshot of the topics the pager was last built from, used to skip rebuilding on
         * rebinds.
         */
        private ArrayList<Topic> lastTopics = new ArrayList<>();

        public SubjectVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            loadingLayout = itemView.findViewById(R.id.ll_farm_loading);
            loadingBar = itemView.findViewById(R.id.pb_farm_loading);
            loadingText = itemView.findViewById(R.id.tv_farm_show);
            backgroundImage = itemView.findViewById(R.id.picBG);
            pager = itemView.findViewById(R.id.lite_pager);
            titleView = itemView.findViewById(R.id.tv_title);

            titleView.setText("精选专题");
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_title_sub_6930);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);

            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            itemView.findViewById(R.id.rl_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A made-up Topic with id -1 points the topic page at the all-topics listing.
                    Topic moreTopic = new Topic();
                    moreTopic.setId("-1");
                    moreTopic.setCreatTime(0L);
                    moreTopic.setTopTime("0000-00-00");
                    moreTopic.setUrl(ApiUrls.subjectUrl + "/index.php?m=index&f=allThemes");
                    moreTopic.setTitle("全部专题");
                    moreTopic.setImgUrl("");
                    Intent mIntent = new Intent();
                    mIntent.setClass(context, FarmTopicActivity.class);
                    mIntent.putExtra("topic", moreTopic);
                    context.startActivity(mIntent);
                }
            });

            // Each page's tag is its index, which picks the topic whose image is blurred into the
            // background. Indexes past the current list are ignored.
            pager.setOnItemSelectedListener(new LitePager.b_2() {
                @Override
                public void a(View itemView) {
                    int position = (int) itemView.getTag();
                    if (position < topics.size()) {
                        if (topics.size() > 0) {
                            loadBlurBackground(topics.get(position).getImgUrl());
                        }
                    }
                }
            });
        }

        @Override
        void bind(int position) {
            if (topics.size() > 0) {
                // Pages are rebuilt only when isTopicsChanged reports a difference; otherwise the
                // existing views stay.
                if (isTopicsChanged()) {
                    // The first background comes from the last topic, before any selection
                    // callback fires.
                    loadBlurBackground(topics.get(topics.size() - 1).getImgUrl());
                    pager.removeAllViews();
                    for (int i = 0; i < topics.size(); i++) {
                        View pagerView = LayoutInflater.from(pager.getContext()).inflate(R.layout.item_subject_subject_adapter_view, pager, false);
                        FrescoDraweeView iv = pagerView.findViewById(R.id.iv_subject_view);
                        TextView tv = pagerView.findViewById(R.id.subject_title_tv);
                        iv.setImageURI(topics.get(i).getImgUrl());
                        tv.setText(topics.get(i).getTitle());
                        // The tag holds the page's index into topics, read by both the tap handler
                        // and the selection listener.
                        pagerView.setTag(i);
                        pagerView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                int position = (int) v.getTag();
                                Intent mIntent = new Intent();
                                mIntent.setClass(context, FarmTopicActivity.class);
                                mIntent.putExtra("topic", topics.get(position));
                                context.startActivity(mIntent);
                                MusicianCenterStats.logPdidXxidTap(String.valueOf(topics.get(position).getId()), String.valueOf(topics.get(position).getId()));
                            }
                        });
                        pager.addView(pagerView);
                    }

                    // Set after all pages are added, so the scale covers the whole new set.
                    pager.setMiddleScale(0.73f);
                }
            }
            // Each bind schedules a relayout 300 ms later, including binds that did not rebuild
            // the pager.
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.requestLayout();
                }
            }, 300);
            // The loading and refresh states show the overlay but do not hide the pager; only
            // showPager hides the overlay.
            switch (subjectState) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    showPager();
                    break;
                case 2:
                    showRefresh();
                    break;
                default:
                    showPager();
                    break;
            }
        }

        /**
         * Loads the image as a bitmap, blurs it on a background thread, then sets it on the main
         * thread with a fade.
         */
        private void loadBlurBackground(String url) {
            ((com.bumptech.glide.DrawableTypeRequest) Glide.with(context).load(url).crossFade(1000)).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide carry on with its normal
                    // delivery to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap dw, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> charSequence) {
                    // A recycled bitmap cannot be read, so blurring is skipped.
                    if (!dw.isRecycled()) {
                        // The blur runs on a new thread and the result is posted back through the
                        // view, so the main thread only sets the bitmap and animates it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BlurProcessor.blurBitmap(25, dw);
                                if (bitmap != null) {
                                    backgroundImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            backgroundImage.setImageBitmap(bitmap);
                                            // Fades from 0.7 to full opacity over 400 ms so the
                                            // new background does not pop in.
                                            ObjectAnimator alpha = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0.7f, 1);
                                            alpha.setDuration(400);
                                            alpha.start();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });
        }

        private boolean isTopicsChanged() {
            // An empty snapshot or a size change counts as changed, and the snapshot is refreshed.
            if (lastTopics.size() == 0 || lastTopics.size() != topics.size()) {
                lastTopics.clear();
                lastTopics.addAll(topics);
                return true;
            }

            // With equal sizes, it checks that each current id appears in the snapshot. The same
            // ids in a new order count as unchanged. When an id is missing it returns true but
            // leaves lastTopics as it was.
            for (Topic currentTopic : topics) {
                boolean has = false;
                for (Topic checkTopic : lastTopics) {
                    if (TextUtils.equals(checkTopic.getId(), currentTopic.getId())) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    return true;
                }
            }

            return false;
        }

        private void showLoading() {
            // The progress bar shows and the overlay is disabled while topics load.
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.loadingBar.setVisibility(View.VISIBLE);
            this.loadingText.setText("加载中···");
            this.loadingLayout.setEnabled(false);
        }

        private void showRefresh() {
            // The progress bar hides, the prompt text changes, and the overlay is enabled.
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.loadingBar.setVisibility(View.GONE);
            this.loadingText.setText("刷新看看");
            this.loadingLayout.setEnabled(true);
        }

        private void showPager() {
            this.loadingLayout.setVisibility(View.GONE);
            this.pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creator banner row: one static image for a single activity, a rotating banner for several.
     */
    public class CapsuleBannerVH extends BaseVH {

        private TextView titleView;
        private View moreButton;
        private MatchBannerView bannerView;
        private FrescoDraweeView singleBanner;

        public CapsuleBannerVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            titleView = itemView.findViewById(R.id.tv_title);
            moreButton = itemView.findViewById(R.id.bt_more);
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.ic_title_circle_6930);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setText("创作者专区");

            // The height follows the screen so the banner keeps a 2.35 aspect plus 95dp for the
            // header. Example at 3x on a 1080px screen: (1080 − 96) / 2.35 ≈ 418.7, plus 285 gives
            // 703px.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int bannerWidth = ToolUtils.getWidth(context) - (DisplayUtil.dip2px(context, 16) * 2);
            int bannerHeight = (int) ((bannerWidth / 2.35) + DisplayUtil.dip2px(context, 95));
            layoutParams.height = bannerHeight;

            initBanner(itemView);
        }

        private void initBanner(View itemView) {
            moreButton.setVisibility(View.INVISIBLE);
            bannerView = itemView.findViewById(R.id.bannerView);
            bannerView.setPlayPage("发现页");
            bannerView.setPlaySource("首页活动banner");
            singleBanner = itemView.findViewById(R.id.one_banner);
            singleBanner.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the first activity as a Topic with id -1 that carries its share image;
                    // with no activities the tap does nothing.
                    if (activities != null && !activities.isEmpty()) {
                        Active active = activities.get(0);
                        Topic topic = new Topic("-1", active.getTitle(), active.getUrl(), active.getIcon(), -1L, null);
                        topic.setShareImageUrl(active.getShareIcon());
                        Intent mIntent = new Intent();
                        mIntent.setClass(context, FarmTopicActivity.class);
                        mIntent.putExtra("topic", topic);
                        context.startActivity(mIntent);
                    }
                }
            });
            bannerView.setPageListener(new com.youth.banner.a.b_2() {
                @Override
                public void a(int position) {

                }
            });
        }

        @Override
        void bind(int position) {
            if (activities != null && activities.size() > 0) {
                // Exactly one activity uses the static image; two or more feed the banner view.
                // With none, the views keep their previous state.
                if (activities.size() == 1) {
                    bannerView.setVisibility(View.GONE);
                    singleBanner.setVisibility(View.VISIBLE);
                    singleBanner.setImageURI(activities.get(0).getIcon());
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                    singleBanner.setVisibility(View.GONE);
                    bannerView.setActives(activities);
                    bannerView.setInWhere(1);
                    bannerView.b();
                }
            } else {
                KGLog.d("gesddd", "条件未达成");
            }
        }
    }

    /**
     * Shows the bean balance, with links to its rules and to the welfare club where beans are
     * used.
     */
    public class BeanVH extends BaseVH {
        private TextView beanNumView;
        private TextView tipsView;
        private View useBeanView;

        public BeanVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            beanNumView = itemView.findViewById(R.id.bean_num);
            useBeanView = itemView.findViewById(R.id.use_bean);
            tipsView = itemView.findViewById(R.id.tips);

            // Opens the rules page and logs an exposure event.
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toCommonH5RuleActivity(getContext(), "https://music.example/topic/detail/#/activeRule", BeanVH.this);
                    MusicianTaskUmsLogger.sendExposure4380();
                }
            });

            // Opens the welfare club and logs the same click event as the welfare row's title.
            useBeanView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(getContext(), WelfareClubActivity.class));
                    MusicianTaskUmsLogger.sendClick4332();
                }
            });
        }

        @Override
        void bind(int position) {
            beanNumView.setText(String.valueOf(beanCount));
        }
    }

    /**
     * Three fixed shortcuts: singer page setup, a fan-facing settings page, and one-key song
     * publishing. bind has nothing to refresh.
     */
    class MainActionVH extends BaseVH {
        private View dressUpView;
        private View oneKeyView;
        private View askFansView;

        public MainActionVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            setClickListeners();
        }

        private void setClickListeners() {
            dressUpView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The extra action value asks the topic page to hand web links back to the
                    // app, and the Topic carries the setup page as both its url and image fields.
                    Intent mIntent = new Intent();
                    mIntent.setClass(getContext(), FarmTopicActivity.class);
                    mIntent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                    mIntent.putExtra("topic", new Topic("-1", "", "https://music.example/topic/singerSetting/#/index", "https://music.example/topic/singerSetting/#/index", -1L, "-1"));
                    startActivity(mIntent);
                }
            });
            askFansView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toCommonH5Activity(MainActionVH.this, "https://music.example/topic/musician/setting.html");
                }
            });
            oneKeyView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    startActivity(new Intent(getContext(), OneKeyPublishSongActivity.class));
                }
            });
        }

        private void findViews(View itemView) {
            dressUpView = itemView.findViewById(R.id.dress_up);
            oneKeyView = itemView.findViewById(R.id.one_key_send);
            askFansView = itemView.findViewById(R.id.ask_fans);
        }

        @Override
        void bind(int position) {

        }
    }
}
