/*
 * Builds and sends the upload API calls: asking for an upload server, posting one file chunk as a
 * multipart form, and submitting song metadata whose fields depend on the song type. The
 * JsonResponse methods go through ApiClient. The LogicResult overloads wrap them for the upload
 * thread and turn the JSON body into the result's return object.
 */
package com.zaltatro.framework.upload.provider;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.http.KGHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class UploadDao {

	/*
	 * 获取上传服务器地址
	 */
	public JsonResponse getUploadPath(String sign, String fileName,
			long fileSize) throws ServerException, AppException, TaggedException {
		// LinkedHashMap keeps insertion order, so parameters reach ApiClient in the order they are
		// put.
		LinkedHashMap<String, Object> lparam = new LinkedHashMap<String, Object>();

		lparam.put("sign", sign);

		try {
			// UTF-8 is always available in Java, so the catch should not run; if it did, the
			// fileName key would simply be missing.
			lparam.put("fileName", URLEncoder.encode(fileName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		lparam.put("fileSize", fileSize);

		// Server lookup uses a fixed upload host rather than AppConfig.BASE_URL.
		JsonResponse result = ApiClient.request("http://upload.5sing.zaltatro.com/upload/getserver",lparam);
		return result;
	}

	/*
	 * 上传歌曲信息包括歌词
	 */
	public JsonResponse uploadSongData(String sign, String fileUrl, String fileHash,
			String filePath, String machineCode, int id,
			UploadInfo uploadInfo) throws ServerException, AppException, TaggedException {
		String url = AppConfig.BASE_URL + "song/addsongcloud";

		LinkedHashMap<String, Object> lparam = new LinkedHashMap<String, Object>();
		lparam.put("sign", sign);
		lparam.put("fileurl", fileUrl);
		lparam.put("filehash", fileHash);
		lparam.put("filepath", filePath);
		lparam.put("machinecode", machineCode);
		// The id key is sent only when id is not -1.
		if (id != -1) {
			lparam.put("id", id);
		}

		try {
			addSongParams(uploadInfo, lparam);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding failure surfaces as ServerException, which the LogicResult overload
			// rethrows as TaggedException.
			throw new ServerException("解析异常");
		}

		JsonResponse result = ApiClient.requestWithType(url,lparam,2);
		return result;
	}


	private void addSongParams(UploadInfo uploadInfo,
			LinkedHashMap<String, Object> lparam)
			throws UnsupportedEncodingException {
		// Each song type writes its own field set. An unknown type adds no song fields, so only
		// the keys put by uploadSongData are sent.
		switch (uploadInfo.type) {
		case UploadFiled.TYPE_BZ:// 编曲
			lparam.put("songtype", "bz");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			// Text fields are URL-encoded and must be non-null, because URLEncoder.encode rejects
			// null. Numeric fields are sent as plain strings.
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtGS", URLEncoder.encode(uploadInfo.original, "utf-8"));// 歌手
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			break;
		case UploadFiled.TYPE_YC:// 原创
			lparam.put("songtype", "yc");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtZC", URLEncoder.encode(uploadInfo.lyricist, "utf-8"));// 作词
			lparam.put("txtZQ", URLEncoder.encode(uploadInfo.composer, "utf-8"));// 作曲
			lparam.put("txtYC", URLEncoder.encode(uploadInfo.singer, "utf-8"));// 演唱
			lparam.put("txtBQ",
					URLEncoder.encode(uploadInfo.arrangement, "utf-8"));// 编曲
			lparam.put("txtHQ", URLEncoder.encode(uploadInfo.postfix, "utf-8"));// 后期
			lparam.put("ddLanguage",
					URLEncoder.encode(uploadInfo.languages, "utf-8"));// 语种
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("txtMemo", URLEncoder.encode(uploadInfo.fire, "utf-8"));// 创作心得
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			break;
		case UploadFiled.TYPE_FC:// 翻唱
			lparam.put("songtype", "fc");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtGS", URLEncoder.encode(uploadInfo.original, "utf-8"));// 歌手
			lparam.put("txtYC", URLEncoder.encode(uploadInfo.singer, "utf-8"));// 演唱
			lparam.put("ddLanguage",
					URLEncoder.encode(uploadInfo.languages, "utf-8"));// 语种
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("txtMemo", URLEncoder.encode(uploadInfo.fire, "utf-8"));// 创作心得
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			// These original-work fields go through String.valueOf without URL encoding, unlike
			// the other text fields.
			lparam.put("OriSongname",
					String.valueOf(uploadInfo.originalName));// 歌名
			lparam.put("OriComposer",
					String.valueOf(uploadInfo.originalComposer));// 曲谱
			lparam.put("OriLyricist",
					String.valueOf(uploadInfo.originalLyricist));// 歌词
			lparam.put("OriSinger",
					String.valueOf(uploadInfo.originalSinger));// 演唱
			// An agree value of 0 sends wsing=1; any other value sends 0.
			lparam.put("wsing", String.valueOf(uploadInfo.agree == 0 ? 1 : 0));// 是否已获得原唱授权
			break;
		default:
			break;
		}
	}


	/**
	 * 获取上传服务器地址（UploadThread 用）：returnObject 为含 token、serverIp、code 的 JSON。
	 * 请求失败时返回失败结果，不抛出。
	 */
	public LogicResult getUploadPath(OkHttpClient client, String sign, String fileName,
			long fileSize, Map<String, String> extra, String tag) throws JSONException, IOException {
		try {
			// Delegates to the three-argument overload and converts its response. AppException and
			// TaggedException become a failed result carrying the exception message.
			return toLogicResult(getUploadPath(sign, fileName, fileSize));
		} catch (AppException | TaggedException e) {
			return new LogicResult(false, e.getMessage());
		}
	}

	/**
	 * 上传文件的第 part 块（每块 partSize 字节，共 allParts 块）到 serverUrl：multipart 表单含
	 * params、chunk、chunks、name 和文件块 file；返回服务器 JSON 解析的结果；网络失败时返回失败结果。
	 */
	public LogicResult requestPost(OkHttpClient client, FileAccessI item, String serverUrl, int part,
			int partSize, long fileSize, int allParts, KGHttpClient.IUploadListener listener,
			String fileName, String tag, HashMap<String, String> params) throws JSONException {
		// The offset is part*partSize computed as a long, so large files do not overflow int; for
		// example, part 3 with partSize 512000 starts at byte 1536000. The last chunk may be
		// shorter.
		FileAccessI.Detail detail = item.getContent((long) part * partSize, partSize);
		// A read of 0 or -1 bytes, at or past the end of the file or after an IOException in
		// getContent, fails without any network call.
		if (detail.length <= 0) {
			return new LogicResult(false, "读取文件失败");
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null parameter values are sent as empty strings.
				body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		// chunk is the zero-based index and chunks is the total count.
		body.addFormDataPart("chunk", String.valueOf(part));
		body.addFormDataPart("chunks", String.valueOf(allParts));
		body.addFormDataPart("name", fileName == null ? "" : fileName);
		// The file part is named by fileName, or "file" if that is null. Its body is only the
		// bytes actually read, not the whole buffer.
		body.addFormDataPart("file", fileName == null ? "file" : fileName, RequestBody.create(
				MediaType.parse("application/octet-stream"), detail.b, 0, detail.length));
		// The tag lets code holding the client pick out this call among its running calls.
		Request request = new Request.Builder().url(serverUrl).post(body.build()).tag(tag).build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			if (!response.isSuccessful() || response.body() == null) {
				// A non-2xx status or an empty body gives a failed result whose code is the HTTP
				// status.
				return new LogicResult(false, "服务器错误:" + response.code(), response.code());
			}
			JSONObject json = new JSONObject(response.body().string());
			// success, message and code come from the top-level JSON; a missing code becomes -1.
			LogicResult result = new LogicResult(json.optBoolean("success"), json.optString("message"), json.optInt("code", -1));
			JSONObject data = json.optJSONObject("data");
			// returnObject is the data object when present, otherwise the whole response JSON.
			result.setReturnObject(data != null ? data : json);
			if (result.isSuccess() && listener != null) {
				// Progress counts finished chunks; for example, part 1 of 4 reports (1+1)*100/4 =
				// 50. The 100L keeps the product in long arithmetic.
				listener.onProgressChanged((int) ((part + 1) * 100L / allParts));
			}
			return result;
		} catch (IOException e) {
			// Network IOExceptions become failed results, while a JSONException from a malformed
			// body propagates to the caller.
			return new LogicResult(false, e.getMessage());
		} finally {
			if (response != null) {
				// Closing the response releases its connection on every path, including the early
				// return for HTTP errors.
				response.close();
			}
		}
	}

	/**
	 * 上传歌曲信息（UploadThread 用）：returnObject 为服务器返回的 JSON
	 */
	public LogicResult uploadSongData(String sign, String fileUrl, String fileHash, String filePath,
			String machineCode, int id, UploadInfo uploadInfo, String tag)
			throws JSONException, AppException, TaggedException {
		try {
			// ServerException from the metadata call is rethrown as TaggedException, so callers
			// handle server-side failures through one exception type.
			return toLogicResult(uploadSongData(sign, fileUrl, fileHash, filePath, machineCode, id, uploadInfo));
		} catch (ServerException e) {
			throw new TaggedException(e.getMessage());
		}
	}

	/** 接口结果转为 LogicResult：returnObject 为 data 字段的 JSON，没有时为整个响应 */
	private LogicResult toLogicResult(JsonResponse response) throws JSONException {
		LogicResult result = new LogicResult(response.isSuccess(), response.getMessage(), response.getCode());
		String data = response.getData();
		// data is parsed only when it starts with "{". Otherwise the full response text is used if
		// it starts with "{"; if neither does, setReturnObject is never called.
		if (data != null && data.trim().startsWith("{")) {
			result.setReturnObject(new JSONObject(data));
		} else if (response.getResponseText() != null && response.getResponseText().trim().startsWith("{")) {
			result.setReturnObject(new JSONObject(response.getResponseText()));
		}
		return result;
	}
}
