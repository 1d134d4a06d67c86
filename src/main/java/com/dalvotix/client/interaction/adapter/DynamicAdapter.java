package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.doki.entity.UserSupport;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.FanclubUmsReporter;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.interaction.adapter.ViewHolder.DynamicBaseVH;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.LogoutDialog;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Adapter that turns feed dynamics into view holders and routes their clicks, playback and share reports.
public class DynamicAdapter extends BasePathAdapter implements ShareListener {

    protected long seekPosition;
    protected final LayoutInflater inflater;
    private int lastPosition = 0;
    private ArrayList<Dynamic> dynamics;
    private final WeakReference<Activity> activityRef;
    private boolean canLoadMore;
    private DynamicActionListener listener;
    private final int fromType;
    private final JavaObjectFileUtil<ArrayList<InAD>> blackListStore;

    private MessageLoadingDialog progressDialog;

    // 检查更新结果回调
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onCheckResult(int code, final UpdateInfo info) {
            // The progress dialog is closed before any result is handled, so no result is hidden
            // behind it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Codes 2, 6 and default finish the updater right away. Codes 3 and 7 leave it running
            // until the user picks a button.
            switch (code) {
                case 2:
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).finish();
                    break;
                case 3:
                case 7:
                    final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                    dialog.setTitle("更新提示");
                    dialog.setMessage("升级到" + info.versionName + "版本\n" + info.description);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setRightText("确定");
                    dialog.setLeftText("取消");
                    // 强制更新
                    if (info.forceUpdate == 1) {
                        dialog.hideLeftButton();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.setMessageGravity(19);
                    dialog.setLeftClickListener(new LogoutDialog.LeftClickListener() {
                        @Override
                        public void leftClick() {
                            // Cancelling stores the declined versionName before the updater
                            // finishes.
                            ToolUtils.setUpdateVer(activityRef.get(), info.versionName);
                            dialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).finish();
                        }
                    });
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // A forced update shows a loading dialog that cannot be cancelled
                            // while startUpdate runs. This path never calls finish.
                            if (info.forceUpdate == 1) {
                                MessageLoadingDialog loadingDialog = new MessageLoadingDialog(activityRef.get());
                                loadingDialog.setCancelable(false);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.showMessage("正在更新,请稍候...");
                            }
                            AutoUpdater.getInstance(MyApplication.getContext()).startUpdate(info);
                        }
                    });
                    dialog.show();
                    break;
                case 6:
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_fail_net));
                    AutoUpdater.getInstance(MyApplication.getContext()).finish();
                    break;
                default:
                    AutoUpdater.getInstance(MyApplication.getContext()).finish();
                    break;
            }
        }
    };

    public DynamicAdapter(Activity activity, ArrayList<Dynamic> dynamics,
                          int fromType, PathInfo parentPath) {
        super(parentPath);
        this.activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activityRef.get());
        progressDialog = new MessageLoadingDialog(activityRef.get());
        // A null list becomes an empty one, so getItemCount and getItemViewType never see null.
        // The list is kept by reference, so removals here change the caller's list too.
        setDynamics(dynamics);
        this.fromType = fromType;
        // Removed ads are saved under "InAD_BlackList" through this store.
        blackListStore = new JavaObjectFileUtil<>(activityRef.get(), "InAD_BlackList");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because createHolder only returns BaseVH subclasses.
        bindHolder((BaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * @param dynamics 动态集合
     */
    public void setDynamics(ArrayList<Dynamic> dynamics) {
        if (dynamics == null) {
            dynamics = new ArrayList<>();
        }
        this.dynamics = dynamics;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type from getTrueType picks the holder in createHolder. Values 0 to 25 have their
        // own holders, and any other value, such as 26 or -1, falls back to UnknowVH.
        return dynamics.get(position).getTrueType();
    }

    public BaseVH createHolder(ViewGroup parent, int viewType) {
        BaseVH vh;
        switch (viewType) {
            case 0:
                vh = new WordVH(inflater.inflate(R.layout.item_new_dynamic, parent, false),this);
                break;
            case 1:
                vh = new SongVH(inflater.inflate(R.layout.item_new_dynamic_song, parent, false),this);
                break;
            case 2:
                vh = new SongListVH(inflater.inflate(R.layout.item_new_dynamic_songlist, parent, false),this);
                break;
            case 3:
                vh = new ForwardWordVH(inflater.inflate(R.layout.item_new_dynamic_forward_word, parent, false),this);
                break;
            case 4:
                vh = new ForwardSongVH(inflater.inflate(R.layout.item_new_dynamic_forward_song, parent, false),this);
                break;
            case 5:
                vh = new ForwardSongListVH(inflater.inflate(R.layout.item_new_dynamic_forward_songlist, parent, false),this);
                break;
            case 6:
                vh = new DeleteVH(inflater.inflate(R.layout.item_new_dynamic_delete, parent, false),this);
                break;
            case 7:
                vh = new MV(inflater.inflate(R.layout.item_new_dynamic_mv, parent, false),this);
                break;
            case 8:
                vh = new ForwardMV(inflater.inflate(R.layout.item_new_dynamic_forward_mv, parent, false),this);
                break;
            case 9:
                vh = new ADUnknowVH(inflater.inflate(R.layout.item_new_inad_unknow, parent, false),this);
                break;
            case 10:
                vh = new LittleCardVH(inflater.inflate(R.layout.item_new_subject_subject_little_card, parent, false),this);
                break;
            case 11:
                vh = new ADSubjectVH(inflater.inflate(R.layout.item_new_inad_subject, parent, false),this);
                break;
            case 12://歌曲
                vh = new ADSongVH(inflater.inflate(R.layout.item_new_inad_song, parent, false),this);
                break;
            case 13:// 歌单
                vh = new ADSonglistVH(inflater.inflate(R.layout.item_new_inad_songlist, parent, false),this);
                break;
            case 14:
                // This case shares the song-list ad layout with case 13, so a layout change
                // affects both.
                vh = new ADAlbumVH(inflater.inflate(R.layout.item_new_inad_songlist, parent, false),this);
                break;
            case 15:// MV
                vh = new ADMVVH(inflater.inflate(R.layout.item_new_inad_mv, parent, false),this);
                break;
            case 16://话题
                vh = new ADTopicVH(inflater.inflate(R.layout.item_new_nad_topic, parent, false), this);
                break;
            case 17://活动
                vh = new ADActiveVH(inflater.inflate(R.layout.item_new_inad_active, parent, false),this);
                break;
            case 18:
                vh = new ProbablyVH(inflater.inflate(R.layout.item_new_inad_probably, parent, false),this);
                break;
            case 19:
                vh = new MVS(inflater.inflate(R.layout.item_new_dynamic_mvs, parent, false),this);
                break;
            case 20:
                vh = new ForwardMVS(inflater.inflate(R.layout.item_new_dynamic_forward_mvs, parent, false),this);
                break;
            case 21:// MVS
                vh = new ADMVSVH(inflater.inflate(R.layout.item_new_inad_mvs, parent, false),this);
                break;
            case 22:
                // VLOG shares the MVS layouts, this one and the forward one below. Edits to those
                // layouts change both holder families.
                vh = new VLOG(inflater.inflate(R.layout.item_new_dynamic_mvs, parent, false),this);
                break;
            case 23:
                vh = new ForwardVLOG(inflater.inflate(R.layout.item_new_dynamic_forward_mvs, parent, false),this);
                break;
            case 24:
                vh = new FundingVH(inflater.inflate(R.layout.item_new_dynamic_funding, parent, false),this);
                break;
            case 25:
                vh = new ForwardFundingVH(inflater.inflate(R.layout.item_new_dynamic_forward_funding, parent, false),this);
                break;
            default:
                vh = new UnknowVH(inflater.inflate(R.layout.item_new_dynamic_unknow, parent, false),this);
                break;
        }
        return vh;
    }

    public void bindHolder(BaseVH holder, int position) {
        KGLog.d("test", holder.toString() + "position->" +position);
        holder.setFrom(fromType);
        // The holder's adapter position is used rather than the position parameter, and it passes
        // through adjustPosition. That method is the identity here, but an override shifts both
        // binding and getDataPosition the same way.
        holder.updateExpandState(adjustPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);
    }

    public class ADUnknowVH extends BaseVH {
        public ADUnknowVH(View itemView, PathInfo parent) {
            super(itemView, parent);
        }

        /**
         * An unknown ad type binds nothing, so its row keeps whatever the layout shows.
         */
        @Override
        public void updateExpandState(int position) {
        }
    }

    // 确认是否删除该广告
    private void confirmRemoveInAd(Dynamic dynamic, final InAD inAD, final int position) {
        // The explanation dialog appears while "first_close_ad" is unset, which reads as true. The
        // flag is cleared and the ad removed only when the confirm listener fires. If the dialog
        // is closed any other way, the ad stays and the prompt returns next time.
        if (PrefsHelper.getBoolean(activityRef.get(), "first_close_ad", true)) {
            LogoutDialog dialog = new LogoutDialog(activityRef.get());
            dialog.setMessage("若不想看到推荐内容，\n可在我的-设置中关闭").
                    hideButtons(true).
                    setExitButtonText("我知道了").
                    setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            PrefsHelper.putBoolean(activityRef.get(), "first_close_ad", false);
                            removeInAd(inAD, position);
                        }
                    });
            dialog.show();
        } else {
            removeInAd(inAD, position);
        }
    }

    // 屏蔽广告
    private void removeInAd(InAD inAD, int position) {
        InteractionUmengStats.reportContentRecommendClose(inAD.getContent_name());
        // The entry must leave the list before the notify calls, so the item count the view sees
        // already matches. The full refresh that follows rebinds every row, so holders pick up
        // their shifted positions.
        dynamics.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        // The blacklist is capped at 100 entries. A full list drops its oldest entry (index 0)
        // before the new one is added, so 100 stays 100. Only one entry is dropped per call, so a
        // stored list of 105 stays at 105.
        ArrayList<InAD> object = blackListStore.getObject();
        if (object == null) {
            object = new ArrayList<>();
        } else if (object.size() >= 100) {
            // 黑名单最多保存100条，超出时移除最早的一条
            object.remove(0);
        }
        object.add(inAD);
        blackListStore.saveObject(object);
    }

    /**
     * The pending position starts at 0 and only changes through setPendingPosition.
     */
    public int getPendingPosition() {
        return lastPosition;
    }

    public void setPendingPosition(int pendingPosition) {
        this.lastPosition = pendingPosition;
    }

    public abstract class BaseVH extends DynamicBaseVH {

        public BaseVH(View view, PathInfo parentPath) {
            // The holder takes the activity from the weak reference when it is built, not when it
            // is bound.
            super(activityRef.get(), view, parentPath);
            setSourceType(fromType);
        }
        public BaseVH(View view, PathInfo parentPath,int flag) {
            super(activityRef.get(), view, parentPath,1);
            setSourceType(fromType);
        }

        @Override
        public abstract void updateExpandState(int position);

        @Override
        public void onContentClick() {
            openDynamicDetail(dynamic);
        }

        @Override
        public void onForwardClick(Dynamic dynamic) {
            openForwardDetail();
        }

        private void openDynamicDetail(Dynamic dynamic) {
            if (dynamic == null) {
                return;
            }
            // The detail report depends on the source: 0 is master, 1 and 2 are square, and 4 and
            // 7 are guest. Other sources open the detail without a report.
            switch (fromType) {
                case 0:
                    DynamicSquareReport.reportMasterDetails(activityRef.get());
                    break;
                case 1:
                case 2:
                    DynamicSquareReport.reportSquareDetails(activityRef.get());
                    break;

                case 4:
                case 7:
                    MyHomeReport.reportGuestRecentComment(activityRef.get());
                    break;
            }
            DynamicUmsReporter.reportDynamicClick(dynamic, SourcePathHelper.getPrePath(this));
            Intent intent = new Intent(activityRef.get(), DynamicDetailActivity.class);
            attachPlayData(intent);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("from", fromType);
            // seekPosition is 0 unless a subclass assigns it.
            intent.putExtra("SeekPosition", seekPosition);
            startActivity(intent);
        }

        // 打开被转发的原动态详情
        public void openForwardDetail() {
            if (dynamic == null) {
                return;
            }
            Intent intent = new Intent(activityRef.get(), DynamicDetailActivity.class);
            attachPlayData(intent);
            intent.putExtra("from", fromType);
            // The intent and its play data are built before this check. A forward with no source
            // quietly opens nothing.
            if (dynamic.getForwardSrc() == null) {
                return;
            }
            // The id comes from the first non-empty field: dynamicId, then belongId, then id. If
            // all three are empty, no "id" extra is set, but the activity still starts with only
            // the dynamicType.
            if(!TextUtils.isEmpty(dynamic.getForwardSrc().getDynamicId())){
                intent.putExtra("id", dynamic.getForwardSrc().getDynamicId());
            }else if(!TextUtils.isEmpty(dynamic.getForwardSrc().getBelongId())){
                intent.putExtra("id", dynamic.getForwardSrc().getBelongId());
            }else if(!TextUtils.isEmpty(dynamic.getForwardSrc().getId())){
                intent.putExtra("id", dynamic.getForwardSrc().getId());
            }
            DynamicUmsReporter.reportDynamicClick(dynamic.getForwardSrc(), SourcePathHelper.getPrePath(this));
            intent.putExtra("dynamicType", dynamic.getForwardSrc().getDynamicType());
            startActivity(intent);
        }

        @Override
        public int getDataPosition(int pos) {
            // This routes through adjustPosition so it always matches the position used when
            // binding.
            return adjustPosition(pos);
        }

        @Override
        public void onShareStart(int adapterPosition) {
            DynamicAdapter.this.onStart(adapterPosition);
        }

        @Override
        public void onShareError(int position, ShareError error) {
            DynamicAdapter.this.onError(position, error);
        }

        @Override
        public void onShareComplete(int pos, ShareCompleteInfo info) {
            DynamicAdapter.this.onComplete(pos, info);

        }

        @Override
        public void onShareCancel(int pos, ShareCancel cancel) {
            DynamicAdapter.this.onCancel(pos, cancel);

        }

        @Override
        public int getShareType() {
            return getFromCode();
        }

        @Override
        protected boolean isContentVisible(Dynamic dynamic, int position) {
            // Content visibility here follows only the top-dynamic rule.
            return isTopDynamic(dynamic, position);
        }

        @Override
        public void reportLike(Dynamic dynamic, int position) {
            super.reportLike(dynamic, position);
            // The praise stats are sent after the base like report. A like then reaches the
            // listener as onItemClick, and a null listener is skipped.
            reportPraiseStats();
            if (listener != null) {
                listener.onItemClick(dynamic, position);
            }
        }

        @Override
        public void onCommentPraised(Dynamic dynamic, Comments comment, int position) {
            super.onCommentPraised(dynamic, comment, position);
        }
    }

    public abstract class AdBaseVH extends BaseVH {
        protected TextView tvContent;
        protected ImageView ivClose;
        protected TextView tvTopTitle;

        public AdBaseVH(View itemView, PathInfo parent) {
            super(itemView, parent);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            ivClose = (ImageView) itemView.findViewById(R.id.close);
            tvTopTitle = (TextView) itemView.findViewById(R.id.tv_top_title);
        }
    }

    private void reportPraiseStats() {
        switch (fromType) {
            case 0:
                DynamicSquareReport.reportMasterSupport(activityRef.get());
                break;
            case 1:
            case 2:
                DynamicSquareReport.reportSquareSupport(activityRef.get());
                break;
        }
    }

    private void playSong(Song bindSong, Dynamic dynamic) {
        Song nowPlaying = PlayerController.fetchCurrentSong();
        // Toggling happens only when the bound song is already the current one and is not flagged
        // unlock. Player state 3 leaves playback untouched. Otherwise the song is played and a
        // stats click is reported.
        if (nowPlaying != null && nowPlaying.equals(bindSong) && !bindSong.unlock) {
            if (PlayerController.getPlayerState() == 3) return;
            if (PlayerController.isPlaying()) {
                PlayerController.pause();
            } else {
                PlayerController.resume();
            }
            return;
        }
        PlayerController.play(bindSong);
        if (dynamic == null) {  // dynamic 为空时不上报
            return;
        }
        // Only fromType 4, 7 and 1003 report a play. Other sources play without reporting.
        switch (fromType) {
            case 4:
            case 7:
                VisitorSongStats.reportClick(dynamic.getId(), "播放", "动态");
                break;
            case 1003:
                VisitorHomeStats.reportClick(dynamic.getId(), "播放", "后援动态");
                break;
        }
    }

    private void reportPlayEvent(Dynamic dynamic) {
        if (dynamic == null) {
            return;
        }
        switch (fromType) {
            case 4:
            case 7:
                VisitorSongStats.reportClick(dynamic.getId(), "播放", "动态");
                break;
            case 1003:
                VisitorHomeStats.reportClick(dynamic.getId(), "播放", "后援动态");
                break;
        }
    }

    private void attachPlayData(Intent intent) {
        if (intent == null) return;
        // A null intent is ignored. Sources not listed attach no play data.
        switch (fromType) {
            case 0:
            case 1:
            case 2:
                SingBaseCompatActivity.putPlayData(intent, "互动", "互动动态");
                break;
            case 3:
                SingBaseCompatActivity.putPlayData(intent, "我页面", "我的动态");
                break;
            case 4:
            case 7:
                SingBaseCompatActivity.putPlayData(intent, "个人主页", "个人主页动态");
                break;
            case 1001:
            case 1002:
                SingBaseCompatActivity.putPlayData(intent, "互动", "互动粉丝圈");
                break;
            case 1003:
                SingBaseCompatActivity.putPlayData(intent, "个人主页", "个人主页后援会");
                break;
        }
    }



    protected boolean isTopDynamic(Dynamic dynamic, int position) {
        // A dynamic counts as top only when fromType is 5, it is in position 0 and getIsTop is
        // non-zero. The dynamic must not be null.
        return fromType == 5 && position == 0 && dynamic.getIsTop() != 0;
    }

    @Override
    public void onStart(int adapterPosition) {

    }

    @Override
    public void onError(int adapterPosition, ShareError shareError) {

    }

    @Override
    public void onComplete(int adapterPosition, ShareCompleteInfo shareCompleteInfo) {
        // Only the three fan-circle sources report shares. 1001 and 1002 go to StarCircleReport as
        // 1 and 2, and 1003 goes to FanclubUmsReporter.
        switch (fromType) {
            case 1001:
                StarCircleReport.reportShare(1, adapterPosition);
                break;
            case 1002:
                StarCircleReport.reportShare(2, adapterPosition);
                break;
            case 1003:
                FanclubUmsReporter.reportShareClick(adapterPosition);
                break;
        }
    }

    @Override
    public void onCancel(int adapterPosition, ShareCancel shareCancel) {

    }

    /**
     * Sources 1001 to 1003 pass through unchanged, and every other fromType becomes 7. For
     * example, 0 gives 7 and 1002 gives 1002.
     */
    private int getFromCode(){
        int from;
        switch (fromType) {
            case 1001:
                from = 1001;
                break;
            case 1002:
                from = 1002;
                break;
            case 1003:
                from = 1003;
                break;
            default:
                from = 7;
                break;
        }
        return from;
    }

    private void reportFromType(){
        // This maps the source to the video-detail code. For example, 1001 or 1002 gives 2, 3
        // gives 4, and 5 or 6 gives 7. Unlisted sources report nothing.
        switch (fromType) {
            case 1001:
            case 1002:
                UmsEventReporter.reportWholeVideoDetail(2);
                break;
            case 0:
                UmsEventReporter.reportWholeVideoDetail(1);
                break;
            case 3:
                UmsEventReporter.reportWholeVideoDetail(4);
                break;
            case 4:
            case 7:
                UmsEventReporter.reportWholeVideoDetail(5);
                break;
            case 1003:
                UmsEventReporter.reportWholeVideoDetail(3);
                break;
            case 5:
            case 6:
                UmsEventReporter.reportWholeVideoDetail(7);
                break;
            default:
                break;
        }
    }

    protected UserSupport processUserSupport(UserSupport support){
        return support;
    }


    public int adjustPosition(int adapterPosition) {
        return adapterPosition;
    }

}
