/*
 * Loads a gift catalogue under request id 325100 and sends gifts under request id 131073.
 * parseList flattens "list", an array of groups, into one list of GiftWallEntity items. Each group
 * adds a view-type 1 header built from its first gift, then one type 2 item per gift. A type 3
 * separator goes between groups. For example, groups of 2 and 3 gifts give types 1,2,2,3,1,2,2,2.
 * onResponseJson handles two ids. For 325100 it turns gd_num and dd_num into a DouBean sent with
 * code 65539. For the send result it uses 65537 on success and 65538 on failure. A failed send
 * request also gives 65538.
 */
package com.dalvotix.client.myhome.visitor.giftwall;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.myhome.entity.DouBean;
import com.dalvotix.client.myhome.entity.GiftWallEntity;
import com.dalvotix.client.myhome.visitor.api.GiftApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftWallLoader extends ListLogic<GiftWallEntity> {

	public GiftWallLoader(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	public void loadGiftWall(Object... params) {
		if (params != null && params.length > 0) {
			// Only the first argument is used, cast to int.
			GiftApi.getInstance().getGiftList((int) params[0], 325100, tag, this);
		}
	}

	@Override
	protected ArrayList<GiftWallEntity> parseList(String response, LogicResult result)
			throws JSONException {
		ArrayList<GiftWallEntity> newReses = new ArrayList<GiftWallEntity>();
		if (!TextUtils.isEmpty(response) && response.length() > 2) {
			JSONObject jObject = new JSONObject(response);
			JSONArray jArray = jObject.optJSONArray("list");
			for (int i = 0; i < jArray.length(); i++) {
				JSONArray array = jArray.optJSONArray(i);
				for (int j = 0; j < array.length(); j++) {
					JSONObject object = array.optJSONObject(j);
					// The header copies styleName and style_id from the group's first gift, so an
					// empty group adds neither a header nor items.
					if (j == 0) {
						GiftWallEntity entityTitle = new GiftWallEntity();
						entityTitle.setStyleName(object.optString("styleName"));
						entityTitle.setStyleId(object.optInt("style_id"));
						entityTitle.setViewType(1);
						newReses.add(entityTitle);
					}
					GiftWallEntity entity = new GiftWallEntity();
					entity.setId(object.optString("id"));
					entity.setImg(object.optString("image1"));
					entity.setImg2(object.optString("image2"));
					entity.setName(object.optString("name"));
					entity.setSum(object.optInt("sum"));
					entity.setPrice(object.optString("price"));
					entity.setType(object.optInt("type"));
					entity.setStyleName(object.optString("styleName"));
					entity.setStyleId(object.optInt("style_id"));
					entity.setGifUrl(object.optString("gif"));
					entity.setViewType(2);
					newReses.add(entity);
				}
				// The separator is skipped after the last group, so N groups get N-1 separators.
				if (i < jArray.length() - 1) {
					GiftWallEntity entityLine = new GiftWallEntity();
					entityLine.setViewType(3);
					newReses.add(entityLine);
				}
			}
			KGLog.d("datas size :" + newReses.size());
		}
		return newReses;
	}

	public void sendGift(int huodong, String giftId, int num) {
		GiftApi.getInstance().sendGift(huodong, giftId, num, 1,
				131073, tag, this);
	}

	@Override
	public void onResponseJson(JSONObject response, int id) {
		super.onResponseJson(response, id);
		switch (id) {
			case 131073: {
				KGLog.d("hzd", "response : " + response.toString());
				LogicResult lResult = parseResult(response);
				// The server return code is copied into arg1 so the callback can read it under
				// both the success and failure codes.
				lResult.setArg1(lResult.getReturnCode());
				if (lResult.isSuccess()) {
					logicCallback(lResult, 65537);
				} else {
					logicCallback(lResult, 65538);
				}
				break;
			}
			case 325100: {
				LogicResult lResult = parseResult(response);
				KGLog.d(tag, response.toString());
				if (lResult.isSuccess()) {
					String responseS = getDataString(response);
					// Data strings of two characters or fewer produce no balance callback.
					if (!TextUtils.isEmpty(responseS)
							&& responseS.length() > 2) {
						JSONObject object = null;
						try {
							object = new JSONObject(responseS);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new LogicResult carries only the DouBean; an absent gd_num or dd_num
						// comes through as NaN from one-argument optDouble.
						LogicResult lResult2 = new LogicResult();
						DouBean bean = new DouBean();
						bean.setJindou(object.optDouble("gd_num"));
						bean.setDoudou(object.optDouble("dd_num"));
						lResult2.setReturnObject(bean);
						logicCallback(lResult2, 65539);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int id) {
		// The parent sees every error first; only a failed send gets a callback here, while a
		// failed catalogue request reaches only the parent.
		super.onErrorResponse(error, id);
		switch (id) {
			case 131073:
				LogicResult result = new LogicResult();
				result.setMessage("送礼失败");
				logicCallback(result, 65538);

				break;
		}
	}
}
