/*
 * Uploads the compound MP4 from the edit session as a chunked upload and stores the returned link
 * and hash in the session. Each attempt names the file by the MD5 of its content, fetches a video
 * upload auth, then calls InitiateUploadProtocol for the upload id and host before queuing. A
 * missing auth or an empty initiate answer fails the attempt, and process allows two attempts.
 * Progress entry 6 follows onProgress and is set to 100 on enqueue or an earlier success; a state
 * listener posts 0 with a Failed flag when the task ends unsuccessfully.
 */
package com.zaltatro.upload.uploadImpl.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.SvUploadConfig;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.StringUtil;
import com.zaltatro.task.Task;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.listener.UploadListenerAdapter;
import com.zaltatro.upload.protocol.InitiateUploadProtocol;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.InitiateUploadEntity;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;

import java.io.File;

public class UploadVideoTask extends Task {

	public UploadVideoTask() {
		super("UploadVideoTask", 6);
		// Registered once in the constructor, so every unsuccessful end of this task reaches the
		// progress display as the Failed bundle.
		addListener(new TaskStateListener() {
			@Override
			public void onTaskStart(Task task) {

			}

			@Override
			public void onTaskEnd(Task task, boolean isSuccess) {
				if (!isSuccess) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("Failed", true);
					UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(6, 0, null, bundle));
				}
			}
		});
	}

	@Override
	public boolean process() {
		boolean isSUccrss = false;
		// Already succeeded: report full progress and skip the upload.
		if (isSucceeded()) {
			UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(6, 100));
			return true;
		}
		// one retry; after the last attempt a later upload failure reports the task as failed
		for (int i = 0; i <= 1; i++) {
			isSUccrss = uploadCompoundVideo();
			if (isSUccrss) {
				break;
			}
			if (i == 1){
				enabled = true;
			}
		}
		reportResult(isSUccrss, 6);
		return isSUccrss;
	}

	@Override
	public void stop() {
		super.stop();
		UploadManager2.getInstance().cancelUpload("UploadVideoTask");
	}

	public boolean uploadCompoundVideo() {
		String videoCompound = SvEditSessionManager.getInstance().getCompoundMp4Path();
		File localFile = new File(videoCompound);
		// Naming by content hash means two identical compound files get the same upload name,
		// <md5>.mp4.
		String fileNameWithExt = MD5Utils.getMd5(localFile) + ".mp4";

		KGSvLog.d("UploadVideoTask", "onSuccess: fileNameWithExt=" + fileNameWithExt);
		// Auth type 1 is requested here, where the image tasks pass 2.
		String videoAuth = SvUploadConfig.getInstance().getUploadAuth(fileNameWithExt, 1);
		if (TextUtils.isEmpty(videoAuth)) {
			return false;
		}
		BaseUpload baseUpload = new BaseUpload();
		InitiateUploadProtocol initiateUploadProtocol = new InitiateUploadProtocol();
		InitiateUploadEntity initiateUploadEntity;

		// The initiate step runs before queuing; its upload_id and external_host take the place of
		// the fixed host the image uploads use.
		initiateUploadEntity = initiateUploadProtocol.initiate(fileNameWithExt, videoAuth);
		// Either a null entity or one without data fails the attempt, so process may try again.
		if (initiateUploadEntity == null || initiateUploadEntity.data == null) {

			KGSvLog.e("UploadVideoTask", "upload: initiateUpload is null");
			return false;
		}

		baseUpload.uploadId = StringUtil.valueOf(initiateUploadEntity.data.upload_id);
		baseUpload.host = initiateUploadEntity.data.external_host;
		baseUpload.fileName = fileNameWithExt;
		baseUpload.path = videoCompound;
		baseUpload.size = FileUtil.getFileSize(videoCompound);
		baseUpload.auth = videoAuth;
		baseUpload.step = 0;
		baseUpload.taskKey = "UploadVideoTask";
		// Chunked, unlike the two image uploads, which set isChunkUpload to false.
		baseUpload.isChunkUpload = true;
		baseUpload.isConcurrent = false;


		UploadManager2.getInstance().registerListener("UploadVideoTask", new UploadListenerAdapter() {

			@Override
			public void onEnqueue(BaseUpload baseUpload) {
				super.onEnqueue(baseUpload);
				if (baseUpload != null) {
					KGSvLog.d("UploadVideoTask", "onSuccess: link=" + baseUpload.link);
					// The video keeps both link and hash, while the image tasks store only a link.
					SvEditSessionManager.getInstance().setVideoBssFileName(baseUpload.link, baseUpload.hash);
					UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(6, 100));
				}
			}

			@Override
			public void onProgress(BaseUpload baseUpload, float progress, float offset) {
				super.onProgress(baseUpload, progress, offset);
				KGSvLog.d("UploadVideoTask", "onProgress: progress=" + progress + "  offset=" + offset);
				// The cast truncates, so a progress of 99.7 is posted as 99.
				UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(6, (int) progress));
			}

			@Override
			public void onError(BaseUpload baseUpload, boolean finalState, String error, int current) {
				super.onError(baseUpload, finalState, error, current);
                KGSvLog.d("UploadVideoTask", "onFailed: hadRetry=" + enabled );
				setErrorDetail(finalState, current, error);
				// Only failures after process has set enabled are reported; earlier ones just
				// record their detail.
				if(enabled){
					reportResult(false, 6);
				}
			}
			@Override
			public void onComplete(BaseUpload baseUpload) {
				super.onComplete(baseUpload);
				// Completion drops the listener held under this task's key.
				UploadManager2.getInstance().unregisterListener("UploadVideoTask");
				KGSvLog.d("UploadVideoTask", "onComplete: ");
			}
		});
		UploadManager2.getInstance().addUpload(baseUpload, false, false);
		// True only means the upload was queued.
		return true;

	}
}
