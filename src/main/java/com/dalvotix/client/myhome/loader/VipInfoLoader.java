/*
 * Fetches VIP term content and user info, then splits each reply into several typed callbacks. On
 * success, loadDetail's REQUEST_DETAIL reply first delivers the joined "comments" text as
 * RESULT_TERM, then the tabs with code 11. It then delivers price and privilege lists for the
 * "vip" and "vvip" sections, so one reply can trigger up to six callbacks in that order.
 * loadVipPrices requests the current user's info under REQUEST_USERINFO and delivers a parsed
 * User. Failures map to RESULT_TERM_FAILED, RESULT_CONTNET_FAILED or RESULT_CONTNET_ERR with
 * localized messages.
 */
package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.SongListCopyApi;
import com.dalvotix.client.myhome.object.NamedLink;
import com.dalvotix.client.myhome.object.SelectableInfo;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** VIP会员信息加载项。 */
public class VipInfoLoader extends BaseLogic implements JsonResponseListener2{
	/**
	 * Request codes and result codes overlap in value, since REQUEST_DETAIL and RESULT_TERM are
	 * both 1. Request codes select a branch in onResponseJson, while result codes tell the
	 * callback which payload it received.
	 */
	private final static int REQUEST_DETAIL = 1;
	
	private final static int RESULT_TERM = 1;
	private final static int RESULT_TERM_FAILED = 2;
	
	private final static int RESULT_VIP_PRICE = 3;
	private final static int RESULT_VVIP_PRICE = 4;
	
	private final static int RESULT_VIP_FEATURE = 5;
	private final static int RESULT_VVIP_FEATURE = 6;
	private final static int RESULT_CONTNET_FAILED = 7;
	private final static int RESULT_CONTNET_ERR = 8;
	
	// 用户信息
	private final static int REQUEST_USERINFO = 9;
	private final static int RESULT_USERINFO_SUCCESS = 10;
	
	
	public VipInfoLoader(String sign, LogicCallback callback) {
		super(sign, callback);
	}

	public void loadDetail() {
		// The reply returns to this object's onResponseJson under REQUEST_DETAIL.
		SongListCopyApi.getInstance().copySongListDefault(this, REQUEST_DETAIL, tag);
	}
	
	public void loadVipPrices() {
		// Requests the user record for UserApi.getUserId() under REQUEST_USERINFO; the reply is
		// delivered as a User, not as a price list.
		MyHomeApi.getInstance().getUserInfo(this, UserApi.getUserId(), REQUEST_USERINFO, tag);
	}
	
	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		// The standard result is parsed once, before the switch, and used by both branches.
		LogicResult result = ResponseParser.getInstance().parseStandard(response);
		
