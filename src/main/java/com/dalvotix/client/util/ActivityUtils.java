/*
 * Static launchers, each building an explicit Intent for one target screen, filling its extras
 * under fixed string keys and starting it. Most targets have twin overloads, one taking a plain
 * Context and one taking a ContextProvider, and the twins write the same keys so the target reads
 * identical extras either way. Some launchers first report a statistics event or change playback
 * through PlayerController, and a few start through SourcePathHelper.startActivityWithPath so a
 * PathInfo travels with the launch. Web pages open in FarmTopicActivity through a Topic object.
 * The class holds no fields, so calls share no state and may come in any order.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.apmlib.common.UrlParamUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.album.AlbumDetailActivity;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.arranger.ui.ArrangerActivity;
import com.dalvotix.client.arranger.ui.MyArrangerAcivity;
import com.dalvotix.client.community.active.CircleActiveDetailActivity;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.ui.CmyCommentDetailActivity;
import com.dalvotix.client.community.ui.CommunityDetailActivity;
import com.dalvotix.client.community.ui.CommunityInfoListActivity;
import com.dalvotix.client.community.ui.EditMusicActivity;
import com.dalvotix.client.community.ui.SendCommunityActivity;
import com.dalvotix.client.dj.GuessULikeActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.DokiTaskActivity;
import com.dalvotix.client.doki.MusicianActivity3;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.doki.ui.MedalLevelActivity;
import com.dalvotix.client.doki.ui.MyFansGradeActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.view.NewH5CommonActivity;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.AlbumCommentActivity;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.musicbox.DJCommentActivity;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.myhome.giftwall.FansGiftRankActivity;
import com.dalvotix.client.myhome.ui.LeadSongDetailActivity;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.play.MusicCommentActivity;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.reply.CommonReplyActivity;
import com.dalvotix.client.search.MusicianClassfyActivity;
import com.dalvotix.client.subject.SubjectDetailActivity;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.report.SubjectReporter;
import com.dalvotix.client.teenagers.OpenCloseTeenyActivity;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.eidtvideo.VideoFilter;
import com.dalvotix.client.vlog.play.VlogPlayerActivity;
import com.dalvotix.client.vlog.play.VlogReplyActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专供页面内乱窜使用
 *
 */
public class ActivityUtils {

