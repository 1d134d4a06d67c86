/*
 * Backs a RecyclerView that shows one Dynamic as a header row followed by its comment lists, with
 * an optional pinned current comment and an error row. Callers fill the adapter through setters
 * such as setDynamic, setHotComments, setLatestComments, setCurrentComment and setErrState.
 * getItemCount and getItemViewType then turn the shared fields listState, dynamic, currentComment
 * and the two comment lists into a row layout, and buildViewHolder picks a header holder class
 * from the Dynamic's true type. The inner holders read the adapter's fields directly; their clicks
 * play songs or videos, open screens, or send praise and delete requests, and report back through
 * OnCommentActionListener. The video header holders are kept in fields so the host can switch
 * auto-play on or off, pause or release their players.
 */
package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.adapter.CommentsBaseVH;
import com.dalvotix.client.api.AlbumSongsLoader;
import com.dalvotix.client.api.CommentActions;
import com.dalvotix.client.api.CommentApi;
import com.dalvotix.client.api.MusicBoxCommentManager;
import com.dalvotix.client.api.PlaylistSongsLoader;
import com.dalvotix.client.api.SongCommentManager;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.FanclubUmsReporter;
import com.dalvotix.client.interaction.adapter.ViewHolder.DynamicBaseVH;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.adapter.ReplyAdapter;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.reply.CommentViewHolder;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.DynamicTypeUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.PointWidget;
import com.dalvotix.client.widget.SnapScrollListener;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 评论
 */
public class CommentAdapter extends BasePathAdapter implements ShareListener, SongPlaySource {
    /**
     * Built once in the constructor from the activity and used to inflate every row layout, header
     * and comment alike.
     */
    private final LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the screen alive, which means get() can return null
     * once the activity is gone. Most calls below pass get() straight on without a null check, so
     * they expect to run while the activity is still alive.
     */
    private final WeakReference<Activity> activityRef;

    /**
     * The header item. In list state 0, a null Dynamic makes getItemCount return 0, so no rows at
     * all. In the error state it leaves only the error row. buildViewHolder and setFollowState
     * dereference it without a check.
     */
    private Dynamic dynamic;
    /**
     * When non-null, getItemCount adds two rows in state 0: a title of view type 6 at position 1
     * and a CurrentVH of type 7 at position 2. Every later position shifts by two.
     */
    private Comments currentComment;
    /**
     * Never null once the constructor has run, because setLatestComments swaps a null argument for
     * an empty list. Its emptiness decides whether the hot-title and latest rows exist at all.
     */
    private ArrayList<Comments> latestComments;
    private ArrayList<Comments> hotComments;
    /**
     * Remembered on each long-press so the delete listener reports the comment that was pressed
     * last, even though the dialog is shared and reused.
     */
    private Comments clickedComment;

    /**
     * Created by ErrVH when the error row is first built, not here. bindData on that row drives it
     * according to errType.
     */
    private ErrViewUtil errViewUtil;
    /**
     * Picks the ErrViewUtil page in ErrVH.bindData. The values 0 to 4 are handled; any other value
     * leaves the row as it was last drawn.
     */
    private int errType;
    private ErrViewUtil.ErrCallback errCallback;
    private String errMessage;
    /**
     * 0 is the normal comment layout and 1 is the error layout. setHotComments puts it back to 0
     * and setErrState sets it to 1. Any other value falls through to the bare layout at the end of
     * getItemCount and getItemViewType.
     */
    private int listState;

    private OnCommentActionListener actionListener;

    /**
     * Passed on to holders through setFrom and into detail intents. It also selects the share
     * report in onComplete (1001, 1002, 1003) and the original-image report in FundingVH (1004).
     */
    private int fromType;
    /**
     * Copied onto every song of a loaded list by prepareSongList. It stays null until
     * setPlaySource is called.
     */
    private String playSource;
    private String playPage;

