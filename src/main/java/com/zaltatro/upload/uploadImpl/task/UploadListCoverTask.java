/*
 * Uploads the video cover image, or reuses the first-frame upload when the cover is that same
 * image, and stores the resulting name in the edit session. process works like the first-frame
 * task: up to two calls to uploadCoverImage, where only a missing upload auth fails an attempt,
 * then one reportResult. Both the reuse path and the upload's enqueue callback set the cover name
 * and push progress entry 7 to 100. The progress display therefore sees this step complete either
 * way.
 */
package com.zaltatro.upload.uploadImpl.task;

import android.text.TextUtils;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.SvUploadConfig;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.task.Task;
import com.zaltatro.upload.UploadManager2;
import com.zaltatro.upload.listener.UploadListenerAdapter;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;

public class UploadListCoverTask extends Task {

	public UploadListCoverTask() {
		super("UploadListCoverTask", 9);
	}

	@Override
	public boolean process() {
		// Even when the step is skipped, full progress is still pushed so the display reaches 100
		// for it.
		if (isSucceeded()) {
			UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(7, 100));
			return true;
		}
		boolean isSUccrss = false;
		// one retry; after the last attempt a later upload failure reports the task as failed
		for (int i = 0; i <= 1; i++) {
			isSUccrss = uploadCoverImage();
			if (isSUccrss) {
				break;
			}
			if (i == 1){
				enabled = true;
			}
		}
		reportResult(isSUccrss, 7);
		return isSUccrss;
	}


	@Override
	public void stop() {
		super.stop();
		UploadManager2.getInstance().cancelUpload("UploadListCoverTask");
	}

	public boolean uploadCoverImage() {
		String cover = SvEditSessionManager.getInstance().getVideoCoverPath();
		// a cover equal to the already uploaded first frame reuses its file name
		if(!TextUtils.isEmpty(cover) && !TextUtils.equals(cover,SvEditSessionManager.getInstance().getFirstFramePath()) ||TextUtils.isEmpty(SvEditSessionManager.getInstance().getFirstFrameBssFileName())) {
			String fileNameWithExt = FileUtil.getFileNameWithExt(cover);
			KGSvLog.d("UploadListCoverTask", "onSuccess: fileNameWithExt=" + fileNameWithExt);
			String firstFrameAuth = SvUploadConfig.getInstance().getUploadAuth(fileNameWithExt, 2);

			// Auth uses the same type 2 as the first frame; an empty auth returns false before
			// anything is queued.
			if (TextUtils.isEmpty(firstFrameAuth)) {
				return false;
			}
			BaseUpload baseUpload = new BaseUpload();
			baseUpload.host = "upload.example";
			baseUpload.fileName = fileNameWithExt;
			baseUpload.extendName = FileUtil.getExtName(fileNameWithExt);
			baseUpload.path = cover;
			baseUpload.size = FileUtil.getFileSize(cover);
			baseUpload.auth = firstFrameAuth;
			baseUpload.step = 0;
			baseUpload.taskKey = "UploadListCoverTask";
			baseUpload.isChunkUpload = false;
			baseUpload.isConcurrent = false;

			UploadManager2.getInstance().registerListener("UploadListCoverTask", new UploadListenerAdapter() {

				@Override
				public void onEnqueue(BaseUpload baseUpload) {
					super.onEnqueue(baseUpload);
					if (baseUpload != null) {
						KGSvLog.d("UploadListCoverTask", "onSuccess: link=" + baseUpload.link);
						// The enqueue link becomes the cover name, and this step's progress
						// completes at the same moment.
						SvEditSessionManager.getInstance().setCoverBssFileName(baseUpload.link);
						UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(7, 100));
					}
				}

				@Override
				public void onError(BaseUpload baseUpload, boolean finalState, String error, int current) {
					super.onError(baseUpload, finalState, error, current);
					KGSvLog.d("UploadListCoverTask", "onFailed: ");

					setErrorDetail(finalState, current, error);
					// Failures are reported only after process has marked its last attempt;
					// earlier ones only record their detail.
					if (enabled){
						reportResult(false, 6);
					}
				}

				@Override
				public void onComplete(BaseUpload baseUpload) {
					super.onComplete(baseUpload);

					// Completion drops the listener held under this task's key.
					UploadManager2.getInstance().unregisterListener("UploadListCoverTask");
					KGSvLog.d("UploadListCoverTask", "onComplete: ");
				}
			});
			UploadManager2.getInstance().addUpload(baseUpload, false, false);
		}else {
			// Reuse path: copies the first-frame name as the cover name and completes progress
			// without uploading, so no listener is registered.
			SvEditSessionManager.getInstance().setCoverBssFileName(SvEditSessionManager.getInstance().getFirstFrameBssFileName());
			UploadProgressManager.getInstance().updateProgress(new UploadProgressEntity(7, 100));
		}
		// Both branches return true, so only an empty auth in the upload branch makes an attempt
		// fail.
		return true;
	}
}
