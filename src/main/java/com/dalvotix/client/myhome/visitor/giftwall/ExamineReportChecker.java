/*
 * Asks the server for a remaining-value record under request id 11101 and stores its
 * score_is_updated flag as a per-user boolean preference, keyed by "examineReportRed" plus the
 * current user id. loadWorkCount sends a second request through StarFindApi with the same tag and
 * this object as the listener. Every response passes through onResponseJson, which first hands it
 * to VisitorPresenter and then handles only id 11101 itself.
 */
package com.dalvotix.client.myhome.visitor.giftwall;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.musician.api.MusicianApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.StarFindApi;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.prefs.PreferenceHelper;

import org.json.JSONObject;

public class ExamineReportChecker extends VisitorPresenter{

	public ExamineReportChecker(String tag, BaseLogic.LogicCallback callback) {
		super(tag, callback);
	}

	public void checkScoreUpdated(){
		// 11101 is the request id that comes back into onResponseJson, where the matching case
		// reads the flag.
		MusicianApi.getInstance().getRemaining(11101,tag,this);
	}

	/** The user's recommendation-card count; VisitorPresenter reports it with 13 (or 14). */
	public void loadWorkCount() {
		StarFindApi.getInstance().getMyStarFindCards(1, 12, tag, this);
	}

	@Override
	public void onResponseJson(JSONObject response, int id) {
		// VisitorPresenter sees every response first, including ids this class does not switch on.
		super.onResponseJson(response, id);
		LogicResult lResult = ResponseParser.getInstance().parse(response);
		switch (id){
			case 11101:
				if (lResult.isSuccess()){
					JSONObject jsonObject = response.optJSONObject("data");
					// A missing data object or a missing field counts as 0.
					int isUpdated = jsonObject == null ? 0 : jsonObject.optInt("score_is_updated",0);
					// Only exactly 1 writes true; any other value, such as 2, writes false, and a
					// failed result leaves the stored preference as it was.
					if (isUpdated == 1){
						PreferenceHelper.putBoolean(MyApplication.getContext(),"examineReportRed"+UserApi.getUserId(),true);
					} else {
						PreferenceHelper.putBoolean(MyApplication.getContext(),"examineReportRed"+UserApi.getUserId(),false);
					}
				}
				break;
		}
	}
}
