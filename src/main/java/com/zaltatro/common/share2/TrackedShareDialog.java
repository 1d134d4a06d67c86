/*
 * Share dialog that adds reporting to every tap and completion. A tap first runs the base flow,
 * which starts the share for known platforms and closes the dialog. Then reportShareEvent sends
 * per-platform events, updateShareCount tells the server or EventBus subscribers about the share,
 * and trackShareEvent logs it by content kind. trackShareEvent, updateShareCount and onComplete
 * choose their action from the runtime type of shareContent through instanceof chains in which
 * only the first match acts. Network calls use the base dialog's tag and a lazily created
 * DynamicTask.
 */
package com.zaltatro.common.share2;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareItem;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.api.PostSilentApi;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.find.release.request.DynamicTask;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  带日志记录的Dialog
 */

public abstract class TrackedShareDialog extends AbsShareDialog {

    public TrackedShareDialog(Activity activity, ShareContent shareContent) {
        super(activity, shareContent);
    }


    @Override
    public void onItemClick(ShareItem item) {
        // Base handling runs first, so for copy-link, onComplete and its owner task have already
        // fired before any reporting below. The dialog is already cancelled, but shareContent is
        // still held, so the reports can read it.
        super.onItemClick(item);
        // Every tap is reported, including platform codes the base switch ignores.
        int platform = item.getPlatform();
        reportShareEvent(platform);
        updateShareCount(platform);
        trackShareEvent(platform);
    }

    @Override
    public void onComplete(int type, ShareCompleteInfo info) {
        // Forwarding and the toast happen first; the owner task follows only for Song,
        // MVDetailEntity, VlogEntity and Dynamic.
        super.onComplete(type, info);
        if(shareContent instanceof Song) {
            Song song = (Song) shareContent;
            // A null user or an id of 0 or less skips the task.
            if(song.getUser() != null && song.getUser().getId() > 0) {
                BackgroundSerivce.startDokiUploadTask(getContext(), song.getUser().getId(), DokiConstants.TASK_SHARE, "");
            }
        }else
        if(shareContent instanceof MVDetailEntity) {
            MVDetailEntity mvDetailEntity = (MVDetailEntity) shareContent;
            if(mvDetailEntity.getUser() != null && mvDetailEntity.getUser().getId() > 0) {
                BackgroundSerivce.startDokiUploadTask(getContext(), mvDetailEntity.getUser().getId(), DokiConstants.TASK_SHARE, "");
            }
        }else
        if(shareContent instanceof VlogEntity){
            VlogEntity vlogEntity = (VlogEntity) shareContent;
            if(vlogEntity.getUser() != null && vlogEntity.getUser().getId() > 0) {
                BackgroundSerivce.startDokiUploadTask(getContext(), vlogEntity.getUser().getId(), DokiConstants.TASK_SHARE, "");
            }
        }else
        if(shareContent instanceof Dynamic){
            Dynamic dynamic = (Dynamic) shareContent;
            if(dynamic.getUser() != null && dynamic.getUser().getId() > 0) {
                BackgroundSerivce.startDokiUploadTask(getContext(), dynamic.getUser().getId(), DokiConstants.TASK_SHARE, "");
            }
        }
    }

