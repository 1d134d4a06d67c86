/*
 * Loads a ranked list of gift-giving fans under request id 10001 and reports it to the callback.
 * onResponseJson reads the data object and packs three things into one GiftWallFansParse: the
 * dd_sum and gd_sum totals, an optional "user" entry for the current user, and the "list" of fans.
 * A non-empty list is reported with code 10067. An empty or missing list is reported with 10068.
 * Missing data gives 10068 with the message, and a failed result gives 32501. parseList is the
 * ListLogic hook that turns a data string's "list" into plain GiftWallFans items. Request errors
 * map SERVER to 32501, NETWORK to 32502 and any other type to 32501.
 */
package com.dalvotix.client.myhome.visitor.giftwall;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftWallFansLoader extends ListLogic<GiftWallFans> {

	public GiftWallFansLoader(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	public void loadFans(Object... params) {
		// Null or empty arguments send nothing; otherwise the first three are cast to int in order
		// and passed ahead of request id 10001 and the tag.
		if (params != null && params.length > 0) {
			VisitorApi.getInstance().getGiftWall(this, (int) params[0], (int) params[1], (int) params[2], 10001, tag);
		}
	}

	@Override
	protected ArrayList<GiftWallFans> parseList(String response, LogicResult result)
			throws JSONException {
		ArrayList<GiftWallFans> newReses = new ArrayList<GiftWallFans>();
		// Strings of two characters or fewer, such as "{}", are skipped and yield an empty list.
		if (!TextUtils.isEmpty(response) && response.length() > 2) {
			JSONObject jObject = new JSONObject(response);
			JSONArray jArray = jObject.optJSONArray("list");
			// The null check sits in the loop condition, so a missing "list" also yields an empty
			// list.
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				JSONObject object = jArray.optJSONObject(i);
				GiftWallFans fans = new GiftWallFans();
				fans.setUid(object.optInt("uid"));
				fans.setImg(object.optString("img"));
				// Missing sums default to 0 here, unlike the NaN default of the one-argument
				// optDouble.
				fans.setGd_sum(object.optDouble("gd_sum", 0));
				fans.setDd_sum(object.optDouble("dd_sum", 0));
				fans.setNickName(object.optString("nickname"));
				fans.setRank(object.optInt("rank"));
				fans.setBigV(object.optInt("Bigv"));
				newReses.add(fans);
			}
			KGLog.d("datas size :" + newReses.size());
		}
		return newReses;
	}
	@Override
	public void onResponseJson(JSONObject response, int id) {
		// The ListLogic parent handles the response first; this switch only adds the gift-wall
		// callbacks for id 10001.
		super.onResponseJson(response, id);
		switch (id) {
			case 10001:
				LogicResult lResult = ResponseParser.getInstance().parse(
						response);
				if (lResult.isSuccess()) {
					// isNull is true both for an absent key and for a JSON null, and the
					// optJSONObject check also rejects a data value that is not an object.
					if (!response.isNull("data") && response.optJSONObject("data") != null) {
						JSONObject object = response.optJSONObject("data");
						JSONArray array = object.optJSONArray("list");
						GiftWallFansParse info = new GiftWallFansParse();
						// One-argument optDouble returns NaN when the key is absent or not
						// numeric, and that NaN is mapped to 0. For example, a response with no
						// "dd_sum" gives info.dd_sum = 0.
						info.dd_sum = Double.isNaN(object.optDouble("dd_sum")) ? 0 : object.optDouble("dd_sum");
						info.gd_sum = Double.isNaN(object.optDouble("gd_sum")) ? 0 : object.optDouble("gd_sum");
						//解析自己的信息
						if (!object.isNull("user")) {
							JSONObject item = object.optJSONObject("user");
							if (item != null) {
								GiftWallFans my = new GiftWallFans();
								my.setUid(item.optInt("uid"));
								my.setNickName(item.optString("nickname"));
								my.setImg(item.optString("img"));
								my.setRank(item.optInt("rank"));
								my.setNum(item.optInt("num"));
								my.setBigV(item.optInt("Bigv"));
								my.setGd_sum(item.optDouble("gd_sum"));
								my.setDd_sum(item.optDouble("dd_sum"));
								info.setUser(my);
							}
						}
						if (array != null && array.length() > 0) {
							ArrayList<GiftWallFans> lists = new ArrayList<GiftWallFans>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								GiftWallFans fans = new GiftWallFans();
								//uid
								if (!item.isNull("uid")) {
									fans.setUid(item.optInt("uid"));
								}
								//头像
								if (!item.isNull("img")) {
									fans.setImg(item.optString("img"));
								}
								//排名
								if (!item.isNull("rank")) {
									fans.setRank(item.optInt("rank"));
								}
								//昵称
								if (!item.isNull("nickname")) {
									fans.setNickName(item.optString("nickname"));
								}
								//总额
								if (!item.isNull("num")) {
									fans.setNum(item.optInt("num"));
								}
								//Bigv
								if (!item.isNull("Bigv")) {
									fans.setBigV(item.optInt("Bigv"));
								}
								//dd_sum
								if (!item.isNull("dd_sum")) {
									fans.setDd_sum(item.optDouble("dd_sum"));
								}
								//gd_sum
								if (!item.isNull("gd_sum")) {
									fans.setGd_sum(item.optDouble("gd_sum"));
								}
								lists.add(fans);
							}
							info.setGiftWallFanses(lists);
							// Both branches attach info, so the callback gets the totals and the
							// user entry even when no fans are listed.
							lResult.setReturnObject(info);
							logicCallback(lResult, 10067);
							//有礼物的粉丝
						} else {
							//没有数据
							lResult.setReturnObject(info);
							logicCallback(lResult, 10068);
						}
					} else {
						// Here the callback receives the message string rather than the
						// LogicResult, under the same code 10068 as the empty-list case.
						logicCallback(lResult.getMessage(), 10068);
					}
				} else {
					// A failed result reports the local server error string, not the server's own
					// message.
					logicCallback(getContextString(R.string.server_err),
							32501);
				}
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int id) {
		// Only request id 10001 is handled; errors for other ids produce no callback here.
		switch (id) {
			//我的礼物墙列表的网络回调
			case 10001: {
				switch (error.getType()) {
					case SERVER:
						logicCallback(getContextString(R.string.server_err),
								32501);
						break;
					case NETWORK:
						logicCallback(getContextString(R.string.other_net_err),
								32502);
						break;
					default:
						logicCallback("出现了一个错误:类型为:" + error.getType() + "",
								32501);
						break;
				}
				break;
			}
		}
	}
}
