/*
 * Sends four musician-center requests and turns their JSON replies into callbacks for the UI
 * layer. Each load method sends its request with this object as listener and a fixed request code:
 * actives 1, musician info 2, system notices 3, tasks 4. onResponseJson and onErrorResponse switch
 * on that code and report through logicCallback with a pair of outcome codes per request: odd for
 * success with a parsed object, and the next even number for failure. A server-side error, a
 * network error and, for most requests, empty data all end in the same failure code.
 */
package com.dalvotix.client.myhome.musiciancenter.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.active.api.ActiveApi;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.TaskList;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicianInfoLogic extends BaseLogic implements JsonResponseListener {


    public MusicianInfoLogic(String TAG, LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }

    public void loadMusicianInfo(){
        MusicianApi.getInstance().getMusicianInfo(this,2,tag);
    }
    public void loadSysNotices(){
        MusicianApi.getInstance().getSysNotices(this,3,tag);
    }
    public void loadTaskList(){
        MusicianTaskApi.getInstance().fetchMusicianTaskInfo(this,4,tag);
    }
    /**
     * This uses request code 1, and the two numeric arguments after it are passed to ActiveApi as
     * given.
     */
    public void loadActives(){
        ActiveApi.getInstance().requestActives(this,1,1,20,tag);
    }
    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        // The envelope is parsed for every request code, and its isSuccess decides whether the
        // data field is read at all.
        LogicResult result = ResponseParser.getInstance().parse(json);
        switch (reqCode){
            case 1:
                if(result.isSuccess()) {
                    String s = json.optString("data");
                    try {
                        ArrayList<Active> actives = parseActives(s);
                        // An empty array counts as failure (code 2) even though the server
                        // reported success, and malformed JSON does the same through the catch
                        // below.
                        if(actives.size()>0){
                            result.setReturnObject(actives);
                            logicCallback(result,1);

                        }else{
                            logicCallback(result,2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        logicCallback(result,2);
                    }
                }else{
                    logicCallback(result,2);
                }

                break;
            case 2:
                if(result.isSuccess()){
                    String s = json.optString("data");
                    NewMusician y = GsonUtil.getInstall().fromJson(s,NewMusician.class);
                    // Only a non-null mapped object gives code 3; otherwise code 4 is sent with
                    // the parsed envelope.
                    if(y!=null){
                        result.setReturnObject(y);
                        logicCallback(result,3);
                    }else{
                        logicCallback(result,4);
                    }
                }else{
                    logicCallback(result,4);
                }
                break;
            case 3:
                if(result.isSuccess()){
                    ArrayList<WebMsgBean.DataEntity> list = new ArrayList<WebMsgBean.DataEntity>();
                    JSONArray ja = json.optJSONArray("data");
                    // A missing or empty array is reported as failure 6 rather than as an empty
                    // list.
                    if(ja!=null&&ja.length()>0){
                        for (int i = 0 ; i<ja.length();i++){
                            list.add(GsonUtil.getInstall().fromJson(ja.optString(i), WebMsgBean.DataEntity.class));
                        }
                        result.setReturnObject(list);
                        logicCallback(result,5);
                    }else{
                        logicCallback(result,6);
                    }
                }else{
                    logicCallback(result,6);
                }
                break;
            case 4:
                if(result.isSuccess()){
                    JSONObject data = json.optJSONObject("data");
                    JSONArray array = data != null ? data.optJSONArray("data_list") : null;
                    // Only the first three entries are used, so a list of five still yields three
                    // TaskList objects, while a list of two yields failure 8.
                    if(array!=null&&array.length()>=3){
                        TaskList t1 = GsonUtil.getInstall().fromJson(array.optString(0),TaskList.class);
                        TaskList t2 = GsonUtil.getInstall().fromJson(array.optString(1),TaskList.class);
                        TaskList t3 = GsonUtil.getInstall().fromJson(array.optString(2),TaskList.class);
                        ArrayList<TaskList> taskList = new ArrayList<>();
                        taskList.add(t1);
                        taskList.add(t2);
                        taskList.add(t3);
                        // A fresh LogicResult carries the list instead of the parsed envelope.
                        LogicResult retResult = new LogicResult();
                        retResult.setReturnObject(taskList);
                        logicCallback(retResult,7);
                    }else{
                        // Here the callback gets a message string rather than a result object.
                        logicCallback("任务列表不全",8);
                    }
                }else{
                    logicCallback(result,8);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int reqCode) {
        // Transport failures map onto the same failure codes as server-side failures. As in
        // onResponseJson, a code outside 1 to 4 gets no callback.
        switch (reqCode){
            case 1:
                logicCallback(getCommonErrString(volleyError),2);
                break;
            case 2:
                logicCallback(getCommonErrString(volleyError),4);
                break;
            case 3:
                logicCallback(getCommonErrString(volleyError),6);
                break;
            case 4:
                logicCallback(getCommonErrString(volleyError),8);
                break;

        }
    }
    /**
     * This throws JSONException if the string is not a JSON array, and the caller turns that into
     * code 2.
     */
    private ArrayList<Active> parseActives(String json) throws JSONException {
        ArrayList<Active> actives = new ArrayList<>();
        JSONArray ja = new JSONArray(json);
        for (int i = 0 ; i < ja.length() ; i ++){
            JSONObject jo = ja.optJSONObject(i);
            Active active = new Active();
            active.setId(jo.optInt("ID"));
            active.setDescribe(jo.optString("DESC"));
            active.setIcon(jo.optString("IC"));
            active.setShareIcon(jo.optString("SIC"));
            active.setJoinCount(jo.optLong("UN"));
            // Both times are multiplied by 1000, so an ST of 60 is stored as 60000.
            active.setStartTime(jo.optLong("ST")*1000);
            active.setEndTime(jo.optLong("ET")*1000);
            active.setTitle(jo.optString("TI"));
            active.setUrl(jo.optString("URL"));
            actives.add(active);
        }
        return actives;
    }
}