		switch (requestCode) {
		case REQUEST_DETAIL:
			if (!result.isSuccess()) {
				// A failed detail reply sends two callbacks in order: the server message as
				// RESULT_TERM_FAILED, then a generic server_err as RESULT_CONTNET_ERR.
				logicCallback(result.getMessage(), RESULT_TERM_FAILED);
				logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
			} else {
				JSONObject jo = response.optJSONObject("data");
				// A null data object ends handling with no callback at all.
				if (jo != null) {
					JSONArray jc = jo.optJSONArray("comments");
					StringBuilder sb = new StringBuilder();
					if (jc == null) {
						logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
					} else {
						// Comment strings are joined without separators, so ["a","b"] becomes
						// "ab".
						for (int i = 0; i < jc.length(); i++) {
							sb.append(jc.optString(i));
						}
						logicCallback(sb.toString(), RESULT_TERM);
						
						// 类型标签。
						JSONArray ja = jo.optJSONArray("tabs");
						// Tabs are sent only when the array is non-empty, and they use the literal
						// result code 11.
						if (ja != null && ja.length() > 0) {
							List<String> tabs = new ArrayList<>();
							
							for (int i = 0; i < ja.length(); i++)
								tabs.add(ja.optString(i));
							
							LogicResult tabResult = new LogicResult();
							tabResult.setReturnObject(tabs);
							logicCallback(tabResult, 11);
						}
						
						JSONObject vipTerm = jo.optJSONObject("vip");
						if (vipTerm != null) {
							// VIP 价格。
							JSONArray jp = vipTerm.optJSONArray("pay"); {
								List<SelectableInfo> prices = new ArrayList<>();
								
								for (int i = 0; i < jp.length(); i++) {
									JSONObject payJson = jp.optJSONObject(i);
									// Non-object entries are skipped. "old" fills the label, "new"
									// the description, "months" the count and "price" the ratio.
									if (payJson!= null) {
										SelectableInfo info = new SelectableInfo();
										info.setLabel(payJson.optString("old"));
										info.setDesc(payJson.optString("new"));
										info.setCount(payJson.optInt("months"));
										info.setRatio(payJson.optInt("price"));
										
										prices.add(info);
									}
								}
								
								LogicResult priceResult = new LogicResult();
								priceResult.setReturnObject(prices);
								logicCallback(priceResult, RESULT_VIP_PRICE);
							}
							
							// VIP 特权说明。
							JSONArray featureArray = vipTerm.optJSONArray("privilege"); {
								List<NamedLink> features = new ArrayList<>();
								
								for (int i = 0; i < featureArray.length(); i++) {
									JSONObject featureJson = featureArray.optJSONObject(i);
									// Privilege entries map "android" to the name, "comments" to
									// the url and "recommend" to the size, which defaults to 0.
									if (featureJson != null) {
										NamedLink link = new NamedLink();
										link.setName(featureJson.optString("android"));
										link.setUrl(featureJson.optString("comments"));
										link.setSize(featureJson.optInt("recommend", 0));
										
										features.add(link);
									}
								}
								
								LogicResult featureLogic = new LogicResult();
								featureLogic.setReturnObject(features);
								logicCallback(featureLogic, RESULT_VIP_FEATURE);
							}
							
						}
						
						// VVIP的部分内容。
						JSONObject vvipTerm = jo.optJSONObject("vvip");
						// The vvip section is parsed the same way as vip and reported with the
						// VVIP result codes.
						if (vvipTerm != null) {
							JSONArray pay = vvipTerm.optJSONArray("pay"); {
								List<SelectableInfo> prices = new ArrayList<>();
								
								for (int i = 0; i < pay.length(); i++) {
									JSONObject payJson = pay.optJSONObject(i);
									if (payJson!= null) {
										SelectableInfo info = new SelectableInfo();
										info.setLabel(payJson.optString("old"));
										info.setDesc(payJson.optString("new"));
										info.setCount(payJson.optInt("months"));
										info.setRatio(payJson.optInt("price"));
										
										prices.add(info);
									}
								}
								
								LogicResult priceResult = new LogicResult();
								priceResult.setReturnObject(prices);
								logicCallback(priceResult, RESULT_VVIP_PRICE);
							}
							
							// VVIP 特权说明。
							JSONArray featureArray = vvipTerm.optJSONArray("privilege"); {
								List<NamedLink> features = new ArrayList<>();
								
								for (int i = 0; i < featureArray.length(); i++) {
									JSONObject featureJson = featureArray.optJSONObject(i);
									if (featureJson != null) {
										NamedLink link = new NamedLink();
										link.setName(featureJson.optString("android"));
										link.setUrl(featureJson.optString("comments"));
										link.setSize(featureJson.optInt("recommend", 0));
										
										features.add(link);
									}
								}
								
								LogicResult featureLogic = new LogicResult();
								featureLogic.setReturnObject(features);
								logicCallback(featureLogic, RESULT_VVIP_FEATURE);
							}
						}
					}
				}
			}
			break;
		case REQUEST_USERINFO:
			try {
				if (result.isSuccess()) {
					// getJSONObject throws when data is missing or not an object, and the catch
					// below reports that as server_err.
					JSONObject data = response.getJSONObject("data");
					// An empty data object is treated as a content error, not as an empty user.
					if (data.length() == 0) {
						logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
					} else {
						User user= SongParser.parseUser(data);
						result.setReturnObject(user);
						
						logicCallback(result, RESULT_USERINFO_SUCCESS);
					}
				} else {
					// In this branch the whole LogicResult, not a message string, is sent with
					// RESULT_CONTNET_ERR.
					logicCallback(result, RESULT_CONTNET_ERR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
			}
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		switch (requestCode) {
		case REQUEST_DETAIL:
		case REQUEST_USERINFO:
			// NETWORK errors use RESULT_CONTNET_FAILED with other_net_err; every other type sends
			// server_err with RESULT_CONTNET_ERR.
			switch (error.getType()) {
			case NETWORK:
				logicCallback(getContextString(R.string.other_net_err), RESULT_CONTNET_FAILED);
				break;
			case SERVER:
				logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
				break;
			default:
				logicCallback(getContextString(R.string.server_err), RESULT_CONTNET_ERR);
				break;
			}
			break;
		}
	}
}
