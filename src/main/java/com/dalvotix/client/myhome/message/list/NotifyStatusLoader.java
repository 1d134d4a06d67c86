package com.dalvotix.client.myhome.message.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.SetInfoEntity;
import com.dalvotix.client.polling.PollData;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

/**
 * 提醒状态请求类
 *
 */
public class NotifyStatusLoader extends BaseLogic implements JsonResponseListener2 {

    public NotifyStatusLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

	public void pollUpdates(String token){
		NoticeApi.getInstance().requestTips(token,PrefsHelper.getInt(MyApplication.getContext(),"web_notification_first_id",0),this, 7 , tag);
	}

    public void sendStatus(final int type,int value) {
        NoticeApi
                .getInstance()
                .setNoticeSetting(type, value, new JsonResponseListener2() {

                    @Override
                    public void onResponseJson(JSONObject response, int requestId) {
	                    LogicResult result = ResponseParser.getInstance()
			                    .parseStandard(response);
	                    if (result.isSuccess()) {
		                    logicCallback(result, 5);
	                    } else {
		                    result.setReturnObject(type);
		                    logicCallback(result, 6);
	                    }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int requestId) {
                    }
                }, 4, tag);
    }

    public void loadSetInfo() {
        NoticeApi.getInstance().getNoticeSetting(this, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestId) {
        switch (requestId) {
            case 7:
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
	            JSONObject dataJson = response.optJSONObject("data");
                if(result.isSuccess() && dataJson!=null){
					try{
						PollData data = PollData.parse(dataJson);
						if(KGLog.isDebug()){
							KGLog.d("Poll",data.toString());
						}
						PrefsHelper.putInt(MyApplication.getContext(), PollingService.KEY_WEB_MSG_COUNT,data.getNoReadWebMsg());
						PrefsHelper.putInt(MyApplication.getContext(), PollingService.KEY_BLOCK_SYS_MSG_COUNT,data.getBlock());
						PrefsHelper.putInt(MyApplication.getContext(), PollingService.KEY_BLOCK_MANAGER_MSG_COUNT,data.getBlockManager());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_ACTIVITY_JOIN_COUNT + UserApi.getUserId(), data.getActivityJoinCount());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_ACTIVITY_RELEASE_COUNT + UserApi.getUserId(), data.getActivityReleaseCount());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_ACTIVITY_FUNDING_COUNT + UserApi.getUserId(), data.getActivityFundingCount());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_MESSAGE_COUNT + UserApi.getUserId(), data.getMessage());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_SITE_MSG_COUNT + UserApi.getUserId(), data.getSiteMsg());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_NOTICE_TOTAL_COUNT +UserApi.getUserId(),
								data.getNotice() + data.getNoReadWebMsg()+data.getSysMsg()+data.getBlock()+data.getBlockManager());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_ATS_COUNT + UserApi.getUserId(), data.getAts());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_LEAVE_WORD_COUNT + UserApi.getUserId(), data.getLeaveWordCount());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_POST_REPLY_COUNT + UserApi.getUserId(), data.getReply());
						ToolUtils.writePrefValue(PollingService.PREFS_NAME, MyApplication.getContext(), PollingService.KEY_MUSICIAN_BEAN_DRAW_COUNT + UserApi.getUserId(), data.getMusicianBeanDraw());
						result.setReturnObject(data);
						logicCallback(result, 8);
					}catch (Exception e){
						result.setMessage("");
						logicCallback(result, 9);
					}
				}else{
					logicCallback(result, 9);
				}
                break;
            case 4:
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
                break;
            case 1:
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    SetInfoEntity entity = new SetInfoEntity();
	                JSONObject data = response.optJSONObject("data");
                    entity.setComment(data.optInt("comment"));
                    entity.setLetter(data.optInt("letter"));
                    entity.setAt(data.optInt("at"));
                    entity.setCollect(data.optInt("collect"));
                    entity.setLike(data.optInt("like"));
                    entity.setStarFind(data.optInt("starFind"));
                    entity.setShare(data.optInt("share"));
                    result.setReturnObject(entity);
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
            default:
                //do nothing
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
	    switch (requestId){
		    case 7:
			    logicCallback(getContextString(R.string.http_fail_net), 9);
			    break;
	    }
    }

}
