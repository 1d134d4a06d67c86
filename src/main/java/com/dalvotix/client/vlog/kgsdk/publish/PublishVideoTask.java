/*
 * Sends the create-vlog request once the video upload has run, and reports the outcome through the
 * shared progress manager. The constructor registers a task-end listener that posts a failed
 * progress entry whenever the task ends unsuccessfully. getPublishCode fills a VideoSendEntity
 * from three places: the edit session singleton (cover file name, compound MP4, total time,
 * background music), the PublishState singleton written by the send screen, and that screen's
 * payload entity. It then calls the API synchronously. It returns 0 when the response parses as a
 * success and 1 when it does not or a checked exception is caught, and it cancels the uploader on
 * every failure path.
 */
package com.dalvotix.client.vlog.kgsdk.publish;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.publish.entity.PublishSvEntity;
import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.task.Task;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.zaltatro.upload.uploadImpl.task.PublishTask;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.sendupvideo.VideoSendEntity;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishVideoTask extends PublishTask implements BaseLogic.LogicCallback {

    public PublishVideoTask() {
        super();
        addListener(new Task.TaskStateListener() {
            @Override
            public void onTaskStart(Task task) {
            }

            @Override
            public void onTaskEnd(Task task, boolean succ) {
                // Only unsuccessful endings post from here; the success entry at 100 is posted
                // inside getPublishCode, and the "Failed" flag lets progress listeners tell this
                // case apart.
                if (!succ) {
                    Bundle data = new Bundle();
                    data.putBoolean("Failed", true);
                    // The first argument 10 matches the success entry below; progress is 0 and no
                    // entity is attached.
                    UploadProgressEntity entity = new UploadProgressEntity(10, 0, null, data);
                    UploadProgressManager.getInstance().updateProgress(entity);
                }
            }
        });

    }

    @Override
    protected int getPublishCode() {

        // Every path that returns normally overwrites this with 0 or 1; unchecked exceptions from
        // the calls below propagate instead.
        int pubstate = -1;
        VideoSendEntity entity = new VideoSendEntity();

        String baseUrl = "https://files.example/";
        // The cover URL is the fixed base followed by the cover file name held in the edit
        // session.
        String cover_url = baseUrl + SvEditSessionManager.getInstance().getCoverBssFileName();
        entity.setCover_url(cover_url);
        entity.setKind(2);
        // The hash is the MD5 of the compound MP4 file whose path the edit session holds.
        entity.setVlog_hash(MD5Utils.getMd5(new File(SvEditSessionManager.getInstance().getCompoundMp4Path())));
        // Integer division truncates, so a session total of 15999 becomes 15.
        entity.setDuration(SvEditSessionManager.getInstance().getVideoTotalTime() / 1000L);

        // A fixed size and extension are sent, whatever the real file is.
        entity.setSize("720x1280");
        entity.setVideo_ext_name("mp4");

        BackgroundMusicPlayEntity backgroundMusicPlayEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity();
        // Each link in the chain is null-checked, so without a background song the song fields
        // stay unset.
        if (backgroundMusicPlayEntity != null && backgroundMusicPlayEntity.kadian != null && backgroundMusicPlayEntity.kadian.audio != null) {
            AudioEntity audioentity = backgroundMusicPlayEntity.kadian.audio;
            entity.setSong_id(audioentity.audio_id);
            entity.setSong_type(toSongType(audioentity.song_type));
        }


        // The send screen stores the trimmed title input in videoPath and the description in
        // coverPath, so they become title and intro here; intro is set only when non-empty.
        entity.setTitle(PublishState.getInstance().videoPath);

        if (!TextUtils.isEmpty(PublishState.getInstance().coverPath)) {
            entity.setIntro(PublishState.getInstance().coverPath);
        }

        // The instanceof test already rejects null; mentions and topic come from the entity the
        // send screen built.
        if (PublishState.getInstance().payload instanceof VideoSendEntity) {
            VideoSendEntity e = (VideoSendEntity) PublishState.getInstance().payload;
            if (e != null) {
                entity.setNotify_user_ids(e.getNotify_user_ids());
                entity.setTopic_ids(e.getTopic_ids());
                entity.setTopic_name(e.getTopic_name());
            }
        }

        try {
            JSONObject obj = VlogApi.getInstance().createVlogSync(entity);
            LogicResult result = ResponseParser.getInstance().parseStandard(obj);
            if (result.isSuccess()) {
                pubstate = 0;
                // The success code is set before parsing; if "data" yields null, 0 is still
                // returned but no 100 progress entry is posted.
                VlogEntity data = GsonUtil.getInstall().fromJson(obj.optString("data"), VlogEntity.class);
                if (data != null) {
                    StatisticsReporter.reportStatisticsEvent("vlog", String.valueOf(data.getPid()), "");
                    //发送完成
                    PublishSvEntity json = new PublishSvEntity();
                    // nick_name falls back to an empty string when the response carries no user.
                    json.nick_name = data.getUser() != null ? data.getUser().getName() : "";
                    json.id = String.valueOf(data.getPid());
                    json.title = data.getTitle();
                    json.list_cover = data.getCover_url();
                    json.status = 2;
                    json.data = data;
                    KGLog.d("发布进度", "发布成功:" );
                    // Progress 100 with the filled entity marks completion for progress listeners.
                    UploadProgressEntity progressEntity = new UploadProgressEntity(10, 100, json);
                    UploadProgressManager.getInstance().updateProgress(progressEntity);
                }
            } else {
                pubstate = 1;
                // The server message is kept in PublishState so the failure can be shown later.
                PublishState.getInstance().message = result.getMessage();
                VideoUploader.getInstance().cancel();
            }
        } catch (IOException e) {
            e.printStackTrace();
            pubstate = 1;
            VideoUploader.getInstance().cancel();
        } catch (TaggedException e) {
            e.printStackTrace();
            pubstate = 1;
            VideoUploader.getInstance().cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            pubstate = 1;
            VideoUploader.getInstance().cancel();
        }

        return pubstate;
    }


    /**
     * Maps "yc" to 1, "fc" to 2 and "bz" to 3; any other value gives 0, e.g. "fc" passes the outer
     * test and the nested ternary yields 2.
     */
    public int toSongType(String songType) {
        if (songType.equals("yc") || songType.equals("fc") || songType.equals("bz")) {
            return songType.equals("yc") ? 1 : (songType.equals("fc") ? 2 : (songType.equals("bz") ? 3 : 0));
        }
        return 0;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int taskID) {
    }
}
