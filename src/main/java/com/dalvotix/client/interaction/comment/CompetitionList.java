/*
 * Fetches the activities a user takes part in through ActivityApi, with this object as the
 * response listener, and turns the reply into one list of CompetitionEntity items for the
 * ListLogic base. The list holds the first official entry first, then every entry of the user's
 * own releases. As a side effect, the sizes of both server arrays are saved to the
 * "inOfficialPref" preferences.
 */
package com.dalvotix.client.interaction.comment;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionList extends ListLogic {

    public CompetitionList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 加载比赛数据
     */
    public void loadCompetitions(String orderType,int curpage,int maxnum,String usertoken){
        // 325100 is the request type the ListLogic base receives back with the reply; curpage and
        // maxnum page the results.
        ActivityApi.getInstance().getUserPartakeActivities(usertoken,curpage,maxnum, orderType, 325100, tag, this);
    }

    @Override
    protected ArrayList parseList(String json, LogicResult result) throws JSONException {
        ArrayList<CompetitionEntity> competitionEntitys=new ArrayList<>();
        JSONObject object=new JSONObject(json);
        if(object==null){
            return competitionEntitys;
        }
        JSONArray offical=object.optJSONArray("officialList");//官方
        if(offical!=null){
            // The full official count is stored even though only one official entry is kept below.
            ToolUtils.writePrefValue("inOfficialPref",MyApplication.getContext(),"officialcount",offical.length());
            for(int i=0;i<offical.length();i++){
                CompetitionEntity data=GsonUtil.getInstall().fromJson(offical.optString(i),CompetitionEntity.class);
                competitionEntitys.add(i,data);
                // The break ends the loop after one pass, so at most the first official entry
                // (index 0) enters the list; three official entries give a stored count of 3 but
                // one list item.
                break;
            }
        }
        JSONArray self=object.optJSONArray("releaseList");//自己
        if(self!=null){
            ToolUtils.writePrefValue("inOfficialPref",MyApplication.getContext(),"selfcount",self.length());
            for(int i=0;i<self.length();i++){
                CompetitionEntity data=GsonUtil.getInstall().fromJson(self.optString(i),CompetitionEntity.class);
                // Own releases are appended after the official entry, in server order.
                competitionEntitys.add(data);
            }
        }
        return competitionEntitys;
    }
}
