/*
 * Opens the screen a push message points to and records that the message was shown. route takes a
 * MsgEntity and, when its message text is non-empty, passes that JSON text to openMessage and then
 * reports an exposure event keyed by message id and delivery action. openMessage checks the JSON
 * for key groups in a fixed priority order and starts at most one activity. Each activity gets
 * NEW_TASK and the shared "推送" path info, so downstream statistics see the push as the source.
 * Parse and number errors are caught inside openMessage, so a malformed message opens nothing and
 * route still reports the exposure.
 */
package com.dalvotix.client.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.album.AlbumDetailActivity;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.ui.CommunityDetailActivity;
import com.dalvotix.client.community.ui.CommunityInfoListActivity;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.myhome.PayLogActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.push.entity.MsgEntity;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.subject.SubjectDetailActivity;
import com.dalvotix.client.ums.BiDataReportUtil;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.vlog.play.VlogPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushRouter {
    /**
     * Shared source descriptor with an empty other-name and previous path. openMessage also uses
     * its source path as the play page of a pushed song.
     */
    private static PathInfo pageInfo=new PathInfo() {
        @Override
        public String getOtherName() {
            return "";
        }

        @Override
        public String getPrePath() {
            return "";
        }

        @Override
        public String getSourcePath() {
            return "推送";
        }
    };

    /**
     * A null entity or an empty message does nothing: no screen and no exposure report.
     */
    public static void route(Context ctx, MsgEntity msg) {
        if (msg != null && !TextUtils.isEmpty(msg.getMessage())) {
            openMessage(ctx, msg.getMessage());
            reportExposure(msg);
        }
    }

    /**
     * ivar1 carries the message id, and svar1 carries a channel label derived from the action the
     * entity holds.
     */
    private static void reportExposure(MsgEntity msgData) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", msgData.getMsgid());
        int sourceChanel;
        // Maps the action string to a channel index, then maps the index to a label. An action
        // equal to none of the four strings gives -1, and svar1 is then left out.
        switch (msgData.getAction()) {
            case "customscheme://com.dalvotix.client/notify_detail":
                sourceChanel = 0;
                break;
            case "com.dalvotix.client.push.VIEW":
                sourceChanel = 1;
                break;
            case "com.dalvotix.client.push.VIEW_VIVO":
                sourceChanel = 2;
                break;
            case "com.dalvotix.client.action.mi_message_push":
                sourceChanel = 3;
                break;
            default:
                sourceChanel = -1;
        }
        switch (sourceChanel) {
            case 0:
                params.put("svar1", "华为");
                break;
            case 1:
                params.put("svar1", "OPPO");
                break;
            case 2:
                params.put("svar1", "VIVO");
                break;
            case 3:
                params.put("svar1", "小米");
                break;

        }
        try {
            // A message that is not a JSON object only prints a stack trace here; the report below
            // is sent either way.
            new JSONObject(msgData.getMessage()).optBoolean("isPersonal");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent under the event code and "exposure" action shown; params may contain only ivar1.
        BiDataReportUtil.reportActionWithParams("20103", "exposure",
                params);
    }

    private static void openMessage(Context ctx, String message) {
        PathInfo pageInfo = PushRouter.pageInfo;
        try {
            // Both open counters run before the JSON is parsed, so a message that fails to parse
            // is still counted as an open.
            UmentStatisticsUtils.addUmentPushOpenAppCount(ctx);
            UmengEventReporter.reportPush();
            JSONObject jo = new JSONObject(message);
            // isNull is true for a missing key and for an explicit JSON null, so every check here
            // needs the key present with a non-null value. A song push needs both songId and
            // songType and takes priority over every other key.
            if (!jo.isNull("songId") && !jo.isNull("songType")) {
                Song song = new Song();
                song.setType(jo.getString("songType"));
                // getString accepts songId as a JSON string or number. A non-numeric value throws
                // NumberFormatException, which the outer catch swallows before anything is queued.
                song.setId(Integer.parseInt(jo.getString("songId")));
                song.setbHaveMess(true);
                song.setName("");
                song.setUser(null);
                song.setPlayPage(pageInfo.getSourcePath());
                // The song is queued to play next before the player screen opens. Its name is
                // blank and its user null, so only id and type describe it.
                PlayerController.insertNextSong(song);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(ctx, PlayerActivity.class);
                SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                return;
            }
            // A message with both channel keys opens nothing. Because this returns, any
            // lower-priority keys in it are never looked at.
            if (!jo.isNull("channelId") && !jo.isNull("channelTitle")) {
                return;
            }

            // From here the order is userId, then a song list when both songlistid and
            // songlistname are present, then the single-key checks of the inner chain; the first
            // match wins.
            if (!jo.isNull("userId")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.dalvotix.client.userId", Integer.parseInt(jo.getString("userId")));
                // The Bundle added here is empty, so the user id extra is the only payload.
                intent.putExtras(bundle);
                intent.setClass(ctx, VisitorActivity.class);
                SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
            } else if (jo.isNull("songlistid") || jo.isNull("songlistname")) {
                // The topic needs all three keys. A message with topicUrl and topicTitle but no
                // topicImg falls through to otherUrl and the checks after it.
                if (!jo.isNull("topicUrl") && !jo.isNull("topicTitle") && !jo.isNull("topicImg")) {
                    Intent intent = new Intent(ctx, FarmTopicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //农场话题
                    Topic topic = new Topic();
                    topic.setUrl(jo.getString("topicUrl"));
                    topic.setTitle(jo.getString("topicTitle"));
                    topic.setImgUrl(jo.getString("topicImg"));
                    intent.putExtra("topic", topic);
                    // 加载图片 曝光
                    ImageLoaderManager.getInstance().displayByType(topic.getImgUrl(), new ImageView(ctx), 1, false);

                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("otherUrl")) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The URL is handed to whichever app handles ACTION_VIEW for it, not to a
                    // screen of this app.
                    intent.setData(Uri.parse(jo.getString("otherUrl")));
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("mvId")) {
                    String mvId = jo.getString("mvId");
                    Intent intent = new Intent(ctx, MvDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("mvId", mvId);
                    bundle.putLong("SeekPosition", 0);
                    intent.putExtras(bundle);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("mvsId")) {
                    //推送 短视频投稿 统计
                    int mvsId = jo.optInt("mvsId");
                    // mvsId is 0 when the value is not numeric, and it is passed on as key_mvid
                    // after the video statistic is reported.
                    UmsEventReporter.reportWholeVideoDetail(10);
                    Intent intent = new Intent(ctx, VideoRecordPlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_mvid", mvsId);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("topicId")) {
                    String topicId = jo.getString("topicId");

                    Intent intent = new Intent(ctx, SubjectDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("subjectId", topicId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("albumId")) {
                    // optInt makes a missing or non-numeric sale 0, so only an explicit 1 takes
                    // the paid path; every other value opens the free album detail.
                    int isSell = jo.optInt("sale");
                    String albumId = jo.optString("albumId");
                    if (isSell == 1) {   //付费专辑
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.setAlbumCode(albumId);
                        albumInfo.setCover("");
                        // The paid album opens as a web topic whose URL ends in the album code,
                        // e.g. "...?id=123" for albumId "123". The title is read back from the new
                        // AlbumInfo.
                        Topic topic = new Topic("-1", albumInfo.getTitle(), "http://www.musicapp.example/topic/album/album.html?id=" + albumInfo.getAlbumCode(), albumInfo.getCover(), -1L, null);
                        topic.setShareImageUrl("");
                        topic.setTag(albumInfo);
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(ctx, FarmTopicActivity.class);
                        intent.putExtra("topic", topic);
                        // FarmTopicActivity gets type 21302 here and 21301 in the funding branch:
                        // the same screen with a different tag object.
                        intent.putExtra("type", 21302);
                        SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                    } else {//免费专辑
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(ctx, AlbumDetailActivity.class);
                        intent.putExtra("id", albumId);
                        SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                    }
                } else if (!jo.isNull("blockId")) {
                    // The block list opens with an empty title and image, so the block id is its
                    // only real input.
                    int blockId = jo.optInt("blockId");

                    CommunityStats.reportCircleOpen(17);
                    Intent intent = new Intent(ctx, CommunityInfoListActivity.class);
                    Bundle args = new Bundle();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    args.putString("CMY_TITLE", "");
                    args.putString("CMY_IMG", "");
                    args.putInt("CommunityBlockId", blockId);
                    intent.putExtras(args);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("postId")) {
                    int postId = jo.optInt("postId");

                    CommunityStats.reportPostOpen(13);
                    Intent intent = new Intent(ctx, CommunityDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putInt("post_id", postId);
                    intent.putExtras(bundle);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("musicRank")) {
                    // Opens the rank screen with no extras; only the presence of the key matters,
                    // not its value.
                    Intent intent = new Intent(ctx, MusicRankActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!jo.isNull("musicRank")) {
                    Intent intent = new Intent(ctx, MusicRankActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                } else if (!TextUtils.isEmpty(jo.optString("reward"))) {
                    // optString returns "" for a missing key, so reward must hold a non-empty
                    // value. For a logged-out user the match still ends the chain, but nothing
                    // opens.
                    if (UserApi.getUserId() > 0) {
                        Intent intent = new Intent(ctx, PayLogActivity.class);
                        intent.putExtra("type", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                    }
                } else if (!TextUtils.isEmpty(jo.optString("zcUrl"))
                        && !TextUtils.isEmpty(jo.optString("zcTitle"))
                        && !TextUtils.isEmpty(jo.optString("zcImg"))) {
                    // All three zc values must be non-empty. The image string fills both the cover
                    // and the share image of the topic.
                    Funding funding = new Funding();
                    funding.setItemName(jo.optString("zcTitle"));
                    funding.setDetailUrl(jo.optString("zcUrl"));
                    funding.setFileName625(jo.optString("zcImg"));
                    funding.setFilename(jo.optString("zcImg"));
                    Topic topic = new Topic("-1", funding.getItemName(), funding.getDetailUrl(), funding.getFileName625(), -1L, null);
                    topic.setShareImageUrl(funding.getFilename());
                    topic.setTag(funding);

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(ctx, FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", 21301);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);

                    // 加载图片 曝光
                    ImageLoaderManager.getInstance().displayByType(funding.getFilename(), new ImageView(ctx), 1, false);
                } else if (!jo.isNull("vlogId")) {
                    // A vlogId that is zero, negative or not numeric (optInt then returns 0) opens
                    // nothing.
                    int mvsId = jo.optInt("vlogId");
                    if (mvsId <= 0) {
                        return;
                    }
                    Intent intent = new Intent(ctx, VlogPlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_mvid", mvsId);
                    SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
                }
            } else {
                // Reached only when both songlistid and songlistname are non-null. The list
                // travels as a serializable bundle entry, together with index 1 and isSelf false.
                Intent intent = new Intent(ctx, DjListDetailActivity2.class);
                DJSongList list = new DJSongList();
                list.setId(jo.getString("songlistid"));
                list.setName(jo.getString("songlistname"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("djsonglist_bundle_data", list);
                intent.putExtras(bundle);
                intent.putExtra("index", 1);
                intent.putExtra("isSelf", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SourcePathHelper.startActivityWithPath(intent, pageInfo, ctx);
            }
        } catch (Exception e) {
            // Any exception from parsing, number conversion or starting an activity is printed and
            // dropped, so the caller gets no signal that nothing opened.
            e.printStackTrace();
        }
    }
}
