/*
 * Adds statistics and server follow-up to the base share sheet. After the base class has shared
 * and closed the sheet, each tap runs three steps keyed by the channel code. First come click
 * statistics, which also depend on the entity's share type. Then a server-side share record is
 * chosen by the entity's class, and content statistics are chosen the same way. A channel result
 * on the ShareChannelCallback overload also starts a background upload for the owning user of
 * songs, MV details and dynamics. Server reports go through a DynamicTask that is created on first
 * use and kept for the dialog's lifetime.
 */
package com.zaltatro.common.share.dialog;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.zaltatro.common.share.callback.ShareChannelCallback;
import com.zaltatro.common.share.model.ShareItem;
import com.zaltatro.common.share.model.Shareable;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.arranger.inspiration.InspirationStatistics;
import com.dalvotix.client.api.PostSilentApi;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListHttpApi;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.find.release.event.DynamicItem;
import com.dalvotix.client.find.release.request.DynamicTask;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareActionDialog extends AbsShareDialog {

    public ShareActionDialog(@NonNull Activity context, Shareable shareEntity) {
        super(context, shareEntity);

    }

    /**
     * Created lazily by ensureStatsHelper and reused for every report from this dialog; its
     * callback ignores all results.
     */
    private DynamicTask statsHelper;

    @Override
    public void onItemClick(ShareItem item) {
        // Runs first, so the channel share and cancel() have already happened when the reporting
        // below starts.
        super.onItemClick(item);
        //点击统计
        reportShareClick(item.getType());
        //分享上报
        finishShare(item.getType());
        //自身内容统计
        reportShareContent(item.getType());

    }

    @Override
    public void onShareResult(int i, ShareChannelCallback shareChannelCallback) {
        super.onShareResult(i, shareChannelCallback);
        // Only this overload starts the upload; the inherited ShareChannelResult and cancel
        // overloads do not. For copy-link (107) the base class calls this overload directly, so it
        // runs on every copy. A missing user, or a user id of 0 or below, skips the upload.
        if (shareEntity instanceof Song) {
            if (((Song) shareEntity).getUser() != null &&((Song) shareEntity).getUser().getId()>0){
                BackgroundSerivce.startDokiUploadTask(getContext(),((Song) shareEntity).getUser().getId(),DokiConstants.SHARE,"");
            }

        } else if (shareEntity instanceof MVDetailEntity) {
            if (((MVDetailEntity) shareEntity).getUser() != null && ((MVDetailEntity) shareEntity).getUser().getId()>0){
                BackgroundSerivce.startDokiUploadTask(getContext(),((MVDetailEntity) shareEntity).getUser().getId(),DokiConstants.SHARE,"");
            }
        } else if (shareEntity instanceof Dynamic) {
            if (((Dynamic) shareEntity).getUser() != null && ((Dynamic) shareEntity).getUser().getId()>0){
                BackgroundSerivce.startDokiUploadTask(getContext(),((Dynamic) shareEntity).getUser().getId(),DokiConstants.SHARE,"");
            }
        }
    }

    /**
     * 分享点击打点统计
     */
    public void reportShareClick(int shareType) {
        // Counted for every tap, before and regardless of the channel and share type checks below.
        AppTaskManager.onShareClick();
        // The outer switch picks the channel and the inner one the entity's share type. Share
        // types 103, 104 and 110 receive the channel's text label, and 115 receives the channel
        // code minus 101. For example, channel 105 with share type 115 calls
        // reportVideoDetailShare(4). Any other pair records only the click count. shareEntity must
        // be non-null here, because each case calls getShareType.
        switch (shareType) {
            // Channel 101 reports only share type 115, as index 0.
            case 101:
                switch (shareEntity.getShareType()){
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(0);
                        break;
                }
                break;
            case 102://微信
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("微信");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("微信");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("微信");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(1);
                        break;
                }
                break;
            case 103://朋友圈
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("朋友圈");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("朋友圈");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("朋友圈");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(2);
                        break;
                }
                break;
            case 104://QQ
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("QQ");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("QQ");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("QQ");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(3);
                        break;
                }
                break;
            case 105://QQ空间
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("QQ空间");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("QQ空间");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("QQ空间");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(4);
                        break;
                }
                break;
            case 106://微博
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("微博");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("微博");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("微博");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(5);
                        break;
                }
                break;
            case 107://复制链接
                switch (shareEntity.getShareType()) {
                    case 103:
                        EventReporter.getPostLikeSourceIdAlt("复制链接");
                        break;
                    case 104:
                        EventReporter.getWorksSourceId("复制链接");
                        break;
                    case 110:
                        InspirationStatistics.trackPublishedShare("复制链接");
                        break;

                    case 115:
                        UmsEventReporter.reportVideoDetailShare(6);
                        break;
                }
                break;
        }

    }

    /**
     * 上报分享内容统计
     */
    private void reportShareContent(int shareType) {
        // The first matching class wins, so an entity that is an instance of more than one of
        // these types is logged only by the earliest branch.
        if (shareEntity instanceof Song) {
            ActionLogger.logShare("歌曲", String.valueOf(((Song) shareEntity).getId()), ActionLogger.getSongInfo((Song) shareEntity));
            UmsReporter.getInstance().reportEventTwoCounts(getContext(), String.valueOf(((Song) shareEntity).getId()), String.valueOf(((Song) shareEntity).getType()), shareType, ((Song) shareEntity).getSource());
        } else if (shareEntity instanceof MVDetailEntity) {
            // MV, song list and collected MV entries are skipped entirely when their id is empty;
            // songs are always logged.
            if (!TextUtils.isEmpty(((MVDetailEntity) shareEntity).getId())) {
                ActionLogger.logShare("视频", ((MVDetailEntity) shareEntity).getId(), "");
                UmsReporter.getInstance().reportEventWithCountB(getContext(), ((MVDetailEntity) shareEntity).getId(), shareType);
            }
        } else if (shareEntity instanceof DJSongList) {
            if (!TextUtils.isEmpty(((DJSongList) shareEntity).getId())) {
                ActionLogger.logShare("歌单", ((DJSongList) shareEntity).getId(), "");
                UmsReporter.getInstance().reportEventWithCount(getContext(), ((DJSongList) shareEntity).getId(), shareType);
            }
        } else if (shareEntity instanceof CollectMVEntity) {
            if (!TextUtils.isEmpty(((CollectMVEntity) shareEntity).getId())) {
                ActionLogger.logShare("视频", ((CollectMVEntity) shareEntity).getId(), "");
                UmsReporter.getInstance().reportEventWithCountB(getContext(), ((CollectMVEntity) shareEntity).getId(), shareType);
            }
        } else if (shareEntity instanceof CircleActive) {
            // Only a default label exists, so every channel code takes this branch.
            switch (shareType) {
                default:
                    CommunityEventReporter.reportCircleEventShare(shareType);
                    ActionLogger.logShare("圈子活动", String.valueOf(((CircleActive) shareEntity).getId()), "");
                    break;
            }

        } else if (shareEntity instanceof CmyInfoListDetailEntity) {
            ActionLogger.logShare("圈子", ((CmyInfoListDetailEntity) shareEntity).getId(), "");
        } else if (shareEntity instanceof User) {
            ActionLogger.logShare("个人主页", String.valueOf(((User) shareEntity).getId()), "");
        } else if (shareEntity instanceof Post) {
            ActionLogger.logShare("贴子", String.valueOf(((Post) shareEntity).getPost_id()), "");
        } else if (shareEntity instanceof Dynamic){
            ActionLogger.logShare("动态转发",((Dynamic) shareEntity).getId(),"");
        }
    }

    /**
     * 分享单曲到平台
     */
    private void shareSongOnline(int shareItem, final Song song) {
        // Runs DJSongListApi.shareSong off the main thread, with the platform string as params[0].
        // Any caught exception is printed and the task yields false, and the result is not passed
        // to any further step.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                boolean success = false;
                try {
                    success = DJSongListApi.getInstance().shareSong(song, params[0]);
                } catch (ServerException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return success;
            }
        };

        // Codes 102 and 103 send the same platform string; any code outside 102 to 107, such as
        // 101, never executes the task, so nothing is sent.
        switch (shareItem) {
            case 102:
            case 103:
                task.execute("wechat");
                break;
            case 104:
                task.execute("QQ");
                break;
            case 105:
                task.execute("QZone");
                break;
            case 106:
                task.execute("Sina");
                break;
            case 107:
                task.execute("Copy");
                break;
        }
    }

    /**
     * 完成分享
     */
    public void finishShare(int shareItem) {
        // A null entity records nothing.
        if (shareEntity == null) return;


        // Both video record types report through loadMv, with their numeric id converted to text.
        if (shareEntity instanceof VideoRecordDetailEntity) {//分享视频详情
            ensureStatsHelper();
            //上报
            statsHelper.loadMv(String.valueOf(((VideoRecordDetailEntity) shareEntity).getId()));
        } else if (shareEntity instanceof VideoRecordEntity) {//分享看视频
            ensureStatsHelper();
            //上报
            statsHelper.loadMv(String.valueOf(((VideoRecordEntity) shareEntity).getId()));

        } else if (shareEntity instanceof Dynamic) {//分享看动态
            Dynamic dynamic = (Dynamic) shareEntity;
            // The share count is raised locally and the same object is posted on EventBus, so
            // subscribers see the new count; this happens for every channel, 101 included.
            dynamic.setShares(dynamic.getShares() + 1);
            EventBus.getDefault().post(dynamic);
            //生成作品就不走下面的了，直接上报
            if (shareItem == 101) return;
            //非作品上报服务器
            shareDynamic((Dynamic) shareEntity);
            //转发的要上报贴子，再上报转发的源贴。
            if (((Dynamic) shareEntity).getForwardSrc() != null) {
                // A forwarded dynamic produces two reports, one for itself and one for its source;
                // only one level of source is followed.
                Dynamic forwardSrc = ((Dynamic) shareEntity).getForwardSrc();
                shareDynamic(forwardSrc);
            }
        } else if (shareEntity instanceof Song) {//分享单曲
            // Song, song list and unmatched entities post a DynamicItem(null, 1) event; video
            // record, Dynamic and Post entities do not.
            EventBus.getDefault().post(new DynamicItem(null,1));
            Song song = (Song) shareEntity;
            shareSongOnline(shareItem, song);
        } else if (shareEntity instanceof Post) {
            Post post = (Post) shareEntity;
            // The dialog's tag is passed through to the request.
            PostSilentApi.getInstance().reportPostSilently(post, tag);
        } else if (shareEntity instanceof DJSongList) {  //分享歌单统计
            EventBus.getDefault().post(new DynamicItem(null,1));
            DJSongList list = (DJSongList) shareEntity;
            // Both response handlers are empty, so neither success nor failure of this request is
            // observed.
            SongListHttpApi.getInstance().addShareOfSongList(new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject response, int flag) {

                }

                @Override
                public void onErrorResponse(VolleyError error, int flag) {

                }
            }, 8, list.getId(), tag);
        } else {
            // Fallback for any other entity class: only the event is posted, with no server call.
            EventBus.getDefault().post(new DynamicItem(null, 1));
        }
    }

    private void shareDynamic(Dynamic dynamic) {
        // Song id and song type stay empty strings when the dynamic has no song.
        String id = dynamic.getDynamicId();
        String type = String.valueOf(dynamic.getDynamicType());
        String song_id = "";
        String song_type = "";
        if (dynamic.getSong() != null) {
            song_id = String.valueOf(dynamic.getSong().getId());
            song_type = dynamic.getSong().getType();
        }
        ensureStatsHelper();
        // Dynamic type 7 reports through loadMv with the belong id instead of the share report;
        // other types send id, type and the song fields.
        if (7 == dynamic.getDynamicType()) {
            //上报
            statsHelper.loadMv(dynamic.getBelongId());
        } else {
            //上报
            statsHelper.reportShare(id, type, song_id, song_type);
        }
    }

    private void ensureStatsHelper() {
        // Creates the helper once per dialog; later calls reuse it.
        if (statsHelper == null) {
            statsHelper = new DynamicTask(tag, new BaseLogic.LogicCallback() {
                @Override
                public void onLogicCallback(LogicResult result, int lastRequestID) {
                }
            });
        }
    }
}