    /**
     * shareContent must be non-null for platforms 101 to 107, because each branch reads its share
     * type. reportCircleShare is always sent; then the platform picks a label or code, and the
     * share type picks the reporter. Example: platform 104 (the QQ item) with share type 115 calls
     * reportVideoDetailShare(3), while share type 103 calls reportMusicShare("QQ"). Share types
     * not listed send only the circle report.
     */
    public void reportShareEvent(int platform){
        CircleEventReporter.reportCircleShare();
        switch (platform){
            case 101:
                // Platform 101 is not among the items initShareItems adds; for it, only share type
                // 115 reports, with code 0.
                switch (this.shareContent.getShareType()){
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(0);
                        break;
                }
                break;
            case 107:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("复制链接");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("复制链接");
                        break;
                    case 110:
                        InspirationStats.publishedShare("复制链接");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(6);
                        break;
                }
                break;
            case 105:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("QQ空间");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("QQ空间");
                        break;
                    case 110:
                        InspirationStats.publishedShare("QQ空间");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(4);
                        break;
                }
                break;
            case 104:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("QQ");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("QQ");
                        break;
                    case 110:
                        InspirationStats.publishedShare("QQ");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(3);
                        break;
                }
                break;
            case 103:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("朋友圈");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("朋友圈");
                        break;
                    case 110:
                        InspirationStats.publishedShare("朋友圈");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(2);
                        break;
                }
                break;
            case 102:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("微信");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("微信");
                        break;
                    case 110:
                        InspirationStats.publishedShare("微信");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(1);
                        break;
                }
                break;
            case 106:
                switch (this.shareContent.getShareType()){
                    case 103:
                        UmengEventReporter.reportMusicShare("微博");
                        break;
                    case 104:
                        UmengEventReporter.reportMusicSheetShare("微博");
                        break;
                    case 110:
                        InspirationStats.publishedShare("微博");
                        break;
                    case 115:
                        UmsEventReporter.reportVideoDetailShare(5);
                        break;
                }
                break;
        }

    }

    /**
     * Logs one share event per tap with a category label, an id and an extra field; some types
     * also send a UmsReporter count that includes the platform. Unmatched types log nothing.
     */
    private void trackShareEvent(int platform){

        if (shareContent instanceof Song) {
            Song song = (Song) shareContent;
            // The id and song type name go to StatisticsReporter, while UmsReporter also gets the
            // song's type, the platform and its source.
            StatisticsReporter.reportShareEvent("歌曲", String.valueOf(song.getId()),
                    StatisticsReporter.getSongTypeName(song));

            UmsReporter.getInstance().reportEventTwoCounts(getContext(),
                    String.valueOf(song.getId()), String.valueOf(song.getType()), platform, song.getSource());

        }
        else if (shareContent instanceof MVDetailEntity) {
            MVDetailEntity entity = (MVDetailEntity)shareContent;
            // An empty id skips both reports; CollectMVEntity below follows the same rule under
            // the same 视频 label.
            if(!TextUtils.isEmpty(entity.getId())) {
                StatisticsReporter.reportShareEvent("视频", entity.getId(), "");
                UmsReporter.getInstance().reportEventWithCountB(getContext(), entity.getId(), platform);
            }
        }

        else if (shareContent instanceof DJSongList) {
            DJSongList songList = (DJSongList) shareContent;
            if(!TextUtils.isEmpty(songList.getId())) {
                StatisticsReporter.reportShareEvent("歌单", songList.getId(), "");

                UmsReporter.getInstance().reportEventWithCount(getContext(), songList.getId(), platform);
            }
        }

        else if (shareContent instanceof CollectMVEntity) {
            CollectMVEntity mvEntity = (CollectMVEntity) shareContent;
            if(!TextUtils.isEmpty(mvEntity.getId())) {
                StatisticsReporter.reportShareEvent("视频", mvEntity.getId(), "");
                UmsReporter.getInstance().reportEventWithCountB(getContext(), mvEntity.getId(), platform);
            }
        }

        else if (shareContent instanceof VlogEntity) {
            VlogEntity data = (VlogEntity) shareContent;
            // Vlog shares are logged only when the pid is positive, and never to UmsReporter.
            if(data.getPid() > 0) {
                StatisticsReporter.reportShareEvent("vlog", String.valueOf(data.getPid()), "");
            }

        }

        else if (shareContent instanceof CircleActive) {
            CircleActive data = (CircleActive) shareContent;
            // Circle activities report the platform separately through CommunityStats before the
            // id-based event.
            CommunityStats.reportCircleEventShare(platform);
            StatisticsReporter.reportShareEvent("圈子活动", String.valueOf(data.getId()), "");

        }
        else if (shareContent instanceof CmyInfoListDetailEntity) {
            CmyInfoListDetailEntity data = (CmyInfoListDetailEntity) shareContent;
            StatisticsReporter.reportShareEvent("圈子", data.getId(), "");
        }
        else if (shareContent instanceof User) {
            User data = (User) shareContent;
            // getMC() above 0 files the share under 歌手页, otherwise under 个人页; both use the user
            // id.
            if(data.getMC() > 0) {
                StatisticsReporter.reportShareEvent("歌手页", String.valueOf(data.getId()), "");
            }
            else {
                StatisticsReporter.reportShareEvent("个人页", String.valueOf(data.getId()), "");
            }
        }
        else if (shareContent instanceof Post) {
            Post data = (Post) shareContent;
            // Posts pass the block id as the extra field.
            StatisticsReporter.reportShareEvent("贴子", String.valueOf(data.getPost_id()), String.valueOf(data.getBlock_id()));
        }
        else if (shareContent instanceof Dynamic) {
            Dynamic data = (Dynamic) shareContent;
            StatisticsReporter.reportShareEvent("动态转发", data.getId(), "");
        }

        else if (shareContent instanceof LeadEntity) {
            LeadEntity data = (LeadEntity) shareContent;
        }
    }


    /**
     * Sends the song share log on an AsyncTask thread, with the platform mapped to a name: 102 and
     * 103 both become "wechat", 104 "QQ", 105 "QZone", 106 "Sina", 107 "Copy". Any other code
     * builds the task but never runs it. A new task is built per call because an AsyncTask can run
     * only once.
     */
    private void shareSongToPlatform(int type, final Song song) {
        AsyncTask<String, Void, Boolean> asyncShare = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return shareInBackground(params);
            }

            protected Boolean shareInBackground(String... params) {
                // Stays false when requestShareLog throws one of the caught exceptions, after the
                // stack trace is printed; other exceptions escape.
                boolean share = false;
                try {
                    share = DJSongListApi.getInstance().requestShareLog(song, params[0]);
                } catch (TaggedException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return share;
            }
        };

        switch (type) {
            case 102:
            case 103://"朋友圈",
                asyncShare.execute("wechat");
                break;
            case 104:
                asyncShare.execute("QQ");
                break;
            case 105:
                asyncShare.execute("QZone");
                break;
            case 106:
                asyncShare.execute("Sina");
                break;
            case 107:
                asyncShare.execute("Copy");
                break;
        }

    }

    /**
     * Created on first use by ensureHelper and then reused for every later share from this dialog.
     */
    private DynamicTask shareHelper ;
    /**
     * Does nothing when shareContent is null. Otherwise each content type counts the share its own
     * way: an API call with a no-op listener, a DynamicTask request, an EventBus post, or a post
     * plus a request. Content of no listed type only posts a DynamicHolder. Responses and errors
     * from these calls are ignored.
     */
    public void updateShareCount(int platform) {

        if(shareContent != null){
            if(shareContent instanceof LeadEntity){
                final LeadEntity leadEntity = (LeadEntity) shareContent;
                // The empty listener discards both the response and any error.
                MyHomeApi.getInstance().shareMainSongUnion(leadEntity.getPid(), new JsonResponseListener2() {
                    @Override public void onResponseJson(JSONObject response, int tag) {
                    }

                    @Override public void onErrorResponse(VolleyError error, int tag) {

                    }
                }, 1, tag);
            }
            else if(shareContent instanceof VideoRecordDetailEntity){
                // Video records count through DynamicTask.loadMv with the record id as a string;
                // VideoRecordEntity below does the same.
                ensureHelper();
                VideoRecordDetailEntity entity = (VideoRecordDetailEntity) shareContent;
                shareHelper.loadMv(String.valueOf(entity.getId()));
            }
            else if(shareContent instanceof VlogEntity){
                VlogEntity entity = (VlogEntity) shareContent;
                // Vlogs are keyed by pid, not by id.
                VlogApi.getInstance().shareVlog(String.valueOf(entity.getPid()), 0, tag, new JsonResponseListener2() {
                    @Override public void onResponseJson(JSONObject response, int tag) {

                    }

                    @Override public void onErrorResponse(VolleyError error, int tag) {

                    }
                });
            }
            else if(shareContent instanceof VideoRecordEntity){
                ensureHelper();
                VideoRecordEntity entity = (VideoRecordEntity) shareContent;
                shareHelper.loadMv(String.valueOf(entity.getId()));
            }
            else if(shareContent instanceof Dynamic){
                Dynamic dynamic = (Dynamic) shareContent;
                // The local count grows and the same object is posted so subscribers can refresh,
                // even for platform 101.
                dynamic.setShares(dynamic.getShares()+1);
                EventBus.getDefault().post(dynamic);

                // Platform 101 stops after the local update, so no server report is sent for it.
                if(platform == 101) {
                    return;
                }

                // A forwarded dynamic reports both itself and its source, so one tap can send two
                // requests.
                forwardDynamic(dynamic);
                if (dynamic.getForwardSrc() != null) {
                    forwardDynamic(dynamic.getForwardSrc());
                }

            }
            else if(shareContent instanceof Song){
                Song song = (Song) shareContent;
                // Posted before the song share log starts.
                EventBus.getDefault().post(new DynamicHolder(null,1));

                shareSongToPlatform(platform, song);

            }
            else if(shareContent instanceof Post){
                Post post = (Post) shareContent;
                PostSilentApi.getInstance().reportPostSilently(post, tag);

            }
            else if(shareContent instanceof DJSongList){
                EventBus.getDefault().post(new DynamicHolder(null,1));


                DJSongList dJSongList = (DJSongList) shareContent;
                // After the DynamicHolder post, the list id goes to addShareOfSongList together
                // with the value 8.
                SongListApi.getInstance().addShareOfSongList(new JsonResponseListener2() {
                    @Override public void onResponseJson(JSONObject response, int tag) {

                    }

                    @Override public void onErrorResponse(VolleyError error, int tag) {

                    }
                }, 8, dJSongList.getId(), tag);

            }
            else {
                EventBus.getDefault().post(new DynamicHolder(null,1));
            }
        }

    }

    /**
     * Builds the share report for one dynamic; msg_id and msg_type stay empty when it has no song.
     * Dynamic type 7 goes through loadMv with its belong id, and every other type goes to
     * reportShare. Example: a dynamic of type 3 whose song id is 42 sends dynamic_type "3" and
     * msg_id "42".
     */
    private void forwardDynamic(Dynamic dynamic){

        String uri = dynamic.getDynamicId();
        // String concatenation turns the numeric type into text.
        String dynamic_type = "" + dynamic.getDynamicType();

        String msg_id = "";
        String msg_type = "";

        if (dynamic.getSong() != null) {
            msg_id = dynamic.getSong().getId() + "";
            msg_type = dynamic.getSong().getType();
        }

        ensureHelper();
        if(7 == dynamic.getDynamicType()){
            shareHelper.loadMv(dynamic.getBelongId());
        }
        else {
            shareHelper.reportShare(uri, dynamic_type, msg_id, msg_type);

        }
    }

    /**懒加载 DynamicTask*/
    private void ensureHelper() {
        if(shareHelper == null) {
            // The callback is empty, so results of loadMv and reportShare are discarded.
            shareHelper = new DynamicTask(tag, new BaseLogic.LogicCallback() {
                @Override public void onLogicCallback(LogicResult result, int tag) {
                }
            });
        }
    }

}