    /**
     * Triggers a full refresh. Every header row reports view type 0, so RecyclerView may rebind a
     * header holder that was created for an earlier Dynamic's true type instead of building a new
     * one.
     */
    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
        notifyDataSetChanged();
    }

    /**
     * Setting a non-null comment inserts two rows after the header, and setting null removes them.
     * The full refresh is needed because every later position shifts by two.
     */
    public void setCurrentComment(Comments currentComment) {
        this.currentComment = currentComment;
        notifyDataSetChanged();
    }

    /**
     * ErrVH reads this field only in its constructor. A callback set after the error row already
     * exists does not reach that row's ErrViewUtil.
     */
    public void setErrCallback(ErrViewUtil.ErrCallback errCallback) {
        this.errCallback = errCallback;
    }

    /**
     * Only stores the state and does not refresh. Callers such as setErrState and setHotComments
     * decide when notifyDataSetChanged runs.
     */
    public void setListState(int state){
        listState = state;
        KGLog.d("oss","setState");
    }

    /**
     * Switches to the error layout. With a Dynamic that is header, title, then error row; without
     * one it is the error row alone. errType and the message are read later by ErrVH.bindData.
     */
    public void setErrState(int state ,String str){
        setListState(1);
        this.errType = state;
        errMessage = str;
        notifyDataSetChanged();
    }

    public void setActionListener(OnCommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Does not refresh the list. A null argument becomes a fresh empty list, so the isEmpty checks
     * in the layout code never see null.
     */
    public void setLatestComments(ArrayList<Comments> latestComments) {
        if (latestComments == null) {
            this.latestComments = new ArrayList<>();
        } else {
            this.latestComments = latestComments;
        }
    }
    public ArrayList<Comments> getLatestComments(){
        return latestComments;
    }
    /**
     * Besides replacing the list, this leaves the error state: listState goes back to 0. Loading
     * hot comments therefore clears an earlier error without a separate call. It does not refresh.
     */
    public void setHotComments(ArrayList<Comments> hotComments) {
        if (hotComments == null) {
            this.hotComments = new ArrayList<>();
        } else {
            this.hotComments = hotComments;
        }
        setListState(0);
    }

    /**
     * An empty id always refreshes. Otherwise only hotComments is searched, and
     * notifyDataSetChanged runs once for each hot comment whose comment id matches, so duplicates
     * refresh more than once and no match refreshes nothing.
     */
    public void refreshByCommentId(String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < hotComments.size(); i++) {
                if (hotComments.get(i).getCommentId().equals(commentId)) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the same toggle to both lists, because one comment can appear in hot and in latest
     * at once. The view is not refreshed here.
     */
    public void updatePraiseState(String commentId) {
        togglePraise(hotComments, commentId);
        togglePraise(latestComments, commentId);
    }
    /**
     * For every matching comment the flag flips and the count moves by one. Example: praised with
     * count 5 becomes unpraised with count 4 and an empty user id. Unpraised with count 5 becomes
     * praised with count 6, and the user id is set to the logged-in user's id. A null or empty
     * list is skipped.
     */
    private void togglePraise(ArrayList<Comments> comments, String commentId){
        if(comments==null||comments.size()<=0){
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(commentId)) {
                boolean isPraise = comments.get(i).isPraise();
                if (isPraise) {
                    comments.get(i).setUserId("");
                    comments.get(i).setPraiseCount(comments.get(i).getPraiseCount() - 1);
                } else {
                    comments.get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    comments.get(i).setPraiseCount(comments.get(i).getPraiseCount() + 1);
                }
                comments.get(i).setIsPraise(!isPraise);
            }
        }
    }

    /**
     * Removes the deleted reply, or the whole comment when the request has no reply id, from both
     * lists. No refresh is triggered here.
     */
    public void onReplyDeleted(CommentRequest mRequest){
        String commentId = mRequest.getCommentId();
        String replyId = mRequest.getReplyId();
        removeReply(hotComments,commentId,replyId);
        removeReply(latestComments,commentId,replyId);
    }
    /**
     * An empty replyId removes every comment whose id matches, while a non-empty one removes only
     * the first matching reply inside each matching comment. A null or empty list is skipped.
     */
    private void removeReply(ArrayList<Comments> comments, String commentId, String replyId){
        if(comments==null||comments.size()<=0){
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(commentId)) {
                // Stops at the first matching reply, so only one reply per comment is removed even
                // if ids repeat.
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < comments.get(i).getReplys().size(); j++) {
                        if (((Replys) comments.get(i).getReplys().get(j)).getReplyId().equals(replyId)) {
                            comments.get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                    comments.remove(i);
                }
            }
        }
    }

    /**
     * Appends the reply to each comment with a matching id in both lists, without a refresh. The
     * caller must call notifyDataSetChanged to show it.
     */
    public void onReplyAdded(String commentId, Replys reply){
        addReply(hotComments,commentId,reply);
        addReply(latestComments,commentId,reply);
    }
    /**
     * A null or empty list is skipped. Each match gets the reply appended at the end of its reply
     * list, so a comment listed twice in one list gets it twice.
     */
    private void addReply(ArrayList<Comments> comments, String commentId, Replys reply){
        if(comments==null||comments.size()<=0){
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(commentId)) {
                comments.get(i).getReplys().add(reply);
            }
        }
    }

    /**
     * Collapses any value to 0 or 1: 2 becomes 1, and 0 or -1 becomes 0. dynamic and its user must
     * be non-null when this is called.
     */
    public void setFollowState(int isFollow) {
        if (isFollow <= 0) {
            dynamic.getUser().setIsFollow(0);
        } else {
            dynamic.getUser().setIsFollow(1);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches the argument against getId of each hot comment, not against its comment id. An empty
     * argument always refreshes, and latestComments is not searched.
     */
    public void refreshByDynamicId(String dynamicId) {
        if (TextUtils.isEmpty(dynamicId)) {
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < hotComments.size(); i++) {
                if (hotComments.get(i).getId().equals(dynamicId)) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the inflater from the activity that is passed in, so that activity must not be null
     * here.
     */
    public CommentAdapter(Activity activity, ArrayList<Comments> hotComments, int fromType, PathInfo pathInfo) {
        super(pathInfo);
        this.activityRef = new WeakReference<>(activity);
        this.inflater = LayoutInflater.from(activityRef.get());
        // Routed through the setter so a null list becomes empty and listState starts at 0.
        setHotComments(hotComments);
        // The cast selects the ArrayList overload. The null then becomes an empty list, so
        // latestComments is never null.
        setLatestComments((ArrayList<Comments>) null);
        this.fromType = fromType;
        // Created up front because UnknowVH's click shows it and updateCallback dismisses it. Both
        // rely on the field being set.
        progressDialog = new MessageLoadingDialog(activity);
    }

    /**
     * The cast holds because every holder from buildViewHolder is a BaseViewHolder or a CommentVH.
     * Each of these implements bindData(position).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * View type 0 is the header, 1 and 5 are hot and latest comments, 2 is the error row, 3, 4 and
     * 6 are titles, and 7 is the pinned current comment. getItemViewType produces these codes.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The header class depends on getTrueType of the current Dynamic, so dynamic must
                // be non-null whenever a header row is created.
                switch (dynamic.getTrueType()){
                    case 0:
                        return new WordVH(inflater.inflate(R.layout.item_new_dynamic,parent,false), this);
                    case 1:
                        return new SongVH(inflater.inflate(R.layout.item_new_dynamic_song,parent,false), this);
                    case 2:
                        return new SongListVH(inflater.inflate(R.layout.item_new_dynamic_songlist,parent,false), this);
                    case 3:
                        return new ForwardWordVH(inflater.inflate(R.layout.item_new_dynamic_forward_word,parent,false), this);
                    case 4:
                        return new ForwardSongVH(inflater.inflate(R.layout.item_new_dynamic_forward_song,parent,false), this);
                    case 5:
                        return new ForwardSongListVH(inflater.inflate(R.layout.item_new_dynamic_forward_songlist,parent,false), this);
                    case 6:
                        return new DeleteVH(inflater.inflate(R.layout.item_new_dynamic_delete,parent,false), this);

                    // The plain video, merged-video and vlog headers are created once and then
                    // reused. pausePlayers, releasePlayers and setAutoPlayOwn can then always
                    // reach the single live player.
                    case 7:
                        if (null == mvHolder) {
                            mvHolder = new MvVH(inflater.inflate(R.layout.item_new_dynamic_mv, parent, false), this);
                        }
                        return mvHolder;
                    // Forwarded video headers are rebuilt on each create call, and the field keeps
                    // only the newest one for setAutoPlayForward.
                    case 8:
                        forwardMvHolder = new ForwardMV(inflater.inflate(R.layout.item_new_dynamic_forward_mv, parent, false), this);
                        return forwardMvHolder;
                    case 19:
                        if (null ==  mvsHolder) {
                            mvsHolder = new MvsVH(inflater.inflate(R.layout.item_new_dynamic_mvs, parent, false), this);
                        }
                        return mvsHolder;
                    case 20:
                        forwardMvsHolder  = new ForwardMVS(inflater.inflate(R.layout.item_new_dynamic_forward_mvs, parent, false), this);
                        return forwardMvsHolder;
                    case 22:
                        if (null ==  vlogHolder) {
                            vlogHolder = new VLOG(inflater.inflate(R.layout.item_new_dynamic_mvs, parent, false), this);
                        }
                        return vlogHolder;
                    case 23:
                        forwardVlogHolder  = new ForwardVLOG(inflater.inflate(R.layout.item_new_dynamic_forward_mvs, parent, false), this);
                        return forwardVlogHolder;
                    case 24:
                        return new FundingVH(inflater.inflate(R.layout.item_new_dynamic_funding, parent, false), this);
                    case 25:
                        return new ForwardFundingVH(inflater.inflate(R.layout.item_new_dynamic_forward_funding, parent, false), this);
                    // True types with no case, including 9 to 18 and 21, show the fallback that
                    // offers an app update.
                    default:
                        return new UnknowVH(inflater.inflate(R.layout.item_new_dynamic_unknow,parent,false),this);
                }
            case 1:
                // The false flag makes CommentVH resolve its comment from hotComments. Type 5
                // below passes true and reads latestComments.
                return new CommentVH(inflater.inflate(R.layout.item_dynamic_comment, parent, false), false, this);
            case 2:
                return new ErrVH(inflater.inflate(R.layout.item_err, parent, false), this);
            case 3:
                // Titles get their text and icon at creation. Types 3, 4 and 6 differ only in
                // these arguments, and bindData has nothing to update.
                return new TitleViewHolder(inflater.inflate(R.layout.adapter_comment_list_title_view, parent, false), "热门评论", R.drawable.hot_6990, this);
            case 4:
                return new TitleViewHolder(inflater.inflate(R.layout.adapter_comment_list_title_view, parent, false), "最新评论", R.drawable.comment_6990, this);
            case 5:
                return new CommentVH(inflater.inflate(R.layout.item_dynamic_comment, parent, false), true, this);
            case 6:
                return new TitleViewHolder(inflater.inflate(R.layout.adapter_comment_list_title_view, parent, false), "当前评论", R.drawable.comment_6990, this);
            case 7:
                return new CurrentVH(inflater.inflate(R.layout.item_dynamic_comment, parent, false), false, this);
        }

        // Reached for any view type outside 0 to 7 and shows a hot-list comment row.
        return new CommentVH(inflater.inflate(R.layout.item_dynamic_comment, parent, false), false, this);
    }

    /**
     * Set only by buildViewHolder. They stay null until a header of that type has been created,
     * and each field keeps one holder.
     */
    private MvVH mvHolder;
    private MvsVH mvsHolder;
    private ForwardMV forwardMvHolder;
    private ForwardMVS forwardMvsHolder;
    private VLOG vlogHolder;
    private ForwardVLOG forwardVlogHolder;

    //设置转发的视视频是否自动播放
    private boolean autoPlayForward = true;
    //设置自己的视频是否自动播放
    private boolean autoPlayOwn = true;

    /**
     * The flag changes only when a forwarded video holder exists. Only the first non-null one, in
     * the order MV, MVS, VLOG, is rebound at position 0, so calling this before any forwarded
     * header exists has no effect.
     */
    public void setAutoPlayForward(boolean autoPlayForward){
        if(forwardMvHolder!= null){
            this.autoPlayForward = autoPlayForward;
            forwardMvHolder.bindData(0);
        }else if(forwardMvsHolder!=null){
            this.autoPlayForward = autoPlayForward;
            forwardMvsHolder.bindData(0);
        }else if(forwardVlogHolder!=null){
            this.autoPlayForward = autoPlayForward;
            forwardVlogHolder.bindData(0);
        }
    }
    /**
     * Unlike the forwarded variant, every cached own-video holder that exists is rebound at
     * position 0 with the new flag. With no such holder the flag is left unchanged.
     */
    public void setAutoPlayOwn(boolean autoPlayOwn){
        if(mvHolder!= null){
            this.autoPlayOwn = autoPlayOwn;
            mvHolder.bindData(0);
        }
        if(mvsHolder!=null){
            this.autoPlayOwn = autoPlayOwn;
            mvsHolder.bindData(0);
        }
        if(vlogHolder!=null){
            this.autoPlayOwn = autoPlayOwn;
            vlogHolder.bindData(0);
        }
    }

    /**
     * Calls bindDetails on each cached own-video holder that exists. Forwarded video holders are
     * not touched.
     */
    public void releasePlayers(){
        if(mvHolder!=null){
            mvHolder.bindDetails();
        }
        if(mvsHolder!=null){
            mvsHolder.bindDetails();
        }
        if(vlogHolder!=null){
            vlogHolder.bindDetails();
        }
    }

    /**
     * Example in state 0 with a Dynamic, 3 hot, 2 latest and a current comment: 3 + 3 + 2 + 2 = 10
     * rows. With latest empty it would be 2 + 3 + 2 = 7. In either state 0 or 1 a null Dynamic
     * gives no header.
     */
    @Override
    public int getItemCount() {
        int currentCommentCount = 0;
        if (null != currentComment) {
            currentCommentCount = 2;
        }
        // The error state has a header and a title above the error row when a Dynamic exists, 3
        // rows in all. Without one it is just the error row.
        switch (listState) {
            case 1:
                return dynamic == null ? 1 : 3;
            case 0:
                int count = 0;
                if (dynamic != null) {
                    if (latestComments.isEmpty()) {
                        count = 2 + hotComments.size() + currentCommentCount;
                    } else {
                        count = 3 + hotComments.size() + latestComments.size() + currentCommentCount;
                    }
                }
                return count;
        }
        // For any state other than 0 and 1 the count ignores currentComment. It is otherwise the
        // same as state 0.
        int count = 0;
        if (dynamic != null) {
            if (latestComments.isEmpty()) {
                count = 2 + hotComments.size();
            } else {
                count = 3 + hotComments.size() + latestComments.size();
            }
        }
        return count;
    }

    /**
     * Must stay consistent with getItemCount and CommentVH.resolveComment. Example with no current
     * comment, 2 latest and 3 hot: position 0 is type 0, position 1 is type 3, positions 2 and 3
     * are type 5 (latest), position 4 is type 4, and positions 5 to 7 are type 1 (hot).
     */
    @Override
    public int getItemViewType(int position) {
        switch (listState) {
            case 0:
                if (position == 0) {
                    return 0;
                }
                // Without latest comments there is no type 3 title and no type 5 rows. Position 1
                // is the type 4 title and everything after it is a hot comment.
                if (currentComment == null) {
                    if (latestComments.isEmpty()) {
                        if (position == 1) {
                            return 4;
                        } else {
                            return 1;
                        }
                    } else {
                        if (position == 1) {
                            return 3;
                        } else if (position < latestComments.size() + 2) {
                            return 5;
                        } else if (position == latestComments.size() + 2) {
                            return 4;
                        } else {
                            return 1;
                        }

                    }
                }

                // With a current comment, positions 1 and 2 hold its title and row, and the same
                // pattern then starts at 3. Example with 2 latest: position 3 is type 3, positions
                // 4 and 5 are latest, position 6 is type 4, and positions 7 and beyond are hot.
                if (position == 1) {
                    return 6;
                } else if (position == 2) {
                    return 7;
                } else {
                    if (latestComments.isEmpty()) {
                        if (position == 3) {
                            return 4;
                        } else {
                            return 1;
                        }
                    } else {
                        if (position == 3) {
                            return 3;
                        } else if (position < latestComments.size() + 4) {
                            return 5;
                        } else if (position == latestComments.size() + 4) {
                            return 4;
                        }
                        return 1;
                    }
                }
            // In the error state without a Dynamic, every position maps to the error row. With
            // one, position 1 is the type 4 title and everything after it is the error row.
            case 1:
                if(dynamic==null){
                    return 2;
                }else{
                    if (position == 0) {
                        return 0;
                    } else if (position == 1) {
                        return 4;
                    } else {
                        return 2;//error
                    }
                }

        }

        // Fallback for any other state: header at 0 and hot comment rows after it.
        return position != 0 ? 1 : 0;
    }

    /**
     * Every holder decides its own content from the position. Comment holders also resolve which
     * comment they show.
     */
    public void bindHolder(BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindData(position);
    }

    @Override
    public void onStart(int type) {

    }

    /**
     * Share results are reported only for fromType 1001 and 1002, as 1 and 2 to StarCircleReport,
     * and for 1003 to the fan club reporter. Other fromType values report nothing.
     */
    @Override
    public void onComplete(int type, ShareCompleteInfo share_result) {
        if (fromType == 1001) {
            StarCircleReport.reportShare(1, type);
        } else if (fromType == 1002) {
            StarCircleReport.reportShare(2, type);
        }
        else if(fromType == 1003){
            FanclubUmsReporter.reportShareClick(type);
        }
    }

    @Override
    public void onCancel(int i, ShareCancel shareCancel) {

    }

    @Override
    public void onError(int i, ShareError shareError) {

    }

    /**
     * Wraps a CommnetTitleViewHolder that gets its fixed text and icon at construction, so binding
     * needs no work.
     */
    class TitleViewHolder extends BaseViewHolder{
        private CommnetTitleViewHolder titleHolder;

        public TitleViewHolder(View view,String title,int id ,PathInfo pathInfo) {
            super(view,pathInfo);
            titleHolder = new CommnetTitleViewHolder(view,title,id,pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Shared base for all header holders. It ties the generic dynamic holder to this adapter's
     * Dynamic, fromType, activity and action listener.
     */
    protected abstract class BaseVH extends DynamicBaseVH {
        protected Dynamic data;

        public BaseVH(Activity activity, View itemView, PathInfo pathInfo) {
            super(activity, itemView,pathInfo);

            // Clears the elevation state animator on API 21 and above, where the method exists.
            // Older devices have no such animator to remove.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setStateListAnimator(null);
            }
            // Every header holder is tagged with source type 1004 whatever this adapter's fromType
            // is.
            setSourceType(1004);
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
        }

        @Override
        public void bindData(int position) {
            // Each holder's "data = dynamic" and DynamicVH's binders read the holder's own dynamic
            // field, which hides the adapter's: it is the adapter's dynamic that the header shows.
            dynamic = CommentAdapter.this.dynamic;
            super.bindData(position);
        }

        /**
         * After the base report, the like event is forwarded as onDynamicClick, so the host
         * handles it through that callback.
         */
        @Override
        public void reportLike(Dynamic dynamic, int position) {
            super.reportLike(dynamic, position);
            if(actionListener!=null){
                actionListener.onDynamicClick(dynamic);
            }
        }

        /**
         * Each time the base hook runs, it is forwarded to the host as onDynamicLongClick.
         */
        @Override
        public void onDynamicBoundAt(Dynamic dynamic, int position) {
            super.onDynamicBoundAt(dynamic, position);
            if(actionListener!=null){
                actionListener.onDynamicLongClick(dynamic);
            }
        }

        /**
         * Replaces the base behaviour with openDetail, which opens only forwarded sources.
         */
        @Override
        public void onDynamicBound(Dynamic dynamic) {
            openDetail();
        }


        /**
         * Does nothing for a Dynamic that is not a forward. The id extra is taken from the
         * source's dynamic id, else its belong id, else its plain id. Example: a source with empty
         * dynamicId and belongId "88" sends id "88". If all three are empty, the intent is still
         * sent with no id extra.
         */
        public void openDetail() {
            if(data==null){
                return;
            }
            Intent intent = new Intent(activityRef.get(), DynamicDetailActivity.class);
            intent.putExtra("from", fromType);

            if (data.getForwardSrc() != null) {
                if(!TextUtils.isEmpty(data.getForwardSrc().getDynamicId())){
                    intent.putExtra("id", data.getForwardSrc().getDynamicId());
                }else if(!TextUtils.isEmpty(data.getForwardSrc().getBelongId())){
                    intent.putExtra("id", data.getForwardSrc().getBelongId());
                }else if(!TextUtils.isEmpty(data.getForwardSrc().getId())){
                    intent.putExtra("id", data.getForwardSrc().getId());
                }
                // 跳转被转发动态详情
                DynamicUmsReporter.reportDynamicClick(data.getForwardSrc(), SourcePathHelper.getPrePath(this));
                intent.putExtra("dynamicType", data.getForwardSrc().getDynamicType());
                startActivity(intent);
            }

        }

    }

    /**
     * Shown by UnknowVH's update-check click and dismissed at the start of updateCallback. The
     * forced-update branch uses a separate local dialog of the same type.
     */
    private MessageLoadingDialog progressDialog;

    /**
     * Receives update-check results started from UnknowVH. It first clears the checking dialog,
     * then shows an update dialog, a toast, or nothing.
     */
    private UpdateListener updateCallback = new UpdateListener() {
        @Override
        public void onUpdateStatus(int status, final UpdateInfo info) {

            // Dismissed before any branch runs, so the checking dialog never stays up whatever
            // status arrives.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (status) {
                // Statuses 3 and 7 build a fresh dialog each time, showing the offered version
                // name and description from info.
                case 3:
                case 7:
                    final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                    dialog.setMessage("更新提示");
                    dialog.setTitle("升级到" + info.versionName + "版本\n" + info.desc);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setExitText("确定");
                    dialog.setCancelText("取消");
                    // A forced update (forceUpdate 1) hides the cancel button and blocks back and
                    // outside touches. The only way out is the confirm button.
                    if (info.forceUpdate == 1) {
                        dialog.hideCancel();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                    }
                    dialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    dialog.setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            // Cancel stores the offered version name through
                            // ToolUtils.setUpdateVer, then dismisses the dialog and closes the
                            // updater instance.
                            ToolUtils.setUpdateVer(activityRef.get(), info.versionName);
                            dialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).exit();
                        }
                    });

                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // A forced update shows a new, non-cancelable progress dialog held in
                            // a local that shadows the adapter's field. The download then starts
                            // for both forced and optional updates.
                            if (info.forceUpdate == 1) {
                                MessageLoadingDialog progressDialog = new MessageLoadingDialog(activityRef.get());
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.showMessage("正在更新,请稍候...");
                            }
                            AutoUpdater.getInstance(MyApplication.getContext()).startDownload(info);
                        }
                    });
                    dialog.show();
                    break;
                // Status 2 shows a toast from the application context and closes the updater, with
                // no dialog.
                case 2:
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                // Status 6 reads the network-failure text from the activity, so the activity
                // reference must still be alive at this point.
                case 6:
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getString(R.string.http_fail_net));
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                // Any other status just closes the updater silently.
                default:
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
            }
        }
    };

    /**
     * Fallback header for unsupported true types. It shows a fixed message, and any tap on it
     * starts an app update check.
     */
    public class UnknowVH extends BaseVH {
        public UnknowVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView,pathInfo);
            bindViews(itemView);
            configureLayout(itemView);
            setupClicks();
        }

        private void configureLayout(View itemView) {
            // Forces the content area to 150 dp high and centres the text, whatever size the
            // layout file gives it.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(activityRef.get(), 150.0F));
            contentView.setLayoutParams(lp2);
            contentView.setGravity(Gravity.CENTER);
        }

        /**
         * The same listener is put on the content, the whole row, the expand area, the name and
         * the avatar, so any of them starts the check.
         */
        private void setupClicks() {
            contentView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);
            expandLayout.setOnClickListener(clickListener);
            nameText.setOnClickListener(clickListener);
            avatarView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only expandLayout's listener is removed, so repeat taps there do nothing while
                // the other areas can still start a check.
                UnknowVH.this.expandLayout.setOnClickListener(null);
                progressDialog.showMessage("正在检查,请稍候...");
                progressDialog.setCancelable(true);
                MyApplication.initUpdateApp(updateCallback);
            }
        };

        /**
         * The base content binding is skipped; the fixed text replaces the post content and the
         * more-menu is hidden. This is the only header holder that calls bindDetails instead of
         * bindItem.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindDetails();
            contentView.setText("当前版本不支持显示此条动态内容\n赶紧去升级客户端吧");
            moreLayout.setVisibility(View.GONE);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            actionText.setText("发布动态");
        }
    }


    /**
     * Header for a plain text post with optional images. findViews and setupClicks are empty here,
     * so only the base views are bound.
     */
    public class WordVH extends BaseVH{

        public WordVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
        }

        private void findViews(View itemView) {

        }

        private void setupClicks() {

        }

        /**
         * One image gets a single-column grid so it shows large, and two or more get three
         * columns. A null or empty list hides the grid.
         */
        @Override
        protected void bindImages() {
            ArrayList<Dynamic.DynamicImage> images = data.getImages();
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

        /**
         * The action label is set for image posts. A post with no images but a file name is shown
         * as a one-image grid built from that file name, and a post with neither has an empty
         * label and no grid.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            ArrayList<Dynamic.DynamicImage> images = data.getImages();
            if (images != null && !images.isEmpty()) {
                actionText.setText("分享图片");
            } else if(!TextUtils.isEmpty(data.getFileName())){
                actionText.setText("分享图片");
                photosList.setVisibility(View.VISIBLE);
                photosList.setLayoutManager(new GridLayoutManager(activityRef.get(),1));
                ArrayList<Dynamic.DynamicImage>list = new ArrayList<>();
                list.add(new Dynamic.DynamicImage(data.getFileName()));
                photosAdapter.setImages(list);
            } else {
                actionText.setText("");
                photosList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header for an own MV post. The adapter keeps one instance as mvHolder, and the host reaches
     * its player through setAutoPlayOwn, releasePlayers and pausePlayers.
     */
    public class MvVH extends BaseVH {

        /**
         * Public so that pausePlayers can read the MV id and playback time from the adapter.
         */
        public Dynamic_MV_JZVideoPlayerStandard player;
        private TextView titleView;

        public MvVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MV_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void setupClicks() {

        }

        /**
         * The play URL is derived from the post's belong id, and the duration is passed as stored.
         * The VLOG holders divide theirs by 1000.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);

            String url = NotchUtils.buildMvPlayUrl(data.getBelongId());

            // The report info, source path and activity-start holder are set before setUp so they
            // are in place when playback begins.
            player.setMvReportInfo(data);
            player.setFo(SourcePathHelper.getPrePath(MvVH.this));
            player.setCanStartActivity(MvVH.this);

            player.setUp(url, 0, 0, data.getDynamicName());
            player.setMVid(data.getBelongId());
            if (!TextUtils.isEmpty(data.getFileName())) {
                player.setThrumImg(data.getFileName());
            }
            player.setPlayNum(ToolUtils.getFormatNumber(data.getPlay()));
            player.setPlayDuration(data.getDuration());
            // The toolbar animation runs only when the auto-play setting is on and player.currentState is 3.
            // Auto-start below requires player.currentState not to be 3, so one bind never does both.
            if (SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
                player.setToolbarAnimation(true);
            } else {
                player.setToolbarAnimation(false);
            }
            hideSignLayout(data.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            // Posts of dynamic type 16 hide the title and get the share label. All other types
            // show the post name as a title and get the publish label.
            if(16 == data.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.getDynamicName());
            }

            if(16 == data.getDynamicType()){
                actionText.setText("分享视频");
            }else {
                actionText.setText("发布视频");
            }
            // Auto-start needs autoPlayOwn, the MV auto-play setting and player.currentState != 3.
            // JZVideoPlayer.releaseAllVideos() runs before the start attempt.
            if(autoPlayOwn&&SettingPrefs.isMvAutoPlay()&&player.currentState!=3){
                JZVideoPlayer.releaseAllVideos();
                autoPlayIfWifi(url);
            }
        }

        /**
         * Runs only with a network connection. A stored seek position above 0 is applied first, so
         * a resumed video starts there, and the player starts only when the network type is
         * exactly "wifi". On any other network nothing plays, but the seek position has still been
         * set.
         */
        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }
    }



    /**
     * Header for a forwarded MV. Its player and texts describe the forward source, while the
     * surrounding header still shows the forwarding Dynamic.
     */
    public class ForwardMV extends BaseVH {

        private Dynamic_MV_JZVideoPlayerStandard player;
        private TextView titleView;

        public ForwardMV(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MV_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void setupClicks() {

        }

        /**
         * Everything from the player setup onward needs a forward source. Without one, only the
         * base binding and the action label remain.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if (data.getForwardSrc() != null) {
                    String url = NotchUtils.buildMvPlayUrl(data.getForwardSrc().getBelongId());

                    // Report info is given the forwarding Dynamic itself, while the URL, id,
                    // thumbnail, play count and duration all come from the forward source.
                    player.setMvReportInfo(data);
                    player.setFo(SourcePathHelper.getPrePath(ForwardMV.this));
                    player.setCanStartActivity(ForwardMV.this);

                    player.setUp(NotchUtils.buildMvPlayUrl(data.getForwardSrc().getBelongId()), 0, 0, data.getForwardSrc().getDynamicName());
                    player.setMVid(data.getForwardSrc().getBelongId());
                    if (!TextUtils.isEmpty(data.getForwardSrc().getFileName())) {
                        player.setThrumImg(data.getForwardSrc().getFileName());
                    }
                    player.setPlayNum(ToolUtils.getFormatNumber(data.getForwardSrc().getPlay()));
                    player.setPlayDuration(data.getForwardSrc().getDuration());

                String fromUser = "";
                String content = "";
                if (data.getForwardSrc().getUser() != null) {
                    String from = data.getForwardSrc().getUser().getName();
                    // The author token passed to setRichContent ahead of the text. Example: id 42
                    // and name Lin give @{{"id":42,"name":"Lin"}}@. Quotes and backslashes in the
                    // name are escaped, and the token stays empty without a forwarded user.
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                }

                // Guillemets are stripped from the source name before it is wrapped again. A name
                // 《Rain》 therefore shows as 《Rain》 once, not twice.
                String videoName = data.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                // With no source text the line reads author plus a publish or share phrase with
                // the name. With text, type 16 shows author, colon and the text, and other types
                // show the phrase, a dash, then the text.
                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);

                    if(16 == data.getForwardSrc().getDynamicType()){
                        buildContentText(forwardSrcContent, fromUser + "分享视频《"+videoName+"》", data.isEssenceEd(), isContentVisible(data, position));
                    }else {
                        buildContentText(forwardSrcContent, fromUser + "发布视频《"+videoName+"》", data.isEssenceEd(), isContentVisible(data, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    content = data.getForwardSrc().getContent();
                    if(16 == data.getForwardSrc().getDynamicType()){
                        buildContentText(forwardSrcContent, fromUser + ": " + content , data.isEssenceEd(), isContentVisible(data, position));
                    }else {
                        buildContentText(forwardSrcContent, fromUser + "发布视频《"+videoName+"》- " + content , data.isEssenceEd(), isContentVisible(data, position));
                    }

                }
                // Forwarded videos auto-start under autoPlayForward.
                if(autoPlayForward&&SettingPrefs.isMvAutoPlay()&&player.currentState!=3){
                    JZVideoPlayer.releaseAllVideos();
                    autoPlayIfWifi(url);
                }
            }
            actionText.setText("转发动态");
        }

        /**
         * Same rules as MvVH.autoPlayIfWifi, applied to this holder's player.
         */
        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }

    }

    /**
     * Header for a forwarded text post. The forward-source line combines the source author token
     * with a label from getForwardTypeLabel.
     */
    public class ForwardWordVH extends BaseVH{
        public ForwardWordVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {

        }

        private void setupClicks() {

        }

        /**
         * Without a forward source the source line is left as the base binding drew it. Only the
         * action label is then set.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);

            if(null != data.getForwardSrc()){
                String fromUser ="";
                String content ="";
                if(data.getForwardSrc().getUser()!=null){
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                }

                // getForwardTypeLabel gets false when the source has no text and true when it has
                // text, and the text is then appended right after the label.
                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    String forwardString = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString, data.isEssenceEd(), isContentVisible(data, position));

                } else {
                    String forwardString = getForwardTypeLabel(true);
                    content = data.getForwardSrc().getContent();
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString +  content, data.isEssenceEd(), isContentVisible(data, position));
                }
            }
            actionText.setText(new StringBuilder("转发动态"));
        }

    }


    /**
     * Header for an own vlog. It is cached as vlogHolder and, unlike MvVH, its player can jump to
     * the full vlog screen.
     */
    public class VLOG extends BaseVH {

        public Dynamic_MVS_JZVideoPlayerStandard player;
        private TextView titleView;

        public VLOG(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            // Base views are bound before findViews here, the reverse of MvVH. Nothing in
            // findViews depends on the base views.
            bindViews(itemView);
            findViews(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void setupClicks() {

            // Both jump forms parse the belong id with Integer.valueOf, which throws
            // NumberFormatException for a non-numeric id. The one-argument form passes -1L as the
            // seek position, and the other passes the player's position on.
            player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int position) {
                    VlogEntity entity = new VlogEntity(Integer.valueOf(data.getBelongId()));
                    ActivityUtils.toVlogPlayActivity(VLOG.this, entity, -1L);
                }

                @Override
                public void onJump(int position, long seekPosition) {
                    VlogEntity entity = new VlogEntity(Integer.valueOf(data.getBelongId()));
                    ActivityUtils.toVlogPlayActivity(VLOG.this, entity, seekPosition);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);

            // The vlog URL comes from VlogEntity rather than the MV URL builder used by the MV
            // holders.
            String url = VlogEntity.getPlayUrl(data.getBelongId());

            player.setMvReportInfo(data);
            player.setFo(SourcePathHelper.getPrePath(VLOG.this));
            player.setCanStartActivity(VLOG.this);

            player.setUp(url, 0, 0, data.getDynamicName());
            player.setMVid(data.getBelongId());
            if (!TextUtils.isEmpty(data.getFileName())) {
                player.setThrumImg(data.getFileName());
            }
            player.setPlayNum(ToolUtils.getFormatNumber(data.getPlay()));

            // Divides by 1000 before handing the duration to the player. For example, 95000
            // becomes 95. The MV and MVS holders pass the raw value.
            player.setPlayDuration( data.getDuration() / 1000L);

            // The player's width-to-height rate is never below 1. Example: a rate of 0.5625 is
            // raised to 1, while 1.78 is kept.
            float wh = VideoModel.getRate(data.getScreenType());
            if (wh < 1) {
                wh = 1;
            }
            player.setWH(wh);

            if (SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
                player.setToolbarAnimation(true);
            } else {
                player.setToolbarAnimation(false);
            }
            hideSignLayout(data.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if(16 == data.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.getDynamicName());
            }

            if(16 == data.getDynamicType()){
                actionText.setText("分享Vlog视频");
            }else {
                actionText.setText("发布Vlog视频");
            }
            if(autoPlayOwn&&SettingPrefs.isMvAutoPlay()&&player.currentState!= 3){
                JZVideoPlayer.releaseAllVideos();
                autoPlayIfWifi(url);
            }
        }

        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }
    }

    /**
     * Header for a forwarded vlog. It combines the vlog player setup with the forward-source text
     * of ForwardMV.
     */
    public class ForwardVLOG extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard player;
        private TextView titleView;

        public ForwardVLOG(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        /**
         * Jumps use the forward source's belong id. Integer.valueOf throws on a non-numeric id,
         * and a null source throws when the jump runs.
         */
        private void setupClicks() {
            player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int position) {
                    VlogEntity entity = new VlogEntity( Integer.valueOf(data.getForwardSrc().getBelongId()));
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, entity, -1L);
                }

                @Override
                public void onJump(int position, long seekPosition) {
                    VlogEntity entity = new VlogEntity( Integer.valueOf(data.getForwardSrc().getBelongId()));
                    ActivityUtils.toVlogPlayActivity(ForwardVLOG.this, entity, seekPosition);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if (data.getForwardSrc() != null) {

                String url = VlogEntity.getPlayUrl(data.getForwardSrc().getBelongId());

                player.setMvReportInfo(data);
                player.setFo(SourcePathHelper.getPrePath(ForwardVLOG.this));
                player.setCanStartActivity(ForwardVLOG.this);
                player.setUp(url, 0, 0, data.getForwardSrc().getDynamicName());
                player.setMVid(data.getForwardSrc().getBelongId());

                if (!TextUtils.isEmpty(data.getForwardSrc().getFileName())) {
                    player.setThrumImg(data.getForwardSrc().getFileName());
                }

                player.setPlayNum(ToolUtils.getFormatNumber(data.getForwardSrc().getPlay()));
                // As in VLOG, the forward source's duration is divided by 1000 and its rate is
                // raised to at least 1.
                player.setPlayDuration(data.getForwardSrc().getDuration() / 1000L);

                float wh = VideoModel.getRate(data.getForwardSrc().getScreenType());
                if (wh < 1) {
                    wh = 1;
                }

                player.setWH(wh);

                String fromUser = "";
                String content = "";
                if (data.getForwardSrc().getUser() != null) {
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                }

                // Same text rules as ForwardMV, with vlog wording in the phrase.
                String videoName = data.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);

                    if (16 == data.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, fromUser + "分享Vlog视频《" + videoName + "》", data.isEssenceEd(), isContentVisible(data, position));
                    } else {
                        buildContentText(forwardSrcContent, fromUser + "发布Vlog视频《" + videoName + "》", data.isEssenceEd(), isContentVisible(data, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    content = data.getForwardSrc().getContent();
                    if (16 == data.getForwardSrc().getDynamicType()) {
                        buildContentText(forwardSrcContent, fromUser + ": " + content, data.isEssenceEd(), isContentVisible(data, position));
                    } else {
                        buildContentText(forwardSrcContent, fromUser + "发布Vlog视频《" + videoName + "》- " + content, data.isEssenceEd(), isContentVisible(data, position));
                    }

                }
                if(autoPlayForward&&SettingPrefs.isMvAutoPlay()&&player.currentState!= 3){
                    JZVideoPlayer.releaseAllVideos();
                    autoPlayIfWifi(url);
                }
            }
            actionText.setText("转发动态");
        }

        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }

    }

    /**
     * Header for an own merged-video post. It is cached as mvsHolder, and its jump opens the
     * video-record player with the whole Dynamic.
     */
    public class MvsVH extends BaseVH {

        public Dynamic_MVS_JZVideoPlayerStandard player;
        private TextView titleView;

        public MvsVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            bindViews(itemView);
            findViews(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void setupClicks() {
            // Both jump forms wrap the current Dynamic in a VideoRecordEntity. The one-argument
            // form passes -1L as the seek position.
            player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int position) {
                    ActivityUtils.toVideoRecordPlayerActivity((Context) activityRef.get(), new VideoRecordEntity(data), -1L);
                }

                @Override
                public void onJump(int position, long seekPosition) {
                    ActivityUtils.toVideoRecordPlayerActivity((Context) activityRef.get(), new VideoRecordEntity(data), seekPosition);
                }
            });
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            // Uses the MV URL builder like MvVH, but adds the width-to-height rate raised to at
            // least 1, as the vlog holders do.
            String url = NotchUtils.buildMvPlayUrl(data.getBelongId());
            player.setMvReportInfo(data);
            player.setFo(SourcePathHelper.getPrePath(MvsVH.this));
            player.setCanStartActivity(MvsVH.this);

            player.setUp(url, 0, 0, data.getDynamicName());
            player.setMVid(data.getBelongId());

            if (!TextUtils.isEmpty(data.getFileName())) {
                player.setThrumImg(data.getFileName());
            }
            player.setPlayNum(ToolUtils.getFormatNumber(data.getPlay()));
            // The duration goes to the player undivided, unlike the vlog holders.
            player.setPlayDuration(data.getDuration());

            float wh = VideoModel.getRate(data.getScreenType());
            if(wh < 1){
                wh =1;
            }
            player.setWH(wh);

            if (SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
                player.setToolbarAnimation(true);
            } else {
                player.setToolbarAnimation(false);
            }
            hideSignLayout(data.getUser().getSignDays());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if(16 == data.getDynamicType()){
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.getDynamicName());
            }

            if(16 == data.getDynamicType()){
                actionText.setText("分享合拍视频");
            }else {
                actionText.setText("发布合拍视频");
            }
            if(autoPlayOwn&&SettingPrefs.isMvAutoPlay()&&player.currentState!= 3){
                JZVideoPlayer.releaseAllVideos();
                autoPlayIfWifi(url);
            }
        }

        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }
    }

    /**
     * Header for a forwarded merged video. The jump target and all player values come from the
     * forward source.
     */
    public class ForwardMVS extends BaseVH {

        private Dynamic_MVS_JZVideoPlayerStandard player;
        private TextView titleView;

        public ForwardMVS(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
            bindForwardView(itemView);
        }

        private void findViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            player = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        private void setupClicks() {
            player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int position) {
                    // The entity wraps the forward source, not the forwarding Dynamic, so the
                    // full-screen player opens the original video.
                    ActivityUtils.toVideoRecordPlayerActivity((Context) activityRef.get(), new VideoRecordEntity(data.getForwardSrc()), -1L);
                }

                @Override
                public void onJump(int position, long seekPosition) {
                    ActivityUtils.toVideoRecordPlayerActivity((Context) activityRef.get(), new VideoRecordEntity(data.getForwardSrc()), seekPosition);
                }
            });
        }

        /**
         * The player and the text line need a forward source; without one only the base binding
         * and the action label apply.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if (data.getForwardSrc() != null) {
                String url = NotchUtils.buildMvPlayUrl(data.getForwardSrc().getBelongId());
                player.setMvReportInfo(data);
                player.setFo(SourcePathHelper.getPrePath(ForwardMVS.this));
                player.setCanStartActivity(ForwardMVS.this);
                player.setUp(NotchUtils.buildMvPlayUrl(data.getForwardSrc().getBelongId()), 0, 0, data.getForwardSrc().getDynamicName());
                player.setMVid(data.getForwardSrc().getBelongId());

                if (!TextUtils.isEmpty(data.getForwardSrc().getFileName())) {
                    player.setThrumImg(data.getForwardSrc().getFileName());
                }

                player.setPlayNum(ToolUtils.getFormatNumber(data.getForwardSrc().getPlay()));
                player.setPlayDuration(data.getForwardSrc().getDuration());

                float wh = VideoModel.getRate(data.getForwardSrc().getScreenType());
                if(wh < 1){
                    wh = 1;
                }

                player.setWH(wh);

                String fromUser = "";
                String content = "";
                if (data.getForwardSrc().getUser() != null) {
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                }

                String videoName = data.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    forwardSrcContent.setVisibility(View.VISIBLE);

                    if(16 == data.getForwardSrc().getDynamicType()){
                        buildContentText(forwardSrcContent, fromUser + "分享合拍视频《"+videoName+"》", data.isEssenceEd(), isContentVisible(data, position));
                    }else {
                        buildContentText(forwardSrcContent, fromUser + "发布合拍视频《"+videoName+"》", data.isEssenceEd(), isContentVisible(data, position));
                    }
                } else {
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    content = data.getForwardSrc().getContent();
                    if(16 == data.getForwardSrc().getDynamicType()){
                        buildContentText(forwardSrcContent, fromUser + ": " + content , data.isEssenceEd(), isContentVisible(data, position));
                    }else {
                        buildContentText(forwardSrcContent, fromUser + "发布合拍视频《"+videoName+"》- " + content , data.isEssenceEd(), isContentVisible(data, position));
                    }

                }
                if(autoPlayForward&&SettingPrefs.isMvAutoPlay()&&player.currentState!= 3){
                    JZVideoPlayer.releaseAllVideos();
                    autoPlayIfWifi(url);
                }
            }
            actionText.setText("转发动态");
        }

        public void autoPlayIfWifi(String url) {
            if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
                String currentNetwork = NetWorkUtil.getNetworkType(activityRef.get());
                KGLog.d("debug", "seekPosition -->" + seekPosition);
                if (seekPosition > 0) {
                    player.seekToInAdvance = seekPosition;
                }
                if (currentNetwork.equals("wifi")) {
                    player.startVideo();
                    MvAnalytics.reportWholeMvPlay();
                }
            }
        }
    }

    /**
     * Header for a song post. It shows either a swipeable photo carousel or a single cover, plus
     * play controls tied to the shared player state.
     */
    public class SongVH extends BaseVH {
        private ViewGroup itemLayout;
        private PointWidget pointWidget;
        private TextView nameText;
        private TextView singerText;
        private FrescoDraweeView coverImage;
        private ImageView playIcon;
        private ProgressBar loadingBar;
        private RecyclerView photoList;
        private TextView lookBigPhoto;
        private PagerSnapHelper snapHelper;
        private DynamicSongPhotoAdapter photoAdapter;

        public SongVH(final View itemView,PathInfo pathInfo) {
            super(activityRef.get(),itemView,pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
        }

        private void findViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.loading_song);
            nameText = (TextView) itemView.findViewById(R.id.song_name);
            singerText = (TextView) itemView.findViewById(R.id.tv_singer);
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_song_photos);
            pointWidget = (PointWidget) itemView.findViewById(R.id.pointWidget);
            lookBigPhoto = (TextView) itemView.findViewById(R.id.look_big_photo);

            // A horizontal list with a PagerSnapHelper gives one photo per swipe. The scroll
            // listener in setupClicks keeps the dots in step.
            photoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoList);
            photoAdapter = new DynamicSongPhotoAdapter(SongVH.this, null);
            // Tapping a photo only sends the original-image report for this Dynamic; it does not
            // open a pager.
            photoAdapter.setPhotoSelectListener(new DynamicImageAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(Dynamic.DynamicImage image) {
                    DynamicUmsReporter.reportViewOriginalOnly(data.getId());
                }
            });
            photoList.setAdapter(photoAdapter);
        }

        private void setupClicks() {

            // Opens the image pager with one URL: the post background image, or the author's photo
            // when there is none. The debounced listener filters out quick repeat taps.
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SongVH.this.getContext(), ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<>();
                    if (TextUtils.isEmpty(data.getBgImage())) {
                        urls.add(data.getUser().getPhoto());
                    } else {
                        urls.add(data.getBgImage());
                    }
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    SongVH.this.startActivity(intent);
                    DynamicUmsReporter.reportViewOriginalOnly(data.getId());
                }
            });
            // When the carousel settles on a page, the dot for that page index is selected.
            photoList.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
                    pointWidget.setPoint(position);
                }

                @Override
                public void onStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled2(RecyclerView recyclerView, int dx, int dy) {
                }
            }));

            // Item callbacks from the photo adapter are passed on as a click on the song row, so
            // the photos behave like the rest of the row.
            photoAdapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder holder) {
                    itemLayout.performClick();
                }
            });
            // Opens the song detail or player screen. The song is put in as the next song only
            // when it is not already the current song, so tapping the playing song only opens the
            // screen. A song with no user gets an empty User first.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    Song song = data.getSong();
                    if (song == null) {
                        return;
                    }
                    if (song.getUser()==null) {
                        song.setUser(new User());
                    }
                    ToolUtils.toMusicDetailOrPlayer(activityRef.get(),song);
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        markPlayPage(song);
                        playSong(song);
                    }
                }
            });
            // Unlike the row click, the play button always marks the play page and inserts the
            // song as next, even when it is already current.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    Song song = data.getSong();
                    if (song == null) {
                        return;
                    }
                    if (song.getUser()==null) {
                        song.setUser(new User());
                    }
                    markPlayPage(song);
                    playSong(song);
                }
            });
        }

        /**
         * The shared photo grid is always hidden for song posts. With images, the carousel
         * replaces the cover and the dots appear only for two or more photos. Without images, the
         * cover shows the background image or the author's photo, and the enlarge button appears
         * only for a real background image.
         */
        @Override
        protected void bindImages(){
            photosList.setVisibility(View.GONE);
            if(data.getImages()!=null&&data.getImages().size()>0){
                coverImage.setVisibility(View.GONE);
                lookBigPhoto.setVisibility(View.GONE);
                photoList.setVisibility(View.VISIBLE);
                photoAdapter.setData(data.getImages());
                photoAdapter.notifyDataSetChanged();
                if(data.getImages().size()>1){
                    pointWidget.setVisibility(View.VISIBLE);
                    pointWidget.clearPoints();
                    pointWidget.setPointCount(data.getImages().size());
                    pointWidget.setItemPadding(ToolUtils.dip2px(getContext(), 2.0F), 0, 0, 0);
                    pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                    // Keeps the selected dot after a rebind. Example: swiped to the third photo,
                    // findSnapView returns that page and dot 2 is selected. With no laid-out page
                    // the dots reset to 0.
                    RecyclerView.LayoutManager layoutManager = photoList.getLayoutManager();
                    View snapView = snapHelper.findSnapView(layoutManager);
                    int snapPosition = 0;
                    if (snapView != null) {
                        snapPosition = layoutManager.getPosition(snapView);
                    }
                    pointWidget.setPoint(snapPosition);
                }else {
                    pointWidget.setVisibility(View.GONE);
                }
            }else {
                photoList.setVisibility(View.GONE);
                pointWidget.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(data.getBgImage())) {
                    coverImage.setCustomImgUrl(data.getUser().getPhoto());
                    lookBigPhoto.setVisibility(View.GONE);
                } else {
                    coverImage.setCustomImgUrl(data.getBgImage());
                    lookBigPhoto.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
                // The cover is set again with setImageURI, with the same background-or-photo
                // fallback, even when the carousel hides it.
                coverImage.setImageURI(TextUtils.isEmpty(data.getBgImage())? data.getUser().getPhoto() : data.getBgImage());
                updatePlayIcon(data.getSong());
                // Type 16 shows the stored singer name, or hides the singer line when it is empty.
                // Other types show the author's name only for the codes fc, yc and bz, each with
                // its own label, and fall back to the plain single label with the singer line
                // hidden.
                if(data.getDynamicType()== 16){
                    actionText.setText("分享单曲");
                    nameText.setText(data.getDynamicName());
                    if (!TextUtils.isEmpty(data.getSinger())){
                        singerText.setText(data.getSinger());
                        singerText.setVisibility(View.VISIBLE);
                    }else {
                        singerText.setVisibility(View.GONE);
                    }
                }else{
                    nameText.setText(data.getDynamicName());
                    String type = "单曲";
                    if("fc".equals(data.getType())){
                        singerText.setVisibility(View.VISIBLE);
                        singerText.setText(data.getUser().getName());
                        type = "翻唱";
                    }else if("yc".equals(data.getType())){
                        singerText.setVisibility(View.VISIBLE);
                        singerText.setText(data.getUser().getName());
                        type = "原创";
                    }else if("bz".equals(data.getType())){
                        singerText.setVisibility(View.VISIBLE);
                        singerText.setText(data.getUser().getName());
                        type = "伴奏";
                    }else {
                        singerText.setVisibility(View.GONE);
                    }
                    actionText.setText("发布"+type);
                }
        }

        /**
         * A null song leaves the icon untouched. The pause icon appears only when this song equals
         * the player's current song and the player state is 3 or 5; any other case shows the play
         * icon.
         */
        private void updatePlayIcon(Song song) {
            if (song == null) {
                return;
            }
            Song currentSong = PlayerController.fetchCurrentSong();
            if (currentSong == null || !currentSong.equals(song)) {
                showPlayIcon();
            } else {
                switch (PlayerController.getPlayerState()) {
                    case 3:
                        showPauseIcon();
                        break;
                    case 5:
                        showPauseIcon();
                        break;
                    default:
                        showPlayIcon();
                        break;

                }
            }
        }
        /**
         * Both icon helpers hide the loading bar and only swap the drawable, so the button stays
         * visible either way.
         */
        private void showPlayIcon() {
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void showPauseIcon() {
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }

    /**
     * Header for a forwarded song. Photos, cover, names and playback all come from the forward
     * source, while the surrounding header belongs to the forwarding Dynamic.
     */
    public class ForwardSongVH extends BaseVH {
        private ViewGroup itemLayout;
        private PointWidget pointWidget;
        private TextView nameText;
        private TextView singerText;
        private FrescoDraweeView coverImage;
        private ImageView playIcon;
        private ProgressBar loadingBar;
        private RecyclerView photoList;
        private TextView lookBigPhoto;
        private PagerSnapHelper snapHelper;
        private DynamicSongPhotoAdapter photoAdapter;

        public ForwardSongVH(final View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.loading_song);
            nameText = (TextView) itemView.findViewById(R.id.song_name);
            singerText = (TextView) itemView.findViewById(R.id.tv_singer);
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_song_photos);
            pointWidget = (PointWidget) itemView.findViewById(R.id.pointWidget);
            lookBigPhoto = (TextView) itemView.findViewById(R.id.look_big_photo);

            photoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoList);

            // Unlike SongVH, no photo-select listener is set, so tapping a photo sends no
            // original-image report.
            photoAdapter = new DynamicSongPhotoAdapter(ForwardSongVH.this, null);
            photoList.setAdapter(photoAdapter);
        }

        /**
         * The enlarge button reads the forward source without a null check. It is only made
         * visible when the source has a background image, which holds the source non-null.
         */
        private void setupClicks() {
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ForwardSongVH.this.getContext(), ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<>();
                    if (TextUtils.isEmpty(data.getForwardSrc().getBgImage())) {
                        urls.add(data.getForwardSrc().getUser().getPhoto());
                    } else {
                        urls.add(data.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    ForwardSongVH.this.startActivity(intent);
                }
            });
            photoList.addOnScrollListener(new SnapScrollListener(snapHelper, new SnapScrollListener.SnapListener() {
                @Override
                public void onSnapped(int position) {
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
                    itemLayout.performClick();
                }
            });

            // Both click handlers return early without a forward source or its song. After that
            // they mirror SongVH: the row click skips the insert when the song is already current,
            // and the play button always inserts.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    if(data.getForwardSrc()==null){
                        return;
                    }
                    Song song = data.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }
                    if (song.getUser()==null) {
                        song.setUser(new User());
                    }
                    ToolUtils.toMusicDetailOrPlayer(activityRef.get(),song);
                    if (!song.equals(PlayerController.fetchCurrentSong())) {
                        markPlayPage(song);
                        playSong(song);
                    }
                }
            });
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    if(data.getForwardSrc()==null){
                        return;
                    }
                    Song song = data.getForwardSrc().getSong();
                    if (song == null) {
                        return;
                    }
                    if (song.getUser()==null) {
                        song.setUser(new User());
                    }
                    markPlayPage(song);
                    playSong(song);
                }
            });
        }

        /**
         * onBind calls this before its forward-source check; without a forward source only the
         * shared grid is hidden. Nothing is shown when forwardPhotosList is absent. The shared
         * forward grid is hidden and the photos go to this holder's pager.
         */
        @Override
        protected void bindForwardImages(int position) {
            if (null != forwardPhotosList) {
                forwardPhotosList.setVisibility(View.GONE);
                if (data.getForwardSrc() == null) {
                    return;
                }
                ArrayList<Dynamic.DynamicImage> images = data.getForwardSrc().getImages();
                if (images != null && !images.isEmpty()) {

                    coverImage.setVisibility(View.GONE);
                    lookBigPhoto.setVisibility(View.GONE);
                    photoList.setVisibility(View.VISIBLE);
                    photoAdapter.setData(images);
                    photoAdapter.notifyDataSetChanged();
                    if (images.size() > 1) {
                        pointWidget.setVisibility(View.VISIBLE);
                        pointWidget.clearPoints();
                        pointWidget.setPointCount(images.size());
                        pointWidget.setItemPadding(ToolUtils.dip2px(getContext(), 2.0F), 0, 0, 0);
                        pointWidget.setImageResource(R.drawable.song_photo_point_selector);
                        RecyclerView.LayoutManager layoutManager = photoList.getLayoutManager();
                        View snapView = snapHelper.findSnapView(layoutManager);
                        int snapPosition = 0;
                        if (snapView != null) {
                            snapPosition = layoutManager.getPosition(snapView);
                        }
                        pointWidget.setPoint(snapPosition);
                    } else {
                        pointWidget.setVisibility(View.GONE);
                    }
                } else {
                    photoList.setVisibility(View.GONE);
                    pointWidget.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(data.getForwardSrc().getBgImage())) {
                        lookBigPhoto.setVisibility(View.GONE);
                        coverImage.setImageURI(data.getForwardSrc().getUser().getPhoto());
                    } else {
                        lookBigPhoto.setVisibility(View.VISIBLE);
                        coverImage.setImageURI(data.getForwardSrc().getBgImage());
                    }
                }
            }
        }

        /**
         * Source text, name, singer and play icon are filled only when a forward source exists.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if(null != data.getForwardSrc()){
                String fromUser ="";
                String content ="";
                if(data.getForwardSrc().getUser()!=null){
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());

                }

                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                String forwardString = getForwardTypeLabel(false);
                forwardSrcContent.setVisibility(View.VISIBLE);
                buildContentText(forwardSrcContent, fromUser + forwardString, data.isEssenceEd(), isContentVisible(data, position));

            } else {
                String forwardString = getForwardTypeLabel(true);
                content = data.getForwardSrc().getContent();
                forwardSrcContent.setVisibility(View.VISIBLE);
                buildContentText(forwardSrcContent, fromUser + forwardString +  content, data.isEssenceEd(), isContentVisible(data, position));

            }
                nameText.setText(data.getForwardSrc().getDynamicName());

                // The singer line shows only for a type-16 source with a non-empty singer;
                // otherwise it is hidden.
                if(data.getForwardSrc().getDynamicType()== 16&& !TextUtils.isEmpty(data.getForwardSrc().getSinger())){
                    singerText.setText(data.getForwardSrc().getSinger());
                    singerText.setVisibility(View.VISIBLE);
                }else {
                    singerText.setVisibility(View.GONE);
                }
                updatePlayIcon(data.getForwardSrc().getSong());
            }
            actionText.setText(new StringBuilder("转发动态"));
        }
        /**
         * Same rule as SongVH.updatePlayIcon, applied to the forward source's song.
         */
        private void updatePlayIcon(Song song) {
            if (song == null) {
                return;
            }
            Song currentSong = PlayerController.fetchCurrentSong();
            if (currentSong == null || !currentSong.equals(song)) {
                showPlayIcon();
            } else {
                switch (PlayerController.getPlayerState()) {
                    case 3:
                        showPauseIcon();
                        break;
                    case 5:
                        showPauseIcon();
                        break;
                    default:
                        showPlayIcon();
                        break;

                }
            }
        }
        private void showPlayIcon() {
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.play_dynamic_44_6999);
        }

        private void showPauseIcon() {
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.pause_dynamic_44_6999);
        }
    }

    /**
     * Header for a forwarded funding post. It shows the source cover and participant count, and
     * appends a tappable bracketed topic name to the source line.
     */
    public class ForwardFundingVH extends BaseVH{
        private TextView joinCountText;
        private FrescoDraweeView coverImage;
        private TextView lookBigPhoto;
        /**
         * Opens the topic screen built from the forward source's name, URL and file name, with id
         * "-1" and type 21301. It draws in the skin colour without an underline. A missing Dynamic
         * or source makes the tap do nothing.
         */
        private ClickableSpan topicSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(data!=null&&data.getForwardSrc()!=null){
                    Topic topic = new Topic<>("-1", data.getForwardSrc().getDynamicName(), data.getForwardSrc().getUrl(), data.getForwardSrc().getFileName(), -1L, null);
                    topic.setShareImageUrl(data.getForwardSrc().getFileName());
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
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            lookBigPhoto = (TextView) itemView.findViewById(R.id.look_big_photo);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.cover);
            joinCountText = (TextView) itemView.findViewById(R.id.join_count);
        }

        /**
         * The enlarge button is registered here, but the shown code never changes its visibility.
         */
        private void setupClicks() {
            // Runs after initViews, so expandLayout is left with no click listener.
            expandLayout.setOnClickListener(null);
            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ForwardFundingVH.this.getContext(), ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<>();
                    if (TextUtils.isEmpty(data.getForwardSrc().getBgImage())) {
                        urls.add(data.getForwardSrc().getUser().getPhoto());
                    } else {
                        urls.add(data.getForwardSrc().getBgImage());
                    }
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    ForwardFundingVH.this.startActivity(intent);
                }
            });
        }

        /**
         * The shared forward grid is hidden, and the cover comes from the source's file name
         * instead of its image list.
         */
        @Override
        protected void bindForwardImages(int position) {
            if (null != forwardPhotosList) {
                forwardPhotosList.setVisibility(View.GONE);
            }
            if(data.getForwardSrc()!=null){
                coverImage.setImageURI(data.getForwardSrc().getFileName());
            }
        }

        /**
         * Without a forward source the label, count and topic span are skipped, but the action
         * label and the dimmed share count are still applied.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if(null != data.getForwardSrc()){
                String fromUser ="";
                String content ="";
                if(data.getForwardSrc().getUser()!=null){
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());

                }

                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    String forwardString = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString, data.isEssenceEd(), isContentVisible(data, position));

                } else {
                    String forwardString = getForwardTypeLabel(true);
                    content = data.getForwardSrc().getContent();
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString +  content, data.isEssenceEd(), isContentVisible(data, position));

                }
                // The topic is appended after buildContentText has filled the line. Example: a
                // source named Fund gives 【Fund】 at the end, coloured and clickable. Flag 17 is
                // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                SpannableString spannableString = new SpannableString("【"+data.getForwardSrc().getDynamicName()+"】");
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)), 0, spannableString.length(), 17);
                spannableString.setSpan(topicSpan, 0, spannableString.length(), 17);
                forwardSrcContent.append(spannableString);

                coverImage.setImageURI(data.getForwardSrc().getFileName());
                // Example: an order number of 12 shows as 12人.
                joinCountText.setText(String.format("%s人", Integer.valueOf(data.getForwardSrc().getOrderNum())));
            }
            actionText.setText(new StringBuilder("转发动态"));
            // The share count is drawn at 40% opacity for funding posts, as FundingVH also does.
            shareCountText.setAlpha(0.4F);

        }
    }
    
    /**
     * Header for a forward whose source has been deleted. A fixed notice replaces the source
     * content, and the content and expand taps are switched off.
     */
    public class DeleteVH extends BaseVH{
        public DeleteVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            bindViews(itemView);
            bindForwardView(itemView);
            configureLayout(itemView);
            setupClicks();

        }

        /**
         * Runs before the first layout, so editing the existing params in place is enough to make
         * forwardSrcContent full-width and centered.
         */
        private void configureLayout(View itemView) {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) forwardSrcContent.getLayoutParams();
            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
            forwardSrcContent.setGravity(Gravity.CENTER);
        }

        /**
         * Clearing these after the base setup leaves the content and expand areas with no click
         * handler.
         */
        private void setupClicks() {

            contentView.setOnClickListener(null);
            expandLayout.setOnClickListener(null);
        }

        /**
         * bindItem runs first, so the fixed notice overwrites whatever it put into
         * forwardSrcContent, and the more-menu is hidden afterwards.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            forwardSrcContent.setText("该动态已被主人删除");
            moreLayout.setVisibility(View.GONE);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            actionText.setText("转发动态");
        }
    }

    /**
     * Header for a song list or album post. The play button plays the cached songs or loads them
     * first, and the list itself acts as the loaders' callback.
     */
    public class SongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback{
        private ViewGroup itemLayout;
        private TextView ownerText;
        private FrescoDraweeView coverImage;
        private TextView nameText;
        private TextView musicText;
        private FrescoDraweeView bgImage;
        private TextView createTimeText;
        private ImageView albumImage;
        private ImageView playIcon;
        private RelativeLayout playLayout;

        public SongListVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            setupClicks();
            bindViews(itemView);
        }

        private void findViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            ownerText = (TextView) itemView.findViewById(R.id.songlist_name);
            nameText = (TextView) itemView.findViewById(R.id.tv_owner);
            musicText = (TextView) itemView.findViewById(R.id.musicTv);
            bgImage = (FrescoDraweeView) itemView.findViewById(R.id.songlist_bg);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) itemView.findViewById(R.id.album_img);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.playLayout);
        }

        private void setupClicks() {

            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) {
                        return;
                    }
                    // With cached songs: if this list is already the recorded playback source,
                    // it is paused while it plays and resumed otherwise; otherwise the list plays
                    // from index 0. Either way currentSongFrom records this belongId.
                    if(data.getSongListSongs()!=null&&!data.getSongListSongs().isEmpty()){
                        if(isCurrentSongFrom(data.getBelongId())){
                            if (PlayerController.isPlaying()) {
                                PlayerController.pause();
                            } else {
                                PlayerController.playCurrent();
                            }
                            MyApplication.getInstance().currentSongFrom = data.getBelongId();
                        }else {
                            PlayerController.playSongList(data.getSongListSongs(), 0, true);
                            MyApplication.getInstance().currentSongFrom = data.getBelongId();
                        }
                    }else {
                        // No songs are cached yet. The zj type loads through the album loader and
                        // any other type through the playlist loader, and the result comes back to
                        // onSuccess or onFailed below.
                        if ("zj".equals(data.getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(data.getBelongId(), "MyApplication", SongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(data.getBelongId(), "MyApplication", SongListVH.this);
                        }
                    }
                }
            });

            // zj opens the album screen by id. Everything else opens the list detail screen with a
            // DJSongList built from the post's belong id, file name and name, plus a fromWhere
            // extra of "Dynamic".
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJSongList songList = new DJSongList();
                    songList.setId(data.getBelongId());
                    songList.setPhotoUrl(data.getFileName());
                    songList.setName(data.getDynamicName());

                    if ("zj".equals(data.getType())) {
                        ActivityUtils.toAlbumDetailActivity(activityRef.get(), songList.getId());
                    } else {
                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", songList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Stamps play source and page on each song, caches the list on this Dynamic so the next
         * tap skips loading, plays from index 0, and records the belong id as the global current
         * source. The play icon is not redrawn here.
         */
        @Override
        public void onSuccess(ArrayList<Song> list, String name) {
            prepareSongList(list);
            data.setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = data.getBelongId();
        }

        /**
         * A load failure only shows the loader's message as a toast.
         */
        @Override
        public void onFailed(String musiclist, String message) {
            ToastUtils.show(getContext(), message);
        }

        /**
         * The gd and zj types each set their own type text, and zj also shows the album date. Any
         * other type leaves those views as they were.
         */
        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            ownerText.setText(data.getDynamicName());
            coverImage.setImageURI(data.getFileName());
            bgImage.loadResizedImage(data.getFileName(), 20);
            if ("gd".equals(data.getType())) {
                musicText.setText("歌单");
                createTimeText.setVisibility(View.GONE);
                albumImage.setVisibility(View.GONE);
            } else if ("zj".equals(data.getType())) {
                createTimeText.setVisibility(View.VISIBLE);
                albumImage.setVisibility(View.VISIBLE);
                // The creation time is in seconds and is multiplied by 1000 for the formatter.
                // Example: 1600000000 becomes 1600000000000 ms. A value of 0 or less shows an
                // empty date.
                if(data.getAlbumCreateTime()>0){
                    createTimeText.setText(DateUtil.getFormatedTime("yyyy-MM-dd",data.getAlbumCreateTime()*1000L));
                }else{
                    createTimeText.setText("");
                }
                musicText.setText("专辑");
            }
            // Type 16 shows the owner, or the author's name when the owner is empty, with share
            // wording. Other types always show the author's name with create wording. Types other
            // than gd and zj leave the action label unset.
            if (data.getDynamicType() == 16) {
                if ("gd".equals(data.getType())) {
                    actionText.setText("分享歌单");
                } else if ("zj".equals(data.getType())) {
                    actionText.setText("分享专辑");
                }
                if (TextUtils.isEmpty(data.getOwner())) {
                    nameText.setText(data.getUser().getName());
                } else {
                    nameText.setText(data.getOwner());
                }
            } else {
                nameText.setText(data.getUser().getName());
                if ("gd".equals(data.getType())) {
                    actionText.setText("创建歌单");
                } else if ("zj".equals(data.getType())) {
                    actionText.setText("创建专辑");
                }
            }
            // The pause icon appears only when this list is the recorded source and the player
            // reports playing. Otherwise the play icon is shown.
            if (isCurrentSongFrom(data.getBelongId())) {
                if (PlayerController.isPlaying()) {
                    playIcon.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                } else {
                    playIcon.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            } else {
                playIcon.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

        /**
         * True only while the application has a current song, the recorded source is non-empty,
         * and it equals the given id. Example: recorded "12" with a song loaded matches "12"; with
         * no current song it is false even for "12".
         */
        private boolean isCurrentSongFrom(String currentSongFrom) {
            String myCurrentSongFrom = MyApplication.getInstance().currentSongFrom;
            if (MyApplication.getInstance().getCurrentPlaySong() != null && !TextUtils.isEmpty(myCurrentSongFrom)) {
                return currentSongFrom.equals(MyApplication.getInstance().currentSongFrom);
            }
            return false;
        }
    }

    /**
     * Forwarded variant of SongListVH. Every field it reads and every song it caches belongs to
     * the forward source.
     */
    public class ForwardSongListVH extends BaseVH implements AlbumSongsLoader.AlbumSongsCallback, PlaylistSongsLoader.PlaylistSongsCallback{
        private ViewGroup itemLayout;
        private TextView ownerText;
        private FrescoDraweeView coverImage;
        private TextView nameText;
        private TextView musicText;
        private FrescoDraweeView bgImage;
        private TextView createTimeText;
        private ImageView albumImage;
        private ImageView playIcon;
        private RelativeLayout playLayout;

        public ForwardSongListVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            bindViews(itemView);
            bindForwardView(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            itemLayout = (ViewGroup) itemView.findViewById(R.id.layout_song_item);
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            ownerText = (TextView) itemView.findViewById(R.id.songlist_name);
            nameText = (TextView) itemView.findViewById(R.id.tv_owner);
            musicText = (TextView) itemView.findViewById(R.id.musicTv);
            bgImage = (FrescoDraweeView) itemView.findViewById(R.id.songlist_bg);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) itemView.findViewById(R.id.album_img);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.playLayout);
        }

        private void setupClicks() {
            // A missing forward source makes the play button do nothing. Otherwise the flow
            // matches SongListVH: toggle or play cached songs, or load them by the source's type.
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (data == null) {
                        return;
                    }
                    if(data.getForwardSrc()==null){
                        return;
                    }
                    if(data.getForwardSrc().getSongListSongs()!=null&&!data.getForwardSrc().getSongListSongs().isEmpty()){
                        if(isCurrentSongFrom(data.getForwardSrc().getBelongId())){
                            if (PlayerController.isPlaying()) {
                                PlayerController.pause();
                            } else {
                                PlayerController.playCurrent();
                            }
                            MyApplication.getInstance().currentSongFrom = data.getForwardSrc().getBelongId();
                        }else {
                            PlayerController.playSongList(data.getForwardSrc().getSongListSongs(), 0, true);
                            MyApplication.getInstance().currentSongFrom = data.getForwardSrc().getBelongId();
                        }

                    }else {
                        if ("zj".equals(data.getForwardSrc().getType())) {
                            AlbumSongsLoader.getInstance().loadAlbumSongs(data.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        } else {
                            PlaylistSongsLoader.getInstance().loadPlaylistSongs(data.getForwardSrc().getBelongId(), "MyApplication", ForwardSongListVH.this);
                        }
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    if(data.getForwardSrc()==null){
                        return;
                    }
                    DJSongList songList = new DJSongList();
                    songList.setId(data.getForwardSrc().getBelongId());
                    songList.setPhotoUrl(data.getForwardSrc().getFileName());
                    songList.setName(data.getForwardSrc().getDynamicName());

                    if ("zj".equals(data.getForwardSrc().getType())) {
                        ActivityUtils.toAlbumDetailActivity(activityRef.get(), songList.getId());
                    } else {
                        Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("djsonglist_bundle_data", songList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromWhere", "Dynamic");
                        startActivity(intent);
                    }
                }
            });
        }
        /**
         * A result that arrives after the forward source is gone is dropped. Otherwise the songs
         * are cached on the source, not on the forwarding Dynamic.
         */
        @Override
        public void onSuccess(ArrayList<Song> list, String name) {
            if(data.getForwardSrc()==null){
                return;
            }
            prepareSongList(list);
            data.getForwardSrc().setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = data.getForwardSrc().getBelongId();
        }

        @Override
        public void onFailed(String musiclist, String message) {
            ToastUtils.show(getContext(), message);
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            bindForwardImages(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            if(null != data.getForwardSrc()){
                String fromUser ="";
                String content ="";
                if(data.getForwardSrc().getUser()!=null){
                    String from = data.getForwardSrc().getUser().getName();
                    fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                }
                // The blurred background is loaded at resize value 20 from the source's file name.
                // Types other than gd and zj leave the type text, date and album icon unchanged.
                bgImage.loadResizedImage(data.getForwardSrc().getFileName(), 20);
                if ("gd".equals(data.getForwardSrc().getType())) {
                    musicText.setText("歌单");
                    createTimeText.setVisibility(View.GONE);
                    albumImage.setVisibility(View.GONE);
                } else if ("zj".equals(data.getForwardSrc().getType())) {
                    createTimeText.setVisibility(View.VISIBLE);
                    albumImage.setVisibility(View.VISIBLE);
                    if (data.getForwardSrc().getAlbumCreateTime() > 0) {
                        createTimeText.setText(DateUtil.getFormatedTime("yyyy-MM-dd", data.getForwardSrc().getAlbumCreateTime() * 1000L));
                    } else {
                        createTimeText.setText("");
                    }
                    musicText.setText("专辑");
                }

                if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                    String forwardString = getForwardTypeLabel(false);
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString, data.isEssenceEd(), isContentVisible(data, position));

                } else {
                    String forwardString = getForwardTypeLabel(true);
                    content = data.getForwardSrc().getContent();
                    forwardSrcContent.setVisibility(View.VISIBLE);
                    buildContentText(forwardSrcContent, fromUser + forwardString +  content, data.isEssenceEd(), isContentVisible(data, position));

                }

                ownerText.setText(data.getForwardSrc().getDynamicName());
                // The owner name is used only for a type-16 source with a non-empty owner.
                if (data.getForwardSrc().getDynamicType() == 16 && !TextUtils.isEmpty(data.getForwardSrc().getOwner())) {
                    nameText.setText(data.getForwardSrc().getOwner());
                } else {
                    // Falls back to the forwarded user's name, or empty when that user is absent.
                    nameText.setText(data.getForwardSrc().getUser() != null ? data.getForwardSrc().getUser().getName() : "");
                }
                // The cover uses the source background image, else the source author's photo, else
                // null when the source has no user.
                coverImage.setImageURI(!TextUtils.isEmpty(data.getForwardSrc().getBgImage()) ? data.getForwardSrc().getBgImage() : (data.getForwardSrc().getUser() != null ? data.getForwardSrc().getUser().getPhoto() : null));
                // The play icon follows the same rule as SongListVH, using the source's belong id.
                if (isCurrentSongFrom(data.getForwardSrc().getBelongId())) {
                    if (PlayerController.isPlaying()) {
                        playIcon.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                    } else {
                        playIcon.setImageResource(R.drawable.play_dynamic_shadow_6999);
                    }
                } else {
                    playIcon.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            }
            actionText.setText(new StringBuilder("转发动态"));
        }

        private boolean isCurrentSongFrom(String currentSongFrom) {
            String myCurrentSongFrom = MyApplication.getInstance().currentSongFrom;
            if (MyApplication.getInstance().getCurrentPlaySong() != null && !TextUtils.isEmpty(myCurrentSongFrom)) {
                return currentSongFrom.equals(MyApplication.getInstance().currentSongFrom);
            }
            return false;
        }

        public class ForwardWordVH extends DynamicBaseVH {
            protected Dynamic data;
            ForwardSongListVH songListVH;

            @Override
            protected void bindImages() {
                ArrayList<Dynamic.DynamicImage> images = data.getImages();
                if (images != null && !images.isEmpty()) {
                    photosList.setVisibility(View.VISIBLE);
                    if (images.size() == 1) {
                        photosList.setLayoutManager(new GridLayoutManager(songListVH.getAdapter().activityRef.get(), 1));
                    } else {
                        photosList.setLayoutManager(new GridLayoutManager(songListVH.getAdapter().activityRef.get(), 3));
                    }
                    photosAdapter.setEditable(true);
                    photosAdapter.setImages(images);
                    photosAdapter.notifyDataSetChanged();
                } else {
                    photosList.setVisibility(View.GONE);
                }
            }

            @Override
            protected void bindForwardImages(int position) {
                if (null != forwardPhotosList) {
                    ArrayList<Dynamic.DynamicImage> images = data.getForwardSrc().getImages();
                    if (images != null && !images.isEmpty()) {
                        forwardPhotosList.setVisibility(View.VISIBLE);
                        if (images.size() == 1) {
                            forwardPhotosList.setLayoutManager(new GridLayoutManager(songListVH.getAdapter().activityRef.get(), 1));
                        } else {
                            forwardPhotosList.setLayoutManager(new GridLayoutManager(songListVH.getAdapter().activityRef.get(), 3));
                        }
                        forwardPhotosAdapter.setEditable(true);
                        forwardPhotosAdapter.setImages(images);
                        forwardPhotosAdapter.notifyDataSetChanged();
                    } else {
                        forwardPhotosList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void updateExpandState(int position) {
                data = songListVH.getAdapter().dynamic;
                bindItem(position);
                bindForwardImages(position);
                setFrom(songListVH.getAdapter().fromType);
                setListeners();
                hideSignLayout(data.getUser().getSignDays());
                bindSupport(data.getUserSupport());
                HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);

                if(null != data.getForwardSrc()){
                    String fromUser ="";
                    String content ="";
                    if(data.getForwardSrc().getUser()!=null){
                        String from = data.getForwardSrc().getUser().getName();
                        fromUser = DynamicTypeUtil.getUserAtString(from, data.getForwardSrc().getUser().getId());
                    }

                    if (TextUtils.isEmpty(data.getForwardSrc().getContent())) {
                        String forwardString = getForwardTypeLabel(false);
                        forwardSrcContent.setVisibility(View.VISIBLE);
                        buildContentText(forwardSrcContent, fromUser + forwardString, data.isEssenceEd(), isContentVisible(data, position));

                    } else {
                        String forwardString = getForwardTypeLabel(true);
                        content = data.getForwardSrc().getContent();
                        forwardSrcContent.setVisibility(View.VISIBLE);
                        buildContentText(forwardSrcContent, fromUser + forwardString +  content, data.isEssenceEd(), isContentVisible(data, position));
                    }
                }
                actionText.setText(new StringBuilder("转发动态"));
            }

            protected ForwardWordVH() {
                super(null, null, null);
            }
        }

        final CommentAdapter getAdapter() {
            return CommentAdapter.this;
        }

    }

    /**
     * Header for an own funding post. The cover comes from the file name, and the content gets a
     * clickable topic appended.
     */
    public class FundingVH extends BaseVH {
        private FrescoDraweeView coverImage;
        private TextView joinCountText;
        private TextView lookBigPhoto;
        /**
         * Builds the topic from this Dynamic's name, URL and file name, with id "-1" and type
         * 21301. A null Dynamic makes the tap do nothing.
         */
        private ClickableSpan topicSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (data != null) {
                    Topic topic = new Topic<>("-1", data.getDynamicName(), data.getUrl(),
                            data.getFileName(), -1L, null);
                    topic.setShareImageUrl(data.getFileName());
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

        public FundingVH(View itemView, PathInfo pathInfo) {
            super(activityRef.get(), itemView, pathInfo);
            findViews(itemView);
            bindViews(itemView);
            setupClicks();
        }

        private void findViews(View itemView) {
            coverImage = (FrescoDraweeView) itemView.findViewById(R.id.cover);
            lookBigPhoto = (TextView) itemView.findViewById(R.id.look_big_photo);
            joinCountText = (TextView) itemView.findViewById(R.id.join_count);

        }

        /**
         * The enlarge button is registered here, but the shown code never makes it visible.
         */
        private void setupClicks() {

            // Runs after initViews, so expandLayout is left with no click listener.
            expandLayout.setOnClickListener(null);

            lookBigPhoto.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(FundingVH.this.getContext(), ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<>();
                    if (TextUtils.isEmpty(data.getBgImage())) {
                        urls.add(data.getUser().getPhoto());
                    } else {
                        urls.add(data.getBgImage());
                    }
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    FundingVH.this.startActivity(intent);
                    // For fromType 1004 only the short original-image report is sent; other
                    // sources also send the previous page path.
                    if(fromType==1004){
                        DynamicUmsReporter.reportViewOriginalOnly(data.getId());
                    }else{
                        DynamicUmsReporter.reportViewOriginal(data.getId(), SourcePathHelper.getPrePath(FundingVH.this));
                    }
                }
            });
        }

        /**
         * The post text is set first and the bracketed topic is appended after it. Example:
         * content "Join" with name Fund reads Join【Fund】, with only the bracketed part coloured
         * and clickable.
         */
        @Override
        protected void bindContent(int position){
            contentView.setText(data.getContent());

            SpannableString spannableString = new SpannableString("【"+data.getDynamicName()+"】");
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c10b)), 0, spannableString.length(), 17);
            spannableString.setSpan(topicSpan, 0, spannableString.length(), 17);
            contentView.append(spannableString);
        }

        /**
         * Replaces the image grid with a single cover taken from the file name.
         */
        @Override
        protected void bindImages(){
            coverImage.setImageURI(data.getFileName());
        }

        @Override
        public void updateExpandState(int position) {
            data = dynamic;
            bindItem(position);
            setFrom(fromType);
            setListeners();
            hideSignLayout(data.getUser().getSignDays());
            bindSupport(data.getUserSupport());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), verifiedIcon);
            // Example: an order number of 30 shows as 30人.
            joinCountText.setText(String.format("%s人", Integer.valueOf(data.getOrderNum())));
            actionText.setText("发布众筹");
            shareCountText.setAlpha(0.4F);

        }
    }
    /**
     * Host callbacks. Header holders send onDynamicClick from the like report and
     * onDynamicLongClick from the bound-at hook. Comment rows send the comment and reply
     * callbacks, and both delete dialogs report through the long-click methods.
     */
    public interface OnCommentActionListener{
        void onDynamicClick(Dynamic dynamic);
        void onCommentClick(Comments comments);
        void onReplyClick(Replys reply);
        void onDynamicLongClick(Dynamic dynamic);
        void onCommentLongClick(Comments comments);
        void onReplyLongClick(Replys reply);
        void onCommentResend(Comments comments);
        void onReplyResend(Replys reply);
        void onCommentDelete(Comments comments);
    }

    /**
     * The error row. Its ErrViewUtil is stored in the adapter field so bindData can switch the
     * page on each rebind.
     */
    public class ErrVH extends BaseViewHolder{
        public ErrVH(View itemView,  PathInfo pathInfo) {
            super(itemView,pathInfo);
            KGLog.d("oss","creatErrVH");
            // Both the util and the callback are fixed at creation, so a later setErrCallback does
            // not reach this row.
            errViewUtil = new ErrViewUtil(itemView);
            errViewUtil.setErrCallback(errCallback);
        }

        /**
         * 0 shows the server error with errMessage, 1 the network error, 2 and 4 empty pages with
         * different texts (4 also passes true), and 3 the no-wifi page.
         */
        @Override
        public void bindData(int position) {
            switch (errType){
                case 0:
                    errViewUtil.showServerErr(errMessage);
                   break;
                case 1:
                    errViewUtil.showNetErr();
                    break;
                case 2:
                    errViewUtil.showNoData("说点什么吧",false);
                    break;
                case 3:
                    errViewUtil.showNoWifi();
                    break;
                case 4:
                    errViewUtil.showNoData("该动态不存在",true);
                    break;
            }
        }
    }

    /**
     * A comment row with its own reply list. Hot rows, latest rows and the pinned current row
     * share it and differ only in how resolveComment picks the comment.
     */
    public class CommentVH extends CommentsBaseVH {

        private RecyclerView replyList;
        private ReplyAdapter replyAdapter;
        /**
         * Chooses which list resolveComment indexes: true for latest comments and false for hot
         * comments.
         */
        private boolean isLatest;
        private CommentViewHolder commentViewHolder;
        /**
         * Created on first use and then reused for both reply and comment menus. Each opening
         * refreshes its target with update, and its delete listener is set again each time.
         */
        private CommentActionDialog actionDialog;

        public CommentVH(View itemView, boolean isLatest, PathInfo pathInfo) {
            super(itemView,pathInfo);
            commentViewHolder = new CommentViewHolder(itemView,pathInfo);
            this.isLatest = isLatest;
            initReplyList(itemView);

            setupListeners();
        }


        /**
         * Replies use a vertical list with their own adapter. Its callbacks go to the host
         * listener or open the shared action dialog.
         */
        private void initReplyList(View itemView) {
            replyList = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            replyList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
            // The adapter starts with no data; bindData gives it the current comment and its
            // replies on every bind.
            replyAdapter = new ReplyAdapter(activityRef.get(), null, null);
            replyList.setAdapter(replyAdapter);
            replyAdapter.setListener(new ReplyAdapter.ReplyListener() {
                @Override
                public void onReplyClick(final Replys reply) {
                    if(actionListener!=null){
                        KGLog.d("sendReply", "commentAdapter:" +  reply.getUser().getName());
                        actionListener.onReplyClick(reply);
                    }
                }

                // Requires login first; checkLogin may send the user to the login screen and stop
                // here. The dialog then targets this reply under the current comment, and its
                // delete option is offered only for the user's own replies.
                @Override
                public void onReplyDelete(final Replys reply) {
                    if(!checkLogin()){
                        return;
                    }
                    Song song = new Song();
                    // Example mapping: vlog with dynamic type 20 gives 13, yc, fc or bz give 3
                    // unless the dynamic type is 16, gd gives 2, zj gives 4, video gives 5, and
                    // anything else keeps 2.
                    int type =2;
                    if("vlog".equals(dynamic.getType())&& 20 == dynamic.getDynamicType()){
                        type =13;
                    }else if ("yc".equals(dynamic.getType()) || "fc".equals(dynamic.getType())|| "bz".equals(dynamic.getType())) {
                        if(dynamic.getDynamicType()!= 16){
                            type = 3;
                        }

                        // Here the song id and type are filled for every yc, fc or bz post,
                        // including type 16, while the long-press path fills them only when the
                        // type is not 16. parseInt throws for a non-numeric belong id.
                        if (!TextUtils.isEmpty(dynamic.getBelongId())) {
                            song.setId(Integer.parseInt(dynamic.getBelongId()));
                        }
                        song.setType(dynamic.getType());
                    } else if ("gd".equals(dynamic.getType()) || "zj".equals(dynamic.getType())) {
                        if ("gd".equals(dynamic.getType())) {
                            type = 2;
                        } else {
                            type = 4;
                        }
                    } else if ("video".equals(dynamic.getType())) {
                        type = 5;
                    }
                    // The constructor's values are overwritten at once by update below, so only
                    // update decides the target.
                    if (actionDialog == null) {
                        actionDialog = new CommentActionDialog(activityRef.get(), song, comments.getCommentId(), type, reply.getId(), false);

                    }
                    actionDialog.update(song, comments.getCommentId(), type, reply.getId());
                    // Only type 13 passes the post's belong id as the remark. Every other type
                    // clears it, so a remark from an earlier opening does not carry over.
                    if(type == 13){
                        actionDialog.setRemark(dynamic.getBelongId());
                    }else {
                        actionDialog.setRemark("");
                    }

                    // Replaced on every opening, so the delete acts on the reply from this call.
                    // It reports through onReplyLongClick.
                    actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            if(actionListener!=null){
                                actionListener.onReplyLongClick(reply);
                            }
                        }
                    });
                    // The visibility toggles run after show, on the dialog that is already
                    // showing.
                    actionDialog.show();
                    // The delete option is offered only when the reply's author id equals the
                    // logged-in user id. All other replies get the report option instead.
                    if (reply != null&& reply.getUser()!=null
                            && reply.getUser().getId() == UserApi.getUserId()) {
                        actionDialog.setDeleteVisible(true);
                        actionDialog.setReportVisible(false);
                    } else {
                        actionDialog.setDeleteVisible(false);
                        actionDialog.setReportVisible(true);
                    }
                    actionDialog.setCopyVisible(true);
                    actionDialog.setContent(reply.getContent());
                    actionDialog.setInsertPlayVisible(false);
                }

                @Override
                public void onReplyResend(Replys mReply) {
                    if(actionListener!=null){
                        actionListener.onReplyResend(mReply);
                    }
                }

                // The reply list's more action is passed on to the host as onCommentDelete with
                // that comment.
                @Override
                public void onMoreClick(Comments comments) {
                    if(actionListener!=null){
                        actionListener.onCommentDelete(comments);
                    }
                }
            });
            // Connects the comment view's taps to host callbacks, the shared action dialog, praise
            // requests and the visitor screen.
            commentViewHolder.setActionListener(new CommentViewHolder.CommentActionListener() {

                @Override
                public void onItemClick(View view) {
                    // When logged in, tapping one's own comment shows a toast instead of starting
                    // a reply. A logged-out id of 0 never matches, so the tap goes to the host.
                    if ( UserApi.getUserId() != 0 && comments.getUser().getId() == UserApi.getUserId()) {
                        ToolUtils.showToast(activityRef.get(), "自己不能回复自己哦");
                        return;
                    }
                    if(actionListener!=null){
                        actionListener.onCommentClick(comments);
                    }
                }

                @Override
                public void onItemLongClick(View view) {
                    // Chooses the same type codes as reply deletion, except that a vlog with
                    // dynamic type 20 gives 12 here. Song fields are filled only for non-16 yc, fc
                    // or bz posts. The reply id "0" marks the dialog as targeting the comment
                    // itself.
                    Song song = new Song();
                    int type = 2;

                    if ("vlog".equals(dynamic.getType()) && 20 ==  dynamic.getDynamicType()) {
                        type = 12;
                    } else if ("yc".equals(dynamic.getType()) || "fc".equals(dynamic.getType())|| "bz".equals(dynamic.getType())) {
                        if( dynamic.getDynamicType()!= 16){
                            if (!TextUtils.isEmpty( dynamic.getBelongId())) {
                                song.setId(Integer.parseInt( dynamic.getBelongId()));
                            }
                            song.setType( dynamic.getType());
                            type = 3;
                        }
                    } else if ("gd".equals( dynamic.getType()) || "zj".equals( dynamic.getType())) {
                        if ("gd".equals(dynamic.getType())) {
                            type = 2;
                        } else {
                            type = 4;
                        }
                    } else if ("video".equals( dynamic.getType())) {
                        type = 5;
                    }
                    // Stored in the adapter so the delete callback, set below, reports the comment
                    // that opened this menu.
                    clickedComment = comments;
                    if (actionDialog == null) {
                        actionDialog = new CommentActionDialog(activityRef.get(), song, comments.getCommentId(), type, "0", false);
                    }
                    actionDialog.update(song, comments.getCommentId(), type, "0");
                    if("vlog".equals(dynamic.getType())&&20 ==  dynamic.getDynamicType()){
                        actionDialog.setRemark( dynamic.getBelongId());
                    }else{
                        actionDialog.setRemark("");
                    }
                    actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            if(actionListener!=null){
                                actionListener.onCommentLongClick(clickedComment);
                            }
                        }
                    });
                    actionDialog.show();
                    // Delete is offered only for the user's own comment and report for everyone
                    // else's. A comment with no user gets the report option.
                    if (comments.getUser() != null && comments.getUser().getId() == UserApi.getUserId()) {
                        actionDialog.setDeleteVisible(true);
                        actionDialog.setReportVisible(false);
                    } else {
                        actionDialog.setDeleteVisible(false);
                        actionDialog.setReportVisible(true);
                    }
                    actionDialog.setCopyVisible(true);
                    actionDialog.setContent(clickedComment.getContent());
                    actionDialog.setInsertPlayVisible(false);
                }

                @Override
                public void onLikeClick(View view) {
                    // Without login the shared login dialog opens and nothing changes.
                    if (!MyApplication.getInstance().isLogin) {
                        showLoginDialog();
                        return;
                    }
                    if (comments != null) {
                        // The flag flips before any request is sent, so the new state decides
                        // between praise and cancelPraise. The count stays unchanged until a
                        // success callback runs.
                        comments.setIsPraise(!comments.isPraise());
                        if (comments.isPraise()) {
                            // Only on a new praise, and only for dynamic types other than 1, 2 and
                            // 3 (the types praise sends to the song comment manager), a statistics
                            // event is sent with the dynamic and comment ids.
                            if(dynamic.getDynamicType()!= 1
                            &&  dynamic.getDynamicType()!= 2
                            &&  dynamic.getDynamicType()!= 3
                            ){
                                StatisticsReporter.reportIvarEvent("动态评论",  dynamic.getId(), comments.getId(), "");
                            }
                            praise();
                        } else {
                            cancelPraise();
                        }
                        // Runs right after the request starts. The flipped flag and the current
                        // count are therefore copied into the stored comments and the list
                        // refreshes before the server answers.
                        applyPraiseChange(comments);

                    }

                }
                @Override
                public void onResendClick(View view) {
                    // Resend only works with a host listener. The state is set to 1 before the
                    // host is told.
                    if(actionListener!=null){
                        comments.setState(1);
                        actionListener.onCommentResend(comments);
                    }
                }
                @Override
                public void onAvatarClick(View view) {
                    // Opens the visitor screen for the comment's author. A comment with no user
                    // throws here.
                    ActivityUtils.toVisitorActivity(activityRef.get(), comments.getUser().getId(), comments.getUser(), CommentVH.this);
                }
            });
        }

        /**
         * Sends a praise through a different service for each dynamic type. Each success callback
         * adds one to the count of the returned comment, marks it praised, stores the user id and
         * redraws the row; a failure only shows a toast. A null comment, or for song types a null
         * song, sends nothing.
         */
        private void praise() {
            // 1, 2 and 3 go through the song comment manager with the post's Song. 5 and 15 go
            // through the music box manager, and 7 through CommentActions, both keyed by belong
            // id. Every other type uses CommentApi with the whole Dynamic.
            switch (dynamic.getDynamicType()) {
                case 1:
                case 2:
                case 3:
                    Song song =  dynamic.getSong();
                    if (song == null || comments == null) {
                        return;
                    }
                    SongCommentManager manager = SongCommentManager.getInstance();
                    manager.postSongComment(song, comments, tag, new SongCommentManager.CommentCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            // The count grows here, in the callback, and not in onLikeClick. The
                            // row shows the new number only when this success arrives.
                            comments.setPraiseCount(comments.getPraiseCount() + 1);
                            comments.setIsPraise(true);
                            comments.setUserId(String.valueOf(UserApi.getUserId()));
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailure(Comments comments,String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                case 5:
                case 15:
                    if (comments == null) {
                        return;
                    }
                    MusicBoxCommentManager.getInstance().postMusicBoxComment(dynamic.getBelongId(), comments, tag, new MusicBoxCommentManager.MusicBoxCommentCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() + 1);
                            comments.setIsPraise(true);
                            comments.setUserId(String.valueOf(UserApi.getUserId()));
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailure(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                case 7:
                    if (comments == null) {
                        return;
                    }
                    CommentActions.getInstance().deleteComment(dynamic.getBelongId(), comments, tag, new CommentActions.CommentDeleteCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() + 1);
                            comments.setIsPraise(true);
                            comments.setUserId(String.valueOf(UserApi.getUserId()));
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailed(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                default:
                    if (comments == null) {
                        return;
                    }
                    CommentApi.getInstance().praiseComment(dynamic, comments, tag, new CommentApi.CommentActionCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() + 1);
                            comments.setIsPraise(true);
                            comments.setUserId(String.valueOf(UserApi.getUserId()));
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFail(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
            }
        }

        /**
         * Mirrors praise with the same routing by dynamic type. Each success subtracts one from
         * the returned comment's count, clears the flag and user id, and redraws the row; a
         * failure only shows a toast.
         */
        private void cancelPraise() {
            switch (dynamic.getDynamicType()) {
                case 1:
                case 2:
                case 3:
                    Song song =  dynamic.getSong();
                    if (song == null || comments == null) {
                        return;
                    }
                    SongCommentManager commentManager = SongCommentManager.getInstance();
                    commentManager.postSongComment(song, comments, tag, new SongCommentManager.SongCommentCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() - 1);
                            comments.setIsPraise(false);
                            comments.setUserId("");
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailure(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                case 5:
                case 15:
                    if (comments == null) {
                        return;
                    }
                    MusicBoxCommentManager.getInstance().postMusicBoxComment(dynamic.getBelongId(), comments, tag, new MusicBoxCommentManager.MusicBoxCommentListener() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() - 1);
                            comments.setIsPraise(false);
                            comments.setUserId("");
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailure(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                case 7:
                    if (comments == null) {
                        return;
                    }
                    CommentActions.getInstance().deleteComment(dynamic.getBelongId(), comments, tag, new CommentActions.CommentDeleteListener() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() - 1);
                            comments.setIsPraise(false);
                            comments.setUserId("");
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFailed(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;
                default:
                    if (comments == null) {
                        return;
                    }
                    CommentApi.getInstance().cancelPraiseComment(dynamic, comments, tag, new CommentApi.CommentCallback() {
                        @Override
                        public void onSuccess(Comments comments) {
                            comments.setPraiseCount(comments.getPraiseCount() - 1);
                            comments.setIsPraise(false);
                            comments.setUserId("");
                            commentViewHolder.showComment(comments);
                        }

                        @Override
                        public void onFail(Comments comments, String msg) {
                            ToolUtils.showToast(activityRef.get(), msg);
                        }
                    });
                    break;

            }
        }

        /**
         * Turns an adapter position into an index, using the same offsets as getItemViewType.
         * Examples with no current comment: a latest row at position 2 reads latest index 0. With
         * 2 latest, a hot row at position 5 reads hot index 5 − 2 − 3 = 0. A current comment
         * subtracts two more.
         */
        protected void resolveComment(int position){
            int currentCommentCount = 0;
            if (currentComment != null) {
                currentCommentCount = 2;
            }
            if(isLatest){
                comments = latestComments.get(position - 2 - currentCommentCount);
            } else if (latestComments.isEmpty()) {
                comments = hotComments.get(position - 2 - currentCommentCount);
            } else {
                comments = hotComments.get(position - latestComments.size() - 3 - currentCommentCount);
            }
        }

        /**
         * The reply list is shown only when the comment has at least one reply. The reply adapter
         * always receives the comment, even when its replies are hidden.
         */
        @Override
        public void bindData(int position) {
            resolveComment(position);
            replyAdapter.setComments(comments);
            if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                replyList.setVisibility(View.VISIBLE);
                replyAdapter.setReplys(comments.getReplys());
            } else {
                replyList.setVisibility(View.GONE);
            }
            commentViewHolder.showComment(comments);
           // The medal is bound only for a non-null comment, although the reply lines above
           // already dereference it.
           if(comments!=null){
                bindMedal(comments.getUser());
            }
        }

        private void setupListeners() {
        }
    }

    /**
     * The pinned row. It always shows currentComment whatever its position, and keeps all of
     * CommentVH's reply, dialog and praise behaviour.
     */
    public class CurrentVH extends CommentVH{

        public CurrentVH(View itemView, boolean isLatest, PathInfo pathInfo) {
            super(itemView, isLatest, pathInfo);
        }

        @Override
        protected void resolveComment(int position) {
            comments = currentComment;
        }
    }

    /**
     * Spreads one comment's praise flag and count to every stored copy, matching by getId. When
     * the pinned comment matches, it is updated and a CurrentCommentEvent with code 2 is posted on
     * the default event bus. Only the first match in each list is updated, and the list refreshes
     * at the end.
     */
    private void applyPraiseChange(Comments comments){
        if(currentComment!=null&&currentComment.getId().equals(comments.getId())){
            currentComment.setIsPraise(comments.isPraise());
            currentComment.setPraiseCount(comments.getPraiseCount());
            if(currentComment.getId().equals(comments.getId())){
                EventBus.getDefault().post(new CurrentCommentEvent(2,currentComment));
            }
        }

        for (int i = 0; i < hotComments.size(); i++) {
            Comments c = hotComments.get(i);
            if (c.getId().equals(comments.getId())) {
                c.setIsPraise(comments.isPraise());
                c.setPraiseCount(comments.getPraiseCount());
                break;
            }
        }
        for (int i = 0; i < latestComments.size(); i++) {
            Comments c = latestComments.get(i);
            if (c.getId().equals(comments.getId())) {
                c.setIsPraise(comments.isPraise());
                c.setPraiseCount(comments.getPraiseCount());
                break;
            }
        }
        // A full refresh redraws the pinned, hot and latest rows, since each may show the same
        // comment.
        notifyDataSetChanged();
    }

    /**
     * If LoginPanel.requireLogin returns true, its own handling is used and no dialog appears.
     * Otherwise the dialog is built once and reused; confirm opens the login screen and cancel
     * just closes.
     */
    public void showLoginDialog() {
        if(activityRef!=null&&LoginPanel.requireLogin(activityRef.get())){
            return;
        }
        if (loginDialog == null) {
            loginDialog = new LogoutDialog(activityRef.get());
            loginDialog.setCancelText("取消")
                    .setExitText("登录").setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    loginDialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent intent2 = new Intent(activityRef.get(), LoginActivity.class);
                    startActivity(intent2);
                    loginDialog.cancel();
                }
            });
        }
        loginDialog.show();
    }

    /**
     * Created on first use by showLoginDialog and kept for later calls.
     */
    protected LogoutDialog loginDialog;

    /**
     * Set by the host before binding. Every video holder's autoPlayIfWifi applies it as the
     * player's start position when it is above 0, and a value of 0 or less is ignored.
     */
    protected long seekPosition;

    /**
     * Only stores the value; it takes effect on the next video bind that reaches autoPlayIfWifi.
     */
    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Returns false, after starting the login flow, only when logged out and the activity is a
     * live SingBaseCompatActivity. A logged-out user under any other activity, or with the
     * activity gone, gets true and the action goes ahead.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin &&
                activityRef.get()!=null&&
                activityRef.get() instanceof SingBaseCompatActivity) {
            SingBaseCompatActivity activity = ((SingBaseCompatActivity) activityRef.get());
            activity.toLogin();
            return false;
        }
        return true;
    }

    /**
     * Tags each song of a loaded list with this adapter's play source and page before playback.
     */
    private void prepareSongList(ArrayList<Song> list) {
        if (list == null) {
            return;
        }
        for (Song song : list) {
            song.setPlaySource(getPlaySource());
            song.setPlayPage(getPlayPage());
        }
    }

    /**
     * The song is added as the next item in the play queue. Any exception from the player is
     * printed and swallowed, so a failed insert leaves the tap with no visible effect.
     */
    private void playSong(Song song) {
        try {
            PlayerController.insertNextSong(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Records playback time for each cached own-video holder whose player has a non-empty MV id.
     * Forwarded video holders are not included.
     */
    public void pausePlayers() {
        if(mvHolder!=null&&mvHolder.player!=null&&!TextUtils.isEmpty(mvHolder.player.getMVid())){
            recordPlayback(mvHolder.player);
        }
        if(mvsHolder!=null&&mvsHolder.player!=null&&!TextUtils.isEmpty(mvsHolder.player.getMVid())){
            recordPlayback(mvsHolder.player);
        }
        if(vlogHolder!=null&&vlogHolder.player!=null&&!TextUtils.isEmpty(vlogHolder.player.getMVid())){
            recordPlayback(vlogHolder.player);
        }
    }

    /**
     * Only player states 3 and 5 count. The play time is added to the teenager-mode total and
     * reported twice, once through each reporter event. The MVS players are accepted here because
     * they are assignable to the MV player type.
     */
    private void recordPlayback(Dynamic_MV_JZVideoPlayerStandard player){
        if(player.currentState== 3 ||
                player.currentState==5){
            TeenyManager.getInstance().addVideoPlayTime(player.getPlayTime());
            UmsReporter.getInstance().reportEventTwoB(activityRef.get(), player.getMVid(), String.valueOf(player.getPlayTime())
            );
            UmsReporter.getInstance().reportEventTwo(activityRef.get(), player.getMVid(), String.valueOf(player.getPlayTime()));

        }

    }

    /**
     * Read by prepareSongList for every song of a loaded list. It is null until setPlaySource is
     * called.
     */
    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    /**
     * The container id passed in becomes the play page stamped on loaded songs.
     */
    @Override
    public void setPlayPage(String containerId) {
        this.playPage = containerId;
    }
}
