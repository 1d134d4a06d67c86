/*
 * Runs two ActivityApi requests with this object as listener. One fetches a paged list of the
 * user's released activities, which the ListLogic base parses from the reply's "list" array into
 * CompetitionSearchEntity items. The other is a release check keyed by a keyword, sent as request
 * type 1. Replies and errors for type 1 are handled here and reported to the callback with their
 * own result codes; every other type goes only to the base class.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionSearchEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionSearchList2 extends ListLogic{

    public CompetitionSearchList2(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }
    public void loadCompetitionResults(String usertoken,int idType,int curpage, int perpage){
        // idType is not sent; the request uses the list type 325100 so the base class parses the
        // reply through parseList.
        ActivityApi.getInstance().getUserReleaseActivities(usertoken,curpage,perpage, 325100, tag, this);
    }
    public void searchCompetitions(String keyword){
        // Request type 1 routes the reply to the type-1 branches of onResponseJson and
        // onErrorResponse below.
        ActivityApi.getInstance().checkUserCanRelease(keyword,1, tag, this);

    }

    @Override
    protected ArrayList parseList(String json, LogicResult result) throws JSONException {
        ArrayList<CompetitionSearchEntity> competitionEntitys=new ArrayList<>();
        JSONObject object=new JSONObject(json);
        if(object==null){
            return competitionEntitys;
        }
        JSONArray array=object.optJSONArray("list");
        if(array!=null){
            for(int i=0;i<array.length();i++){
                CompetitionSearchEntity entity=GsonUtil.getInstall().fromJson(array.optString(i),CompetitionSearchEntity.class);
                competitionEntitys.add(entity);
            }
        }
        return competitionEntitys;
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int type) {
        // The base class sees every reply first; the switch only adds the release-check outcome.
        super.onResponseJson(jsonObject, type);
        switch (type){
            case 1:
                LogicResult result=ResponseParser.getInstance().parse(jsonObject);
                // Code 2 reports a successful check and code 3 a refused one, both carrying the
                // parsed result.
                if(result.isSuccess()){
                    logicCallback(result,2);
                }else{
                    logicCallback(result,3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int type) {
        super.onErrorResponse(error, type);

        switch (type){
            case 1:
                // SERVER and unclassified errors share code 32501 while NETWORK uses 32502, so the
                // caller can tell a connection problem apart; the default case builds its text
                // from the error type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        String desc = "出现了一个错误:类型为:" + error.getType();
                        logicCallback(desc, 32501);

                }
                break;
        }
    }
}
