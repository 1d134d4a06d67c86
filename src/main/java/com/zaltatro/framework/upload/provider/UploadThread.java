/*
 * Runs one song upload on a background thread. run() gets the login sign and asks for an upload
 * server, token and code. uploadFilesubs() then sends the file in fixed-size parts and, after the
 * last part, submits the song information using the path and url the server returned. Progress,
 * status and error text are written into the shared UploadInfo and saved through updateSelf, while
 * UploadEvent posts on EventBus tell listeners to refresh. interrupt() may be called from another
 * thread: it stops the part loop, cancels OkHttp calls in flight and, through the interrupted flag
 * read in the final cleanup, suppresses the failure notification.
 */
package com.zaltatro.framework.upload.provider;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmFacade;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.uploads.v663.UploadEventLogger;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.WakeLockUtils;
import com.ypy.eventbus.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread extends Thread {
	public static final String TAG = "UploadThread";
	private UploadService mContext;
	private UploadInfo mInfo;
	/**
	 * Time of the last saved progress update; starting at 0 lets the first changed value through
	 * the 1500 ms throttle in reportProgress.
	 */
	private long mLastTime;
	/**
	 * Cleared by interrupt(); the part loop checks it before each part, so a stop takes effect at
	 * a part boundary rather than in the middle of a request.
	 */
	private boolean mRuning = true;
	private OkHttpClient okHttpClient;
	private int partSize = 256 * 1024;// 每一个文件块的大小
	private UploadDao uploadDao;
	/**
	 * Number of parts, ceil(file_size / partSize); a 600,000-byte file with 262,144-byte parts
	 * gives 2.29, rounded up to 3.
	 */
	private int allParts;
	/**
	 * Snapshot of the thread's interrupt flag, taken in the final cleanup so notification() can
	 * skip the failure notice for an upload that was stopped.
	 */
	private boolean isInterrupted;

	public UploadThread(UploadService service, UploadInfo info) {
		this.mContext = service;
		this.mInfo = info;
		uploadDao = new UploadDao();
	}

	/**
	 * Sets up the HTTP client and sign, fetches the upload address, and passes token, serverIp and
	 * code to uploadFilesubs starting at part 0; a failure before that calls setErr, notifies the
	 * service and returns.
	 */
	@Override
	public void run() {
		KGLog.d(TAG, "开始上传。。。。");
		this.mRuning = true;
		okHttpClient = OkHttpClientUtil.getInstall().getHttpBuilder(60000,
				"").build();
		String sign = getSign();
		// Without a login sign nothing is sent and the task is marked as having no running thread.
		if (TextUtils.isEmpty(sign)) {

			mInfo.mHasActiveThread = false;
			return;
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// The wake lock taken here is released in the finally block of uploadFilesubs.
		WakeLockUtils.getInstance().acquire(mContext, true, this);
		String uploadToken;
		String serverIp;
		String code;
		try {
			// 获取上传地址 成功后到另一个接口上传相应的文件
			reportProgress(0);
			UploadNotification.cancelNotification(mContext, mInfo._id);
			ApmRecorder.getInstance().recordStart(ApmEvents.getUploadUrl, -2);
			LogicResult pathRes = uploadDao.getUploadPath(okHttpClient, sign,
					mInfo.file_name, mInfo.file_size, null, "UploadThread");
			if (!pathRes.isSuccess()) {
				Log.d(TAG, "-----pathRes失败----");
				setErr(pathRes.getMessage());
				mContext.notification();
				String code2 = null;
				// The server's error code is attached to the APM report only when the failed
				// result carries a JSONObject; otherwise an empty code is sent.
				if (pathRes.getReturnObject() != null && pathRes.getReturnObject() instanceof JSONObject) {
					code2 = ((JSONObject) pathRes.getReturnObject()).optString("code");
				}
				ApmFacade.reportPositionValue(ApmEvents.getUploadUrl, "00", TextUtils.isEmpty(code2) ? "" : code2, true);
				return;
			}
			JSONObject jo = (JSONObject) pathRes.getReturnObject();
			uploadToken = jo.optString("token");
			serverIp = jo.optString("serverIp");
			code = jo.optString("code");
			KGLog.d(TAG, "token" + uploadToken + "serverIp" + serverIp
					+ "code" + code);
			ApmRecorder.getInstance().recordEnd(ApmEvents.getUploadUrl, -2);
		} catch (JSONException e) {
			setErr("获取上传服务器地址时服务器异常");
			e.printStackTrace();
			mContext.notification();
			// Each anonymous VolleyError only overrides getType, so APM reporting classes the
			// failure: SERVER for an unreadable response, NETWORK for an I/O failure.
			ApmErrorHelper.reportVolleyError(ApmEvents.getUploadUrl, new VolleyError(e) {
				@Override
				public VolleyError.TYPE getType() {
					return TYPE.SERVER;
				}
			}, "");
			return;
		} catch (IOException e) {
			setErr("获取上传服务器地址时网络异常");
			mContext.notification();
			e.printStackTrace();
			ApmErrorHelper.reportVolleyError(ApmEvents.getUploadUrl, new VolleyError(e) {
				@Override
				public VolleyError.TYPE getType() {
					return TYPE.NETWORK;
				}
			}, "");
			return;
		}
		uploadFilesubs(sign, uploadToken, serverIp, code, 0);
	}

	private void uploadFilesubs(String sign, String uploadToken,
			String serverIp, String code, int currentPart) {
		String serverUrl = "http://" + serverIp + "/song";
		if (serverIp.indexOf("") >= 0) {
			serverUrl = "https://" + serverIp + "/song";
		}
		allParts = (int) Math
				.ceil((double) mInfo.file_size / (double) partSize);
		// A file size of 0 gives 0 parts, which is reported as a missing local file.
		if (allParts == 0) {
			setErr("本地文件未找到");
			return;
		}
		EventBus.getDefault().post(new UploadEvent());
		try {
			// 构建请求参数
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sign", sign);
			params.put("action", "upload");
			params.put("uploadToken", uploadToken);
			params.put("code", code);
			params.put("test", code);
			// 断点续传
			for (int i = currentPart; i < allParts; i++) {
				// 是否已经被暂停 false:被暂停
				if (!mRuning) {
					// Returning here still runs the finally block, which saves the state and
					// releases the wake lock.
					return;
				}
				ApmRecorder.getInstance().recordStart(ApmEvents.uploadFile, -2);
				// A new file accessor is opened for each part and closed in the finally below,
				// even if the request throws; requestPost gets the part index and partSize to
				// locate the bytes.
				FileAccessI item = new FileAccessI(mInfo.file_path, 0L);
				LogicResult postRes;
				try {
					postRes = uploadDao.requestPost(okHttpClient, item, serverUrl, i, partSize, mInfo.file_size, allParts,
						new KGHttpClient.IUploadListener() {
							@Override
							public void onProgressChanged(int progress) {
							}
						}, mInfo.file_name, "UploadThread", params);
				} finally {
					item.close();
				}
				if (postRes.isSuccess()) {
					// Progress counts the parts finished before this one: with 3 parts, parts 0, 1
					// and 2 report 0, 33 and 66, and 100 is set only after the song info succeeds.
					reportProgress(i * 100 / allParts);
				}
				ApmRecorder.getInstance().recordEnd(ApmEvents.uploadFile, -2);

				// A failed part or an empty response ends the upload, and later parts are not
				// tried.
				if (!postRes.isSuccess() || postRes.getReturnObject() == null) {
					setErr("" + postRes.getMessage());
					ApmFacade.reportPositionValue(ApmEvents.uploadFile, "00", !TextUtils.isEmpty(code) ? code : "", true);
					return;
				} else {
					// Only the response to the final part is read for the stored file's path and
					// url needed to register the song.
					if (i == allParts - 1) {
						String song = null;
						String path = null;
						String hash = null;
						String url = null;
						JSONObject jo = (JSONObject) postRes.getReturnObject();
						if (jo != null) {
							song = jo.optString("");
							path = jo.optString("path");
							// The "process" field is what gets logged as the hash.
							hash = jo.optString("process");
							url = jo.optString("url");
							KGLog.d(TAG, song + "===" + path + "==" + hash
									+ "==" + url);
							try {
								// 开始上传歌曲信息
								ApmRecorder.getInstance().recordStart(ApmEvents.uploadSongInfo, -2);
								LogicResult songRes = uploadDao
										.uploadSongData(sign, url, song,
												path, code, -1, mInfo,
 "UploadThread");
								KGLog.d(TAG, "上传歌曲信息:"
										+ songRes.isSuccess());
								if (songRes.isSuccess()
										&& (JSONObject) songRes
												.getReturnObject() != null) {
									// Status 200 is the success state that the finally block and
									// notification() check.
									mInfo.state.status = 200;
									mInfo.state.progress = 100;
									JSONObject job = (JSONObject) songRes
											.getReturnObject();
									ApmRecorder.getInstance().recordEnd(ApmEvents.uploadSongInfo, -2);
									if (mInfo.type == 3) {
										StatisticsReporter
												.reportStatisticsEvent(
														"",
														job.optString(""), "");
									} else {
										StatisticsReporter
												.reportStatisticsEvent(
														"",
														job.optString(""),
														mInfo.getTypeStr());
									}

									EventBus.getDefault().post(
											new UploadEvent());
								} else {
									KGLog.d(TAG, "上传歌曲信息失败");
									setErr(songRes.getMessage());
								}
							} catch (JSONException e) {
								// This failure is only logged, and the status is left unchanged;
								// unless it is already 200, the finally block rewrites it to 400
								// or 198.
								e.printStackTrace();
								ApmRecorder.getInstance().recordEnd(ApmEvents.uploadSongInfo, -2);
							} catch (AppException e) {
								e.printStackTrace();
								setErr("上传歌曲信息时发生网络异常");
								ApmErrorHelper.reportVolleyError(ApmEvents.uploadSongInfo, new VolleyError(e) {
									@Override
									public VolleyError.TYPE getType() {
										return TYPE.NETWORK;
									}
								}, "");
								// break leaves the part loop; since this is the last part, the
								// loop would end anyway, and the finally block still runs.
								break;
							} catch (TaggedException e) {
								e.printStackTrace();
								e.printStackTrace();
								setErr("上传歌曲信息时发生服务器异常");
								ApmErrorHelper.reportVolleyError(ApmEvents.uploadSongInfo, new VolleyError(e) {
									@Override
									public VolleyError.TYPE getType() {
										return TYPE.SERVER;
									}
								}, "");
								break;
							}

						} else {
							setErr("上传文件结束接口响应为空数据");
							ApmFacade.reportPositionValue(ApmEvents.uploadFile, "00", !TextUtils.isEmpty(code) ? code : "", true);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			setErr("上传歌曲文件时发生服务器异常");
			ApmErrorHelper.reportVolleyError(ApmEvents.uploadFile, new VolleyError(e) {
				@Override
				public VolleyError.TYPE getType() {
					return TYPE.SERVER;
				}
			}, "");
		} catch (IOException e) {
			// A file that cannot be opened is reported as a LOCAL error rather than a network one.
			if (e instanceof FileNotFoundException) {
				setErr("SD卡文件无法访问,请把文件复制到内存中重新上传");
				ApmErrorHelper.reportVolleyError(ApmEvents.uploadFile, new VolleyError(e) {
					@Override
					public VolleyError.TYPE getType() {
						return TYPE.LOCAL;
					}
				}, "");
			} else {
				setErr("上传歌曲文件时网络异常");
				ApmErrorHelper.reportVolleyError(ApmEvents.uploadFile, new VolleyError(e) {
					@Override
					public VolleyError.TYPE getType() {
						return TYPE.NETWORK;
					}
				}, "");
			}

			e.printStackTrace();
		} finally {
			// Read here so notification() can suppress the failure notice for an interrupted
			// thread.
			this.isInterrupted = isInterrupted();
			KGLog.d(TAG, "STATUS:" + mInfo.state.status);
			// Any status other than success, including the 400 set by setErr, is rewritten by
			// connectivity: 400 when a network is available, 198 when not.
			if (mInfo.state.status != 200) {
				boolean isConnected = ToolUtils.checkNetwork(mContext);
				if (isConnected) {
					mInfo.state.status = 400;
				} else {
					mInfo.state.status = 198;
				}
			}
			mInfo.state.waitstamp = System.currentTimeMillis();
			// Saves the final status, progress and waitstamp before the thread releases its wake
			// lock and notifies.
			mInfo.updateSelf(mContext, true);
			mInfo.mHasActiveThread = false;
			WakeLockUtils.getInstance().release(this, true);
			this.notification();
		}
	}

	/**
	 * Marks the task failed at once and saves it; the finally block in uploadFilesubs may later
	 * change 400 to 198 if the network is gone.
	 */
	private void setErr(String errMsg) {
		KGLog.d(TAG, "errMsg:" + errMsg);
		mInfo.state.status = 400;
		mInfo.state.err_message = errMsg;
		mInfo.updateSelf(mContext, true);
		mInfo.mHasActiveThread = false;
		UploadEventLogger.logFail(errMsg);
		EventBus.getDefault().post(new UploadEvent());
	}

	/**
	 * Success shows the completion notification; status 400 or 198 shows the failure notification
	 * only when the thread was not interrupted.
	 */
	private void notification() {
		if (mInfo.state.status == 200) {
			UploadEventLogger.logSuccess();
			UploadNotification.completedNotification(mContext, this.mInfo);
			mContext.notification();
		} else if (mInfo.state.status == 400
				|| mInfo.state.status == 198) {
			if (!this.isInterrupted) {
				UploadNotification
						.failureNotification(mContext, this.mInfo);
				mContext.notification();
			}
		}
	}

	/**
	 * Writes only when the value changed and at least 1500 ms have passed since the last write; a
	 * call 1000 ms after the previous write is dropped, so the stored progress can lag.
	 */
	private void reportProgress(int progress) {
		long curLong = System.currentTimeMillis();
		if ((mInfo.state.progress != progress)
				&& (curLong - this.mLastTime >= 1500L)) {
			this.mLastTime = curLong;
			mInfo.state.progress = progress;
			mInfo.updateSelf(mContext, false);
		}
	}

	/**
	 * The order matters: the flag stops the loop from starting another part, cancel() aborts the
	 * current request, and super.interrupt() sets the flag that the finally block reads.
	 */
	@Override
	public void interrupt() {
		this.mRuning = false;
		this.cancel();
		super.interrupt();
	}

	/**
	 * Returns the URL-decoded login sign, or an empty string when there is none, which run()
	 * treats as not logged in.
	 */
	private String getSign() {
		String sign = UserApi.getLoginSign(mContext);
		if (!TextUtils.isEmpty(sign)) {
			sign = URLDecoder.decode(sign);
		} else {
			sign = "";
		}
		return sign;
	}

	/**
	 * cancelAll aborts queued and running calls on this thread's client; the client is null until
	 * run() builds it, and exceptions are caught so interrupt() still reaches super.interrupt().
	 */
	private void cancel() {
		try {
			if (okHttpClient != null) {
				okHttpClient.dispatcher().cancelAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
