package com.dalvotix.client.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.RequestHeaders;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CommPublisher {

	public static CommPublisher getInstance(){
		return SingleInstance.instatnce;
	}
	
	public void getUploadIp(JsonResponseListener2 listener,int requestId, String filename, long filesize, String tag) {
		String url = ApiUrls.uploadUrl+"upload/getserver";
		String sign = UserApi.getLoginSign(MyApplication.getContext());
		LinkedHashMap<String,String> map = new LinkedHashMap<>();
		map.put("sign", URLDecoder.decode(sign));
		map.put("fileName", filename);
		map.put("fileSize", String.valueOf(filesize));
		HttpRequestHelper.request(listener, url, map, requestId, tag);
		
	}

	/**
	 * The sign, action, upload token and code go into the query string, while the name and file go
	 * into the multipart body. IOException can come from building the StringBody parts.
	 */
	public void UploadSongFile(JsonResponseListener2 listener,int requestId, String ip,
			String uploadToken, String code, String name, File file, String tag)
			throws IOException {
		KGLog.d("uploadRe", "ip:"+ip);
		String url = "https://"+ip+"/song";
		KGLog.d("uploadRe", "url:"+url);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String sign = UserApi.getLoginSign(MyApplication.getContext());
		builder.appendQueryParameter("sign", URLDecoder.decode(sign))
				.appendQueryParameter("action", "upload")
				.appendQueryParameter("uploadToken", uploadToken)
				.appendQueryParameter("code", code);

		String fileUrl = builder.build().toString();
		MultipartEntity param = new MultipartEntity();
		param.addPart("name", new StringBody(name));
		// 分片上传的数据
		param.addPart("chunk", new StringBody("0"));
		// Chunk "0" of "1" sends the whole file as a single piece.
		param.addPart("chunks", new StringBody("1"));
		param.addPart("file", new FileBody(file));
		HttpRequestHelper.postMultipart(listener, fileUrl, param, requestId, tag);
	}

	public void UploadPhotoFile(JsonResponseListener2 listener,int requestId, File file, String tag) {
		String url = ApiUrls.apiBaseUrl+"choosesong/uploadimage";
		MultipartEntity param = new MultipartEntity();
		param.addPart("file", new FileBody(file));
		HttpRequestHelper.postMultipart(listener, url, param, requestId, tag);
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, which creates the single
	 * instance lazily.
	 */
	private static class SingleInstance {
		static final CommPublisher instatnce = new CommPublisher();
	}

	/**
	 * Blocks on execute, so on Android it cannot run on the main thread. An empty body gives a
	 * failed result with the server_err message. Otherwise parseStandard decides success, which
	 * further requires a non-empty "data" string that becomes the return object; a body that is
	 * not JSON throws JSONException.
	 */
	public LogicResult postCover(      OkHttpClient httpClient,
                                       File file,
                                       String tag
	) throws IOException, JSONException {
		String url = ApiUrls.apiBaseUrl + "choosesong/uploadimage";
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM );
		RequestBody strBody = RequestBody
				.create(MediaType.parse("image/*"), file);
		builder.addFormDataPart("file", file.getName(), strBody);
		LogicResult result;
		String responseStr;

		Request.Builder requestBuilder = new Request.Builder();
		Map<String, String> defaultHeader = RequestHeaders.getHeaders();
		Iterator<String> iter = defaultHeader.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			requestBuilder.header(key, defaultHeader.get(key));
		}
		// header() replaces any default header of the same name, and each request gets a new
		// random UUID here.
		requestBuilder.header("Authorization", "Client-ID " + UUID.randomUUID())
				.url(url).tag(tag).post(builder.build());
		Response response = httpClient.newCall(
				requestBuilder.build()).execute();
		responseStr = response.body().string();
		if (TextUtils.isEmpty(responseStr)) {
			result = new LogicResult();
			result.setSuccess(false);
			result.setMessage(SkinManager.getInstance().getString(R.string.server_err));
		} else {
			JSONObject json = new JSONObject(responseStr);
			result = ResponseParser.getInstance()
					.parseStandard(json);
			if (result.isSuccess()) {
				String data = json.optString("data");
				if(TextUtils.isEmpty(data)){
					result.setSuccess(false);
				}else{
					result.setReturnObject(data);
				}
			}
		}
		return result;
	}

	/**
	 * Same flow as the File overload, except that the bitmap is sent as a JPEG under a random UUID
	 * file name.
	 */
	public LogicResult postCover(      OkHttpClient httpClient,
										 Bitmap bitmap,
										 String tag
	) throws IOException, JSONException {
		String url = ApiUrls.apiBaseUrl + "choosesong/uploadimage";
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM );
		RequestBody strBody = create(MediaType
				.parse("image/*"), bitmap);
		builder.addFormDataPart("file",  UUID.randomUUID()+"", strBody);
		LogicResult result;
		String responseStr;

		Request.Builder requestBuilder = new Request.Builder();
		Map<String, String> defaultHeader = RequestHeaders.getHeaders();
		Iterator<String> iter = defaultHeader.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			requestBuilder.header(key, defaultHeader.get(key));
		}
		requestBuilder.header("Authorization", "Client-ID " + UUID.randomUUID())
				.url(url).tag(tag).post(builder.build());
		Response response = httpClient.newCall(
				requestBuilder.build()).execute();
		responseStr = response.body().string();
		if (TextUtils.isEmpty(responseStr)) {
			result = new LogicResult();
			result.setSuccess(false);
			result.setMessage(SkinManager.getInstance().getString(R.string.server_err));
		} else {
			JSONObject json = new JSONObject(responseStr);
			result = ResponseParser.getInstance()
					.parseStandard(json);
			if (result.isSuccess()) {
				String data = json.optString("data");
				if(TextUtils.isEmpty(data)){
					result.setSuccess(false);
				}else{
					result.setReturnObject(data);
				}
			}
		}
		return result;
	}

	public void checkFields(JsonResponseListener2 listener, ArrayList<String> field, int requestId,
 String tag) {
		String url = ApiUrls.apiBaseUrl + "user/CheckFields";
		LinkedHashMap<String,String> map = new LinkedHashMap<>();
		// The field list is sent as a JSON array string under the single key "fields".
		map.put("fields", GsonUtil.getInstall().toJson(field));
		HttpRequestHelper.request(listener, url, map, requestId, tag);
	}

	public void checkCaptcha(JsonResponseListener2 listener, String mobile, String captcha, String captcha_type,int requestId,
			 String tag){
		String url = ApiUrls.apiBaseUrl + "user/CheckCaptcha";
		LinkedHashMap<String,String> map = new LinkedHashMap<>();
		map.put("m", mobile);
		map.put("c", captcha);
		map.put("ct", captcha_type);
		HttpRequestHelper.request(listener, url, map, requestId, tag);
	}

	// Request body that writes the bitmap as JPEG at full quality
	private static RequestBody create(final MediaType contentType, final Bitmap bitmap) {
		// Null is rejected here, when the body is built, rather than later when it is written.
		if (bitmap == null) throw new NullPointerException("content == null");
		final Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
		return new RequestBody() {
			@Override public MediaType contentType() {
				return contentType;
			}

			// Compression happens each time the body is written; contentLength is not overridden,
			// so OkHttp treats the length as unknown.
			@Override public void writeTo(BufferedSink sink) throws IOException {
				bitmap.compress(format,100,sink.outputStream());
			}
		};
	}
}
