/*
 * Wraps the UserApi endpoints for a user's home area (friends, user search, batch letters, wealth,
 * Alipay and WeChat payment orders, coin, gedou and bean logs, song lists) and turns each JSON
 * reply into model objects or a LogicResult. Every public method makes one call on the single
 * UserApi instance built in the constructor, and no other state is kept between calls. Each
 * LogicResult method first reads the login sign from the context and returns null when it is
 * empty, without any network call. A null or empty reply raises ServerException, and most of them
 * also throw when the data part is missing. Malformed JSON surfaces as JSONException to the
 * caller.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.KeyUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.myhome.letter.SendLetterResult;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.NumberValidationUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeRepository {
	/**
	 * The only client used for every request; it is created once per repository and shared by all
	 * methods.
	 */
	private UserApi apiClient;

	public MyHomeRepository() {
		apiClient = new UserApi();
	}

	/**
	 * Returns an empty list, not null, when the reply or its data string is missing or empty.
	 */
	public ArrayList<User> getFriends(int id, int p, int count)
			throws AppException, ServerException, JSONException, TaggedException {
		ArrayList<User> users = new ArrayList<User>();
		// The literal "listfriends" selects the list kind on the follow-list endpoint, and the
		// page and count pass through unchanged.
		JsonResponse response = apiClient.getFollowList(
				"listfriends", p, count, id);
		if (response != null && response.getData() != null
				&& response.getData().length() > 0) {
			JSONArray followJsonArray = new JSONArray(response.getData());
			int length = followJsonArray.length();
			for (int i = 0; i < length; i++) {
				// Each element is turned back into text and parsed again so SongParser.parseUser
				// always receives a fresh JSONObject.
				JSONObject object = new JSONObject(followJsonArray.get(i)
						.toString());
				User user = SongParser.parseUser(object);
				users.add(user);
			}
		}
		return users;

	}

	/**
	 * Unlike the LogicResult methods, the search goes ahead even when the login sign is empty,
	 * because the sign is passed straight to the API.
	 */
	public KeyUser searchUsers(Context context, String keyword, int page)
			throws AppException, ServerException, JSONException,
			UnsupportedEncodingException, TaggedException {
		ArrayList<User> users = new ArrayList<User>();
		JsonResponse response = apiClient.searchFollow(
				UserApi.getLoginSign(context), keyword, page);
		if (response != null && response.getData() != null
				&& response.getData().length() > 0) {
			JSONArray followJsonArray = new JSONArray(response.getData());
			int length = followJsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = new JSONObject(followJsonArray.get(i)
						.toString());
				User user = SongParser.parseUser(object);
				users.add(user);
			}
		}

		// The server message is kept next to the parsed users; it is null when no reply came back,
		// and the list is then empty.
		KeyUser keyUser = new KeyUser(response != null ? response.getMessage() : null, users);
		return keyUser;
	}

	/**
	 * Returns a SendLetterResult whose letters and failed users stay unset when the reply holds no
	 * data.
	 */
	public SendLetterResult batchSend(Context context,
			ArrayList<Integer> userIds, String content) throws AppException,
			ServerException, JSONException, TaggedException {
		SendLetterResult sendLetterResult = new SendLetterResult();
		ArrayList<Letter> sucLetters = new ArrayList<Letter>();
		ArrayList<FailedUser> failedUsers = new ArrayList<>();
		JsonResponse response = apiClient.sendLetter(
				UserApi.getLoginSign(context), userIds, content);
		KGLog.d("info", response.isSuccess() + ":" + response.getMessage() + ":"
				+ response.getData());

		// The success flag is copied before parsing, so a caller can still check it when the data
		// is empty.
		sendLetterResult.setSuccess(response.isSuccess());
		// Data is parsed only when the call succeeded or the failed reply carries no message; a
		// failure with a message stores just that error text.
		if (!response.isSuccess() && response.getMessage() != null) {
			sendLetterResult.setErrMsg(response.getMessage());
		} else {
			if (response.getData() != null && response.getData().length() > 0) {
				// The data is expected to be an array whose element 0 holds a "success" key and,
				// when present, element 1 holds a "failed" key; each key's value is itself a JSON
				// array in string form.
				JSONArray jsonArray = new JSONArray(response.getData());
				if (jsonArray.length() > 1) {// 有发送失败的
					KGLog.d("info", "success:" + jsonArray.get(0).toString());
					JSONObject sucObj = new JSONObject(jsonArray.get(0)
							.toString());
					JSONArray sucLetArray = new JSONArray(
							sucObj.getString("success"));
					for (int i = 0; i < sucLetArray.length(); i++) {
						Letter letter = parseSuccessItem(new JSONObject(
								sucLetArray.get(i).toString()), content);
						sucLetters.add(letter);
					}
					sendLetterResult.setLetters(sucLetters);

					KGLog.d("info", "failed:" + jsonArray.get(1).toString());
					JSONObject failObj = new JSONObject(jsonArray.get(1)
							.toString());
					JSONArray failArray = new JSONArray(
							failObj.getString("failed"));
					for (int i = 0; i < failArray.length(); i++) {
						FailedUser failedUser = parseFailedItem(new JSONObject(
								failArray.get(i).toString()));
						failedUsers.add(failedUser);
					}
					sendLetterResult.setFailedUsers(failedUsers);
				} else if (jsonArray.length() > 0) {
					KGLog.d("info", "success:" + jsonArray.get(0).toString());
					JSONObject sucObj = new JSONObject(jsonArray.get(0)
							.toString());
					JSONArray sucLetArray = new JSONArray(
							sucObj.getString("success"));
					for (int i = 0; i < sucLetArray.length(); i++) {
						Letter letter = parseSuccessItem(new JSONObject(
								sucLetArray.get(i).toString()), content);
						sucLetters.add(letter);
					}
					sendLetterResult.setLetters(sucLetters);
				}

			}
		}
		return sendLetterResult;
	}

	/**
	 * The server item carries only the id and creation time, so the text comes from the caller's
	 * content and the state is forced to 0 for every newly sent letter.
	 */
	private Letter parseSuccessItem(JSONObject jsonObject, String content)
			throws JSONException {
		Letter letter = new Letter();
		if (!jsonObject.isNull("id")) {
			letter.setLetterId(jsonObject.getInt("id"));
		}
		if (!jsonObject.isNull("createtime")) {
			letter.setCreateTime(jsonObject.getLong("createtime"));
		}

		letter.setContent(content);
		letter.setState(0);
		return letter;
	}

	/**
	 * Fields missing or null in the item stay at FailedUser's defaults rather than causing an
	 * error.
	 */
	private FailedUser parseFailedItem(JSONObject jsonObject)
			throws JSONException {
		FailedUser failedUser = new FailedUser();
		if (!jsonObject.isNull("UserID")) {
			failedUser.setUserId(jsonObject.getInt("UserID"));
		}
		if (!jsonObject.isNull("NickName")) {
			failedUser.setName(jsonObject.getString("NickName"));
		}
		return failedUser;
	}

	/**
	 * Returns null when there is no login sign; otherwise it returns a result whose return object
	 * is set only when the data holds a real JSON object.
	 */
	public LogicResult getMoneyInfo(Context context, int type)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.changeWealth(loginSign,
				type);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			// The length check greater than 2 skips replies such as "{}" or "[]", which are two
			// characters long, so an empty object leaves the return object null.
			if (!TextUtils.isEmpty(response.getData())
					&& response.getData().length() > 2) {
				JSONObject json = new JSONObject(response.getData());
				Money money = new Money();
				// optString yields an empty string for a missing key, so a Money is still built
				// when one field is absent.
				money.setDd(json.optString("dd"));
				money.setJd(json.optString("gd"));
				result.setReturnObject(money);
			}
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());
		}
		return result;
	}

	/**
	 * Requests an Alipay order for a package at the given cost and hands back the sign string as
	 * the return object when the call succeeds.
	 */
	public LogicResult getAlipayPayInfo(Context context, int packageId, int cost)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestAlipayOrder(
				loginSign, packageId, "app_alipay", cost, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());
			// Success and message are set first, but the exception that follows replaces the
			// result, so a caller never sees them when data is null.
			if (response.getData() == null) {
				throw new ServerException("data为空");
			} else {
				JSONObject json = new JSONObject(response.getData());
				// On failure the data is still parsed as JSON, so a non-JSON data string throws
				// JSONException even when the server reported an error.
				if (response.isSuccess()) {
					if (json != null) {
						KGLog.d("alipay", json.optString("sign"));
					}
					result.setReturnObject(json.optString("sign"));
				}
			}
		}
		return result;
	}

	/**
	 * Same flow as getAlipayPayInfo, but the order is built from a FundPayment and the server's
	 * order id is also returned in str1.
	 */
	public LogicResult getAlipayOrder(Context context, FundPayment payment)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestAlipayOrderByFund(
				loginSign, payment, "app_alipay", 5, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			// The full reply text is kept because the order id sits at the top level of the reply,
			// not inside the data part.
			String responseText = response.getResponseText();
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());

			if (response.getData() == null) {
				throw new ServerException("data为空");
			} else if (response.isSuccess()) {
				JSONObject json = new JSONObject(response.getData());
				if (json != null) {
					KGLog.d("alipay", json.optString("sign"));
				}

				// Parsing the raw text again throws JSONException if the reply text is not a JSON
				// object, even though the data part was already valid.
				JSONObject rsJson = new JSONObject(responseText);
				result.setStr1(rsJson.optString("orderid"));
				result.setReturnObject(json.optString("sign"));
			}
		}
		return result;
	}

	/**
	 * Asks for an Alipay sign for an existing order identified by key, with the same null and
	 * failure rules as getAlipayOrder but without an order id.
	 */
	public LogicResult getAlipaySignByKey(Context context, String key)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestAlipayOrderById(
				loginSign, key, "app_alipay", 5, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());

			if (response.getData() == null) {
				throw new ServerException("data为空");
			} else if (response.isSuccess()) {
				JSONObject json = new JSONObject(response.getData());
				if (json != null) {
					KGLog.d("alipay", json.optString("sign"));
				}
				result.setReturnObject(json.optString("sign"));
			}
		}
		return result;
	}

	/**
	 * Unlike the Alipay variants, the WeChat methods return the raw data string unparsed, whether
	 * the call succeeded or not.
	 */
	public LogicResult getWxPayInfo(Context context, int packageId, int cost)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestWeixinOrder(
				loginSign, packageId, "app_wx", cost, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			// An empty server message is replaced with the localized server_err string so the
			// caller always has text to show.
			result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context
					.getString(R.string.server_err) : response.getMessage());
			if (response.getData() == null) {
				throw new ServerException("data为空");
			}
			result.setReturnObject(response.getData());
		}
		return result;
	}

	/**
	 * Returns the raw data string as the return object and the top-level order id in str1;
	 * optString gives an empty string when the reply has no order id.
	 */
	public LogicResult getWxPayOrder(Context context, FundPayment payment)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestWeixinOrderByFund(
				loginSign, payment, "app_wx", 5, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			String responseText = response.getResponseText();
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context
					.getString(R.string.server_err) : response.getMessage());

			if (response.getData() == null) {
				throw new ServerException("data为空");
			}
			// Parsed regardless of success, so a non-JSON reply text throws here even for failed
			// requests.
			JSONObject rsJson = new JSONObject(responseText);
			result.setStr1(rsJson.optString("orderid"));
			result.setReturnObject(response.getData());
		}
		return result;
	}

	/**
	 * Fetches WeChat pay data for an existing order key, with the same message fallback and
	 * null-data exception as getWxPayInfo.
	 */
	public LogicResult getWxPayInfoByKey(Context context, String key)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}

		JsonResponse response = apiClient.requestWeixinOrderById(
				loginSign, key, "app_wx", 5, null);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context
					.getString(R.string.server_err) : response.getMessage());
			if (response.getData() == null) {
				throw new ServerException("data为空");
			}
			result.setReturnObject(response.getData());
		}
		return result;
	}

	/**
	 * Loads one page of coin logs; the total record count goes to arg1 and the list of JdLog
	 * entries to the return object.
	 */
	public LogicResult getCoinLogs(Context context, int page, int pageSize)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}
		KGLog.d("PayLogActivity", "getPayLogs,Biz");
		JsonResponse response = apiClient.getPayLogs(loginSign, page,
				pageSize);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());
			// An empty data string throws before any parsing, so success and message set above
			// never reach the caller in that case.
			if (TextUtils.isEmpty(response.getData())) {
				throw new ServerException("data为空");
			} else {
				JSONObject jsonObject = new JSONObject(response.getData());
				result.setArg1(jsonObject.optInt("count"));

				ArrayList<JdLog> jdlogs = new ArrayList<JdLog>();
				String data = jsonObject.optString("data");
				// A data object without a "data" array, or with an empty string there, also counts
				// as a server error.
				if (TextUtils.isEmpty(data)) {
					throw new ServerException("data数组为空");
				}
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JdLog jdLog = new JdLog();
					JSONObject obj = array.getJSONObject(i);
					// getString throws JSONException if any of these keys is missing, which drops
					// the whole page rather than only the bad entry.
					jdLog.setSubject(obj.getString("subject"));
					jdLog.setGdBeforeNum(obj.getString("gd_before_num"));
					jdLog.setBalance(obj.getString("balance"));
					jdLog.setAddTime(obj.getString("add_time"));
					String changeNum = obj.getString("change_num");

					if (!TextUtils.isEmpty(changeNum)) {
						// Only a value judged positive gets a leading plus sign; negative and
						// other values are kept as the server sent them, and an empty value leaves
						// changeNum unset.
						if (NumberValidationUtils
								.isPositiveDecimal(changeNum)) {
							jdLog.setChangeNum("+" + changeNum);
						} else if (NumberValidationUtils
								.isNegativeDecimal(changeNum)) {
							jdLog.setChangeNum(changeNum);
						} else {
							jdLog.setChangeNum(changeNum);
						}
					}
					jdlogs.add(jdLog);
				}
				result.setReturnObject(jdlogs);
			}
		}
		return result;
	}

	/**
	 * Same paging and error rules as getCoinLogs, but each entry's sign comes from its numeric
	 * type instead of the value itself.
	 */
	public LogicResult getGedouLogs(Context context, int page, int pageSize)
			throws ServerException, AppException, JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}
		KGLog.d("PayLogActivity", "getPayLogs,Biz");
		JsonResponse response = apiClient.getGedouLog(loginSign,
				page, pageSize);
		if (response == null) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			result.setSuccess(response.isSuccess());
			result.setMessage(response.getMessage());
			if (TextUtils.isEmpty(response.getData())) {
				throw new ServerException("data为空");
			} else {
				JSONObject jsonObject = new JSONObject(response.getData());
				result.setArg1(jsonObject.optInt("count"));

				ArrayList<JdLog> jdlogs = new ArrayList<JdLog>();
				String data = jsonObject.optString("data");
				if (TextUtils.isEmpty(data)) {
					throw new ServerException("data数组为空");
				}
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JdLog jdLog = new JdLog();
					JSONObject obj = array.getJSONObject(i);
					jdLog.setSubject(obj.getString("subject"));
					jdLog.setAddTime(obj.getString("add_time"));
					String changeNum = obj.getString("gedou_num");
					int type = obj.getInt("type");
					// Types 101 and 102 get a plus prefix and types 201 and 202 a minus prefix;
					// any other type leaves changeNum unset, so gedou_num is shown only for these
					// four codes.
					if (type == 101 || type == 102) {
						jdLog.setChangeNum("+" + changeNum);
					} else if (type == 201 || type == 202) {
						jdLog.setChangeNum("-" + changeNum);
					}
					jdlogs.add(jdLog);
				}
				result.setReturnObject(jdlogs);
			}
		}
		return result;
	}

	/**
	 * Reads the bean list from a plain string reply rather than a JsonResponse, and paging is
	 * driven by max_id and getNextPage instead of page numbers.
	 */
	public LogicResult getBeanLogs(Context context, int type, int max_id,
			boolean getNextPage) throws ServerException, AppException,
			JSONException, TaggedException {
		LogicResult result = null;
		String loginSign = UserApi.getLoginSign(context);
		if (TextUtils.isEmpty(loginSign)) {
			return result;
		}
		String response = apiClient.getBeanList(loginSign, type, max_id,
				getNextPage);
		KGLog.d("PayLogActivity", response);
		if (TextUtils.isEmpty(response)) {
			throw new ServerException("返回为空");
		} else {
			result = new LogicResult();
			JSONObject jsonObject = new JSONObject(response);

			String returnStr = jsonObject.optString("msg");
			// Success is decided by an exact match of the msg text against a fixed string, so any
			// other wording, or a missing msg (empty via optString), counts as failure.
			result.setSuccess(returnStr.equals("返回成功"));
			result.setMessage(returnStr);
			result.setArg1(jsonObject.optInt("count"));

			ArrayList<LdLog> ldlogs = new ArrayList<LdLog>();
			String data = jsonObject.optString("list");
			// A missing "list" key becomes an empty string through optString, and parsing that
			// throws JSONException.
			JSONArray array = new JSONArray(data);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				LdLog ldLog = new LdLog();
				JSONObject obj = array.getJSONObject(i);
				ldLog.setSubject(obj.getString("remark"));
				// Bean entries have no before-count or balance, so these are set to empty strings
				// so the same display fields always hold text.
				ldLog.setGdBeforeNum("");
				ldLog.setBalance("");
				String add_time = obj.getString("addTime");
				// addTime is in seconds and is multiplied by 1000 for the millisecond-based
				// formatter; for example "90" becomes 90000 ms. A non-numeric value throws
				// NumberFormatException. A new SimpleDateFormat is made for each entry.
				ldLog.setAddTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.CHINESE).format(Long.parseLong(add_time) * 1000));
				String changeNum = obj.getString("bean");

				if (!TextUtils.isEmpty(changeNum)) {
					// Same sign rule as the coin logs: positive values gain a plus sign, all
					// others are kept as given.
					if (NumberValidationUtils.isPositiveDecimal(changeNum)) {
						ldLog.setChangeNum("+" + changeNum);
					} else if (NumberValidationUtils
							.isNegativeDecimal(changeNum)) {
						ldLog.setChangeNum(changeNum);
					} else {
						ldLog.setChangeNum(changeNum);
					}
				}
				// These optional fields fall back to an empty string or 0 when absent, so they
				// never abort parsing.
				ldLog.setOrderId(obj.optString("orderId"));
				ldLog.setWsingId(obj.optString("wsingId"));
				ldLog.setStatus(obj.optString("status"));
				ldLog.setType(obj.optInt("type"));
				ldlogs.add(ldLog);
			}
			result.setReturnObject(ldlogs);

		}
		return result;
	}

	/**
	 * Parses a song list reply into Song objects; a missing "list" array yields an empty list,
	 * while an empty input throws ServerException.
	 */
	public ArrayList<Song> parseSongs(String result) throws ServerException,
			AppException, JSONException {
		if (TextUtils.isEmpty(result)) {
			throw new ServerException("返回为空");
		} else {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray data = jsonObject.optJSONArray("list");
			ArrayList<Song> songs = new ArrayList<Song>();
			if (data != null) {
				int length = data.length();
				for (int i = 0; i < length; i++) {
					JSONObject songs_info = data.optJSONObject(i);
					Song song = new Song();
					// Each field is copied only when present and non-null, so absent fields keep
					// the defaults of Song and User.
					if (!songs_info.isNull("song_id")) {
						song.setId(songs_info.optInt("song_id"));
					}
					// A User is always attached, even if no song_user fields are present.
					User user = new User();
					if (!songs_info.isNull("song_user_name")) {
						user.setName(songs_info.optString("song_user_name"));
					}
					if (!songs_info.isNull("song_user_id")) {
						user.setId(songs_info.optInt("song_user_id"));
					}
					if (!songs_info.isNull("song_name")) {
						song.setName(songs_info.optString("song_name"));
					}
					if (!songs_info.isNull("song_type")) {
						song.setType(songs_info.optString("song_type"));
					}
					if (!songs_info.isNull("gd")) {
						song.setPrice(songs_info.optString("gd"));
					}
					if (!songs_info.isNull("song_user_img")) {
						user.setPhoto(songs_info.optString("song_user_img"));
					}
					// The user is attached after every field is read, so the song and its uploader
					// come from the same list entry.
					song.setUser(user);
					songs.add(song);
				}
			}
			return songs;
		}
	}
}
