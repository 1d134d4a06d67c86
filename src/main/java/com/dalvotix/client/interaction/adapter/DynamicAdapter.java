/*
 * Feeds a RecyclerView from a list of Dynamic items, mapping each item's getTrueType value to one
 * of the holder classes declared inside the adapter, with UnknowVH for any other value. bindHolder
 * passes the holder's adapter position through adjustPosition to updateExpandState, and each
 * holder then reads its own row from the shared dynamics list and fills its views. Holders share
 * the adapter's fromType, hideFooter, listener and weakly held activity, and they route likes,
 * deletes, essence marks, complaints and share results back through the adapter. Song and
 * song-list holders drive PlayerController and record the current list source in
 * MyApplication.currentSongFrom, which those holders read again to choose between a play and a
 * pause icon. Closed recommendation cards leave the list and are appended to a file-backed
 * blacklist capped at 100 entries, and a tap on an unsupported row starts an app update check
 * whose result updateListener handles.
 */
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
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.farm.starcircle.ui.ParentStarCircleFragment;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.FriendsRelationship.request.UserRelationListLoader;
import com.dalvotix.client.interaction.entity.MVObject;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.DynamicTypeUtil;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;
import android.os.Bundle;
import android.widget.RelativeLayout;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.api.AlbumSongsLoader;
import com.dalvotix.client.api.PlaylistSongsLoader;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.entity.ActiveObject;
import com.dalvotix.client.interaction.entity.AlbumObject;
import com.dalvotix.client.interaction.entity.SongListObject;
import com.dalvotix.client.interaction.entity.TopicObject;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.subject.report.SubjectReporter;
import com.dalvotix.client.widget.FrescoDraweeView;
import android.widget.ProgressBar;
import com.dalvotix.client.interaction.entity.SongObject;
import com.dalvotix.client.vlog.VlogEntity;
import android.support.v7.widget.GridLayoutManager;
import com.zaltatro.framework.component.utils.DateUtil;
import android.support.v7.widget.PagerSnapHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SnapScrollListener;
import android.text.Spanned;

// Adapter that turns feed dynamics into view holders and routes their clicks, playback and share reports.
public class DynamicAdapter extends BasePathAdapter implements ShareListener {

    /**
     * Sent as the SeekPosition extra by openDynamicDetail; it starts at 0.
     */
    protected long seekPosition;
    /**
     * Created once from the activity in the constructor and used by createHolder for every row
     * layout, always inflating with attachToRoot false, as RecyclerView requires for item views.
     */
    protected final LayoutInflater inflater;
    private int scrollState = 0;
    /**
     * Backing list for every row. setDynamics swaps a null argument for an empty list, so
     * getItemCount and getItemViewType can read it directly. Holders index it in
     * updateExpandState, and removeInAd deletes from it in place.
     */
    private ArrayList<Dynamic> dynamics;
    /**
     * Held weakly so the adapter does not keep the activity alive. Every use calls get(), which
     * returns null once the activity has been collected, and most call sites pass that result on
     * without checking it.
     */
    private final WeakReference<Activity> activityRef;
    private boolean canLoadMore;
    /**
     * Optional callback for item clicks, essence actions and deletes; every call site tests it for
     * null before use.
     */
    private DynamicActionListener listener;
    /**
     * Screen code fixed at construction. It chooses which statistics are sent, which play-source
     * labels go on detail intents and which share code getShareType returns, and each holder
     * receives it through setSourceType and setFrom.
     */
    private final int fromType;
    /**
     * Persists closed recommendation cards under the name InAD_BlackList. removeInAd reads the
     * whole stored list, trims it if needed, appends and writes it back on every close.
     */
    private final JavaObjectFileUtil<ArrayList<InAD>> blackListStore;

    /**
     * One loading dialog shared by every UnknowVH. A tap on such a row shows it, and
     * updateListener dismisses it as soon as any update result arrives.
     */
    private MessageLoadingDialog progressDialog;

