/*
 * Drives the interaction feed: it pages Dynamic items through DynamicApi and merges server-chosen
 * "flow" inserts into each parsed page. It also sends side requests for recommended users, a live
 * audio room, MV info, and like, oppose, delete and follow actions. Each request carries a numeric
 * type, and replies come back through onResponseJson, onErrorResponse or an inline
 * JsonResponseListener. Each outcome reaches the UI as a logicCallback with a result code. lastId
 * and subjectLoaded are shared by requestList, parseInAd and onListParsed, and a refresh
 * (direction 1) resets both. Static helpers keep a per-user record in the "ProbablyUser"
 * preferences of recommended users to leave out of feed inserts.
 */
package com.dalvotix.client.interaction.comment;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.ActiveObject;
import com.dalvotix.client.interaction.entity.AlbumObject;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.interaction.entity.MVObject;
import com.dalvotix.client.interaction.entity.SongListObject;
import com.dalvotix.client.interaction.entity.SongObject;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.interaction.entity.TopicObject;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.SettingHelper;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFeedList extends ListLogic<Dynamic>{
    /**
     * Paging cursor sent with each list request; parseInAd overwrites it with the id of every flow
     * entry it parses, so it holds the id of the last flow entry seen.
     */
    private int lastId=0;

    /**
     * Set once a multi-subject insert (content_type 1, flow_type 1) has been placed, which blocks
     * any further one until the next refresh.
     */
    private boolean subjectLoaded=false;
    /**
     * File-backed list of inserts that must not be shown; it is read on every parsed page in
     * onListParsed.
     */
    private JavaObjectFileUtil<ArrayList<InAD>> blackList;

    public DynamicFeedList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
        blackList=new JavaObjectFileUtil<ArrayList<InAD>>(MyApplication.getContext(),"InAD_BlackList");
    }


    @Override
    public void requestList(Object... objects) {
        // objects[0] must be an Integer or the cast throws; 1 means a refresh from the top, and
        // other values continue from lastId.
        int tempDirection = (int) objects[0];//获取上拉或下拉方式
        if(tempDirection==1){
            lastId=0;
            subjectLoaded=false;
        }
        DynamicApi.getInstance().getDynamicMessages(tempDirection, lastId, 325100, tag, this);
    }

    public void loadRecommendUsers(){
        // Request type 1 routes the reply to the "people you may know" branch of onResponseJson;
        // loadPluginUsers below uses type 7 for the feed insert built from the same data.
        FriendsChainApi.getInstance().newUserRcm(UserApi.getLoginSign(MyApplication.getContext()), DynamicFeedList.this, 1,tag);
    }
    public void loadPluginUsers(){
        FriendsChainApi.getInstance().newUserRcm(UserApi.getLoginSign(MyApplication.getContext()), DynamicFeedList.this, 7,tag);
    }
    public void loadLiveAudio(String roomId){
        // Type 4: success is reported as code 6, failure as code 3.
        LiveAudioApi.getInstance().getRoomInfo(roomId,UserApi.getLoginSign(MyApplication.getContext()),
                4,tag,DynamicFeedList.this);
    }

    public void ignoreDynamic(final Dynamic dynamic, final int arg){
        // Success posts code 9 with arg in arg1 so the caller can find the item to remove; a
        // refusal posts code 3, and transport errors go through showNetworkError.
        DynamicApi.getInstance().deleteDynamic(dynamic, 3, tag, new JsonResponseListener(){

            @Override
            public void onResponseJson(JSONObject jsonObject, int reqType) {
                LogicResult r=ResponseParser.getInstance().parse(jsonObject);
                if(r.isSuccess()){
                    r.setArg1(arg);
                    logicCallback(r,9);
                }else{
                    logicCallback(r,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqType) {
                showNetworkError(error);
            }
        });
    }

    public void loadMvInfo(String mv_id,int arg1){
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null) {
            // Cancelling everything tagged "mvParse" first leaves at most one pending MV request,
            // so a slow earlier reply cannot overwrite a later one; the reply arrives as type 12
            // and maps to code 10 on success or 11 on failure.
            requestQueenManager.cancelAll("mvParse");
        }
        MvRequest.getInstance().operateLike(mv_id,arg1, 12, "mvParse", DynamicFeedList.this);
    }

    /**
     * 点赞
     * @param dynamic
     * @param arg
     */
    public void supportDynamic(Dynamic dynamic, final int arg) {
        // A successful like posts nothing. A refused like posts code 1 with arg in arg1, then code
        // 3 with the same result. A transport error posts code 1 with a fresh result carrying arg,
        // followed by the error message on code 3.
        DynamicApi.getInstance().likeDynamic(dynamic, 0, 2, tag, new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int type) {
                LogicResult r = ResponseParser.getInstance().parse(jsonObject);
                if (!r.isSuccess()) {
                    r.setArg1(arg);
                    logicCallback(r, 1);
                    logicCallback(r,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int type) {
                LogicResult r = new LogicResult();
                r.setArg1(arg);
                logicCallback(r, 1);
                showNetworkError(error);
            }
        });
    }

    /**
     * 踩
     * @param dynamic
     * @param arg
     */
    public void opposeDynamic(Dynamic dynamic, final int arg) {
        // Same flow as supportDynamic with value 1 instead of 0, using code 2 in place of code 1
        // for the failure notice.
        DynamicApi.getInstance().likeDynamic(dynamic, 1, 3, tag, new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int type) {
                LogicResult r = ResponseParser.getInstance().parse(jsonObject);
                if (!r.isSuccess()) {
                    r.setArg1(arg);
                    logicCallback(r, 2);
                    logicCallback(r,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int type) {
                LogicResult r = new LogicResult();
                r.setArg1(arg);
                logicCallback(r, 2);
                showNetworkError(error);
            }
        });
    }

    /**
     * 关注动态用户
     * @param dynamic
     * @param arg
     */
    public void followDynamicUser(Dynamic dynamic, final int arg) {
        // Calls setDynamicEssence with value 1 on request type 13; success posts code 104 with arg
        // and then code 3, and a refusal posts only code 3.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 1, 13, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int type) {
                LogicResult r = ResponseParser.getInstance().parse(jsonObject);
                if (r.isSuccess()) {
                    r.setArg1(arg);
                    logicCallback(r, 104);
                    logicCallback(r,3);
                }else{
                    logicCallback(r,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int type) {
                showNetworkError(error);
            }
        });
    }
    /**
     * 取关动态用户
     * @param dynamic
     * @param arg
     */
    public void unfollowDynamicUser(Dynamic dynamic, final int arg) {
        // Mirrors followDynamicUser with value 2, request type 14 and success code 105.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 2, 14, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int type) {
                LogicResult r = ResponseParser.getInstance().parse(jsonObject);
                if (r.isSuccess()) {
                    r.setArg1(arg);
                    logicCallback(r, 105);
                    logicCallback(r,3);
                }else{
                    logicCallback(r,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int type) {
                showNetworkError(error);
            }
        });
    }

    /**
     * Turns a Volley error into a message posted as code 3: a server text, a network text, or a
     * description naming the error type for any other kind.
     */
    private void showNetworkError(VolleyError error){
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 3);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 3);
                break;
            default:
                String desc = "出现了一个错误:类型为:" + error.getType();
                logicCallback(desc, 3);

        }
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int type) {
        // The base class processes the reply first; this switch covers only the side requests, and
        // parseResult gives the status its branches use.
        super.onResponseJson(jsonObject, type);
        LogicResult result=parseResult(jsonObject);
        switch (type){
            case 1://可能感兴趣的人
                ArrayList<RecommendInfo.DataBean> datas=new ArrayList<>();
                JSONArray array=jsonObject.optJSONArray("data");
                // A missing or empty "data" array is reported as a server error on code 5 rather
                // than as an empty list on code 4.
                if(array==null||array.length()==0){
                    logicCallback(getContextString(R.string.server_err),5);
                    return;
                }
                for(int i=0;i<array.length();i++){
                    RecommendInfo.DataBean bean=GsonUtil.getInstall().fromJson(array.optString(i),RecommendInfo.DataBean.class);
                    datas.add(bean);
                }
                result.setReturnObject(datas);
                logicCallback(result,4);
                break;
            case 4:
                if(result.isSuccess()){
                    logicCallback(result,6);
                }else{
                    logicCallback(result,3);
                }
                break;
            case 12:
                if(result.isSuccess()){
                    logicCallback(result,10);
                }else{
                    logicCallback(result,11);
                }
                break;
            case 7://动态插流
                ArrayList<RecommendInfo.DataBean> ds=new ArrayList<>();
                JSONArray ses=jsonObject.optJSONArray("data");
                if(ses==null||ses.length()==0){
                    return;
                }
                for(int i=0;i<ses.length();i++){
                    RecommendInfo.DataBean bean=GsonUtil.getInstall().fromJson(ses.optString(i),RecommendInfo.DataBean.class);
                    // Users already recorded through markProbablyUser for the current user are
                    // left out.
                    if(isProbablyUser(bean.getUid()))
                        continue;
                    ds.add(bean);
                }
                // The check counts users after filtering: five returned with three already marked
                // leaves two, so nothing is posted at all.
                if(ds.size()<3){
                    //只返回3个以上才显示
                    KGLog.d(tag,"动态插流--可能感兴趣的人，不足3个，不予显示");
                    return;
                }
                result.setReturnObject(ds);
                logicCallback(result,13);
                break;
        }
    }

    @Override
    protected void onListParsed(ArrayList<Dynamic> r,JSONObject jsonObject) {
        // Runs after the base class has parsed a page and inserts flow items into r in place, so
        // the caller sees them as ordinary list entries of type "inAD".
        try {
            LogicResult result=parseResult(jsonObject);
            if(!result.isSuccess())
                return;
            JSONArray array=jsonObject.optJSONArray("flow");
            if(array==null)
                return;
            ArrayList<InAD> adList=new ArrayList<>();
            for(int i=0;i<array.length();i++){
                InAD inAD=parseInAd(array.getJSONObject(i));
                if(inAD!=null){
                    // With automatic ad fetching off, only flow_type 1 entries are kept; with it
                    // on, every entry that parses is kept.
                    if(!SettingHelper.isAutoGetAd()){
                        if(inAD.getFlow_type()==1){
                            adList.add(inAD);
                        }
                    }else{
                        adList.add(inAD);
                    }
                }
            }
            if(adList.size()==0)
                return;
            // Position of the last insert placed, used to require strictly increasing positions.
            int index=-1;
            ArrayList<InAD> blackList=this.blackList.getObject();//黑名单
            if(blackList==null){
                blackList=new ArrayList<>();
            }

            for(InAD inAD:adList){
                //如果客户端常规流的pos小于插流pos，此时插流位置会越界
                if(inAD.getPosition()<=index||inAD.getPosition()>r.size()){
                    return;
                }
                // Entries equal to a blacklisted one are skipped, and so are further multi-subject
                // entries once one has been placed; a skipped entry does not move index.
                if(!blackList.contains(inAD)&&!(subjectLoaded&&inAD.getContent_type()==1&&inAD.getFlow_type()==1)){
                    Dynamic dynamic=new Dynamic();
                    dynamic.setType("inAD");
                    dynamic.setmInAD(inAD);
                    // A display stat is reported only for inserts actually added.
                    InteractionUmengStats.reportContentRecommendDisplay(inAD.getContent_name());
                    int pos=inAD.getPosition();
                    r.add(pos,dynamic);
                    index=inAD.getPosition();
                    if(inAD.getContent_type()==1&&inAD.getFlow_type()==1)
                        subjectLoaded=true;
                }
            }
        } catch (JSONException e) {
            // A malformed flow entry ends the loop, and the inserts already made stay in r.
            e.printStackTrace();
        }
    }

    /**
     * Builds an InAD from one flow entry and attaches its "detail" payload according to
     * content_type. It returns null to drop the entry when the payload is missing, empty or has
     * status 0, and unknown content types are dropped too.
     */
    private InAD parseInAd(JSONObject json){
        InAD inAD=GsonUtil.getInstall().fromJson(json.toString(),InAD.class);
        lastId=inAD.getId();
        if(inAD==null)
            return null;//解析失败
        switch (inAD.getContent_type()){
            case 1:
                if(inAD.getFlow_type() == 1){

                    // While subjectLoaded is set, a second multi-subject insert is refused here,
                    // before its detail is read.
                    if(subjectLoaded){
                        //不允许多重插流
                        return null;
                    }
                    ArrayList<SubjectObject> subjectObjects=new ArrayList<>();
                    JSONArray array=json.optJSONArray("detail");
                    if(array==null)
                        return null;
                    for(int i=0;i<array.length();i++){
                        SubjectObject bean=GsonUtil.getInstall().fromJson(array.optString(i),SubjectObject.class);
                        // Only subjects with status 1 are kept, and the entry is dropped if none
                        // remain.
                        if(bean!=null&&bean.getStatus()==1){
                            subjectObjects.add(bean);
                        }
                    }
                    if(subjectObjects.isEmpty())
                        return null;
                    inAD.setData(subjectObjects);
                }else{
                    JSONArray array=json.optJSONArray("detail");
                    if(array==null)
                        return null;
                    // Other flow types carry one subject, taken from the first element of the
                    // detail array.
                    SubjectObject subjectObject=GsonUtil.getInstall().fromJson(array.optString(0),SubjectObject.class);
                    if(subjectObject==null||subjectObject.getStatus()==0)
                        return null;
                    inAD.setData(subjectObject);
                }
                break;
            case 2:
                // For types 2 to 7, "detail" is read as a string; optString yields an empty string
                // when the key is absent, which drops the entry.
                String content_song=json.optString("detail");
                if(TextUtils.isEmpty(content_song))
                    return null;
                SongObject songObject= GsonUtil.getInstall().fromJson(content_song,SongObject.class);
                if(songObject==null||songObject.getStatus()==0)
                    return null;
                inAD.setData(songObject);
                break;
            case 3:
                String content_list=json.optString("detail");
                if(TextUtils.isEmpty(content_list))
                    return null;
                SongListObject obj= GsonUtil.getInstall().fromJson(content_list,SongListObject.class);
                if(obj==null||obj.getStatus()==0)
                    return null;
                inAD.setData(obj);
                break;
            case 4:
                String content_album=json.optString("detail");
                if(TextUtils.isEmpty(content_album))
                    return null;
                AlbumObject albumObject= GsonUtil.getInstall().fromJson(content_album,AlbumObject.class);
                if(albumObject==null||albumObject.getStatus()==0)
                    return null;
                inAD.setData(albumObject);
                break;
            case 5:
                String content_mv=json.optString("detail");
                if(TextUtils.isEmpty(content_mv))
                    return null;
                MVObject mvObject= GsonUtil.getInstall().fromJson(content_mv,MVObject.class);
                if(mvObject==null||mvObject.getStatus()==0)
                    return null;
                inAD.setData(mvObject);
                break;
            case 6:
                String content_topic=json.optString("detail");
                if(TextUtils.isEmpty(content_topic))
                    return null;
                TopicObject topicObject= GsonUtil.getInstall().fromJson(content_topic,TopicObject.class);
                if(topicObject==null||topicObject.getStatus()==0)
                    return null;
                inAD.setData(topicObject);
                break;
            case 7:
                String content_active=json.optString("detail");
                if(TextUtils.isEmpty(content_active))
                    return null;
                ActiveObject activeObject= GsonUtil.getInstall().fromJson(content_active,ActiveObject.class);
                if(activeObject==null||activeObject.getStatus()==0)
                    return null;
                inAD.setData(activeObject);
                break;
            default:return null;

        }
        return inAD;
    }

    @Override
    public void onErrorResponse(VolleyError error, int type) {
        super.onErrorResponse(error, type);
        // Type 1 posts code 5 and then, with no break, continues into showNetworkError, so the
        // caller receives both code 5 and a message on code 3; types 4 and 12 get only the
        // message.
        switch (type){
            case 1://可能感兴趣的人
                logicCallback(getContextString(R.string.server_err),5);
            case 4:
            case 12:
                showNetworkError(error);
                break;

        }
    }

    public static void markProbablyUser(String userId){
        // Mode 0 is Context.MODE_PRIVATE. The key joins the current user id and userId, so marks
        // are kept per logged-in user, and the stored value is the time of marking.
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("ProbablyUser", 0);
        String key="ProbablyUser_"+UserApi.getUserId()+"_"+userId;
        // commit writes synchronously, so isProbablyUser sees the mark right away.
        pref.edit().putLong(key, System.currentTimeMillis()).commit();
    }
    public static boolean isProbablyUser(String userId){
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("ProbablyUser", 0);
        String key="ProbablyUser_"+UserApi.getUserId()+"_"+userId;
        // A missing key returns -1, so any stored timestamp counts as marked.
        return pref.getLong(key,-1)>0;
    }

    public static void clearProbablyUsers(int userId){
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("ProbablyUser", 0);
        Set<String> keys=pref.getAll().keySet();
        SharedPreferences.Editor editor=pref.edit();
        // The trailing underscore makes the prefix exact: clearing user 12 matches
        // "ProbablyUser_12_" keys but not those of user 123.
        String suffix="ProbablyUser_"+userId+"_";
        for(String key:keys){
            if(key.startsWith(suffix)){
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public static void clearAllProbablyUsers(){
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("ProbablyUser", 0);
        // Removes every mark for every user in the file.
        pref.edit().clear().commit();
    }

    @Override
    protected ArrayList<Dynamic> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Dynamic> list=new ArrayList<>();
        // The list body is a top-level JSON array; an element that is not an object makes
        // getJSONObject throw JSONException to the base class.
        JSONArray array=new JSONArray(json);
        for(int i=0;i<array.length();i++){
            JSONObject object=array.getJSONObject(i);
            list.add(Dynamic.fromJson(object));
        }
        return list;
    }
}
