/*
 * Uploads the edit session's first-frame image and stores the link the upload manager returns in
 * the session. process gives uploadFirstFrame up to two attempts. An attempt fails only when no
 * upload auth comes back; otherwise it builds a single-request BaseUpload, registers a listener
 * under the task key and queues the upload, so a true result means queued, not finished. The same
 * key string ties together the listener, the queued upload and the cancel in stop, so all three
 * must change together.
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

public class UploadFirstFrameTask extends Task {


	public UploadFirstFrameTask() {
		super("UploadFirstFrameTask", 7);
	}


	@Override
	public boolean process() {
		// A task already marked succeeded is not uploaded again and simply reports true.
		if(isSucceeded()){
			return true;
		}

		boolean isSUccrss = false;

		// one retry; after the last attempt a later upload failure reports the task as failed
		for (int index = 0; index <= 1; index++) {
			isSUccrss = uploadFirstFrame();
			if (isSUccrss) {
				break;
			}
			if (index == 1){
				enabled = true;
			}
		}
		reportResult(isSUccrss, 8);
		return isSUccrss;
	}

	@Override
	public void stop() {
		super.stop();
		// Cancels by the same key written to baseUpload.taskKey and used for registerListener.
		UploadManager2.getInstance().cancelUpload("UploadFirstFrameTask");
	}
	public boolean uploadFirstFrame() {
		String firstFrame = SvEditSessionManager.getInstance().getFirstFramePath();
		String fileNameWithExt = FileUtil.getFileNameWithExt(firstFrame);
		KGSvLog.d("UploadFirstFrameTask", "onSuccess: fileNameWithExt=" + fileNameWithExt);
		String firstFrameAuth = SvUploadConfig.getInstance().getUploadAuth(fileNameWithExt, 2);

		// Without an auth nothing is queued and the attempt returns false, which lets process try
		// once more.
		if (TextUtils.isEmpty(firstFrameAuth)) {
			return false;
		}
		BaseUpload baseUpload = new BaseUpload();
		baseUpload.host = "upload.example";
		baseUpload.fileName = fileNameWithExt;
		baseUpload.extendName = FileUtil.getExtName(fileNameWithExt);
		baseUpload.path = firstFrame;
		baseUpload.size = FileUtil.getFileSize(firstFrame);
		baseUpload.auth = firstFrameAuth;
		baseUpload.step =0;
		baseUpload.taskKey = "UploadFirstFrameTask";
		baseUpload.isChunkUpload = false;
		baseUpload.isConcurrent = false;

		UploadManager2.getInstance().registerListener("UploadFirstFrameTask", new UploadListenerAdapter() {

			@Override
			public void onEnqueue(BaseUpload baseUpload) {
				super.onEnqueue(baseUpload);
				if (baseUpload != null) {
					KGSvLog.d("UploadFirstFrameTask", "onSuccess: link=" + baseUpload.link);

					// The link seen on enqueue becomes the first-frame name, which
					// UploadListCoverTask reads when the cover is the same image.
					SvEditSessionManager.getInstance().setFirstFrameBssFileName(baseUpload.link);
				}
			}
			@Override
			public void onError(BaseUpload baseUpload, boolean finalState, String error, int current) {
				super.onError(baseUpload, finalState, error, current);
				KGSvLog.d("UploadFirstFrameTask", "onFailed: ");
				// The error detail is recorded on every error, but the failure is reported only
				// once process has set enabled.
				setErrorDetail(finalState, current, error);
				if (enabled) {
					reportResult(false, 6);
				}
			}
			@Override
			public void onComplete(BaseUpload baseUpload) {
				super.onComplete(baseUpload);

				// Completion drops the listener held under the task key.
				UploadManager2.getInstance().unregisterListener("UploadFirstFrameTask");
				KGSvLog.d("UploadFirstFrameTask", "onComplete: ");
			}
		});
		UploadManager2.getInstance().addUpload(baseUpload, false, false);
		// True only means the upload was queued; its outcome arrives later through the listener.
		return true;
	}
}