    // 检查更新结果回调
    private UpdateListener updateListener = new UpdateListener() {
        // Receives the result of the update check started from UnknowVH. Code 2 toasts that the
        // version is current and exits the updater, codes 3 and 7 show an upgrade prompt, code 6
        // toasts a network failure, and every other code only exits the updater.
        @Override
        public void onUpdateStatus(int code, final UpdateInfo info) {
            // The loading dialog goes away before the switch, so it never stays on screen behind a
            // toast or the upgrade prompt.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (code) {
                case 2:
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                case 3:
                case 7:
                    // The prompt is built on the weakly held activity. Its message puts the
                    // offered versionName on the first line and the release description below it.
                    final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                    dialog.setTitle("更新提示");
                    dialog.setMessage("升级到" + info.versionName + "版本\n" + info.desc);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setExitText("确定");
                    dialog.setCancelText("取消");
                    // 强制更新
                    if (info.forceUpdate == 1) {
                        // For a forced update the cancel button is hidden, and back presses and
                        // outside touches cannot close the dialog, so confirm is the only way out.
                        dialog.hideCancel();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.setMessageGravity(19);
                    // Cancel records the declined versionName through ToolUtils.setUpdateVer, then
                    // dismisses the prompt and exits the updater.
                    dialog.setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            ToolUtils.setUpdateVer(activityRef.get(), info.versionName);
                            dialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).exit();
                        }
                    });
                    // Confirm starts the download with the same UpdateInfo. For a forced update it
                    // first shows a non-cancelable progress message; the prompt itself is not
                    // dismissed in this handler.
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            if (info.forceUpdate == 1) {
                                MessageLoadingDialog loadingDialog = new MessageLoadingDialog(activityRef.get());
                                loadingDialog.setCancelable(false);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.showMessage("正在更新,请稍候...");
                            }
                            AutoUpdater.getInstance(MyApplication.getContext()).startDownload(info);
                        }
                    });
                    dialog.show();
                    break;
                case 6:
                    // Reads the http_fail_net string through activityRef.get(), and the toast goes
                    // to the same activity.
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_fail_net));
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                default:
                    // Any code not listed above ends the check silently.
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
            }
        }
    };

    /**
     * activityRef must be assigned first, because the inflater, the loading dialog and the
     * blacklist store are all built from activityRef.get(). setDynamics then normalizes a null
     * list before getItemCount can ever run.
     */
    public DynamicAdapter(Activity activity, ArrayList<Dynamic> dynamics,
                          int fromType, PathInfo parentPath) {
        super(parentPath);
        this.activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activityRef.get());
        progressDialog = new MessageLoadingDialog(activityRef.get());
        setDynamics(dynamics);
        this.fromType = fromType;
        blackListStore = new JavaObjectFileUtil<>(activityRef.get(), "InAD_BlackList");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a BaseVH subclass for every view type,
        // including the default branch.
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
        // A null list becomes an empty one. Only the reference is replaced and no notify call is
        // made, so the caller must refresh the RecyclerView itself; the list object is kept, not
        // copied, so later changes to it appear here.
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

    /**
     * Returns the row's own getTrueType(). createHolder handles 0 through 25, and any other value
     * yields an UnknowVH row.
     */
    @Override
    public int getItemViewType(int position) {
        return dynamics.get(position).getTrueType();
    }

    /**
     * Maps each view type to a holder class and a layout. Several layouts are shared: types 13 and
     * 14 both inflate item_new_inad_songlist, 19 and 22 item_new_dynamic_mvs, and 20 and 23
     * item_new_dynamic_forward_mvs, so only the holder class makes those rows differ. Every holder
     * receives the adapter itself as its parent PathInfo.
     */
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

    /**
     * The position argument is only logged; the row actually bound comes from
     * holder.getAdapterPosition() passed through adjustPosition. setFrom runs before
     * updateExpandState so the holder has the screen code before it binds.
     */
    public void bindHolder(BaseVH holder, int position) {
        KGLog.d("test", holder.toString() + "position->" +position);
        holder.setFrom(fromType);
        holder.updateExpandState(adjustPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    /**
     * Events a holder raises for its row. Positions are data positions from
     * getDataPosition(getAdapterPosition()). onItemClick also follows a like and is the essence
     * action of ForwardMV, ForwardSongListVH and ForwardWordVH, while the other holders raise
     * onDynamicReport for essence.
     */
    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);

        void onDynamicReport(Dynamic dynamic, int position);

        void onDelete(Dynamic dynamic, int position);
    }

    /**
     * Holder for view type 9. It has its own layout and binds nothing, so the row shows only that
     * static layout.
     */
    public class ADUnknowVH extends BaseVH {
        public ADUnknowVH(View itemView, PathInfo parent) {
            super(itemView, parent);
        }

        @Override
        public void updateExpandState(int position) {
        }
    }

    // 确认是否删除该广告
    private void confirmRemoveInAd(Dynamic dynamic, final InAD inAD, final int position) {
        // While the first_close_ad preference is still true, which is its default, a notice points
        // to the settings switch and the card is removed only when the user confirms, which also
        // clears the flag. Closing the notice any other way keeps both the card and the flag. Once
        // the flag is false, every close removes the card at once.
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
        // position must be a valid index into dynamics; the close handlers obtain it from
        // getDataPosition(getAdapterPosition()). The row leaves the list and the RecyclerView
        // before the blacklist is touched.
        InteractionUmengStats.reportContentRecommendClose(inAD.getContent_name());
        dynamics.remove(position);
        notifyItemRemoved(position);
        // A full data set change follows the single removal so every remaining holder rebinds
        // against its shifted index.
        notifyDataSetChanged();
        // A missing file gives a fresh list. Worked example of the cap: a stored list of 100 drops
        // index 0 to reach 99, then the new card is appended to make 100 again.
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
     * The scroll state starts at 0 and only changes through setScrollState.
     */
    public int getScrollState() {
        return scrollState;
    }

    /**
     * Only stored here; getScrollState returns it.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Base for every row holder. Both constructors hand the current activity to DynamicBaseVH and
     * set the source type from fromType, and the class sends detail navigation, share callbacks,
     * like reports and the pinned-row test through the adapter.
     */
    public abstract class BaseVH extends DynamicBaseVH {
        // the forward holders keep their row's dynamic here and in DynamicVH's dynamic, which bindItem reads
        protected Dynamic currentDynamic;

        public BaseVH(View view, PathInfo parentPath) {
            super(activityRef.get(), view, parentPath);
            setSourceType(fromType);
        }
        public BaseVH(View view, PathInfo parentPath,int flag) {
            super(activityRef.get(), view, parentPath,1);
            setSourceType(fromType);
        }

        /**
         * Each subclass reads dynamics.get(position) itself and binds every view from that row.
         */
        @Override
        public abstract void updateExpandState(int position);

        /**
         * Opens the detail page of the holder's own dynamic.
         */
        @Override
        public void onContentClick() {
            openDynamicDetail(dynamic);
        }

        /**
         * Opens the detail page of the forwarded source rather than the row's own dynamic.
         */
        @Override
        public void onDynamicBound(Dynamic dynamic) {
            openForwardDetail();
        }

        /**
         * Does nothing for a null dynamic. The screen statistic depends on fromType: 0 reports a
         * master detail view, 1 and 2 a square detail view, 4 and 7 a guest recent comment, and
         * any other screen reports nothing; the click report and the navigation then follow in
         * every case.
         */
        private void openDynamicDetail(Dynamic dynamic) {
            if (dynamic == null) {
                return;
            }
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
            // The intent carries the play-source labels from attachPlayData, the whole Dynamic,
            // the screen code and seekPosition.
            Intent intent = new Intent(activityRef.get(), DynamicDetailActivity.class);
            attachPlayData(intent);
            intent.putExtra("dynamic", dynamic);
            intent.putExtra("from", fromType);
            intent.putExtra("SeekPosition", seekPosition);
            startActivity(intent);
        }

        // 打开被转发的原动态详情
        public void openForwardDetail() {
            // Needs both the row's dynamic and its forward source; without either it returns
            // before any report or navigation.
            if (dynamic == null) {
                return;
            }
            Intent intent = new Intent(activityRef.get(), DynamicDetailActivity.class);
            attachPlayData(intent);
            intent.putExtra("from", fromType);
            if (dynamic.getForwardSrc() == null) {
                return;
            }
            // The detail id is the source's dynamicId, else its belongId, else its id. For example
            // dynamicId "" and belongId "88" send id "88"; when all three are empty no id extra is
            // added and only dynamicType travels with the intent.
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

        /**
         * Holder positions go through adjustPosition, the same mapping bindHolder uses, so
         * listener positions line up with dynamics indices.
         */
        @Override
        public int getDataPosition(int pos) {
            return adjustPosition(pos);
        }

        /**
         * Share callbacks are passed to the adapter's ShareListener methods so per-screen share
         * reporting lives in one place; of the four, only onComplete does any work.
         */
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

        /**
         * Returns fromType for 1001, 1002 and 1003, and 7 for every other screen.
         */
        @Override
        public int getShareType() {
            return getFromCode();
        }

        /**
         * Content counts as visible only for a pinned first row on screen 5; see isTopDynamic.
         */
        @Override
        protected boolean isContentVisible(Dynamic dynamic, int position) {
            return isTopDynamic(dynamic, position);
        }

        /**
         * After the base like report, sends the per-screen praise statistic, then tells the
         * listener through onItemClick with the same position.
         */
        @Override
        public void reportLike(Dynamic dynamic, int position) {
            super.reportLike(dynamic, position);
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

    /**
     * Common base for recommendation cards. It looks up the content line, the close button and the
     * top title that every ad layout has; each subclass fills them on bind and sends close taps to
     * confirmRemoveInAd.
     */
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

    /**
     * Screen 0 sends a master support event, screens 1 and 2 a square support event, and every
     * other screen sends nothing.
     */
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

    /**
     * Tapping the song that is already current and not flagged unlock toggles playback instead of
     * restarting it: player state 3 ignores the tap, otherwise a playing song pauses and a stopped
     * one resumes, and no statistic is sent. Any other song starts fresh, and the play statistic
     * then goes out for screens 4, 7 and 1003 when a dynamic is given.
     */
    private void playSong(Song bindSong, Dynamic dynamic) {
        Song nowPlaying = PlayerController.fetchCurrentSong();
        if (nowPlaying != null && nowPlaying.equals(bindSong) && !bindSong.unlock) {
            if (PlayerController.getPlayerState() == 3) return;
            if (PlayerController.isPlaying()) {
                PlayerController.pause();
            } else {
                PlayerController.resume();
            }
            return;
        }
        // From here on the song is new to the player. Callers must pass a non-null song, which
        // every call site in this adapter checks before calling.
        PlayerController.playSong(bindSong);
        if (dynamic == null) {  // dynamic 为空时不上报
            return;
        }
        switch (fromType) {
            case 4:
            case 7:
                VisitorSongStats.reportSongXxClick(dynamic.getId(), "播放", "动态");
                break;
            case 1003:
                VisitorHomeStats.reportXxClick(dynamic.getId(), "播放", "后援动态");
                break;
        }
    }

    /**
     * Sends the same statistics as the end of playSong, for the list holders that start playback
     * through PlayerController themselves. A null dynamic, or any screen other than 4, 7 and 1003,
     * sends nothing.
     */
    private void reportPlayEvent(Dynamic dynamic) {
        if (dynamic == null) {
            return;
        }
        switch (fromType) {
            case 4:
            case 7:
                VisitorSongStats.reportSongXxClick(dynamic.getId(), "播放", "动态");
                break;
            case 1003:
                VisitorHomeStats.reportXxClick(dynamic.getId(), "播放", "后援动态");
                break;
        }
    }

    /**
     * Adds source labels to a detail intent according to fromType. Screens 5, 6, 1004 and any
     * other unlisted value get no labels at all.
     */
    private void attachPlayData(Intent intent) {
        if (intent == null) return;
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



    /**
     * True only on screen 5, at index 0, when getIsTop() is non-zero. For example screen 5,
     * position 0 and isTop 1 gives true, while the same dynamic at position 1 gives false; dynamic
     * is read only once both earlier checks pass.
     */
    protected boolean isTopDynamic(Dynamic dynamic, int position) {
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
        // Share success is reported only on the fan screens: 1001 and 1002 pass 1 and 2 with the
        // position to StarCircleReport, and 1003 goes to FanclubUmsReporter; other screens report
        // nothing.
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
     * For example fromType 1002 returns 1002, while fromType 4 returns 7.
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

    /**
     * Maps the screen to the code sent when a full video page opens from a video row: 0 to 1, 1001
     * and 1002 to 2, 1003 to 3, 3 to 4, 4 and 7 to 5, 5 and 6 to 7. Any other screen sends
     * nothing.
     */
    private void reportFromType(){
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

    /**
     * Hook every holder applies to the row's UserSupport before bindSupport; here it returns the
     * argument unchanged.
     */
    protected UserSupport processUserSupport(UserSupport support){
        return support;
    }


    /**
     * Identity mapping from adapter position to list index. bindHolder and getDataPosition both
     * call it, so an override that accounts for extra rows changes binding and listener positions
     * together.
     */
    public int adjustPosition(int adapterPosition) {
        return adapterPosition;
    }

	protected long lastId;
	private int currentPosition = 0;
	/**
	 * When true, each holder hides deleteText as it binds.
	 */
	private boolean hideFooter;
	/**
	 * Row for any view type createHolder does not know. It shows a fixed upgrade notice under the
	 * author header, and a tap anywhere on it starts the app update check.
	 */
	public class UnknowVH extends BaseVH {

		public UnknowVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			bindViews(convertView);
			initLayout(convertView);
			updateLikeText();
		}

		private void initLayout(View convertView) {
			// The notice gets a full-width box 150dp tall with centered text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(activityRef.get(), 150));
			contentView.setLayoutParams(params);
			contentView.setGravity(Gravity.CENTER);
			// The bottom bar and hot comments stay visible only on screen 1004.
			if (fromType != 1004) {
				convertView.findViewById(R.id.base_dynamic_bottom_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.hot_comment_layout).setVisibility(View.GONE);
			}
		}

		private void updateLikeText() {
			contentView.setOnClickListener(clickListener);
			itemView.setOnClickListener(clickListener);
			expandLayout.setOnClickListener(clickListener);
			commentLayout.setOnClickListener(clickListener);
			likeLayout.setOnClickListener(clickListener);
		}

		// Any tap on an unsupported item starts the update check
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The expand area's listener is removed on the first tap, so later taps there do
				// nothing while the other four views still start a check. The shared loading
				// dialog can be cancelled by the user; otherwise updateListener dismisses it.
				expandLayout.setOnClickListener(null);
				progressDialog.showMessage("正在检查,请稍候...");
				progressDialog.setCancelable(true);
				MyApplication.initUpdateApp(updateListener);
			}
		};

		/**
		 * Binds the header through bindDetails, then overwrites the content with the fixed notice.
		 * The row's user must be non-null, because its sign days and honor level are read
		 * directly.
		 */
		@Override
		public void updateExpandState(int pos) {
			if (hideFooter) deleteText.setVisibility(View.GONE);
			dynamic = dynamics.get(pos);
			bindDetails();
			contentView.setText("当前版本不支持显示此条动态内容\n赶紧去升级客户端吧");
			starIcon.setVisibility(View.GONE);
			setFrom(fromType);
			setListeners();
			hideSignLayout(dynamic.getUser().getSignDays());
			bindSupport(processUserSupport(dynamic.getUserSupport()));
			HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);
			actionText.setText("发布动态");
		}

		@Override
		public void onDynamicBoundAt(Dynamic data, int pos) {
			super.onDynamicBoundAt(data, pos);
		}

	}
	/**
	 * Row for a forward whose original is gone. It binds the forward layout, shows a fixed
	 * deleted-by-owner message in place of the source content, and clears the content and expand
	 * listeners so those areas open nothing.
	 */
	public class DeleteVH extends BaseVH {

		private CommentActionDialog deleteDialog;


		public DeleteVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			bindViews(convertView);
			bindForwardView(convertView);
			initLayout(convertView);
			updateLikeText();
		}

		private void initLayout(View convertView) {
			// The existing LinearLayout params are widened in place to MATCH_PARENT so the
			// centered message spans the whole row.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forwardSrcContent.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			forwardSrcContent.setGravity(Gravity.CENTER);
		}

		private void updateLikeText() {
			contentView.setOnClickListener(null);
			expandLayout.setOnClickListener(null);
		}

		@Override
		public void updateExpandState(int pos) {
			// Unlike UnknowVH this binds through bindItem, so the regular author and forward
			// fields are filled before the message replaces the source content.
			if (hideFooter)
				deleteText.setVisibility(View.GONE);
			dynamic = dynamics.get(pos);
			bindItem(pos);
			forwardSrcContent.setText("该动态已被主人删除");
			starIcon.setVisibility(View.GONE);
			setFrom(fromType);
			setListeners();
			hideSignLayout(dynamic.getUser().getSignDays());
			bindSupport(processUserSupport(dynamic.getUserSupport()));
			HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);
			actionText.setText("转发动态");
		}

		@Override
		public void onDynamicBoundAt(Dynamic data, int pos) {
			// Builds the action menu only when the row carries a song; without one only the base
			// handling runs. A song with no user gets an empty User before it is marked and handed
			// to the dialog.
			super.onDynamicBoundAt(data, pos);
			Song mShowSong = data.getSong();
			if (mShowSong==null) return;
			if (mShowSong.getUser() == null) {
				mShowSong.setUser(new User());
			}
			markPlayPage(mShowSong);
			// Falls back to "1" for the listed dynamic types or when there is no dynamic id
			String mResId = data.getDynamicType()!=1 &&data.getDynamicType()!=2&&data.getDynamicType()!=3&&data.getDynamicType()!= 5&&data.getDynamicType()!=15&&
					!TextUtils.isEmpty(data.getDynamicId())?data.getDynamicId():"1";
			// The dialog is created with the song and resource id, then update is called with the
			// same values, it is shown, and it is adjusted afterwards: essence state from the
			// dynamic, delete or complaint by ownership, and insert-play always visible.
			deleteDialog = new CommentActionDialog(activityRef.get(), mShowSong, mResId, 1, "0", false);
			deleteDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
				@Override
				public void onInsertPlay(Song song) {
					reportNextPlay(song, data);
				}
			});
			deleteDialog.setReportListener(new CommentActionDialog.OnReportListener() {
				@Override
				public void onReport() {
					reportComplaint(data, pos);
				}
			});
			deleteDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
				@Override
				public void onEssence() {
					if (listener != null) {
						if (data != null) {
							listener.onDynamicReport(data, getDataPosition(getAdapterPosition()));
						}
					}
				}
			});

			deleteDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
				@Override
				public void onDelete() {
					if (listener != null) {
						if (data != null) {
							listener.onDelete(data, getDataPosition(getAdapterPosition()));
						}
					}
				}
			});
			deleteDialog.update(mShowSong, mResId, 1, "0");
			deleteDialog.show();
			deleteDialog.updateEssence(data);
			// Ownership test: the row's user id equals the logged-in id. The owner gets delete
			// without complaint; anyone else gets complaint without delete.
			if(data.getUser()!= null && data.getUser().getId() == UserApi.getUserId()) {
				deleteDialog.setDeleteVisible(true);
				deleteDialog.setReportVisible(false);
			} else {
				deleteDialog.setDeleteVisible(false);
				deleteDialog.setReportVisible(true);
			}
			deleteDialog.setInsertPlayVisible(true);
		}
	}
	/**
	 * Horizontal strip of hot subject cards taken from the row's InAD data, under a header whose
	 * title and more button both open the subject list.
	 */
	public class LittleCardVH extends BaseVH {

		private View moreView;
		private BoldTextView titleView;
		private RecyclerView recyclerView;
		private LittleCardAdapter cardAdapter;
		private ArrayList<SubjectObject> subjects;
		private Dynamic dynamic2;
		private InAD inAD;

		private View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InteractionUmengStats.reportHotTopicMore();
				ActivityUtils.toSubjectList(activityRef.get(), 2);
			}
		};

		public LittleCardVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			updateLikeText();
			updateLikeState();
			// The display statistic goes out once per holder creation, not on each rebind.
			InteractionUmengStats.reportHotTopicDisplay();
		}

		private void updateLikeText() {
			// Layout manager, spacing decoration and adapter are attached once here; adding the
			// decoration on every bind would stack the spacing.
			recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get(),
					LinearLayoutManager.HORIZONTAL, false));
			recyclerView.addItemDecoration(new ParentStarCircleFragment.SpacingItemDecoration(activityRef.get().getResources().getDimensionPixelSize(R.dimen.b_size_right_margin),DisplayUtil.dip2px(activityRef.get(),6),0));
			// subjects is still null at this point; updateExpandState hands the real list to the
			// card adapter.
			cardAdapter = new LittleCardAdapter(activityRef.get(),subjects,this);
			recyclerView.setAdapter(cardAdapter);
			// Placeholder title; the ad's own title replaces it on every bind.
			titleView.setText("热门话题");
		}

		private void findViews(View cell) {
			titleView = (BoldTextView) cell.findViewById(R.id.tv_title);
			moreView = cell.findViewById(R.id.bt_more);
			recyclerView = (RecyclerView) cell.findViewById(R.id.content);
		}

		private void updateLikeState() {
			titleView.setOnClickListener(moreClickListener);
			moreView.setOnClickListener(moreClickListener);
		}

		@Override
		public void updateExpandState(int pos) {
			// The InAD data must be an ArrayList of SubjectObject, or the cast throws.
			dynamic2 = dynamics.get(pos);
			inAD = dynamic2.getmInAD();
			titleView.setText(inAD.getTitle());
			subjects = (ArrayList<SubjectObject>) inAD.getData();
			cardAdapter.setItems(subjects);
			cardAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Row of recommended users with follow buttons; the header and the title both open the friends
	 * list.
	 */
	public class ProbablyVH extends BaseVH {

		private View moreButton;
		private RecyclerView recyclerView;
		private ArrayList<RecommendInfo.DataBean> beans;
		private ProbablyUserAdapter userAdapter;
		private Dynamic dynamic3;

		private View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityRef.get(), FriendsListActivity.class);
				startActivity(intent);
			}
		};

		private ProbablyUserAdapter.FollowListener userClickListener = new ProbablyUserAdapter.FollowListener() {
			@Override
			public void onFollowClick(int position, RecommendInfo.DataBean bean) {
				// Users without a uid are ignored, and statuses other than 0 and 1 do nothing.
				if (!TextUtils.isEmpty(bean.getUid())) {
					// 1: already followed, ask before unfollowing; 0: follow directly
					switch (bean.getStatus()) {
						case 1:
							LogoutDialog dialog = new LogoutDialog(activityRef.get());
							dialog.setTitle(String.format("确认取消关注%s吗？", bean.getNickname()));
							dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
								@Override
								public void rightClick() {
									unfollowUser(bean.getUid(), position);
								}
							});
							dialog.show();
							break;
						case 0:
							followUser(bean.getUid(), position);
							break;
					}
				}
			}
		};

		private View.OnClickListener moreClickListener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title reuses the more button's handler by simulating a click on it.
				moreButton.performClick();
			}
		};

		public ProbablyVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			moreButton = convertView.findViewById(R.id.bt_more);
			moreButton.setOnClickListener(moreClickListener);
			convertView.findViewById(R.id.tv_title).setOnClickListener(moreClickListener1);
			recyclerView = (RecyclerView) convertView.findViewById(R.id.content);
			updateLikeText();
		}

		private void updateLikeText() {
			recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get(),
					LinearLayoutManager.HORIZONTAL, false));
			userAdapter = new ProbablyUserAdapter(activityRef.get(), beans, this);
			userAdapter.setFollowListener(userClickListener);
			recyclerView.setAdapter(userAdapter);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic3 = dynamics.get(pos);
			// beans may be null; it is passed to the user adapter as it is.
			beans = dynamic3.getProbablyArr();
			userAdapter.setDataList(beans);
			userAdapter.notifyDataSetChanged();
		}

		/**
		 * The uid must parse as an int; a non-numeric uid prints the NumberFormatException and
		 * sends no request. Result id 5 shows a success toast and posts IntStringHolder(1, uid) on
		 * the default EventBus, id 7 toasts the server message, and the row itself is not rebound
		 * here.
		 */
		private void followUser(String uid, final int pos) {
			try {
				new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
					@Override
					public void onLogicCallback(LogicResult result, int id) {
						// 5: follow succeeded, 7: follow failed
						switch (id) {
							case 5:
								ToolUtils.showToast(activityRef.get(), "关注成功");
								EventBus.getDefault().post(new IntStringHolder(1, String.valueOf(uid)));
								getScrollState();
								break;
							case 7:
								ToolUtils.showToast(activityRef.get(), result.getMessage());
								break;
						}
					}
				}).follow(Integer.parseInt(uid));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Mirror of followUser: result id 4 posts IntStringHolder(0, uid), id 6 toasts the server
		 * message, and a non-numeric uid sends nothing.
		 */
		private void unfollowUser(String uid, int pos) {
			try {
				new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
					@Override
					public void onLogicCallback(LogicResult result, int id) {
						// 4: unfollow succeeded, 6: unfollow failed
						switch (id) {
							case 4:
								ToolUtils.showToast(activityRef.get(), "取消关注成功");
								EventBus.getDefault().post(new IntStringHolder(0, String.valueOf(uid)));
								break;
							case 6:
								ToolUtils.showToast(activityRef.get(), result.getMessage());
								break;
						}
					}
				}).unfollow(Integer.parseInt(uid));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Recommended MV card with an inline player; a tap opens the MV detail page at the player's
	 * current seek position.
	 */
	public class ADMVVH extends AdBaseVH {

		private Dynamic_MV_JZVideoPlayerStandard player;
		private MVObject mvObject;
		private InAD inAD;

		public ADMVVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemoveInAd(dynamic,inAD, getDataPosition(getAdapterPosition()));
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// inAD stays null until the first bind, so taps before that are ignored.
					if (inAD == null) {
						return;
					}
					InteractionUmengStats.reportContentRecommendClick(inAD.getContent_name());
					ActivityUtils.toMvDetail(activityRef.get(),mvObject.getContent_id(),player.getmSeekTimePosition());
				}
			});
		}

		private void findViews(View view) {
			player = (Dynamic_MV_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
		}

		@Override
		public void updateExpandState(int pos) {
			// Takes the InAD and its MVObject from the row; the ad data must be an MVObject or the
			// cast throws.
			dynamic = dynamics.get(pos);
			inAD = dynamic.getmInAD();
			tvTopTitle.setText(inAD.getTitle());
			mvObject = (MVObject) inAD.getData();
			String slogan = inAD.getSlogan();
			// An empty slogan hides the content line instead of leaving a blank gap.
			if (TextUtils.isEmpty(slogan)){
				tvContent.setVisibility(View.GONE);
			}else{
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(slogan);
			}
			// The play URL is built from the content id, which also becomes the player's MV id.
			String url = NotchUtils.buildMvPlayUrl(mvObject.getContent_id());
			player.setMvReportInfo(dynamic);
			player.setFo(SourcePathHelper.getPrePath(this));
			player.setCanStartActivity(this);
			player.setUp(url, 0, Integer.valueOf(0), mvObject.getTitle());
			player.setMVid(mvObject.getContent_id());
			if (!TextUtils.isEmpty(mvObject.getCover_url())) {
				player.setThrumImg(mvObject.getCover_url());
			}
			player.setPlayNum(ToolUtils.getFormatNumber(mvObject.getPlay()));
			player.setPlayDuration(mvObject.getDuration());
			// The toolbar animation runs only when MV auto-play is enabled and the player's
			// currentState is 3; in every other case it is switched off.
			if(SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
				player.setToolbarAnimation(true);
			} else {
				player.setToolbarAnimation(false);
			}
		}

	}
	/**
	 * Recommended MVS card. Taps build a VideoRecordEntity from the MVObject and open the video
	 * record player: an item tap uses the player's seek position, onJump(int) passes -1 and
	 * onJump(int, long) the given position. Each path parses content_id as an int, so a
	 * non-numeric id throws.
	 */
	public class ADMVSVH extends AdBaseVH {

		private Dynamic_MVS_JZVideoPlayerStandard player;
		private MVObject mvObject;
		private InAD inAD;

		public ADMVSVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemoveInAd(dynamic,inAD, getDataPosition(getAdapterPosition()));
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, player.getmSeekTimePosition());
				}
			});
			player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
				@Override
				public void onJump(int skipUrl) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, -1L);
				}

				@Override
				public void onJump(int skipUrl, long positon) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, positon);
				}
			});
		}

		private void findViews(View view) {
			player = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic = dynamics.get(pos);
			inAD = dynamic.getmInAD();
			tvTopTitle.setText(inAD.getTitle());
			mvObject = (MVObject) inAD.getData();
			String slogan = inAD.getSlogan();
			if (TextUtils.isEmpty(slogan)){
				tvContent.setVisibility(View.GONE);
			}else{
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(slogan);
			}
			String url = NotchUtils.buildMvPlayUrl(mvObject.getContent_id());
			player.setMvReportInfo(dynamic);
			player.setFo(SourcePathHelper.getPrePath(this));
			player.setCanStartActivity(this);
			player.setUp(url, 0, Integer.valueOf(0), mvObject.getTitle());
			player.setMVid(mvObject.getContent_id());
			if (!TextUtils.isEmpty(mvObject.getCover_url())) {
				player.setThrumImg(mvObject.getCover_url());
			}
			player.setPlayNum(ToolUtils.getFormatNumber(mvObject.getPlay()));
			player.setPlayDuration(mvObject.getDuration());
			// The width-to-height rate is raised to at least 1. For example 0.56 becomes 1, while
			// 1.78 is kept.
			float w_h = VideoModel.getRate(mvObject.getScreenType());
			player.setWH(w_h<1?1:w_h);
			if(SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
				player.setToolbarAnimation(true);
			} else {
				player.setToolbarAnimation(false);
			}
		}
	}
    /**
     * Recommended activity card; a tap opens FarmTopicActivity with a Topic built from the
     * ActiveObject.
     */
    public class ADActiveVH extends AdBaseVH{
        private FrescoDraweeView coverView;
        private InAD adData;
        private ActiveObject active;

        public ADActiveVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adData and active are null until the first bind, so this handler expects
                    // updateExpandState to have run.
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    // The Topic takes the content id, title, url and image, with -1 as the time
                    // value and an empty string for the last field.
                    Topic topic = new Topic(active.getContent_id(), active.getTitle(), active.getUrl(), active.getImg(), -1L, "");
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();

            // An empty ad title hides the top title instead of showing it blank.
            if (!TextUtils.isEmpty(adData.getTitle())) {
                tvTopTitle.setText(adData.getTitle());
                tvTopTitle.setVisibility(View.VISIBLE);
            } else {
                tvTopTitle.setVisibility(View.GONE);
            }


            active = (ActiveObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }
            // Without an image the default cover resource is shown.
            if (TextUtils.isEmpty(active.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);

            } else {
                coverView.setImageURI(active.getImg());
            }
        }

    }
    /**
     * Recommended topic card; the same flow as ADActiveVH, with a TopicObject as the ad data.
     */
    public class ADTopicVH extends AdBaseVH{
        private FrescoDraweeView coverView;
        private InAD adData;
        private TopicObject topic;

        public ADTopicVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    // ADTopicVH.this.topic names the field, because the local Topic variable
                    // shadows it.
                    Topic topic = new Topic(ADTopicVH.this.topic.getContent_id(), ADTopicVH.this.topic.getTitle(), ADTopicVH.this.topic.getUrl(), ADTopicVH.this.topic.getImg(), -1L, "");
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            if (!TextUtils.isEmpty(adData.getTitle())) {
                tvTopTitle.setText(adData.getTitle());
                tvTopTitle.setVisibility(View.VISIBLE);
            } else {
                tvTopTitle.setVisibility(View.GONE);
            }


            topic = (TopicObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }
            if (TextUtils.isEmpty(topic.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);
            } else {
                coverView.setImageURI(topic.getImg());
            }
        }

    }
   /**
    * Recommended album card with a play button. Fetched songs are cached on the row's dynamic
    * through setSonglistSongs, and the album's content id is stored in
    * MyApplication.currentSongFrom so later taps and binds can tell this album is the playing
    * source.
    */
   public class ADAlbumVH extends AdBaseVH implements AlbumSongsLoader.AlbumSongsCallback {
        private TextView nameView,ownerView;
        private FrescoDraweeView playBg,songlistBg;
       private TextView createTimeView;
       private ImageView albumImage,playButton;
       private RelativeLayout playLayout;
        private InAD adData;
        private AlbumObject album;

        /**
         * Load callback: marks the songs through markPlayPages, caches them on the row, starts the
         * list at index 0 and records this album as the source.
         */
        @Override
        public void onSuccess(ArrayList<Song> list, String categoryName) {
            markPlayPages(list);
            dynamic.setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = album.getContent_id();
        }

        @Override
        public void onFailed(String tmpKey, String error) {
                ToastUtils.show(getContext(), error);
        }

       /**
        * False when there is no current song or no recorded source; otherwise compares the given
        * id with currentSongFrom. For example currentSongFrom "A1", album id "A1" and a current
        * song give true.
        */
       private boolean isPlayingFrom(String songlistId) {
           String songFrom=MyApplication.getInstance().currentSongFrom;
           if(MyApplication.getInstance().getCurrentPlaySong()==null||TextUtils.isEmpty(songFrom))return false;
           return songlistId.equals(MyApplication.getInstance().currentSongFrom);
       }

        public ADAlbumVH(View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
            initViews(itemView);
            TextView musicTv=(TextView) itemView.findViewById(R.id.musicTv);
            musicTv.setText("专辑");
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
             public void onDebouncedClick(View v) {
                    // Ignored before the first bind. With no cached songs the tap only starts a
                    // load, and playback begins in onSuccess.
                    if(album==null)return;
                    if(dynamic.getSongListSongs()==null||dynamic.getSongListSongs().isEmpty()){
                        AlbumSongsLoader.getInstance().loadAlbumSongs(album.getContent_id(), "MyApplication", ADAlbumVH.this);
                        return;
                    }
                    // The same card tapped again while its list is the current source pauses or
                    // resumes the player instead of restarting the list from index 0.
                    if(isPlayingFrom(album.getContent_id())){
                        if(PlayerController.isPlaying()){
                            PlayerController.pause();
                        }else{
                            PlayerController.playCurrent();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        MyApplication.getInstance().currentSongFrom = album.getContent_id();
                    }else{
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = album.getContent_id();
                    }
                }
            });

           ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJSongList songList = new DJSongList();
                    songList.setId(album.getContent_id());
                    songList.setPhotoUrl(album.getImg());
                    songList.setName(album.getTitle());
                    // Only the album id goes to the detail page, together with the interaction
                    // play-source labels.
                    ActivityUtils.toAlbumDetailActivity(ADAlbumVH.this,songList.getId(),new String[]{"互动","互动动态"});
                }
            });
        }

        private void initViews(View v) {
            playBg = (FrescoDraweeView) v.findViewById(R.id.play_bg);
            nameView = (TextView) v.findViewById(R.id.songlist_name);
            ownerView = (TextView) v.findViewById(R.id.tv_owner);
            songlistBg = (FrescoDraweeView) v.findViewById(R.id.songlist_bg);
            createTimeView = (TextView)v.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) v.findViewById(R.id.album_img);
            playButton= (ImageView) v.findViewById(R.id.play);
            playLayout = (RelativeLayout) v.findViewById(R.id.playLayout);
        }


        /**
         * Binds title, slogan, name, cover, owner and blurred background from the AlbumObject,
         * which the ad data must be.
         */
        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            tvTopTitle.setText(adData.getTitle());
            album = (AlbumObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }
            nameView.setText(album.getTitle());
            playBg.setImageURI(album.getImg());
            if (TextUtils.isEmpty(album.getUser())) {
                ownerView.setVisibility(View.GONE);
            } else {
                ownerView.setVisibility(View.VISIBLE);
                ownerView.setText(album.getUser());
            }
            songlistBg.loadResizedImage(album.getImg(),20);
            // The pause icon shows only when this album is the recorded source and the player is
            // playing; every other case shows play.
            if(isPlayingFrom(album.getContent_id())){
                if(PlayerController.isPlaying()){
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                }else{
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            }else{
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

    }
    /**
     * Recommended playlist card; the same cache and source flow as ADAlbumVH, using the playlist
     * loader and opening DjListDetailActivity2.
     */
    public class ADSonglistVH extends AdBaseVH implements PlaylistSongsLoader.PlaylistSongsCallback {
        private TextView nameView,ownerView;
        private FrescoDraweeView playBg,songlistBg;
       private TextView createTimeView;
       private ImageView albumImage,playButton;
       private RelativeLayout playLayout;
        private InAD adData;
        private SongListObject songList;

        /**
         * Load callback: marks the songs, caches them on the row, plays from index 0 and records
         * the playlist id as the source.
         */
        @Override
        public void onSuccess(ArrayList<Song> list, String categoryName) {
            markPlayPages(list);
            dynamic.setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = songList.getContent_id();
        }

        @Override
        public void onFailed(String tmpKey, String error) {
                ToastUtils.show(getContext(), error);
        }

       /**
        * Same test as ADAlbumVH.isPlayingFrom, against the playlist id.
        */
       private boolean isPlayingFrom(String songlistId) {
           String songFrom=MyApplication.getInstance().currentSongFrom;
           if(MyApplication.getInstance().getCurrentPlaySong()==null||TextUtils.isEmpty(songFrom))return false;
           return songlistId.equals(MyApplication.getInstance().currentSongFrom);
       }

        public ADSonglistVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
             public void onDebouncedClick(View v) {
                    // Ignored before the first bind; an empty cache starts a playlist load, and
                    // playback begins in onSuccess.
                    if(songList == null)return;
                    if(dynamic.getSongListSongs()==null||dynamic.getSongListSongs().isEmpty()){
                        PlaylistSongsLoader.getInstance().loadPlaylistSongs(songList.getContent_id(), "MyApplication", ADSonglistVH.this);
                        return;
                    }
                    // Re-tapping the card whose playlist is the current source pauses or resumes
                    // the player rather than replaying from the first song.
                    if(isPlayingFrom(songList.getContent_id())){
                        if(PlayerController.isPlaying()){
                            PlayerController.pause();
                        }else{
                            PlayerController.playCurrent();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        MyApplication.getInstance().currentSongFrom = songList.getContent_id();
                    }else{
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = songList.getContent_id();
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });

            // A tap reports the click and opens the playlist detail with a DJSongList under
            // djsonglist_bundle_data, fromWhere inAD and the interaction play-source labels.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    DJSongList songList = new DJSongList();
                    songList.setId(ADSonglistVH.this.songList.getContent_id());
                    songList.setPhotoUrl(ADSonglistVH.this.songList.getImg());
                    songList.setName(ADSonglistVH.this.songList.getTitle());
                    Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                    SingBaseCompatActivity.putPlayData(intent, "互动", "互动动态");
                    Bundle data = new Bundle();
                    data.putSerializable("djsonglist_bundle_data", songList);
                    intent.putExtras(data);
                    intent.putExtra("fromWhere", "inAD");
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            playBg = (FrescoDraweeView) v.findViewById(R.id.play_bg);
            songlistBg = (FrescoDraweeView) v.findViewById(R.id.songlist_bg);
            nameView = (TextView) v.findViewById(R.id.songlist_name);
            ownerView = (TextView) v.findViewById(R.id.tv_owner);
            createTimeView = (TextView)v.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) v.findViewById(R.id.album_img);
            playButton= (ImageView) v.findViewById(R.id.play);
            playLayout = (RelativeLayout) v.findViewById(R.id.playLayout);
        }


        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            tvTopTitle.setText(adData.getTitle());
            songList = (SongListObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }
            nameView.setText(songList.getTitle());
            playBg.setImageURI(songList.getImg());
            if (TextUtils.isEmpty(songList.getUser())) {
                ownerView.setVisibility(View.GONE);
            } else {
                ownerView.setVisibility(View.VISIBLE);
                ownerView.setText(songList.getUser());
            }
            songlistBg.loadResizedImage(songList.getImg(),20);

            // Pause only when this playlist is the recorded source and the player is playing.
            if(isPlayingFrom(songList.getContent_id())){
                if(PlayerController.isPlaying()){
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                }else{
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            }else{
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

    }
    /**
     * Recommended subject card; the more button opens the subject list and the card opens the
     * subject detail.
     */
    public class ADSubjectVH extends AdBaseVH {
        private FrescoDraweeView coverView;
        private TextView subjectTitle;
        private TextView moreButton;
        private TextView joinButton;
        private InAD adData;
        private SubjectObject subject;

        public ADSubjectVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subject == null)return;
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    ActivityUtils.toSubjectList(activityRef.get(), 2);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subject == null)return;
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    ActivityUtils.toSubjectDetail(activityRef.get(), subject.getContent_id(), subject.getImg());
                    // The extra subject event goes out only on screens 5 and 6.
                    if (fromType == 5 || fromType == 6) {
                        SubjectReporter.reportEvent(subject.getTitle());
                    }
                }
            });
        }

        private void initViews(View v) {
            moreButton = (TextView) v.findViewById(R.id.more_btn);
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
            subjectTitle = (TextView) v.findViewById(R.id.title);
            joinButton = (TextView) v.findViewById(R.id.join);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            tvTopTitle.setText(adData.getTitle());
            subject = (SubjectObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }
            if (TextUtils.isEmpty(subject.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);
            } else {
                coverView.setImageURI(subject.getImg());
            }
            // The title is wrapped in # marks, and the read count is formatted from getPv.
            subjectTitle.setText("#" + subject.getTitle() + "#");
            joinButton.setText(String.format("-  阅读量 :%s -", subject.getPv()));
        }

    }
    /**
     * Recommended single-song card with its own play button and play-state icon.
     */
    public class ADSongVH extends AdBaseVH {
        private SongObject songObject;
        private FrescoDraweeView playBgView;
        private ImageView playIv;
        private ProgressBar loadingPb;
        private TextView songNameTv, singerTv;
        private InAD adData;

        public ADSongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            findViews(itemView);
            bindClicks(itemView);
        }

        private void bindClicks(View itemView) {
            this.ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported before the null checks, so it counts even when there
                    // is no song.
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    if (songObject == null) return;
                    Song song = songObject.toSong();
                    markPlayPage(song);

                    if (song == null) return;
                    if (song.getUser() == null)
                        song.setUser(new User());

                    // Opens the music detail or player first, then starts playback only when the
                    // song is not already current, so this tap never pauses a playing song.
                    ToolUtils.toMusicDetailOrPlayer(activityRef.get(), song);

                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic);
                    }
                }
            });

            playIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (songObject == null) return;

                    Song song = songObject.toSong();

                    markPlayPage(song);
                    if (song == null) return;

                    if (song.getUser() == null)
                        song.setUser(new User());

                    // The play button passes a null dynamic, so playSong toggles or starts
                    // playback without sending the per-screen play statistic.
                    DynamicAdapter.this.playSong(song, null);

                }
            });
        }

        private void findViews(View view) {
            playBgView = (FrescoDraweeView) view.findViewById(R.id.play_bg);
            playIv = (ImageView) view.findViewById(R.id.play);
            loadingPb = (ProgressBar) view.findViewById(R.id.loading_song);
            songNameTv = (TextView) view.findViewById(R.id.song_name);
            singerTv = (TextView) view.findViewById(R.id.tv_singer);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            tvTopTitle.setText(adData.getTitle());
            // The ad data must be a SongObject; the icon state below converts it with toSong.
            songObject = (SongObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(adData.getSlogan());
            }

            songNameTv.setText(songObject.getTitle());
            playBgView.setImageURI(songObject.getImg());

            if (TextUtils.isEmpty(songObject.getUser())) {
                singerTv.setVisibility(View.GONE);
            } else {
                singerTv.setVisibility(View.VISIBLE);
                singerTv.setText(songObject.getUser());
            }

            updatePlayState(songObject.toSong());
        }

        /**
         * A null song leaves the icon as it was. The loading spinner is always hidden, and the
         * pause icon appears only when this song is current and the player state is 3 or 5.
         */
        private void updatePlayState(Song song) {
            if (song == null) return;

            Song currentSong = PlayerController.fetchCurrentSong();

            if (currentSong != null) {
                if (currentSong.equals(song)) {

                    int state = PlayerController.getPlayerState();

                    switch (state) {
                        case 3:
                        case 5:
                            showPauseIcon();
                            break;
                        default:
                            showPlayIcon();
                            break;
                    }
                } else {
                    showPlayIcon();
                }
            } else {
                showPlayIcon();
            }
        }

        private void showPlayIcon() {
            loadingPb.setVisibility(View.INVISIBLE);
            playIv.setVisibility(View.VISIBLE);
            playIv.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void showPauseIcon() {
            loadingPb.setVisibility(View.INVISIBLE);
            playIv.setVisibility(View.VISIBLE);
            playIv.setImageResource(R.drawable.pause_dynamic_44_6999);
        }

    }
    /**
     * Forwarded co-shoot video row. The inline player plays the forward source's belongId, and its
     * jump callbacks open the video record player for the forward source and send the full-video
     * statistic for the screen.
     */
    public class ForwardMVS extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleTv;
        private CommentActionDialog actionDialog;

        public ForwardMVS(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            findViews(itemView);
            initVideoJump();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            // 以下类型之外且有动态 id 时，使用该 id
            String originId = "1";
            if (dynamic.getDynamicType() != 7 && dynamic.getDynamicType() != 1 && dynamic.getDynamicType() != 2 && dynamic.getDynamicType() != 3
                    && dynamic.getDynamicType() != 5 && dynamic.getDynamicType() != 15 && !TextUtils.isEmpty(dynamic.getDynamicId())) {
                originId = dynamic.getDynamicId();
            }
            // This menu has no song and hides insert-play; delete and complaint visibility follow
            // ownership as in the other holders.
            actionDialog = new CommentActionDialog(activityRef.get(), null, originId, 1, "0", false);
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {

                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamic);
                }
            });
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {

                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {

                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {

                @Override
                public void onEssence() {
                    if (listener != null && dynamic != null) {
                        listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.update(null, originId, 1, "0");
            actionDialog.show();
            actionDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        private void initVideoJump() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {

                @Override
                public void onJump(int i) {
                    // onJump(int) opens at -1 and onJump(int, long) at the given position; both
                    // read dynamic at tap time, so they follow whichever row is bound then.
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic.getForwardSrc()), -1L);
                    reportFromType();
                }

                @Override
                public void onJump(int i, long position) {
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic.getForwardSrc()), position);
                    reportFromType();
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            // Binds the row and its forward images, then sets up the player only when a forward
            // source exists. The row's user must be non-null.
            if (hideFooter)
                deleteText.setVisibility(View.GONE);
            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                videoPlayer.setUp(NotchUtils.buildMvPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0, dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());

                // Rates below 1 are raised to 1; for example 0.75 becomes 1.
                float rate = VideoModel.getRate(dynamic.getForwardSrc().getScreenType());
                rate = rate < 1 ? 1 : rate;
                videoPlayer.setWH(rate);

                String forwardNameString = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String name = dynamic.getForwardSrc().getUser().getName();
                    forwardNameString = DynamicTypeUtil.getUserAtString(name, dynamic.getForwardSrc().getUser().getId());
                }
                // Book-title marks are stripped from the name so they are not doubled when the
                // text wraps it again. For example 《Sky》 becomes Sky, and with no content and a
                // type other than 16 the line reads the user token followed by the published
                // co-shoot label and 《Sky》.
                String dynamicName = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                // Four text shapes: without content, type 16 says shared and other types say
                // published; with content, type 16 shows the token, a colon and the content, and
                // other types append a dash and the content after the published title.
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + "分享合拍视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布合拍视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布合拍视频《" + dynamicName + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void findViews(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
        }
    }
    /**
     * Forwarded vlog row. It follows the ForwardMVS layout and text rules, but the player uses the
     * vlog play URL and the jumps open the vlog player.
     */
    public class ForwardVLOG extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleTv;
        private CommentActionDialog actionDialog;

        public ForwardVLOG(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            findViews(itemView);
            initVlogJump();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            // 以下类型之外且有动态 id 时，使用该 id
            String originId = "1";
            // Type 20 also keeps "1" here, on top of the types ForwardMVS excludes.
            if (dynamic.getDynamicType() != 20
                    && dynamic.getDynamicType() != 7
                    && dynamic.getDynamicType() != 1
                    && dynamic.getDynamicType() != 2
                    && dynamic.getDynamicType() != 3
                    && dynamic.getDynamicType() != 5
                    && dynamic.getDynamicType() != 15
                    && !TextUtils.isEmpty(dynamic.getDynamicId())) {
                originId = dynamic.getDynamicId();
            }
            actionDialog = new CommentActionDialog(activityRef.get(), null, originId, 1, "0", false);
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamic);
                }
            });
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamic != null) {
                        listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            actionDialog.update(null, originId, 1, "0");
            actionDialog.show();
            actionDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        private void initVlogJump() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {

                @Override
                public void onJump(int i) {
                    // The forward source's belongId is parsed with Integer.valueOf, so a
                    // non-numeric id throws; these jumps send no full-video statistic.
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, new VlogEntity(Integer.valueOf(dynamic.getForwardSrc().getBelongId()).intValue()), -1L);
                }

                @Override
                public void onJump(int i, long position) {
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, new VlogEntity(Integer.valueOf(dynamic.getForwardSrc().getBelongId()).intValue()), position);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter)
                deleteText.setVisibility(View.GONE);
            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                // The vlog play URL and the MV id both come from the forward source's belongId.
                videoPlayer.setUp(VlogEntity.getPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0, dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());

                float rate = VideoModel.getRate(dynamic.getForwardSrc().getScreenType());
                rate = rate < 1 ? 1 : rate;
                videoPlayer.setWH(rate);

                String forwardNameString = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String name = dynamic.getForwardSrc().getUser().getName();
                    forwardNameString = DynamicTypeUtil.getUserAtString(name, dynamic.getForwardSrc().getUser().getId());
                }
                String dynamicName = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + "分享Vlog视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布Vlog视频《" + dynamicName + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, forwardNameString + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, forwardNameString + "发布Vlog视频《" + dynamicName + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void findViews(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
        }
    }
    /**
     * Forwarded MV row. The player plays the forward source's belongId, with no aspect-rate
     * setting and no jump callback.
     */
    public class ForwardMV extends BaseVH {
        private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
        private CommentActionDialog shareDialog2;
        private TextView titleView;

        public ForwardMV(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews2(itemView);
            updateLikeText();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);
            String belongId = "1";
            // Types 7, 1, 2, 3, 5 and 15, or an empty dynamic id, give "1"; any other type uses
            // the row's own dynamic id.
            if (dynamic.getDynamicType() == 7 || dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }
            shareDialog2 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            shareDialog2.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    // Insert-play here starts playback directly through playSong, and essence is
                    // raised as onItemClick rather than onDynamicReport.
                    playSong(song, dynamic);
                }
            });
            shareDialog2.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            shareDialog2.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            shareDialog2.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            shareDialog2.update(null, belongId, 1, "0");
            shareDialog2.show();
            shareDialog2.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog2.setDeleteVisible(true);
                shareDialog2.setReportVisible(false);
            } else {
                shareDialog2.setDeleteVisible(false);
                shareDialog2.setReportVisible(true);
            }
            shareDialog2.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            currentDynamic = this.dynamic = dynamic;
            bindItem(position);

            bindForwardImages(position);

            //绑定监听事件

            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            if (dynamic.getForwardSrc() != null) {

                videoPlayer.setMvReportInfo(dynamic);
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                videoPlayer.setUp(NotchUtils.buildMvPlayUrl(dynamic.getForwardSrc().getBelongId()), 0, 0,
                        dynamic.getForwardSrc().getDynamicName());
                videoPlayer.setMVid(dynamic.getForwardSrc().getBelongId());
                if (!TextUtils.isEmpty(dynamic.getForwardSrc().getFileName())) {
                    videoPlayer.setThrumImg(dynamic.getForwardSrc().getFileName());
                }
                videoPlayer.setPlayNum(ToolUtils.getFormatNumber(dynamic.getForwardSrc().getPlay()));
                videoPlayer.setPlayDuration(dynamic.getForwardSrc().getDuration());
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    userText = DynamicTypeUtil.getUserAtString(userName, dynamic.getForwardSrc().getUser().getId());
                }
                String content = dynamic.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                // Same four text shapes as ForwardMVS with the plain video wording; for example
                // type 16 with content hi gives the user token, ": " and hi.
                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, userText + "分享视频" + "《" + content + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, userText + "发布视频" + "《" + content + "》", dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    if (16 == dynamic.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, userText + ": " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    } else {
                        buildContentText(forwardSrcContent, userText + "发布视频" + "《" + content + "》" + "- " + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                    }
                }
            }
            actionText.setText("转发动态");
        }

        private void bindViews2(View view) {
            titleView = (TextView) view.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MV_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);

        }
    }
    /**
     * Forwarded playlist or album row. Its play button caches fetched songs on the forward source,
     * records the source's belongId in currentSongFrom and picks the album or playlist loader from
     * the source type.
     */
    public class ForwardSongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback {
        private TextView songListNameView;
        private ViewGroup songItemLayout;
        private TextView musicTextView;
        private FrescoDraweeView songListBg;
        private TextView ownerView;
        private TextView createTimeView;
        private ImageView albumImage;
        private ImageView playButton;
        private FrescoDraweeView playBgView;
        private CommentActionDialog shareDialog4;
        private RelativeLayout playLayout;

        public ForwardSongListVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews3(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            String belongId = "1";
            // Types 1, 2, 3, 5 and 15, or an empty id, fall back to "1".
            if (dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }

            shareDialog4 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            //播放
            shareDialog4.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    // Insert-play calls playSong directly, and essence raises onItemClick.
                    playSong(song, dynamic);
                }
            });
            //举报
            shareDialog4.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);

                }
            });

            shareDialog4.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            //删除
            shareDialog4.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });

            shareDialog4.update(null, belongId, 1, "0");
            shareDialog4.show();
            shareDialog4.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog4.setDeleteVisible(true);
                shareDialog4.setReportVisible(false);
            } else {
                shareDialog4.setDeleteVisible(false);
                shareDialog4.setReportVisible(true);
            }
            shareDialog4.setInsertPlayVisible(false);

        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            currentDynamic = this.dynamic = dynamic;
            bindItem(position);
            bindForwardImages(position);
            //绑定监听事件
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            if (dynamic.getForwardSrc() != null) {
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    userText = DynamicTypeUtil.getUserAtString(userName, dynamic.getForwardSrc().getUser().getId());
                }
                // The blurred background comes from the forward source's fileName.
                songListBg.loadResizedImage(dynamic.getForwardSrc().getFileName(), 20);
                // Only gd and zj set the type label and the album views; any other type leaves
                // those views as the recycled holder last set them.
                if ("gd".equals(dynamic.getForwardSrc().getType())) {
                    musicTextView.setText("歌单");
                    createTimeView.setVisibility(View.GONE);
                    albumImage.setVisibility(View.GONE);
                } else if ("zj".equals(dynamic.getForwardSrc().getType())) {
                    createTimeView.setVisibility(View.GONE);
                    albumImage.setVisibility(View.VISIBLE);
                    // The create time is in seconds and is multiplied by 1000 for the millisecond
                    // formatter; 0 or less clears the text. The time view is hidden in both
                    // branches, so the text is only stored.
                    if (dynamic.getForwardSrc().getAlbumCreateTime() > 0) {
                        createTimeView.setText(DateUtil.getFormatedTime("yyyy-MM-dd", dynamic.getForwardSrc().getAlbumCreateTime() * 1000));
                    } else {
                        createTimeView.setText("");
                    }
                    musicTextView.setText("专辑");
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {

                    // The label variant follows whether the source has content; with content, the
                    // content is appended right after the label.
                    String tip = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip, dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                } else {
                    String tip = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                }
                songListNameView.setText(dynamic.getForwardSrc().getDynamicName());
                // Type 16 with an owner shows that owner; otherwise the source user's name is
                // shown, so the source user must be non-null.
                if (dynamic.getForwardSrc().getDynamicType() == 16 && !TextUtils.isEmpty(dynamic.getForwardSrc().getOwner())) {
                    ownerView.setText(dynamic.getForwardSrc().getOwner());
                } else {
                    ownerView.setText(dynamic.getForwardSrc().getUser().getName());
                }
                // The cover falls back to the source user's photo when there is no background
                // image.
                playBgView.setImageURI(TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage()) ? dynamic.getForwardSrc().getUser().getPhoto() : dynamic.getForwardSrc().getBgImage());
                // The pause icon appears only when this source is the recorded song source and
                // PlayerController.isPlaying() is true. Every other case shows play.
                if (isCurrentSongFrom(dynamic.getForwardSrc().getBelongId())) {
                    if (PlayerController.isPlaying()) {
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                    } else {
                        playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                    }
                } else {
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }

            }
            actionText.setText(new StringBuilder("转发动态"));
        }

        /**
         * Load callback for both loaders. It reads currentDynamic when the result arrives, so a
         * holder rebound during the load stores the songs on the newly bound row; a row without a
         * forward source is skipped.
         */
        @Override
        public void onSuccess(ArrayList<Song> songs, String category) {
            if (currentDynamic.getForwardSrc() == null) {
                return;
            }
            markPlayPages(songs);
            currentDynamic.getForwardSrc().setSonglistSongs(songs);
            PlayerController.playSongList(songs, 0, true);
            MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();
        }

        /**
         * The second argument is the text shown in the toast.
         */
        @Override
        public void onFailed(String text, String songname) {
            ToastUtils.show(getContext(), songname);
        }

        /**
         * False without a current song or a recorded source; otherwise true only when belongId
         * equals currentSongFrom.
         */
        private boolean isCurrentSongFrom(String belongId) {
            String currentSongFrom = MyApplication.getInstance().currentSongFrom;
            if (MyApplication.getInstance().getCurrentPlaySong() == null || TextUtils.isEmpty(currentSongFrom)) {
                return false;
            }

            if (belongId.equals(MyApplication.getInstance().currentSongFrom)) {
                return true;
            }

            return false;
        }

        private void bindViews3(View view) {
            songItemLayout = (ViewGroup) view.findViewById(R.id.layout_song_item);
            playBgView = (FrescoDraweeView) view.findViewById(R.id.play_bg);
            songListNameView = (TextView) view.findViewById(R.id.songlist_name);
            ownerView = (TextView) view.findViewById(R.id.tv_owner);
            musicTextView = (TextView) view.findViewById(R.id.musicTv);
            songListBg = (FrescoDraweeView) view.findViewById(R.id.songlist_bg);
            createTimeView = (TextView) view.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) view.findViewById(R.id.album_img);
            playButton = (ImageView) view.findViewById(R.id.play);
            playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);

        }

        private void updateLikeText() {
            // Debounced play tap with three paths. Cached songs from the current source pause
            // while playing, or resume and report the play. Cached songs from another source
            // report the play and start the list at index 0. With no cache the songs are loaded
            // asynchronously and playback happens in onSongsLoaded.
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (currentDynamic == null) {
                        return;
                    }
                    if (currentDynamic.getForwardSrc() == null) {
                        return;
                    }
                    if (currentDynamic.getForwardSrc().getSongListSongs() != null && !currentDynamic.getForwardSrc().getSongListSongs().isEmpty()) {
                        if (isCurrentSongFrom(currentDynamic.getForwardSrc().getBelongId())) {
                            if (PlayerController.isPlaying()) {
                                PlayerController.pause();
                            } else {
                                PlayerController.playCurrent();
                                DynamicAdapter.this.reportPlayEvent(currentDynamic.getForwardSrc());
                            }
                            MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();
                            return;
                        }
                        DynamicAdapter.this.reportPlayEvent(currentDynamic.getForwardSrc());
                        PlayerController.playSongList(currentDynamic.getForwardSrc().getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = currentDynamic.getForwardSrc().getBelongId();

                    } else {

                        // zj selects the album loader; any other type is loaded as a playlist.
                        if ("zj".equals(currentDynamic.getForwardSrc().getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(currentDynamic.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(currentDynamic.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        }
                    }
                }
            });
            // A tap opens the album detail for zj, or for any other type the playlist detail with
            // the DJSongList bundle and fromWhere Dynamic.
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDynamic == null) {
                        return;
                    }

                    if (currentDynamic.getForwardSrc() == null) {
                        return;
                    }
                    DJSongList jSongList = new DJSongList();
                    jSongList.setId(currentDynamic.getForwardSrc().getBelongId());
                    jSongList.setPhotoUrl(currentDynamic.getForwardSrc().getFileName());
                    jSongList.setName(currentDynamic.getForwardSrc().getDynamicName());

                    if ("zj".equals(currentDynamic.getForwardSrc().getType())) {
                        ActivityUtils.toAlbumDetailActivity(ForwardSongListVH.this, jSongList.getId(), new String[]{"互动", "互动动态"});
                    } else {

                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        SingBaseCompatActivity.putPlayData(intent,"互动","互动动态");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", jSongList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });

        }
    }
    /**
     * Forwarded text and image row. It overrides both image binders to lay out 1 column for a
     * single image and 3 for more, reading the row through currentDynamic.
     */
    public class ForwardWordVH extends BaseVH {
        private CommentActionDialog shareDialog6;

        public ForwardWordVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews4(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        private void bindViews4(View view) {
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);

            // Types 1, 2, 3, 5 and 15, or an empty id, fall back to "1".
            String belongId = "1";
            if (dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15 || TextUtils.isEmpty(dynamic.getDynamicId())) {
                belongId = "1";
            } else {
                belongId = dynamic.getDynamicId();
            }

            shareDialog6 = new CommentActionDialog(activityRef.get(), null, belongId, 1, "0", false);
            //播放
            shareDialog6.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    playSong(song, dynamic);
                }
            });
            //举报
            shareDialog6.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);

                }
            });

            shareDialog6.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamic != null) {
                        listener.onItemClick(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            //删除
            shareDialog6.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamic != null) {
                        listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });

            shareDialog6.update(null, belongId, 1, "0");
            shareDialog6.show();
            shareDialog6.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {//判断一下是否是自己的动态
                shareDialog6.setDeleteVisible(true);
                shareDialog6.setReportVisible(false);
            } else {
                shareDialog6.setDeleteVisible(false);
                shareDialog6.setReportVisible(true);
            }
            shareDialog6.setInsertPlayVisible(false);

        }

        @Override
        protected void bindImages() {
            // Reads currentDynamic, which updateExpandState sets before binding; a null or empty
            // image list hides the grid.
            ArrayList<Dynamic.DynamicImage> images = currentDynamic.getImages();
            if (images == null || images.isEmpty()) {
                photosList.setVisibility(View.GONE);
                return;
            }
            photosList.setVisibility(View.VISIBLE);
            if (images.size() == 1) {
                photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
            } else {
                photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
            }
            photosAdapter.setEditable(true);
            photosAdapter.setImages(images);
            photosAdapter.notifyDataSetChanged();
        }

        @Override
        protected void bindForwardImages(int position) {
            // Some layouts have no forward photo list, hence the null check; when it exists, the
            // forward source must be non-null. For example two images use a 3-column grid and one
            // image a 1-column grid.
            if (forwardPhotosList != null) {
                ArrayList<Dynamic.DynamicImage> images = currentDynamic.getForwardSrc().getImages();
                if (images == null || images.isEmpty()) {
                    forwardPhotosList.setVisibility(View.GONE);
                    return;
                }
                forwardPhotosList.setVisibility(View.VISIBLE);
                if (images.size() == 1) {
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                } else {
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
                }
                forwardPhotosAdapter.setEditable(true);
                forwardPhotosAdapter.setImages(images);
                forwardPhotosAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            Dynamic dynamic = dynamics.get(position);
            // currentDynamic has to be set here because the bindForwardImages call that follows
            // reads it.
            currentDynamic = this.dynamic = dynamic;
            bindItem(position);
            bindForwardImages(position);
            //绑定监听事件
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamics.get(position).getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamics.get(position).getUser().getBigv(), verifiedIcon);

            if (dynamic.getForwardSrc() != null) {
                String userText = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    String userName = dynamic.getForwardSrc().getUser().getName();
                    userText = DynamicTypeUtil.getUserAtString(userName, dynamic.getForwardSrc().getUser().getId());
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String tip = getForwardTypeLabel(false);

                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip, dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                } else {
                    String tip = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, userText + tip + dynamic.getForwardSrc().getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic, position));
                }
            }
            actionText.setText(new StringBuilder("转发动态"));
        }
    }
    /**
     * Forwarded song row with a horizontal photo pager, a dot indicator and a play button. The
     * song and images all come from the forward source, which is also the dynamic passed to
     * playSong for statistics.
     */
    public class ForwardSongVH extends BaseVH {
        private CommentActionDialog dialog;
        private ViewGroup songItemLayout;
        private FrescoDraweeView playBg;
        private ImageView playButton;
        private ProgressBar loadingProgress;
        private TextView songName;
        private TextView singerName;
        private RecyclerView photoList;
        private TextView lookBigPhoto;
        private DynamicSongPhotoAdapter photoAdapter;
        private PointWidget pointWidget;
        private PagerSnapHelper snapHelper;

        public ForwardSongVH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        private void findViews(View parent) {
            songItemLayout = (ViewGroup) parent.findViewById(R.id.layout_song_item);
            playBg = (FrescoDraweeView) parent.findViewById(R.id.play_bg);
            playButton = (ImageView) parent.findViewById(R.id.play);
            loadingProgress = (ProgressBar) parent.findViewById(R.id.loading_song);

            songName = (TextView) parent.findViewById(R.id.song_name);
            singerName = (TextView) parent.findViewById(R.id.tv_singer);
            photoList = (RecyclerView) parent.findViewById(R.id.rv_song_photos);
            pointWidget = (PointWidget) parent.findViewById(R.id.pointWidget);
            lookBigPhoto = (TextView) parent.findViewById(R.id.look_big_photo);

            // PagerSnapHelper makes the horizontal list stop on one photo at a time, and the snap
            // listener keeps the dot indicator on that index.
            photoList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoList);
            photoAdapter = new DynamicSongPhotoAdapter(this,null);
            photoList.setAdapter(photoAdapter);
        }

        private void updateLikeText() {
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(),ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    // Shows the background image full screen, or the source user's photo when
                    // there is none.
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())){
                        list.add(dynamic.getForwardSrc().getUser().getPhoto());
                    }else {
                        list.add(dynamic.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls",list);
                    intent.putExtra("image_index",0);
                    startActivity(intent);
                }
            });

            photoList.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
                    pointWidget.setPoint(position);
                }

                @Override
                public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onStateChanged(RecyclerView recyclerView, int newState) {

                }
            }));

            photoAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder itemHolder) {
                    //点击了图片也触发播放
                    songItemLayout.performClick();
                }
            });

            // Opens the player page, then starts the song only when it is not already current, so
            // this tap never pauses the playing song; screen 0 also sends the master play
            // statistic.
            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }

                    if (dynamic.getForwardSrc() == null) {
                        return;
                    }

                    Song song = dynamic.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }

                    markPlayPage(song);

                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    if (fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }

                    ActivityUtils.toPlayerActivity(ForwardSongVH.this);
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic.getForwardSrc());
                    }
                }
            });

            // The play button always goes through playSong, which pauses or resumes the current
            // song and starts any other one.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }

                    if (dynamic.getForwardSrc() == null) {
                        return;
                    }

                    Song song = dynamic.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }

                    markPlayPage(song);

                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    DynamicAdapter.this.playSong(song, dynamic.getForwardSrc());
                    if (fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            // The row's user must be non-null; the forward section is filled only when a forward
            // source exists.
            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            // bind support
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));

            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);

            // The mention token comes from getUserAtString. Source user id 42 named Ann gives
            // @{{"id":42,"name":"Ann"}}@. With no source user the token is empty and the text
            // starts with the label.
            if (dynamic.getForwardSrc() != null) {
                String content = "";
                String tempStr = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    tempStr = dynamic.getForwardSrc().getUser().getName();
                    content = DynamicTypeUtil.getUserAtString(tempStr, dynamic.getForwardSrc().getUser().getId());
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String strFrom = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent,content + strFrom,dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                } else {
                    String strFrom = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent,content + strFrom + dynamic.getForwardSrc().getContent(),dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                }
                songName.setText(dynamic.getForwardSrc().getDynamicName());

                // The singer line shows only for a type-16 source that names a singer.
                if (dynamic.getForwardSrc().getDynamicType() == 16 && !TextUtils.isEmpty(dynamic.getForwardSrc().getSinger())) {
                    singerName.setText(dynamic.getForwardSrc().getSinger());
                    singerName.setVisibility(View.VISIBLE);
                }else {
                    singerName.setVisibility(View.GONE);
                }

                updatePlayState(dynamic.getForwardSrc().getSong());
            }
            actionText.setText(new StringBuilder("转发动态"));
        }

        /**
         * The shared forward photo grid is always hidden, since this layout shows the photos in
         * its own pager.
         */
        @Override
        protected void bindForwardImages(int position) {
            if (forwardPhotosList != null) {
                forwardPhotosList.setVisibility(View.GONE);
                ArrayList<Dynamic.DynamicImage> images = dynamic.getForwardSrc().getImages();
                if (images == null || images.isEmpty()) {   //只显示背景图,如果背景图也没有则显示头像,不显示查看原图按钮
                    photoAdapter.setData((ArrayList) null);
                    photoAdapter.notifyDataSetChanged();
                    photoList.setVisibility(View.GONE);
                    pointWidget.setVisibility(View.GONE);
                    playBg.setVisibility(View.VISIBLE);
                    // The big-photo button is offered only for a real background image, not for
                    // the avatar fallback.
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())){
                        lookBigPhoto.setVisibility(View.GONE);
                        playBg.setImageURI(dynamic.getForwardSrc().getUser().getPhoto());
                    }else {
                        lookBigPhoto.setVisibility(View.VISIBLE);
                        playBg.setImageURI(dynamic.getForwardSrc().getBgImage());
                    }
                } else {
                    playBg.setVisibility(View.GONE);
                    lookBigPhoto.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                    photoAdapter.setData(images);
                    photoAdapter.notifyDataSetChanged();
                    // Dots appear only for two or more photos. The selected dot is the snapped
                    // view's position, or 0 before any snap; with 3 photos snapped on the last
                    // one, there are 3 dots and point 2 is set.
                    if(images.size() > 1){
                        pointWidget.setVisibility(View.VISIBLE);
                        pointWidget.clearPoints();
                        pointWidget.setPointCount(images.size());
                        pointWidget.setItemPadding(ToolUtils.dip2px(getContext(), 2.0F), 0, 0, 0);
                        pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                        RecyclerView.LayoutManager manager =  photoList.getLayoutManager();
                        View currentView = snapHelper.findSnapView(manager);
                        int current = currentView != null ? manager.getPosition(currentView) : 0;
                        pointWidget.setPoint(current);
                    }else{
                        pointWidget.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Builds the action menu only when the forward source has a song; a song with no user gets
         * an empty User first.
         */
        @Override
        public void onDynamicBoundAt(final Dynamic dynamicItem, final int position) {
            super.onDynamicBoundAt(dynamicItem, position);

            Song song = null;
            if (dynamicItem.getForwardSrc() != null) {
                song = dynamicItem.getForwardSrc().getSong();
            }
            if (song == null) {
                return;
            }
            markPlayPage(song);
            if (song.getUser() == null) {
                song.setUser(new User());
            }

            // Types 1, 2, 3, 5 and 15, or an empty id, fall back to "1".
            String dynamicId = dynamicItem.getDynamicType() == 1 || dynamicItem.getDynamicType() == 2
                    || dynamicItem.getDynamicType() == 3 || dynamicItem.getDynamicType() == 5 || dynamicItem.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamicItem.getDynamicId()) ? "1" : dynamicItem.getDynamicId();
            dialog = new CommentActionDialog(activityRef.get(), song, dynamicId, 1, "0", false);
            dialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamicItem);
                }
            });
            dialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamicItem, position);
                }
            });
            dialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDynamicReport(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDelete(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.update(song, dynamicId, 1, "0");
            dialog.show();
            dialog.updateEssence(dynamicItem);
            if (dynamicItem.getUser() != null && dynamicItem.getUser().getId() == UserApi.getUserId()) {
                dialog.setDeleteVisible(true);
                dialog.setReportVisible(false);
            } else {
                dialog.setDeleteVisible(false);
                dialog.setReportVisible(true);
            }
            dialog.setInsertPlayVisible(false);
        }

        /**
         * A null song changes nothing; the pause icon shows when this song is current and the
         * player state is 3 or 5, and the play icon in every other case.
         */
        private void updatePlayState(Song song) {
            if (song == null) {
                return;
            }

            Song curSong = PlayerController.fetchCurrentSong();
            if (curSong != null && curSong.equals(song)) {
                int state = PlayerController.getPlayerState();
                switch (state) {
                    case 3:
                    case 5:
                        updateLikedUsers();
                        break;
                    default:
                        updateLikeState();
                        break;
                }
            } else {
                updateLikeState();
            }
        }

        private void updateLikeState() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void updateLikedUsers() {
            loadingProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }
    /**
     * Forwarded crowdfunding row. It appends a tappable bracketed title to the forward text that
     * opens the topic page, shows the cover and the join count, and disables the share area.
     */
    public class ForwardFundingVH extends BaseVH {
        private TextView lookBigPhoto;
        private FrescoDraweeView coverImage;
        private TextView joinCount;
        private CommentActionDialog dialog;
        /**
         * Opens FarmTopicActivity for the forward source with topic id "-1", its name, url and
         * file name, and type 21301; the span is drawn in the skin's c10b colour without an
         * underline.
         */
        private ClickableSpan forwardSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dynamic != null && dynamic.getForwardSrc() != null) {
                    Topic topic = new Topic("-1", dynamic.getForwardSrc().getDynamicName(), dynamic.getForwardSrc().getUrl(),
                            dynamic.getForwardSrc().getFileName(), -1L, null);
                    topic.setShareImageUrl(dynamic.getForwardSrc().getFileName());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10b));
                ds.setUnderlineText(false);
            }
        };

        public ForwardFundingVH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            updateLikeText();
        }

        /**
         * The forward photo grid is hidden; only the cover image is shown.
         */
        @Override
        protected void bindForwardImages(int position) {
            if (forwardPhotosList != null) {
                forwardPhotosList.setVisibility(View.GONE);
            }
            if (dynamic.getForwardSrc() != null)
                coverImage.setImageURI(dynamic.getForwardSrc().getFileName());
        }

        private void findViews(View parent) {
            lookBigPhoto = (TextView) parent.findViewById(R.id.look_big_photo);
            coverImage = (FrescoDraweeView) parent.findViewById(R.id.cover);
            joinCount = (TextView) parent.findViewById(R.id.join_count);
        }

        private void updateLikeText() {
            // The share area gets no click listener, and its count is dimmed on bind.
            shareLayout.setOnClickListener(null);
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    if (TextUtils.isEmpty(dynamic.getForwardSrc().getBgImage())) {
                        list.add(dynamic.getForwardSrc().getUser().getPhoto());
                    } else {
                        list.add(dynamic.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls", list);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            dynamic = dynamics.get(position);
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            // bind support
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            if (dynamic.getForwardSrc() != null) {
                String content = "";
                String tempStr = "";
                if (dynamic.getForwardSrc().getUser() != null) {
                    tempStr = dynamic.getForwardSrc().getUser().getName();
                    content = DynamicTypeUtil.getUserAtString(tempStr, dynamic.getForwardSrc().getUser().getId());
                }

                if (TextUtils.isEmpty(dynamic.getForwardSrc().getContent())) {
                    String strFrom = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent,content + strFrom,dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                } else {
                    String strFrom = getForwardTypeLabel(true);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent,content + strFrom + dynamic.getForwardSrc().getContent(),dynamic.isEssenceEd(),isContentVisible(dynamic,position));
                }

                // The bracketed title gets a colour span and the clickable span over its whole
                // length, and it is appended after buildContentText so it follows the forward
                // text.
                SpannableString spannableString = new SpannableString("【" + dynamic.getForwardSrc().getDynamicName() + "】");
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(forwardSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                forwardSrcContent.append(spannableString);

                coverImage.setImageURI(dynamic.getForwardSrc().getFileName());
                // Join count followed by the people suffix; for example order number 12 shows 12人.
                joinCount.setText(String.format("%s人", dynamic.getForwardSrc().getOrderNum()));
            }
            actionText.setText(new StringBuilder("转发动态"));
            shareCountText.setAlpha(.4f);
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamicItem, final int position) {
            super.onDynamicBoundAt(dynamicItem, position);

            // Types 20, 7, 1, 2, 3, 5 and 15, or an empty id, fall back to "1".
            String dynamicId = dynamicItem.getDynamicType() == 20 || dynamicItem.getDynamicType() == 7 || dynamicItem.getDynamicType() == 1 || dynamicItem.getDynamicType() == 2
                    || dynamicItem.getDynamicType() == 3 || dynamicItem.getDynamicType() == 5 || dynamicItem.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamicItem.getDynamicId()) ? "1" : dynamicItem.getDynamicId();
            dialog = new CommentActionDialog(activityRef.get(), null, dynamicId, 1, "0", false);
            dialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamicItem);
                }
            });
            dialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamicItem, position);
                }
            });
            dialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDynamicReport(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && dynamicItem != null) {
                        listener.onDelete(dynamicItem, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            dialog.update(null, dynamicId, 1, "0");
            dialog.show();
            dialog.updateEssence(dynamicItem);
            if (dynamicItem.getUser() != null && dynamicItem.getUser().getId() == UserApi.getUserId()) {
                dialog.setDeleteVisible(true);
                dialog.setReportVisible(false);
            } else {
                dialog.setDeleteVisible(false);
                dialog.setReportVisible(true);
            }
            dialog.setInsertPlayVisible(false);
        }

    }
    /**
     * Own MV row with an inline player keyed by the row's belongId.
     */
    public class MV extends BaseVH {


        private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public MV(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews6(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews6(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MV_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);

            String id = "1";
            // Types 7, 1, 2, 3, 5 and 15, or an empty id, keep "1"; other types use their dynamic
            // id.
            if (item.getDynamicType() != 7
                    &&item.getDynamicType() != 1
                    &&item.getDynamicType() != 2
                    &&item.getDynamicType() != 3
                    &&item.getDynamicType() != 5
                    &&item.getDynamicType() != 15
                    &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }

            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = NotchUtils.buildMvPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(MV.this));
            videoPlayer.setCanStartActivity(MV.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            videoPlayer.setPlayDuration(dynamic.getDuration());
            if (SettingPrefs.isMvAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setToolbarAnimation(true);
            } else {
                videoPlayer.setToolbarAnimation(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            // Type 16 rows hide the title and say shared video; other types show the title and say
            // published video.
            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享视频");
            }else {
                actionText.setText("发布视频");
            }
        }
    }
    /**
     * Own co-shoot video row; like MV, but the player gets a clamped aspect rate, and its jumps
     * open the video record player and send the full-video statistic.
     */
    public class MVS extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public MVS(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews7(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews7(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void updateLikeText() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int SeekTo) {
                    // onJump(int) opens at -1 and onJump(int, long) at the replay position, both
                    // for the row bound at tap time.
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic), -1l);
                    reportFromType();
                }

                @Override
                public void onJump(int SeekTo, long replaySecond) {
                    ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), new VideoRecordEntity(dynamic), replaySecond);
                    reportFromType();
                }
            });

        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);
            String id = "1";
            if (item.getDynamicType() != 7
                &&item.getDynamicType() != 1
                &&item.getDynamicType() != 2
            &&item.getDynamicType() != 3
            &&item.getDynamicType() != 5
            &&item.getDynamicType() != 15
                &&!TextUtils.isEmpty(item.getDynamicId())
            ) {
                id = item.getDynamicId();
            }

            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = NotchUtils.buildMvPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(MVS.this));
            videoPlayer.setCanStartActivity(MVS.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            videoPlayer.setPlayDuration(dynamic.getDuration());
            float widthToHeight = VideoModel.getRate(dynamic.getScreenType());
            // Rates below 1 are raised to 1.
            videoPlayer.setWH(widthToHeight < 1f ? 1f : widthToHeight);
            if (SettingPrefs.isMvAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setToolbarAnimation(true);
            } else {
                videoPlayer.setToolbarAnimation(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享合拍视频");
            }else {
                actionText.setText("发布合拍视频");
            }
        }
    }
    /**
     * Own vlog row; like MVS, but with the vlog play URL, a duration converted from milliseconds,
     * and jumps to the vlog player.
     */
    public class VLOG extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private TextView titleView;

        private CommentActionDialog actionDialog;

        public VLOG(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews9(itemView);
            updateLikeText();
            bindViews(itemView);

        }

        private void bindViews9(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void updateLikeText() {
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int SeekTo) {
                    // belongId is parsed with Integer.parseInt, so a non-numeric id throws; the
                    // one-argument jump uses the overload without a position.
                    ActivityUtils.toVlogPlayActivity(VLOG.this,new VlogEntity(Integer.parseInt(dynamic.getBelongId())));
                }

                @Override
                public void onJump(int SeekTo, long replaySecond) {
                    ActivityUtils.toVlogPlayActivity(VLOG.this,new VlogEntity(Integer.parseInt(dynamic.getBelongId())),replaySecond);
                }
            });

        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);
            String id = "1";
            // Type 20 joins the excluded types here.
            if (item.getDynamicType() != 20
                    && item.getDynamicType() != 7
                    &&item.getDynamicType() != 1
                    &&item.getDynamicType() != 2
                    &&item.getDynamicType() != 3
                    &&item.getDynamicType() != 5
                    &&item.getDynamicType() != 15
                    &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }
            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();

            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            String url = VlogEntity.getPlayUrl(dynamic.getBelongId());
            videoPlayer.setMvReportInfo(dynamic);
            videoPlayer.setFo(SourcePathHelper.getPrePath(VLOG.this));
            videoPlayer.setCanStartActivity(VLOG.this);
            videoPlayer.setUp(url, 0, 0, dynamic.getDynamicName());
            videoPlayer.setMVid(dynamic.getBelongId());
            if (!TextUtils.isEmpty(dynamic.getFileName())) {
                videoPlayer.setThrumImg(dynamic.getFileName());
            }
            String playNumber = ToolUtils.getFormatNumber(dynamic.getPlay());
            videoPlayer.setPlayNum(playNumber);
            // the vlog duration is in milliseconds
            videoPlayer.setPlayDuration(dynamic.getDuration()/1000L);
            float widthToHeight = VideoModel.getRate(dynamic.getScreenType());
            videoPlayer.setWH(widthToHeight < 1f ? 1f : widthToHeight);
            if (SettingPrefs.isMvAutoPlay() && videoPlayer.currentState == 3) {
                videoPlayer.setToolbarAnimation(true);
            } else {
                videoPlayer.setToolbarAnimation(false);
            }

            hideSignLayout(dynamic.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);


            if (16==dynamic.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else   {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dynamic.getDynamicName());
            }

            if (16==dynamic.getDynamicType()){
                actionText.setText("分享Vlog视频");
            }else {
                actionText.setText("发布Vlog视频");
            }
        }
    }
    /**
     * Own text and image row; when there is no image list, a single fileName is shown as a
     * one-image grid.
     */
    public class WordVH extends BaseVH {

        private CommentActionDialog actionDialog;


        public WordVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews10(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        private void bindViews10(View itemView) {
        }

        private void updateLikeText() {
        }

        @Override
        public void onDynamicBoundAt(final Dynamic item, final int position) {
            super.onDynamicBoundAt(item, position);

            String id = "1";
            // Types 1, 2, 3, 5 and 15, or an empty id, keep "1".
            if (
            item.getDynamicType()!=1
            && item.getDynamicType()!=2
            &&item.getDynamicType()!=3
            &&item.getDynamicType()!=5
            &&item.getDynamicType()!=15
            &&!TextUtils.isEmpty(item.getDynamicId())) {
                id = item.getDynamicId();
            }

            actionDialog = new CommentActionDialog(activityRef.get(), null, id, 1, "0", false);
            // 添加下一首播放
            actionDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, item);
                }
            });
            // 投诉
            actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(item, position);
                }
            });
            // 加精
            actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (listener != null && item != null) {
                        listener.onDynamicReport(item, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            // 删除
            actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (listener != null && item != null) {
                        listener.onDelete(item, getDataPosition(getAdapterPosition()));
                    }

                }
            });
            actionDialog.update(null, id, 1, "0");
            actionDialog.show();
            // 更新加精
            actionDialog.updateEssence(item);
            if (item.getUser() != null && item.getUser().getId() == UserApi.getUserId()) {
                actionDialog.setDeleteVisible(true);
                actionDialog.setReportVisible(false);
            } else {
                actionDialog.setDeleteVisible(false);
                actionDialog.setReportVisible(true);
            }
            actionDialog.setInsertPlayVisible(false);
        }

        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);



            // The action label says shared images for an image list or, failing that, a fileName;
            // with neither, the label is empty and the photo list is hidden.
            ArrayList<Dynamic.DynamicImage> images = dynamic.getImages();
            if (images != null && !images.isEmpty()) {
                actionText.setText("分享图片");
            } else {

                // A lone fileName is wrapped in a one-item DynamicImage list and shown in a
                // 1-column grid.
                if (!TextUtils.isEmpty(dynamic.getFileName())) {
                    actionText.setText("分享图片");
                    photosList.setVisibility(View.VISIBLE);
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                    ArrayList<Dynamic.DynamicImage> list = new ArrayList<>();
                    list.add(new Dynamic.DynamicImage(dynamic.getFileName()));
                    photosAdapter.setImages(list);
                } else {
                    actionText.setText("");
                    photosList.setVisibility(View.GONE);
                }
            }

        }

        @Override
        protected void bindImages() {
            // One image gets a 1-column grid, more get 3 columns; for example 4 images fill one
            // row of 3 and a second of 1. A null or empty list hides the grid.
            ArrayList<Dynamic.DynamicImage> images = dynamic.getImages();
            if (images != null && !images.isEmpty()) {
                photosList.setVisibility(View.VISIBLE);
                if (images.size() == 1) {
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 1));
                } else {
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(), 3));
                }
                photosAdapter.setEditable(true);
                photosAdapter.setImages(images);
                photosAdapter.notifyDataSetChanged();
            } else {
                photosList.setVisibility(View.GONE);
            }
        }
    }
    protected long timestamp;
    // ------------------------------------------------------------------
    //  歌单/专辑VH
    // ------------------------------------------------------------------
    public class SongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback {
        /**
         * Own playlist or album row. Fetched songs are cached on the row's dynamic and its
         * belongId is recorded in currentSongFrom; the type zj marks an album, and anything else
         * is loaded as a playlist.
         */
        private TextView nameText2;
        private TextView ownerText;
        private ViewGroup itemLayout;
        private FrescoDraweeView bgImage;
        private ImageView albumImage;
        private TextView typeText;
        private TextView createTimeText;

        private ImageView playButton;
        private FrescoDraweeView playBg;

        private RelativeLayout playLayout;

        private CommentActionDialog menuDialog;

        public SongListVH(View itemView, PathInfo pi) {
            super(itemView, pi);
            bindViews8(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        /**
         * Load callback: marks the songs, caches them on the row, plays from index 0 and records
         * belongId as the source.
         */
        @Override
        public void onSuccess(ArrayList<Song> songs, String tag) {
            markPlayPages(songs);
            dynamic.setSonglistSongs(songs);
            PlayerController.playSongList(songs, 0, true);
            MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
        }

        @Override
        public void onFailed(String code, String message) {
            ToastUtils.show(getContext(), message);
        }

        // 当前正在播放的歌曲是否来自该歌单/专辑
        private boolean isCurrentSongFrom(String songBelongId) {
            // False without a current song or a recorded source; for example source "77" with
            // belongId "77" and a current song gives true.
            String type = MyApplication.getInstance().currentSongFrom;
            Song song = MyApplication.getInstance().getCurrentPlaySong();
            if (song == null || TextUtils.isEmpty(type)) {
                return false;
            }
            return songBelongId.equals(MyApplication.getInstance().currentSongFrom);
        }

        private void updateLikeText() {

            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    // Three paths: with no cache, songs are loaded and play on success; cached
                    // songs from this source pause, or resume through PlayerController.play() with
                    // a play statistic; cached songs from another source send the statistic and
                    // restart the list at index 0.
                    if (dynamic.getSongListSongs() == null || dynamic.getSongListSongs().isEmpty()) {
                        if ("zj".equals(dynamic.getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(dynamic.getBelongId(), "MyApplication", SongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(dynamic.getBelongId(), "MyApplication", SongListVH.this);
                        }
                    } else if (isCurrentSongFrom(dynamic.getBelongId())){
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                        } else {
                            PlayerController.play();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
                    } else {
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = dynamic.getBelongId();
                    }
                }
            });

            // Opens the album detail for zj, or the playlist detail for anything else; dynamic is
            // used without a null check, so the row must be bound.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJSongList djSongList = new DJSongList();
                    djSongList.setId(dynamic.getBelongId());
                    djSongList.setPhotoUrl(dynamic.getFileName());
                    djSongList.setName(dynamic.getDynamicName());
                    if ("zj".equals(dynamic.getType())) {
                        ActivityUtils.toAlbumDetailActivity(SongListVH.this, djSongList.getId(), "互动", "互动动态");
                    } else {
                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        SingBaseCompatActivity.putPlayData(intent, "互动", "互动动态");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", djSongList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });

        }


        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);

            nameText2.setText(dynamic.getDynamicName());

            playBg.setImageURI(dynamic.getFileName());
            bgImage.loadResizedImage(dynamic.getFileName(),20);

            if ("gd".equals(dynamic.getType())) {
                typeText.setText("歌单");
                createTimeText.setVisibility(View.GONE);
                albumImage.setVisibility(View.GONE);
            } else if ("zj".equals(dynamic.getType())) {
                createTimeText.setVisibility(View.GONE);
                albumImage.setVisibility(View.VISIBLE);
                if (dynamic.getAlbumCreateTime() > 0) {
                    // The cast makes the multiplication by 1000 run in long arithmetic, so a
                    // seconds value such as 1500000000 becomes 1500000000000 ms rather than
                    // overflowing an int.
                    createTimeText.setText(DateUtil.getFormatedTime("yyyy-MM-dd", (long) dynamic.getAlbumCreateTime() * 1000));
                } else {
                    createTimeText.setText("");
                }
                typeText.setText("专辑");
            }

            // Type 16 says shared and prefers the owner field for the owner line; other types say
            // created and always use the row user's name. Types other than gd and zj leave the
            // action text as it was last set.
            if (dynamic.getDynamicType() == 16) {
                if ("gd".equals(dynamic.getType())) {
                    actionText.setText("分享歌单");
                } else if ("zj".equals(dynamic.getType())) {
                    actionText.setText("分享专辑");
                }
                if (TextUtils.isEmpty(dynamic.getOwner())) {
                    ownerText.setText(dynamic.getUser().getName());
                } else {
                    ownerText.setText(dynamic.getOwner());
                }
            } else {
                ownerText.setText(dynamic.getUser().getName());
                if ("gd".equals(dynamic.getType())) {
                    actionText.setText("创建歌单");
                } else if ("zj".equals(dynamic.getType())) {
                    actionText.setText("创建专辑");
                }
            }


            // The isPlaying result is always replaced by the state switch right after it, so for
            // this source the final icon is pause for states 3 and 5 and play for any other state.
            if (isCurrentSongFrom(dynamic.getBelongId())) {
                if (PlayerController.isPlaying()) {
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                } else {
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
                switch (PlayerController.getPlayerState()) {
                    case 3:
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                        break;
                    case 5:
                        playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                        break;
                    default:
                        playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                        break;
                }
            } else {
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

        private void bindViews8(View itemView) {
            itemLayout =  itemView.findViewById(R.id.layout_song_item);
            playBg =  itemView.findViewById(R.id.play_bg);
            nameText2 =  itemView.findViewById(R.id.songlist_name);
            ownerText =  itemView.findViewById(R.id.tv_owner);
            typeText =  itemView.findViewById(R.id.musicTv);
            bgImage =  itemView.findViewById(R.id.songlist_bg);
            createTimeText =  itemView.findViewById(R.id.tv_album_create_time);
            albumImage =  itemView.findViewById(R.id.album_img);
            playButton = itemView.findViewById(R.id.play);
            playLayout = itemView.findViewById(R.id.playLayout);
        }

        @Override
        public void onDynamicBoundAt(Dynamic dynamic, int position) {
            super.onDynamicBoundAt(dynamic, position);
            // The same type value and resource id go to the dialog constructor and to update.
            int type = 1;
            String sourceId = "1";
            if (dynamic.getDynamicType() == 1
                    || dynamic.getDynamicType() == 2
                    || dynamic.getDynamicType() == 3
                    || dynamic.getDynamicType() == 5
                    || dynamic.getDynamicType() == 15
                    || TextUtils.isEmpty(dynamic.getDynamicId())) {
                sourceId = "1";
            } else {
                sourceId = dynamic.getDynamicId();
            }

            menuDialog = new CommentActionDialog(activityRef.get(), null, sourceId, type, "0", false);
            menuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song song) {
                    reportNextPlay(song, dynamic);
                }
            });
            menuDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            menuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.update(null, sourceId, type, "0");
            menuDialog.show();

            menuDialog.updateEssence(dynamic);

            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                menuDialog.setDeleteVisible(true);
                menuDialog.setReportVisible(false);
            } else {
                menuDialog.setDeleteVisible(false);
                menuDialog.setReportVisible(true);
            }
            menuDialog.setInsertPlayVisible(false);
        }

    }
    // ------------------------------------------------------------------
    //  众筹VH
    // ------------------------------------------------------------------
    public class FundingVH extends BaseVH {
        /**
         * Own crowdfunding row: the cover image takes the place of the photo grid, the content
         * ends with a tappable bracketed title that opens the topic page, and the share area is
         * disabled.
         */
        private FrescoDraweeView coverImage;
        private TextView lookBigPhotoText;
        private TextView joinCountText;
        private CommentActionDialog menuDialog;

        public FundingVH(View itemView, PathInfo pi) {
            super(itemView, pi);
            bindViews5(itemView);
            bindViews(itemView);
            updateLikeText();
        }

        @Override
        protected void bindImages() {
            // The image binder shows only the cover from fileName.
            coverImage.setImageURI(dynamic.getFileName());
        }


        private void bindViews5(View itemView) {
            coverImage =  itemView.findViewById(R.id.cover);
            lookBigPhotoText =  itemView.findViewById(R.id.look_big_photo);
            joinCountText =  itemView.findViewById(R.id.join_count);
        }

        /**
         * Same topic launch as ForwardFundingVH's span, built from the row's own dynamic.
         */
        private ClickableSpan topicSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (dynamic != null) {
                    Topic topic = new Topic<>("-1", dynamic.getDynamicName(), dynamic.getUrl(), dynamic.getFileName(), -1L, null);
                    topic.setShareImageUrl(dynamic.getFileName());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", 21301);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10b));
                ds.setUnderlineText(false);
            }
        };

        @Override
        protected void bindContent(int position) {
            // The content is set first and the bracketed title is appended, so the tap target
            // always follows the text.
            contentView.setText(dynamic.getContent());
            SpannableString spannableString = new SpannableString("【" + dynamic.getDynamicName() + "】");
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)),
                    0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(topicSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.append(spannableString);
        }

        private void updateLikeText() {
            shareLayout.setOnClickListener(null);

            lookBigPhotoText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> bigUrls = new ArrayList<String>();
                    if (TextUtils.isEmpty(dynamic.getBgImage())) {
                        bigUrls.add(dynamic.getUser().getPhoto());
                    } else {
                        bigUrls.add(dynamic.getBgImage());
                    }
                    intent.putExtra("image_urls", bigUrls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    // Screen 1004 sends only the id; other screens also send the source path.
                    if (fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(FundingVH.this));
                    }
                }
            });
        }


        @Override
        public void updateExpandState(int position) {
            if (hideFooter) {
                deleteText.setVisibility(View.GONE);
            }
            dynamic = dynamics.get(position);
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),verifiedIcon);
            // Join count followed by the people suffix, for example 12人.
            joinCountText.setText(String.format("%s人", dynamic.getOrderNum()));
            actionText.setText("发布众筹");
            shareCountText.setAlpha(0.4f);
        }

        @Override
        public void onDynamicBoundAt(Dynamic dynamic, int position) {
            super.onDynamicBoundAt(dynamic, position);
            int type = 1;
            String sourceId = "1";
            // Dynamics flagged by isAutoDynamic, or with an empty id, use "1"; others use their
            // own dynamic id.
            if (dynamic.isAutoDynamic() || TextUtils.isEmpty(dynamic.getDynamicId())) {
                sourceId = "1";
            } else {
                sourceId = dynamic.getDynamicId();
            }
            menuDialog = new CommentActionDialog(activityRef.get(), null, sourceId, type, "0", false);
            menuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
                @Override
                public void onInsertPlay(Song s) {
                    reportNextPlay(s, dynamic);
                }
            });
            menuDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            menuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                @Override
                public void onEssence() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            menuDialog.update(null, sourceId, type, "0");
            menuDialog.show();
            menuDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                menuDialog.setDeleteVisible(true);
                menuDialog.setReportVisible(false);
            } else {
                menuDialog.setDeleteVisible(false);
                menuDialog.setReportVisible(true);
            }
            menuDialog.setInsertPlayVisible(false);
        }
    }
    // 分享音乐
    public class SongVH extends BaseVH {

        /**
         * Own song row with a photo pager, a dot indicator, a big-photo button and a play button;
         * with no photos it falls back to the background image or the author's photo.
         */
        private FrescoDraweeView playBgImage;
        private ImageView playButton;
        private ViewGroup itemLayout;
        private ProgressBar loadingView;
        private TextView songNameView;
        private TextView singerNameView;
        private CommentActionDialog songMenuDialog;
        private RecyclerView photoRecyclerView;
        private DynamicSongPhotoAdapter photoAdapter;
        private PointWidget pointWidget;
        private PagerSnapHelper snapHelper;
        private TextView bigPhotoButton;

        public SongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            updateLikeText();
            bindViews(itemView);
        }

        /**
         * The shared photo grid is always hidden, and photos go to the pager instead. With no
         * photos, the background image is shown, or the user's photo with the big-photo button
         * hidden.
         */
        @Override
        protected void bindImages() {
            photosList.setVisibility(View.GONE);
            if(dynamic.getImages() == null || dynamic.getImages().size() <= 0){
                //显示分享歌曲背景图片
                photoAdapter.setData((ArrayList<Dynamic.DynamicImage>) null);
                photoAdapter.notifyDataSetChanged();
                photoRecyclerView.setVisibility(View.GONE);
                pointWidget.setVisibility(View.GONE);
                playBgImage.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(dynamic.getBgImage())){
                    playBgImage.setCustomImgUrl(dynamic.getUser().getPhoto());
                    bigPhotoButton.setVisibility(View.GONE);
                }else {
                    playBgImage.setCustomImgUrl(dynamic.getBgImage());
                    bigPhotoButton.setVisibility(View.VISIBLE);
                }
            }else {
                //显示分享音乐图片
                playBgImage.setVisibility(View.GONE);
                bigPhotoButton.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.VISIBLE);
                photoAdapter.setData(dynamic.getImages());
                photoAdapter.notifyDataSetChanged();
                //点指示器。
                if(dynamic.getImages().size() > 1){
                    pointWidget.setVisibility(View.VISIBLE);
                    pointWidget.clearPoints();
                    pointWidget.setPointCount(dynamic.getImages().size());
                    pointWidget.setItemPadding(ToolUtils.dip2px(getContext(),2), 0, 0, 0);
                    pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                    //默认切换到第一个图片
                    int currPoint = 0;
                    // The selected dot starts at the snapped view's position, or 0 before any
                    // snap.
                    RecyclerView.LayoutManager lm = photoRecyclerView.getLayoutManager();
                    View currSnapView = snapHelper.findSnapView(lm);
                    if (currSnapView != null) {
                        currPoint = lm.getPosition(currSnapView);
                    }
                    pointWidget.setPoint(currPoint);
                }else {
                    pointWidget.setVisibility(View.GONE);
                }
            }
        }

        private void initViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            playBgImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            loadingView = (ProgressBar) itemView.findViewById(R.id.loading_song);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            singerNameView = (TextView) itemView.findViewById(R.id.tv_singer);
            photoRecyclerView = itemView.findViewById(R.id.rv_song_photos);
            pointWidget = itemView.findViewById(R.id.pointWidget);
            bigPhotoButton = itemView.findViewById(R.id.look_big_photo);

            photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoRecyclerView);
            photoAdapter = new DynamicSongPhotoAdapter(this, null);
            // Tapping a photo in the pager sends the view-original statistic; screen 1004 sends
            // only the id.
            photoAdapter.setPhotoSelectListener(new DynamicImageAdapter.OnImageClickListener(){
                @Override
                public void onImageClick(Dynamic.DynamicImage image) {
                    if (DynamicAdapter.this.fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(SongVH.this));
                    }
                }
            });
            photoRecyclerView.setAdapter(photoAdapter);
        }

        private void updateLikeText() {
            //查看大图
            bigPhotoButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                   if(TextUtils.isEmpty(dynamic.getBgImage())){
                       images.add(dynamic.getUser().getPhoto());
                   }else {
                       images.add(dynamic.getBgImage());
                   }
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    if (DynamicAdapter.this.fromType == 1004) {
                        DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                    } else {
                        DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(SongVH.this));
                    }
                }
            });
            photoRecyclerView.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
                    //更新点指示
                    pointWidget.setPoint(position);
                }

                @Override
                public void onStateChanged(RecyclerView recyclerView, int newState) {

                }

                @Override
                public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {

                }
            }));
            photoAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder holder) {
                    //播放歌曲
                    itemLayout.performClick();
                }
            });
            // Opens the player page and starts the song only when it is not already current;
            // screen 0 also sends the master play statistic.
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    Song song = dynamic.getSong();
                    // 开始播放
                    if (song == null) {
                        return;
                    }
                    markPlayPage(song);
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }
                    if (DynamicAdapter.this.fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                    ActivityUtils.toPlayerActivity(SongVH.this);
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        DynamicAdapter.this.playSong(song, dynamic);
                    }
                }

            });

            // The play button always calls playSong, so it pauses or resumes the current song and
            // starts any other one.
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dynamic == null) {
                        return;
                    }
                    Song song = dynamic.getSong();
                    markPlayPage(song);
                    // 开始播放
                    if (song == null) {
                        return;
                    }
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    DynamicAdapter.this.playSong(song, dynamic);
                    if (DynamicAdapter.this.fromType == 0) {
                        InteractionUmengStats.reportMasterSongPlay();
                    }
                }
            });

        }

        @Override
        public void updateExpandState(int position) {
            if (DynamicAdapter.this.hideFooter) {
                deleteText.setVisibility(View.GONE);
            }

            dynamic = DynamicAdapter.this.dynamics.get(position);

            bindItem(position);
            setFrom(DynamicAdapter.this.fromType);
            setListeners();
            hideSignLayout(dynamic.getUser().getSignDays());
            bindSupport(DynamicAdapter.this.processUserSupport(dynamic.getUserSupport()));
            HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(), verifiedIcon);
            // The play icon reflects the player before the text fields are filled.
            updatePlayIcon(dynamic.getSong());

            final String singer;
            // Type 16 says shared single and shows getSinger when present. Other types say
            // published with a label from the type field: fc, yc and bz show the row user as the
            // singer, and anything else hides the singer line. For example type yc reads 发布原创 with
            // the user's name as singer.
            if (dynamic.getDynamicType() == 16) {
                actionText.setText("分享单曲");
                songNameView.setText(dynamic.getDynamicName());
                if (TextUtils.isEmpty(dynamic.getSinger())) {
                    singerNameView.setVisibility(View.GONE);
                } else {
                    singerNameView.setText(dynamic.getSinger());
                    singerNameView.setVisibility(View.VISIBLE);
                }
            } else {
                songNameView.setText(dynamic.getDynamicName());
                if ("fc".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "翻唱";
                } else if ("yc".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "原创";
                } else if ("bz".equals(dynamic.getType())) {
                    singerNameView.setVisibility(View.VISIBLE);
                    singerNameView.setText(dynamic.getUser().getName());
                    singer = "伴奏";
                } else {
                    singerNameView.setVisibility(View.GONE);
                    singer = "单曲";
                }
                actionText.setText("发布" + singer);
            }
        }

        @Override
        public void onDynamicBoundAt(final Dynamic dynamic, final int position) {
            super.onDynamicBoundAt(dynamic, position);
            Song song = dynamic.getSong();
            if (song == null) {
                return;
            }
            markPlayPage(song);
            if (song.getUser() == null) {
                song.setUser(new User());
            }
            String playDynamicId;
            // Types 1, 2, 3, 5 and 15 use "1"; others use their dynamic id when present and "1"
            // otherwise.
            if(dynamic.getDynamicType() == 1 || dynamic.getDynamicType() == 2 || dynamic.getDynamicType() == 3 || dynamic.getDynamicType() == 5 || dynamic.getDynamicType() == 15){
                playDynamicId = "1";
            }else if(!TextUtils.isEmpty(dynamic.getDynamicId())){
                playDynamicId = dynamic.getDynamicId();
            }else {
                playDynamicId = "1";
            }
            songMenuDialog = new CommentActionDialog(DynamicAdapter.this.activityRef.get(), song, playDynamicId, 1, "0", false);
            songMenuDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {

                @Override
                public void onInsertPlay(Song lastSong) {
                    // Insert-play starts the song through playSong with this row for statistics,
                    // and it stays visible in this menu.
                    DynamicAdapter.this.playSong(lastSong, dynamic);
                }
            });
            songMenuDialog.setReportListener(new CommentActionDialog.OnReportListener() {

                @Override
                public void onReport() {
                    reportComplaint(dynamic, position);
                }
            });
            songMenuDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {

                @Override
                public void onEssence() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDynamicReport(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            songMenuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {

                @Override
                public void onDelete() {
                    if (DynamicAdapter.this.listener != null && dynamic != null) {
                        DynamicAdapter.this.listener.onDelete(dynamic, getDataPosition(getAdapterPosition()));
                    }
                }
            });
            songMenuDialog.update(song, playDynamicId, 1, "0");
            songMenuDialog.show();
            songMenuDialog.updateEssence(dynamic);
            if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                songMenuDialog.setDeleteVisible(true);
                songMenuDialog.setReportVisible(false);
            } else {
                songMenuDialog.setDeleteVisible(false);
                songMenuDialog.setReportVisible(true);
            }
            songMenuDialog.setInsertPlayVisible(true);
        }

        /**
         * A null song changes nothing; a song that is not current, or any state but 3 and 5, shows
         * play, and states 3 and 5 show pause.
         */
        private void updatePlayIcon(Song song) {
            if (song == null) {
                return;
            }

            Song curSong = PlayerController.fetchCurrentSong();
            if (curSong == null || !curSong.equals(song)) {
                updateLikeState();
                return;
            }

            switch (PlayerController.getPlayerState()) {
                case 3:
                    updateLikedUsers();
                    break;
                case 5:
                    updateLikedUsers();
                    break;
                default:
                    updateLikeState();
            }
        }

        private void updateLikeState() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void updateLikedUsers() {
            loadingView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }
}
