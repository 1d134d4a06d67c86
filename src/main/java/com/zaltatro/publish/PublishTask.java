/*
 * Supplies the publish step of the upload pipeline by sending the session's video metadata to the
 * server and turning the reply into a status code. getPublishCode builds a JSON body with one
 * "video" object from session file names, duration, fixed flags, optional background music fields
 * and the title kept in PublishState. The body goes to PublishApi.publish, which blocks until the
 * reply arrives. A reply with code 0 returns 0 and reports progress with the response data;
 * anything else returns 1.
 */
package com.zaltatro.publish;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.publish.api.PublishApi;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.publish.entity.PublishSvEntity;
import com.zaltatro.publish.entity.PublishSvResponse;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTask extends com.zaltatro.upload.uploadImpl.task.PublishTask {
    @Override
    protected int getPublishCode() {
        KGSvLog.d("PublishTask", "publish: ");
        // On JSONException the error is only printed, and whatever was added so far is still sent.
        JSONObject jObject = new JSONObject();
        try {
            JSONObject videoJson = new JSONObject();
            videoJson.put("code_type", 2);
            videoJson.put("duration", SvEditSessionManager.getInstance().getVideoTotalTime());
            videoJson.put("filename", SvEditSessionManager.getInstance().getVideoBssFileName());
            videoJson.put("gif", SvEditSessionManager.getInstance().getFirstFrameBssFileName());
            videoJson.put("gif_cover", SvEditSessionManager.getInstance().getGifWebpFileName());
            // The size is sent as a fixed 720x1280, whatever the real video size is.
            videoJson.put("height", 1280);
            videoJson.put("width", 720);
            videoJson.put("is_upload", 1);
            videoJson.put("list_cover", SvEditSessionManager.getInstance().getCoverBssFileName());
            videoJson.put("req_user_audio", 1);
            videoJson.put("sync_dynamic", 1);
            BackgroundMusicPlayEntity musicPlayEntity = SvEditSessionManager.getInstance()
                    .getBackgroundMusicPlayEntity();
            // The music fields are sent only when the play entity, its kadian and its audio are
            // all non-null; otherwise they are left out.
            if (musicPlayEntity != null && musicPlayEntity.kadian != null
                    && musicPlayEntity.kadian.audio != null) {
                AudioEntity audioEntity = musicPlayEntity.kadian.audio;
                videoJson.put("audio_id", audioEntity.audio_id);
                videoJson.put("hash", audioEntity.hash);
                videoJson.put("mixsongid", audioEntity.albumAudioId);
                // sid is always sent as an empty string.
                videoJson.put("sid", "");
                videoJson.put("song_name", audioEntity.audio_name);
            }
            // Holds the title that submitPublish stored in videoPath.
            videoJson.put("title", PublishState.getInstance().videoPath);
            jObject.put("video", videoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postData = jObject.toString();
        PublishApi publishApi = new PublishApi();
        PublishSvResponse result = publishApi.publish(postData);
        // A null result, as when PublishApi fails to connect, or any non-zero code gives 1.
        if (result != null && result.code == 0) {
            PublishSvEntity entity = result.data;
            KGSvLog.d("PublishTask", "publish: success");
            // The response data is handed to UploadProgressManager together with the values 10 and
            // 100.
            UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(10, 100, entity));
            return 0;
        }
        return 1;
    }

}
