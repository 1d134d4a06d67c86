/*
 * Loads a rule list through DjApi under request id 325100 and posts a choice with loadRules under
 * id 3. The list response goes through ListLogic via super.onResponseJson and then parseList.
 * parseList first reports the top-level status as a string with code 1, then Gson-parses each
 * "rule" entry into a RuleEntity. An id 3 response goes to the callback as 4 on success, with
 * data.status in arg1 and -1 when absent, or as 5 on failure. Errors for id 3 also map to 5 with a
 * message.
 */
package com.dalvotix.client.myhome.visitor.giftwall;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.RuleEntity;
import com.dalvotix.client.myhome.visitor.api.DjApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleListLoader extends ListLogic<RuleEntity> {

	public RuleListLoader(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	public void loadData(Object... params) {
		DjApi.getInstance().getDj(325100, tag, this);
	}

	public void loadRules(String id) {
		DjApi.getInstance().postDj(3, id, this);
	}

	@Override
	public void onResponseJson(JSONObject response, int id) {
		switch (id) {
		// Id 3 is handled here without calling the parent; every other id falls through to super
		// below.
		case 3:
			LogicResult lResult = ResponseParser.getInstance().parse(response);
			if (lResult.isSuccess()) {
				JSONObject jObject = null;
				try {
					 // getJSONObject throws when "data" is missing or not an object. The catch
					 // still lets code 4 go out, with arg1 unchanged.
					 jObject = response.getJSONObject("data");
					if (jObject != null) {
						lResult.setArg1(jObject.optInt("status", -1));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				logicCallback(lResult, 4);
			} else {
				logicCallback(lResult, 5);
			}
			break;
		default:
			super.onResponseJson(response, id);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int id) {
		super.onErrorResponse(error, id);
		// Only SERVER and NETWORK errors for id 3 produce a callback; other error types end here
		// after the parent call.
		switch (id) {
		case 3:
			switch (error.getType()) {
			case SERVER:
				logicCallback(getContextString(R.string.server_err), 5);
				break;
			case NETWORK:
				// When ToolUtils.checkNetwork returns false the message reports no connection;
				// otherwise it reports a generic network error.
				if (!ToolUtils.checkNetwork(MyApplication.getContext()))
					logicCallback(getContextString(R.string.http_net_unavailable), 5);
				else
					logicCallback(getContextString(R.string.other_net_err), 5);
				break;
			}
			break;
		}
	}

	@Override
	protected ArrayList<RuleEntity> parseList(String response, LogicResult result) throws JSONException {
		ArrayList<RuleEntity> newReses = new ArrayList<RuleEntity>();
		// A failed result returns an empty list and sends no status callback.
		if (result.isSuccess()) {
			JSONObject object = new JSONObject(response);
			logicCallback("" + object.optInt("status"), 1);
			// getJSONArray throws when "rule" is absent, and the JSONException propagates to the
			// caller as the signature allows.
			JSONArray array = object.getJSONArray("rule");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					RuleEntity resource = GsonUtil.getInstall().fromJson(array.getString(i), RuleEntity.class);
					newReses.add(resource);
				}
			}
		}
		return newReses;
	}

}