    /**
     * Puts the song into the playback queue with PlayerController.insertNextSong before opening
     * PlayerActivity; the Intent itself carries no extras, so the queue is how the song reaches
     * the player.
     */
    public static void playToActivity(Song song, ContextProvider contextProvider) {
        PlayerController.insertNextSong(song);
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), PlayerActivity.class);
        // Starts through the provider rather than getContext().startActivity, so whatever the
        // ContextProvider implementation does on launch applies here.
        contextProvider.startActivity(intent);
    }

    /**
     * 有的地方要传特殊东西到发布页
     *
     * @param context
     * @param plate        版块
     * @param currentFilter
     * @param currentFilterfile
     */
    public static void toSendVideoActivity(Context context, Plate plate, VideoFilter currentFilter, File currentFilterfile) {
        // Gathers the video-post extras into a fresh bundle and hands it to the private overload,
        // which adds the first plate under "key_plate" and starts SendCommunityActivity.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_video", true);
        // The filter and its file are stored as Serializable values; java.io.File implements
        // Serializable, so the file path reaches the page inside the Intent.
        bundle.putSerializable("currentFilter", currentFilter);
        bundle.putSerializable("currentFilterfile", currentFilterfile);
        bundle.putSerializable("key_video", true);
        toSendVideoActivity(context, bundle, plate);
    }

    /**
     * Only plates[0] is used. A null or empty plates array leaves "key_plate" unset. The caller's
     * bundle is changed in place before Intent.putExtras copies it into the Intent.
     */
    private static void toSendVideoActivity(Context context, Bundle bundle, Plate... plates) {

        Intent intent = new Intent(context, SendCommunityActivity.class);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reports the second-level reply statistic with typeUMS before launching. The same typeUMS is
     * also handed to the page under "from", so the report and the page see one source value.
     */
    public static void toCmyCommentDetail(Context context, int comment_id, String floor,
                                          CmyReplyEntity model, int typeUMS) {
        CommunityStats.reportPostReplySecond(typeUMS);
        Intent intent = new Intent(context, CmyCommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reply_id", comment_id);
        bundle.putInt("from", typeUMS);
        bundle.putString("floor", floor);
        bundle.putSerializable("reply_entity", model);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Writes the same four keys as the Context overload. A key changed in one twin must change in
     * the other, or CmyCommentDetailActivity would read different extras depending on which path
     * opened it.
     */
    public static void toCmyCommentDetail(ContextProvider contextProvider, int comment_id, String floor,
                                          CmyReplyEntity model, int typeUMS) {
        CommunityStats.reportPostReplySecond(typeUMS);
        Intent intent = new Intent(contextProvider.getContext(), CmyCommentDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("reply_id", comment_id);
        bundle.putInt("from", typeUMS);
        bundle.putString("floor", floor);
        bundle.putSerializable("reply_entity", model);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * playData is an optional pair. Only with two or more strings are playData[0] and playData[1]
     * passed to putPlayData; a single string is dropped and anything past the second is ignored.
     * For example, ("a") adds nothing, while ("a","b","c") passes a and b.
     */
    public static void toCmyPostDetailActivity(Context context, int postId, Post post, int typeUMS, String... playData) {
        CommunityStats.reportPostOpen(typeUMS);
        Intent intent = new Intent(context, CommunityDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("post_id", postId);
        bundle.putSerializable("post_entity", post);
        if (playData != null && playData.length > 1) {
            // putPlayData writes straight onto the Intent while the post fields go into the
            // bundle. The later intent.putExtras merges the bundle into the Intent's existing
            // extras, so both sets reach the page.
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * ContextProvider twin of the post-detail launcher, with the same open statistic, the same
     * keys and the same two-element playData rule.
     */
    public static void toCmyPostDetailActivity(ContextProvider contextProvider, int postId, Post post, int typeUMS, String... playData) {
        CommunityStats.reportPostOpen(typeUMS);
        Intent intent = new Intent(contextProvider.getContext(), CommunityDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("post_id", postId);
        bundle.putSerializable("post_entity", post);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Unlike its two siblings, this overload starts through SourcePathHelper.startActivityWithPath
     * with the given PathInfo instead of calling startActivity directly.
     */
    public static void toCmyInfoListActivity(Context context, String title, int block_id, String img, int typeUMS, PathInfo pathInfo, String... playData) {
        CommunityStats.reportCircleOpen(typeUMS);
        Intent intent = new Intent(context, CommunityInfoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("CMY_TITLE", title);
        bundle.putString("CMY_IMG", img);
        bundle.putInt("CommunityBlockId", block_id);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        intent.putExtras(bundle);
        // The Intent is complete, bundle and playData included, before SourcePathHelper receives
        // it, so the helper launches it exactly as built here.
        SourcePathHelper.startActivityWithPath(intent, pathInfo, context);
    }

    /**
     * Provider variant without playData. It reports the circle-open statistic and writes the same
     * title, image and block-id keys.
     */
    public static void toCmyInfoListActivity(ContextProvider contextProvider, String title, int block_id, String img, int typeUMS) {
        CommunityStats.reportCircleOpen(typeUMS);
        Intent intent = new Intent(contextProvider.getContext(), CommunityInfoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("CMY_TITLE", title);
        bundle.putString("CMY_IMG", img);
        bundle.putInt("CommunityBlockId", block_id);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Same extras and playData rule as the PathInfo overload, but it starts directly from the
     * context, so SourcePathHelper never sees this launch.
     */
    public static void toCmyInfoListActivity(Context context, String title, int block_id, String img, int typeUMS, String... playData) {
        CommunityStats.reportCircleOpen(typeUMS);
        Intent intent = new Intent(context, CommunityInfoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("CMY_TITLE", title);
        bundle.putString("CMY_IMG", img);
        bundle.putInt("CommunityBlockId", block_id);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }

        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Puts the active id under "active" and the cover under "subject_Img" directly on the Intent,
     * with no bundle. The Context overload below sends only the id, so "subject_Img" is absent
     * when the page is opened from there.
     */
    public static void toCircleActive(ContextProvider contextProvider, int id, String subjectImg, int typeUMS, String... playData) {
        CommunityStats.reportCircleEventEnter(typeUMS);
        Intent intent = new Intent(contextProvider.getContext(), CircleActiveDetailActivity.class);
        intent.putExtra("active", id);
        intent.putExtra("subject_Img", subjectImg);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        contextProvider.startActivity(intent);
    }

    /**
     * Minimal launcher. It reports the event-enter statistic and passes only the active id, with
     * no cover and no playData.
     */
    public static void toCircleActive(Context context, int id, int typeUMS) {
        CommunityStats.reportCircleEventEnter(typeUMS);
        Intent intent = new Intent(context, CircleActiveDetailActivity.class);
        intent.putExtra("active", id);
        context.startActivity(intent);
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty. Either one shows a toast and returns
     * before any Intent is built, so nothing starts.
     */
    public static void toMvDetail(Context context, String mvid, long seekPosition) {
        if (TextUtils.isEmpty(mvid)) {
            ToastUtils.show(context, "参数有误！");
            return;
        }
        Intent intent = new Intent(context, MvDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvid);
        // "SeekPosition" carries where MV playback should resume. The two-argument overloads
        // forward 0 here.
        bundle.putLong("SeekPosition", seekPosition);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin with the same empty-id guard. The toast uses the provider's context because no
     * Context parameter is given.
     */
    public static void toMvDetail(ContextProvider contextProvider, String mvid, long seekPosition) {
        if (TextUtils.isEmpty(mvid)) {
            ToastUtils.show(contextProvider.getContext(), "参数有误！");
            return;
        }
        Intent intent = new Intent(contextProvider.getContext(), MvDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvid);
        bundle.putLong("SeekPosition", seekPosition);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Fixes toRankId at 1 and records typeUMS under "key_from". The musician is added only when
     * non-null, so passing null opens the same page without "currentMusician".
     */
    public static void toCheeringMuiscian(Context context, CheeringMusician musicien, int typeUMS) {
        Intent intent = new Intent(context, MusicianActivity3.class);
        intent.putExtra("toRankId", 1);
        intent.putExtra("key_from", typeUMS);
        if (musicien != null) {
            intent.putExtra("currentMusician", musicien);
        }
        context.startActivity(intent);
    }


    /**
     * Weekly rank variant. It sends year and week as strings together with the caller's rankId and
     * no "key_from".
     */
    public static void toCheeringDateRank(Context context, String year, String week, int rankId) {
        Intent intent = new Intent(context, MusicianActivity3.class);
        intent.putExtra("toRankId", rankId);
        intent.putExtra("year", year);
        intent.putExtra("week", week);
        context.startActivity(intent);
    }

    /**
     * Monthly twin of the weekly launcher. It writes "month" where the weekly one writes "week";
     * the other keys are the same.
     */
    public static void toCheeringDateMonthRank(Context context, String year, String month, int rankId) {
        Intent intent = new Intent(context, MusicianActivity3.class);
        intent.putExtra("toRankId", rankId);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        context.startActivity(intent);
    }

    /**
     * The identify argument is stored under the key "identity", and style under "style".
     */
    public static void toMusicianClassify(ContextProvider contextProvider, String identify, String style) {
        Intent intent = new Intent(contextProvider.getContext(), MusicianClassfyActivity.class);
        intent.putExtra("identity", identify);
        intent.putExtra("style", style);
        contextProvider.startActivity(intent);
    }

    /**
     * Opens the musician page with only a caller-chosen toRankId: no musician, no source and no
     * date keys.
     */
    public static void toCheeringMuiscian(ContextProvider contextProvider, int toRankId) {
        Intent intent = new Intent(contextProvider.getContext(), MusicianActivity3.class);
        intent.putExtra("toRankId", toRankId);
        contextProvider.startActivity(intent);

    }

    /**
     * Comment-targeted MV launch. It is the seek variant plus "currentComment"; a null comments
     * value is still written, since Bundle accepts null values.
     */
    public static void toMvDetail(Context context, String mvid, long currentPosition, Comments comments) {
        if (TextUtils.isEmpty(mvid)) {
            ToastUtils.show(context, "参数有误！");
            return;
        }
        Intent intent = new Intent(context, MvDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvid);
        bundle.putLong("SeekPosition", currentPosition);
        bundle.putSerializable("currentComment", comments);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the comment-targeted MV launcher. It has the same guard and keys, and the
     * toast uses getContext() on the provider.
     */
    public static void toMvDetail(ContextProvider contextProvider, String mvid, long currentPosition, Comments comments) {
        if (TextUtils.isEmpty(mvid)) {
            ToastUtils.show(contextProvider.getContext(), "参数有误！");
            return;
        }
        Intent intent = new Intent(contextProvider.getContext(), MvDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvid);
        bundle.putLong("SeekPosition", currentPosition);
        bundle.putSerializable("currentComment", comments);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * The String comment id goes in through putSerializable, so it is stored under "commentId" as
     * a Serializable value; String implements Serializable.
     */
    public static void toMvDetail(Context context, String mvid, long currentPosition, String commentId) {
        if (TextUtils.isEmpty(mvid)) {
            ToastUtils.show(context, "参数有误！");
            return;
        }
        Intent intent = new Intent(context, MvDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvid);
        bundle.putLong("SeekPosition", currentPosition);
        bundle.putSerializable("commentId", commentId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Overload resolution sends the literal 0 to the long seek parameter: an int cannot be a
     * Comments or a String, so (Context, String, long) is chosen. For example, toMvDetail(ctx,
     * "123") becomes toMvDetail(ctx, "123", 0L).
     */
    public static void toMvDetail(Context context, String mvid) {
        toMvDetail(context, mvid, 0);
    }

    /**
     * Provider form of the zero-seek shortcut. It resolves to the (ContextProvider, String, long)
     * overload in the same way.
     */
    public static void toMvDetail(ContextProvider contextProvider, String mvid) {
        toMvDetail(contextProvider, mvid, 0);
    }

    /**
     * The int 0 widens to long, selecting the four-argument overload that takes Comments, so
     * playback starts from the beginning with the comment attached.
     */
    public static void toMvDetail(Context context, String mvid, Comments comments) {
        toMvDetail(context, mvid, 0, comments);
    }

    /**
     * Provider twin of the zero-seek comment shortcut.
     */
    public static void toMvDetail(ContextProvider contextProvider, String mvid, Comments comments) {
        toMvDetail(contextProvider, mvid, 0, comments);
    }

    /**
     * Resolves to the four-argument overload taking a String commentId, with the seek fixed at 0.
     */
    public static void toMvDetail(Context context, String mvid, String commentId) {
        toMvDetail(context, mvid, 0, commentId);
    }

    /**
     * songList goes into the bundle while the comment is set directly on the Intent. putExtras and
     * putExtra both write into the Intent's single extras map, so the page finds both.
     */
    public static void toDJComments(Context context, DJSongList songList, Comments comments) {
        Intent intent = new Intent(context, DJCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", songList);
        intent.putExtras(bundle);
        intent.putExtra("currentComment", comments);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the DJ comment launcher, with the same split between bundle and direct
     * extra.
     */
    public static void toDJComments(ContextProvider contextProvider, DJSongList songList, Comments comments) {
        Intent intent = new Intent(contextProvider.getContext(), DJCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", songList);
        intent.putExtras(bundle);
        intent.putExtra("currentComment", comments);
        contextProvider.startActivity(intent);
    }

    /**
     * Same as the comment-object variant but passes a String id under "commentId" instead of
     * "currentComment".
     */
    public static void toDJComments(Context context, DJSongList songList, String commentId) {
        Intent intent = new Intent(context, DJCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("songList", songList);
        intent.putExtras(bundle);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    /**
     * Sends the dynamic's String id and its numeric type together, with the comment to focus under
     * "currentComment".
     */
    public static void toDynamicDetail(Context context, String id, int dynamicType, Comments comments) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("dynamicType", dynamicType);
        intent.putExtra("currentComment", comments);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the dynamic detail launcher with a comment object.
     */
    public static void toDynamicDetail(ContextProvider contextProvider, String id, int dynamicType, Comments comments) {
        Intent intent = new Intent(contextProvider.getContext(), DynamicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("dynamicType", dynamicType);
        intent.putExtra("currentComment", comments);
        contextProvider.startActivity(intent);
    }


    /**
     * Id-based comment variant. The page receives "commentId" rather than a comment object.
     */
    public static void toDynamicDetail(Context context, String id, int dynamicType, String commentId) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("dynamicType", dynamicType);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    /**
     * Plain dynamic detail launch with only id and type; neither comment key is set.
     */
    public static void toDynamicDetail(Context context, String id, int dynamicType) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("dynamicType", dynamicType);
        context.startActivity(intent);
    }

    /**
     * The list variant is chosen by the int under "SubjectListActivityType".
     */
    public static void toSubjectList(Context context, int type) {
        Intent intent = new Intent(context, SubjectListActivity.class);
        intent.putExtra("SubjectListActivityType", type);
        context.startActivity(intent);
    }


    /**
     * Provider twin of the subject list launcher.
     */
    public static void toSubjectList(ContextProvider contextProvider, int type) {
        Intent intent = new Intent(contextProvider.getContext(), SubjectListActivity.class);
        intent.putExtra("SubjectListActivityType", type);
        contextProvider.startActivity(intent);
    }

    /**
     * Each payload is written only when non-null, so the release page sees keys only for what the
     * caller supplied. "type" is always written.
     */
    public static void toDynamicForward(Context context, Dynamic forwardDynamic, DJSongList songList, Song song, int dynamicType) {
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (forwardDynamic != null) bundle.putSerializable("dynamic", forwardDynamic);
        if (songList != null) bundle.putSerializable("djSongList", songList);
        if (song != null) bundle.putSerializable("song", song);
        bundle.putInt("type", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Adds the user under "BitRankMusician" when non-null, and always writes playAnim under
     * "photoFirst".
     */
    public static void toDynamicForward(Context context, Dynamic forwardDynamic, DJSongList songList, Song song, int dynamicType,
                                        User user, boolean playAnim) {
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (forwardDynamic != null) bundle.putSerializable("dynamic", forwardDynamic);
        if (songList != null) bundle.putSerializable("djSongList", songList);
        if (song != null) bundle.putSerializable("song", song);
        if (user != null) bundle.putSerializable("BitRankMusician", user);
        bundle.putBoolean("photoFirst", playAnim);
        bundle.putInt("type", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * topicNames goes under "images" even when null, whereas toPostSubject skips that key for a
     * null or empty list.
     */
    public static void toDynamicForward(Context context, Dynamic forwardDynamic, DJSongList songList, Song song, int dynamicType,
                                        User user, ArrayList<String> topicNames) {
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (forwardDynamic != null) bundle.putSerializable("dynamic", forwardDynamic);
        if (songList != null) bundle.putSerializable("djSongList", songList);
        if (song != null) bundle.putSerializable("song", song);
        if (user != null) bundle.putSerializable("BitRankMusician", user);
        bundle.putSerializable("images", topicNames);
        bundle.putInt("type", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The MV entity is added with putParcelable, unlike the Serializable payloads of the other
     * forward launchers, and only when non-null.
     */
    public static void toDynamicForward(Context context, MVDetailEntity mvDetailEntity, int dynamicType) {
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (mvDetailEntity != null) bundle.putParcelable("mvDetailEntity", mvDetailEntity);
        bundle.putInt("type", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Vlog forward. The entity is added as Serializable under "vlogEntity" when non-null, and
     * "type" is always set.
     */
    public static void toDynamicForward(Context context, VlogEntity mVlogEntity, int dynamicType) {
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (mVlogEntity != null) bundle.putSerializable("vlogEntity", mVlogEntity);
        bundle.putInt("type", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sends the whole User under "musician". The int overload below sends only "userId", and
     * neither sets the other's key.
     */
    public static void toMyMedalLevelPage(Context context, User user) {
        Intent intent = new Intent(context, MedalLevelActivity.class);
        intent.putExtra("musician", user);
        context.startActivity(intent);
    }

    /**
     * Lighter entry taking just the numeric id.
     */
    public static void toMyMedalLevelPage(Context context, int userId) {
        Intent intent = new Intent(context, MedalLevelActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * The user travels in a bundle under "user", and putExtras copies it into the Intent.
     */
    public static void toMyFansGradeActivity(Context context, User user) {
        Intent intent = new Intent(context, MyFansGradeActivity.class);
        intent.setClass(context, MyFansGradeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the fans-grade launcher with the same single key.
     */
    public static void toMyFansGradeActivity(ContextProvider contextProvider, User user) {
        Intent intent = new Intent(contextProvider.getContext(), MyFansGradeActivity.class);
        intent.setClass(contextProvider.getContext(), MyFansGradeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Wraps one URL in a one-element list with index 0, so ImagePagerActivity receives the same
     * extras shape as from the list overload.
     */
    public static void toImagePagerActivity(Context context, String imageUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ImagePagerActivity.class);
        ArrayList<String> mList = new ArrayList<String>();
        mList.add(imageUrl);
        intent.putExtra("image_urls", mList);
        intent.putExtra("image_index", 0);
        context.startActivity(intent);
    }


    /**
     * Passes the caller's list and start index through as given under "image_urls" and
     * "image_index".
     */
    public static void toImagePagerActivity(Context context, ArrayList<String> imgList, int index) {
        Intent intent = new Intent();
        intent.setClass(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", imgList);
        intent.putExtra("image_index", index);
        context.startActivity(intent);
    }


    /**
     * The int album id is stored under "albumId". The String overloads use "id", and one overload
     * sets both.
     */
    public static void toAlbumDetailActivity(Context context, int id) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumDetailActivity.class);
        intent.putExtra("albumId", id);
        context.startActivity(intent);
    }

    /**
     * The String album id goes under "id", and optional playData follows the same two-element rule
     * as elsewhere.
     */
    public static void toAlbumDetailActivity(Context context, String albumid, String... playData) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumDetailActivity.class);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        intent.putExtra("id", albumid);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the String-id album launcher.
     */
    public static void toAlbumDetailActivity(ContextProvider contextProvider, String albumid, String... playData) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), AlbumDetailActivity.class);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        intent.putExtra("id", albumid);
        contextProvider.startActivity(intent);
    }

    /**
     * Sets both "id" (String) and "albumId" (int), so the page receives both forms of the album
     * reference.
     */
    public static void toAlbumDetailActivity(Context context, String albumid, int id, String... playData) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumDetailActivity.class);
        intent.putExtra("id", albumid);
        intent.putExtra("albumId", id);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        context.startActivity(intent);
    }

    /**
     * Provider twin of the two-id album launcher.
     */
    public static void toAlbumDetailActivity(ContextProvider contextProvider, String albumid, int id, String... playData) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), AlbumDetailActivity.class);
        intent.putExtra("id", albumid);
        intent.putExtra("albumId", id);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        contextProvider.startActivity(intent);
    }

    /**
     * Reads it.getAlbumId() for "id" and also passes the whole AlbumInfo under "entity", so it
     * must be non-null before any Intent is started.
     */
    public static void toAlbumDetailActivity(Context context, AlbumInfo it, String... playData) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumDetailActivity.class);
        intent.putExtra("id", it.getAlbumId());
        intent.putExtra("entity", it);
        if (playData != null && playData.length > 1) {
            SingBaseCompatActivity.putPlayData(intent, playData[0], playData[1]);
        }
        context.startActivity(intent);
    }

    /**
     * Builds an AlbumInfo only to carry id and cover into a Topic for FarmTopicActivity. For id
     * "88" the page URL is ".../album.html?id=88".
     */
    public static void toBuyAlbumActivity(Context context, String id, String img) {
        AlbumInfo it = new AlbumInfo();
        it.setId(id);
        it.setCoverUrl(img);
        // The Topic's URL, title and cover are all read back from the AlbumInfo just filled, so
        // the setters must run first.
        Topic topic = new Topic("-1", it.getTitle(), "https://music.example/topic/album/album.html?id=" + it.getId(), it.getCoverUrl(), -1, null);
        topic.setShareImageUrl(img);
        // The AlbumInfo is attached as the Topic's tag, and "type" is set to 21302, the same value
        // toKugouH5Activity uses.
        topic.setTag(it);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", 21302);
        context.startActivity(intent);
    }

    /**
     * Adds the numeric album id as a second query parameter. For id "88" and albumid 5 the URL is
     * ".../album.html?id=88&albumId=5".
     */
    public static void toBuyAlbumActivity(Context context, String id, String img, int albumid) {
        AlbumInfo it = new AlbumInfo();
        it.setId(id);
        it.setCoverUrl(img);
        it.setAlbumId(albumid);
        Topic topic = new Topic("-1", it.getTitle(), "https://music.example/topic/album/album.html?id=" + it.getId() + "&albumId=" + it.getAlbumId(), it.getCoverUrl(), -1, null);
        topic.setShareImageUrl(img);
        topic.setTag(it);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", 21302);
        context.startActivity(intent);
    }

    /**
     * Int-only variant whose URL carries just albumId; albumid 5 gives ".../album.html?albumId=5".
     */
    public static void toBuyAlbumActivity(Context context, int id, String img) {
        AlbumInfo it = new AlbumInfo();
        it.setAlbumId(id);
        it.setCoverUrl(img);
        Topic topic = new Topic("-1", it.getTitle(), "https://music.example/topic/album/album.html?albumId=" + it.getAlbumId(), it.getCoverUrl(), -1, null);
        topic.setShareImageUrl(img);
        topic.setTag(it);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", 21302);
        context.startActivity(intent);
    }

    /**
     * Reports the fans-circle statistic, then opens a Topic whose URL appends activeId as the
     * userid parameter under ApiUrls.webBaseUrl. For activeId 42 this is webBaseUrl +
     * "topic/circle/activity.html?userid=42". Unlike the album pages, no "type" extra is set.
     */
    public static void toCircleActiveH5(Context context, int activeId) {
        CommunityStats.reportFansCircleOpen();
        Topic topic = new Topic("-2", "申请应援", ApiUrls.webBaseUrl + "topic/circle/activity.html?userid=" + activeId, "", -1, null);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Every album comment launcher reports the comment-page event before starting.
     */
    public static void toAlbumCommendActivity(Context context, AlbumInfo it) {
        AlbumEvents.reportAlbumCommentPage();
        Intent intent = new Intent();
        intent.setClass(context, AlbumCommentActivity.class);
        intent.putExtra("album", it);
        context.startActivity(intent);
    }

    /**
     * Adds the comment to focus under "currentComment" alongside the album.
     */
    public static void toAlbumCommendActivity(Context context, AlbumInfo it, Comments comment) {
        AlbumEvents.reportAlbumCommentPage();
        Intent intent = new Intent();
        intent.setClass(context, AlbumCommentActivity.class);
        intent.putExtra("album", it);
        intent.putExtra("currentComment", comment);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the album comment launcher with a comment object.
     */
    public static void toAlbumCommendActivity(ContextProvider contextProvider, AlbumInfo it, Comments comment) {
        AlbumEvents.reportAlbumCommentPage();
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), AlbumCommentActivity.class);
        intent.putExtra("album", it);
        intent.putExtra("currentComment", comment);
        contextProvider.startActivity(intent);
    }

    /**
     * Id-based variant. It writes "commentId" instead of "currentComment".
     */
    public static void toAlbumCommendActivity(Context context, AlbumInfo it, String commentId) {
        AlbumEvents.reportAlbumCommentPage();
        Intent intent = new Intent();
        intent.setClass(context, AlbumCommentActivity.class);
        intent.putExtra("album", it);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }


    /**
     * The cast to ContextProvider is needed. Without it, overload resolution would pick this same
     * most specific method, and it would call itself without end.
     */
    public static void toPlayerActivity(SingBaseCompatActivity abstractBaseActivity) {
        toPlayerActivity((ContextProvider) abstractBaseActivity);
    }

    /**
     * Dispatches on runtime type. The two checks are independent ifs with no else, and an Activity
     * of neither type opens nothing.
     */
    public static void toPlayerActivity(Activity abstractBaseActivity) {
        if (abstractBaseActivity instanceof SingBaseCompatActivity) {
            toPlayerActivity((SingBaseCompatActivity) abstractBaseActivity);
        }
        if (abstractBaseActivity instanceof SingBaseWorkerFragmentActivity) {
            toPlayerActivity((SingBaseWorkerFragmentActivity) abstractBaseActivity);
        }
    }

    /**
     * Same cast as the compat-activity overload, for the same reason: it reaches the
     * ContextProvider version instead of recursing.
     */
    public static void toPlayerActivity(SingBaseWorkerFragmentActivity abstractBaseActivity) {
        toPlayerActivity((ContextProvider) abstractBaseActivity);
    }

    /**
     * Tags the launch with "from" = "MainActivity" only when the provider is MainActivity itself.
     */
    public static void toPlayerActivity(ContextProvider contextProvider) {
        Intent intent = new Intent(contextProvider.getContext(), PlayerActivity.class);
        if (contextProvider instanceof MainActivity) {
            intent.putExtra("from", "MainActivity");
        }
        contextProvider.startActivity(intent);
        // overridePendingTransition must follow startActivity directly to affect that transition.
        // It uses dialog_enter for the incoming screen and 0 for no exit animation, and applies
        // only when the provider is an Activity.
        if (contextProvider instanceof Activity) {
            ((Activity) contextProvider).overridePendingTransition(R.anim.dialog_enter, 0);
        }
    }

    /**
     * The uid goes straight on the Intent, and userInfo goes through a bundle under a namespaced
     * key. putExtras merges the bundle, so both reach VisitorActivity.
     */
    public static void toVisitorActivity(Context context, int uid, User userInfo) {
        Intent intent = new Intent();
        intent.setClass(context, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the basic visitor launcher.
     */
    public static void toVisitorActivity(ContextProvider contextProvider, int uid, User userInfo) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Same extras as the basic overload, but started through SourcePathHelper with the caller's
     * PathInfo.
     */
    public static void toVisitorActivity(Context context, int uid, User userInfo, PathInfo pathInfo) {
        Intent intent = new Intent();
        intent.setClass(context, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        SourcePathHelper.startActivityWithPath(intent, pathInfo, context);
    }

    /**
     * 直接打开Doki任务页
     */
    public static void toVisitorActivityForRank(Context context, int uid, User userInfo, PathInfo pathInfo) {
        toDokiTaskActivity(context, uid);
    }

    /**
     * Opens VisitorActivity with "isDokiAidBtn" set to true in addition to the usual uid and
     * userInfo.
     */
    public static void toVisitorActivityForRank(Context context, int uid, User userInfo) {
        Intent intent = new Intent();
        intent.setClass(context, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        bundle.putBoolean("isDokiAidBtn", true);
        intent.putExtras(bundle);
        // Uses the context itself as the PathInfo when it implements that interface, and otherwise
        // passes null to SourcePathHelper.
        SourcePathHelper.startActivityWithPath(intent, context instanceof PathInfo ? (PathInfo) context : null, context);
    }


    /**
     * Opens a specific tab via "currentTab" and sets "key_type" to 3. The comment variants below
     * use 1.
     */
    public static void toVisitorActivity(Context context, int uid, User userInfo, int notifyPosition) {
        Intent intent = new Intent();
        intent.setClass(context, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        intent.putExtra("currentTab", notifyPosition);
        intent.putExtra("key_type", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Like the tab overload but with "key_type" 1 and the comment to show under "currentComment".
     */
    public static void toVisitorActivity(Context context, int uid, User userInfo, int notifyPosition, Comments comments) {
        Intent intent = new Intent();
        intent.setClass(context, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        intent.putExtra("key_type", 1);
        intent.putExtra("currentTab", notifyPosition);
        intent.putExtra("currentComment", comments);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the tab-and-comment visitor launcher.
     */
    public static void toVisitorActivity(ContextProvider contextProvider, int uid, User userInfo, int notifyPosition, Comments comments) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", uid);
        intent.putExtra("key_type", 1);
        intent.putExtra("currentTab", notifyPosition);
        intent.putExtra("currentComment", comments);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", userInfo);
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * 打开图片选择页
     *
     * @param callerActivity 由Activity接收结果
     * @param uploadImgSize  上传图片数量
     * @param requestCode    requestCode
     * @param bundle         bundle
     */
    public static void toImageGridChoiceActivity(Activity callerActivity, boolean multi_select, int uploadImgSize, int requestCode, Bundle bundle) {
        // The result comes back to callerActivity's onActivityResult with this requestCode. The
        // caller's bundle is merged after MULTI_SELECT and UPLOAD_IMG_SIZE, so a bundle holding
        // either key overrides the argument.
        Intent intent = new Intent();
        intent.setClass(callerActivity, ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", multi_select);
        intent.putExtra("UPLOAD_IMG_SIZE", uploadImgSize);
        if (bundle != null) intent.putExtras(bundle);
        callerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开图片选择页
     *
     * @param callerFragment 由Fragment接收结果
     * @param uploadImgSize  上传图片数量
     * @param requestCode    requestCode
     * @param bundle         bundle
     */
    public static void toImageGridChoiceActivity(Fragment callerFragment, boolean multi_select, int uploadImgSize, int requestCode, Bundle bundle) {
        // getActivity() supplies the component's context, so the fragment must be attached.
        // Fragment.startActivityForResult routes the result to the fragment's own
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(callerFragment.getActivity(), ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", multi_select);
        intent.putExtra("UPLOAD_IMG_SIZE", uploadImgSize);
        if (bundle != null) intent.putExtras(bundle);
        callerFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The Serializable cast is required. Song is also stored with putParcelable elsewhere, so it
     * is both Serializable and Parcelable, and putExtra without the cast would be ambiguous.
     */
    public static void toMusicCommentActivity(Context context, Song song) {
        Intent intent = new Intent(context, MusicCommentActivity.class);
        intent.putExtra("song", (Serializable) song);
        context.startActivity(intent);
    }

    /**
     * Same song extra, started through SourcePathHelper with the caller's PathInfo.
     */
    public static void toMusicCommentActivity(Context context, Song song, PathInfo pathInfo) {
        Intent intent = new Intent(context, MusicCommentActivity.class);
        intent.putExtra("song", (Serializable) song);
        SourcePathHelper.startActivityWithPath(intent, pathInfo, context);
    }


    /**
     * Adds the comment to focus under "currentComment", with the same Serializable cast on the
     * song.
     */
    public static void toMusicCommentActivity(Context context, Song song, Comments comments) {
        Intent intent = new Intent(context, MusicCommentActivity.class);
        intent.putExtra("song", (Serializable) song);
        intent.putExtra("currentComment", comments);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the music comment launcher with a comment object.
     */
    public static void toMusicCommentActivity(ContextProvider contextProvider, Song song, Comments comments) {
        Intent intent = new Intent(contextProvider.getContext(), MusicCommentActivity.class);
        intent.putExtra("song", (Serializable) song);
        intent.putExtra("currentComment", comments);
        contextProvider.startActivity(intent);
    }


    /**
     * Id-based comment variant under "commentId".
     */
    public static void toMusicCommentActivity(Context context, Song song, String commentId) {
        Intent intent = new Intent(context, MusicCommentActivity.class);
        intent.putExtra("song", (Serializable) song);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    /**
     * Opens the login screen with no extras.
     */
    public static void toLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Builds a DJSongList with id "recommend" as the page's data holder, plus the caller's
     * fromWhere tag.
     */
    public static void toGuessULikeActivity(Context context, String mFromWhere) {
        DJSongList dJSongList = new DJSongList();
        dJSongList.setId("recommend");
        Intent intent = new Intent(context, GuessULikeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", dJSongList);
        intent.putExtras(bundle);
        intent.putExtra("fromWhere", mFromWhere);
        context.startActivity(intent);
    }

    /**
     * Advances playback with PlayerController.next() before opening the arranger page, so the
     * track changes even if the page never finishes opening.
     */
    public static void toArrangerActivity(Context context) {
        PlayerController.next();
        context.startActivity(new Intent(context, ArrangerActivity.class));
    }

    public static void toMyArrangerActivity(Context context) {
        // Opens the user's own arranger list with no extras.
        context.startActivity(new Intent(context, MyArrangerAcivity.class));
    }

    /**
     * An empty or null topicId shows a toast and returns. Otherwise only "subjectId" is put in the
     * bundle.
     */
    public static void toSubjectDetail(Context context, String topicId, String title) {
        if (TextUtils.isEmpty(topicId)) {
            ToastUtils.show(context, "参数有误！");
            return;
        }
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", topicId);
        if (TextUtils.isEmpty(title)) {

        } else {

        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the subject detail launcher with the same guard and key.
     */
    public static void toSubjectDetail(ContextProvider contextProvider, String topicId, String title) {
        if (TextUtils.isEmpty(topicId)) {
            ToastUtils.show(contextProvider.getContext(), "参数有误！");
            return;
        }
        Intent intent = new Intent(contextProvider.getContext(), SubjectDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", topicId);
        if (TextUtils.isEmpty(title)) {

        } else {

        }
        intent.putExtras(bundle);
        contextProvider.startActivity(intent);
    }

    /**
     * Reports participation first. SubjectDetail is added only when non-null, and the topics list
     * only when non-empty, so both null and empty lists leave "images" out.
     */
    public static void toPostSubject(Context context, SubjectDetail subjectDetail, ArrayList<String> topicsList) {
        SubjectReporter.reportParticipate();
        Intent intent = new Intent(context, FindDynamicReleaseActivity.class);
        Bundle bundle = new Bundle();
        if (subjectDetail != null) bundle.putSerializable("SubjectDetail", subjectDetail);
        if (!(topicsList == null || topicsList.isEmpty())) bundle.putSerializable("images", topicsList);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The cover URL is added only when non-empty, so the page gets "key_coverurl" only when there
     * is one to show.
     */
    public static void toVideoRecordPlayerActivity(Context context, int mvId, String coverUrl) {
        Intent intent = new Intent(context, VideoRecordPlayerActivity.class);
        intent.putExtra("key_mvid", mvId);
        if (!TextUtils.isEmpty(coverUrl)) {
            intent.putExtra("key_coverurl", coverUrl);
        }
        context.startActivity(intent);
    }

    /**
     * Shortcut that forwards with seek -1 and isComment false.
     */
    public static void toVideoRecordPlayerActivity(Context context, ArrayList<VideoRecordEntity> list, int position) {
        toVideoRecordPlayerActivity(context, list, null, position, -1, false);
    }

    /**
     * Passes the list as a Parcelable list, plus the start position, seek and comment flag. From
     * the shortcut overload the seek is -1.
     */
    public static void toVideoRecordPlayerActivity(Context context, ArrayList<VideoRecordEntity> list, View bt, int position, long seekPosition, boolean isComment) {
        Intent intent = new Intent(context, VideoRecordPlayerActivity.class);
        intent.putParcelableArrayListExtra("key_list", list);
        intent.putExtra("key_position", position);
        intent.putExtra("key_seek_position", seekPosition);
        intent.putExtra("KEY_ISCOMMENT", isComment);
        context.startActivity(intent);
    }

    /**
     * The entity goes in through a bundle and the seek directly on the Intent. putExtras merges
     * both into one extras map.
     */
    public static void toVideoRecordPlayerActivity(Context context, VideoRecordEntity mvModel, long seekPosition) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, VideoRecordPlayerActivity.class);
        bundle.putSerializable("key_videoRecordEntity", mvModel);
        intent.putExtra("key_seek_position", seekPosition);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reports the edit statistic with 0 for the image path, then passes the URL list to the shared
     * bundle overload.
     */
    public static void toSendCommunityActivity(Context context, ArrayList<String> urls, Plate... plates) {
        CommunityStats.reportPostGatherEdit(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_images", urls);
        toSendCommunityActivity(context, bundle, plates);
    }

    /**
     * Puts the first plate into the bundle here, and the shared overload writes the same plates[0]
     * under "key_plate" again.
     */
    public static void toSendCommunityActivity(Context context, SendRecordEntity dynamicSendData, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_record_entity", dynamicSendData);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        toSendCommunityActivity(context, bundle, plates);
    }

    /**
     * The plate is already in the bundle, so the shared overload is called with no plates and its
     * plate branch is skipped. The active info is stored even when null.
     */
    public static void toSendCommunityActivity(Context context, SendRecordEntity dynamicSendData, CircleActive mCircleActiveInfo, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_record_entity", dynamicSendData);
        bundle.putSerializable("key_active", mCircleActiveInfo);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        // With no trailing arguments this resolves to (Context, Bundle, Plate...) with an empty
        // array. A Bundle cannot match any other two-argument overload.
        toSendCommunityActivity(context, bundle);
    }

    /**
     * Reports the edit statistic with 1 for a song, then stores the song as Parcelable under
     * "key_song".
     */
    public static void toSendCommunityActivity(Context context, Song mUgcSong, Plate... plates) {
        CommunityStats.reportPostGatherEdit(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_song", mUgcSong);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        toSendCommunityActivity(context, bundle, plates);
    }

    /**
     * Reports the edit statistic with 2 for an uploaded song, stored under "key_ugc_song".
     */
    public static void toSendCommunityActivity(Context context, UploadInfo mUploadSong, Plate... plates) {
        Bundle bundle = new Bundle();
        CommunityStats.reportPostGatherEdit(2);
        bundle.putParcelable("key_ugc_song", mUploadSong);
        toSendCommunityActivity(context, bundle, plates);
    }

    /**
     * A single Plate becomes a one-element varargs array. Even a null mPlate makes plates.length
     * 1, so "key_plate" is written with a null value.
     */
    public static void toSendCommunityActivity(Context context, Plate mPlate) {
        Bundle bundle = new Bundle();
        CommunityStats.reportPostGatherEdit(0);
        toSendCommunityActivity(context, bundle, mPlate);
    }

    /**
     * Skips the shared bundle path and puts the active and first plate directly on the Intent,
     * after reporting the edit statistic with 0.
     */
    public static void toSendCommunityActivity(Context context, CircleActive mCircleActiveInfo, Plate... plates) {
        CommunityStats.reportPostGatherEdit(0);
        Intent intent = new Intent(context, SendCommunityActivity.class);
        intent.putExtra("key_active", mCircleActiveInfo);
        if (null != plates && plates.length > 0) {
            intent.putExtra("key_plate", plates[0]);
        }
        context.startActivity(intent);
    }

    /**
     * Song-book payload under "key_kugou_song". No edit statistic is reported on this path.
     */
    public static void toSendCommunityActivity(Context context, KuGouSongBookEntity mKuGouSong, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_kugou_song", mKuGouSong);
        toSendCommunityActivity(context, bundle, plates);
    }

    /**
     * Public common path for the send-post launchers. It changes the caller's bundle by adding
     * plates[0], then copies it into the Intent and starts SendCommunityActivity.
     */
    public static void toSendCommunityActivity(Context context, Bundle bundle, Plate... plates) {
        Intent intent = new Intent(context, SendCommunityActivity.class);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Wraps an arbitrary page in a Topic with id "-1" and sets "type" to 21302, the same value as
     * the album purchase pages.
     */
    public static void toKugouH5Activity(Context context, String title, String url, String imageUrl) {
        Topic topic = new Topic("-1", title, url, imageUrl, -1, null);
        topic.setShareImageUrl(url);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("type", 21302);
        context.startActivity(intent);
    }

    /**
     * 显示H5规则界面
     */
    public static void toCommonH5RuleActivity(Context context, String url, PathInfo pathInfo) {
        // Rule page with an empty title, started through SourcePathHelper so the PathInfo travels
        // with it.
        Topic topic = new Topic("-1", "", url, "", -1, null);
        topic.setShareImageUrl(url);
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        SourcePathHelper.startActivityWithPath(intent, pathInfo, context);
    }

    /**
     * Opens NewH5CommonActivity with only the URL under "key_url", not a Topic as the other web
     * launchers use.
     */
    public static void toCommonH5Activity(ContextProvider contextProvider, String url) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), NewH5CommonActivity.class);
        intent.putExtra("key_url", url);
        contextProvider.startActivity(intent);
    }

    /**
     * The EditMusicActivity launchers each put one song payload, an optional active, and plates[0]
     * when present, all in one bundle.
     */
    public static void toEditMusicActivity(Context context, Song mUgcSong, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_song", mUgcSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Adds activeInfo under "key_active", written even when null, alongside the song and the first
     * plate.
     */
    public static void toEditMusicActivity(Context context, Song mUgcSong, CircleActive activeInfo, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_song", mUgcSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        bundle.putSerializable("key_active", activeInfo);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Song-book variant of the edit-music launcher, keyed "key_kugou_song".
     */
    public static void toEditMusicActivity(Context context, KuGouSongBookEntity mKuGouSong, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_kugou_song", mKuGouSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Song-book variant that also carries the active under "key_active".
     */
    public static void toEditMusicActivity(Context context, KuGouSongBookEntity mKuGouSong, CircleActive activeInfo, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_kugou_song", mKuGouSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        bundle.putSerializable("key_active", activeInfo);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Uploaded-song variant, keyed "key_ugc_song".
     */
    public static void toEditMusicActivity(Context context, UploadInfo mUploadSong, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_ugc_song", mUploadSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Uploaded-song variant that also carries the active under "key_active".
     */
    public static void toEditMusicActivity(Context context, UploadInfo mUploadSong, CircleActive activeInfo, Plate... plates) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_ugc_song", mUploadSong);
        Intent intent = new Intent(context, EditMusicActivity.class);
        bundle.putSerializable("key_active", activeInfo);
        if (null != plates && plates.length > 0) {
            bundle.putSerializable("key_plate", plates[0]);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the real-name certification page at a fixed URL with no extra query values.
     */
    public static void toCertification(Context context) {
        Topic topic = new Topic("", "实名认证", "https://music.example/topic/faceid/?nocamera=1#/", "", -1, "");
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }


    /**
     * 实名认证
     *
     * @param context
     * @param needUpdateAuth 是否需要更新
     * @param needUpdateMsg  需要更新的信息
     */
    public static void toCertification(Context context, boolean needUpdateAuth, String needUpdateMsg) {
        // Both values are appended after the "#/" part of the URL. needUpdateAuth becomes 1 or 0,
        // so true with message "m" gives "...#/?NeedUpdateAuth=1&NeedUpdateMsg=" followed by the
        // result of UrlParamUtil.encode("m").
        String url = "https://music.example/topic/faceid/?nocamera=1#/?NeedUpdateAuth=" + (needUpdateAuth ? 1 : 0) +
                "&NeedUpdateMsg=" + UrlParamUtil.encode(needUpdateMsg);
        Topic topic = new Topic("", "实名认证", url, "", -1, "");
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /** Opens the certification screen with the certification type chosen on CertPreActivity. */
    public static void toCerActivity(Context context, String certType) {
        Intent intent = new Intent(context, com.dalvotix.client.certify.ui.ZhiMaActivity.class);
        // The extra key is CertPreActivity.TYPE itself rather than a literal, so both screens
        // refer to one constant.
        intent.putExtra(com.dalvotix.client.certify.ui.CertPreActivity.TYPE, certType);
        context.startActivity(intent);
    }

    /**
     * 人脸验证
     *
     * @param context
     */
    public static void toFaceCertification(Context context) {
        // Face verification page opened at a fixed URL through FarmTopicActivity.
        Topic topic = new Topic("", "人脸验证", "https://music.example/topic/faceid/#/cert", "", -1, "");
        Intent intent = new Intent();
        intent.setClass(context, FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**
     * Opens any URL as a Topic with empty title and cover.
     */
    public static void toH5Page(ContextProvider contextProvider, String url) {
        Topic topic = new Topic("", "", url, "", -1, "");
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        contextProvider.startActivity(intent);
    }

    /**
     * Same as the URL-only variant but passes imgUrl as the Topic's image argument.
     */
    public static void toH5Page(ContextProvider contextProvider, String url, String imgUrl) {
        Topic topic = new Topic("", "", url, imgUrl, -1, "");
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), FarmTopicActivity.class);
        intent.putExtra("topic", topic);
        contextProvider.startActivity(intent);
    }

    /**
     * The same "com.dalvotix.client.userId" key as VisitorActivity is used, so the same uid opens
     * either page.
     */
    public static void toDokiTaskActivity(Context context, int userId) {
        // Sends only the user id; no userInfo or other extras are added.
        Intent intent = new Intent();
        intent.setClass(context, DokiTaskActivity.class);
        intent.putExtra("com.dalvotix.client.userId", userId);
        context.startActivity(intent);
    }

    /**
     * Provider twin of the Doki task launcher with the same single key.
     */
    public static void toDokiTaskActivity(ContextProvider contextProvider, int userId) {
        Intent intent = new Intent();
        intent.setClass(contextProvider.getContext(), DokiTaskActivity.class);
        intent.putExtra("com.dalvotix.client.userId", userId);
        contextProvider.startActivity(intent);
    }

    /**
     * 跳转到导唱曲目详情
     *
     * @param context
     * @param userId  导唱曲目所有者id
     * @param entity  导唱曲目
     */
    public static void toLeadSongDetailActivity(Context context, int userId, LeadEntity entity) {
        // The entity is added only when non-null, while the owner's userId is always sent under
        // "key_userid".
        Intent intent = new Intent(context, LeadSongDetailActivity.class);
        if (entity != null) {
            intent.putExtra("key_entity", entity);
        }
        intent.putExtra("key_userid", userId);
        context.startActivity(intent);
    }

    /**
     * 进入粉丝礼物排行
     *
     * @param currentUser
     * @param index       默认显示哪个榜单
     */
    public static void toFansGiftRankActivity(Context context, User currentUser, int index, int type) {
        // The user, the index of the initially shown list and the type all travel in one bundle.
        Intent intent = new Intent(context, FansGiftRankActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.dalvotix.client.userInfo", currentUser);
        bundle.putInt("index", index);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Adds the comment object to the base intent that createCommentReplyActivity builds with the
     * caller's replyType.
     */
    public static void toCommentReplyActivity(Context context, String objectId, String hash, int ancestorid, int replyType, Comments commentsEntity) {
        Intent intent = createCommentReplyActivity(context, objectId, hash, ancestorid, replyType);
        intent.putExtra("key_comments", commentsEntity);
        context.startActivity(intent);
    }

    public static void toCommentReplyActivity(Context context, String objectId, String hash, int ancestorid, Comments commentsEntity, Dynamic dynamic) {
        // Dynamic replies fix replyType at 4 and also pass the dynamic under
        // "key_comment_dynamic".
        Intent intent = createCommentReplyActivity(context, objectId, hash, ancestorid, 4);
        intent.putExtra("key_comments", commentsEntity);
        intent.putExtra("key_comment_dynamic", dynamic);
        context.startActivity(intent);
    }

    /**
     * Returns the Intent without starting it, so each caller can add its own comment extras first.
     * objectId, hash and ancestorid are packed into one CommentRequest under "key_entity".
     */
    private static Intent createCommentReplyActivity(Context context, String objectId, String hash, int ancestorid, int replyType) {
        Intent intent = new Intent(context, CommonReplyActivity.class);
        intent.putExtra("key_replytype", replyType);
        intent.putExtra("key_entity", new CommentRequest(objectId, hash, ancestorid));
        return intent;
    }

    /**
     * Id-based variant. It adds "key_comment_id" to the base reply intent.
     */
    public static void toCommentReplyActivity(Context context, String objectId, String hash, int ancestorid, int replyType, String commendId) {
        Intent intent = createCommentReplyActivity(context, objectId, hash, ancestorid, replyType);
        intent.putExtra("key_comment_id", commendId);
        context.startActivity(intent);
    }


    /**
     * model must be non-null because its pid is read at once. The cover is added only when
     * non-empty.
     */
    public static void toVlogPlayActivity(ContextProvider contextProvider, VlogEntity model) {
        Intent intent = new Intent(contextProvider.getContext(), VlogPlayerActivity.class);
        intent.putExtra("key_mvid", model.getPid());
        if (!TextUtils.isEmpty(model.getCover_url())) {
            intent.putExtra("key_coverurl", model.getCover_url());
        }
        contextProvider.startActivity(intent);
    }

    /**
     * The vlog list goes in through putExtra, which resolves to the Serializable overload because
     * ArrayList is Serializable. The video-record launcher uses putParcelableArrayListExtra
     * instead.
     */
    public static void toVlogPlayActivity(ContextProvider contextProvider, int mvid, ArrayList<VlogEntity> mListData, int position, int currentListType) {
        Intent intent = new Intent(contextProvider.getContext(), VlogPlayerActivity.class);
        intent.putExtra("key_mvid", mvid);
        intent.putExtra("key_position", position);
        intent.putExtra("key_list", mListData);
        intent.putExtra("key_list_TYPE", currentListType);
        contextProvider.startActivity(intent);
    }

    /**
     * Same as the list variant plus "key_page_TYPE".
     */
    public static void toVlogPlayActivity(ContextProvider contextProvider, int mvid, ArrayList<VlogEntity> mListData, int position, int currentListType, int pageType) {
        Intent intent = new Intent(contextProvider.getContext(), VlogPlayerActivity.class);
        intent.putExtra("key_mvid", mvid);
        intent.putExtra("key_position", position);
        intent.putExtra("key_list", mListData);
        intent.putExtra("key_list_TYPE", currentListType);
        intent.putExtra("key_page_TYPE", pageType);
        contextProvider.startActivity(intent);
    }

    /**
     * Reads pid and cover from mPlayMV, so it must be non-null, and passes the seek position under
     * "key_seek_position".
     */
    public static void toVlogPlayActivity(ContextProvider contextProvider, VlogEntity mPlayMV, long seekPosition) {
        Intent intent = new Intent(contextProvider.getContext(), VlogPlayerActivity.class);
        intent.putExtra("key_mvid", mPlayMV.getPid());
        intent.putExtra("key_seek_position", seekPosition);
        // 有封面时才传封面地址
        if (!TextUtils.isEmpty(mPlayMV.getCover_url())) {
            intent.putExtra("key_coverurl", mPlayMV.getCover_url());
        }
        contextProvider.startActivity(intent);
    }

    /**
     * Перейти к сведениям MV только с идентификатором
     * @param contextProvider ContextProvider контекст
     * @param mvId Вводится идентификатор    MV.
     */
    public static void toVlogPlayActivity(ContextProvider contextProvider, int mvId) {
        // Sends only "key_mvid", with no cover, list or seek.
        Intent intent = new Intent(contextProvider.getContext(), VlogPlayerActivity.class);
        intent.putExtra("key_mvid", mvId);
        contextProvider.startActivity(intent);
    }

    /**
     * Carries the comment under "key_comments" and the vlog under "key_object".
     */
    public static void toVlogReplyActivity(ContextProvider contextProvider, VlogEntity vlogEntity, Comments comments) {
        Intent intent = new Intent(contextProvider.getContext(), VlogReplyActivity.class);
        intent.putExtra("key_comments", comments);
        intent.putExtra("key_object", vlogEntity);
        contextProvider.startActivity(intent);
    }

    public static void startTeenyInfo(Context context) {
        // Opens the teen-mode page with no extras.
        context.startActivity(new Intent(context, OpenCloseTeenyActivity.class));
    }

}
