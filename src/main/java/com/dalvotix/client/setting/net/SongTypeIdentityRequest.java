/*
 * Submits identity, style and signature changes and loads the style and identity tag catalogue,
 * acting as the JsonResponseListener for every ProfileApi call it makes. Each public method sends
 * one request tagged with a request code. onResponseJson and onErrorResponse switch on that code
 * to turn replies into LogicCallback codes. A catalogue load fills one SongTypeIdentityDatas and
 * fires three callbacks in turn: song types, identities, then the isSet flag with the filled
 * container.
 */
package com.dalvotix.client.setting.net;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.setting.entity.SongTypeIdentityDatas;
import com.dalvotix.client.setting.entity.SongTypeIdentityEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新身份&风格标签
 */
public class SongTypeIdentityRequest extends com.jalratia.wsing.base.NetworkErrorLogic implements JsonResponseListener {

    /**  获取风格标签类目 */
    private static final int GET_SONGTYPE = 301;
    /**  获取风格标签成功 */
    private static final int SONGTYPE_LOADED = 302;
    /**获取风格标签错误*/
    private static final int ERROR_GET_SONGTYPE = 303;
    /**  获取身份标签类目*/
    private static final int GET_IDENTITY = 304;
    /**获取身份标签错误*/
    private static final int ERROR_GET_IDENTITY = 305;
    /** 更新身份 */
    private static final int SUBMIT_IDENTITY=312;
    /** 更新风格 */
    private static final int SUBMIT_STYLE=306;
    /**
     * A signature update that fails with this return code is still reported as UPDATE_SUCCESS.
     */
    private static final int SIGN_SHEILD = 36010;

    /** 更新风格和身份 提交成功 */
    private static final int UPDATE_SUCCESS=307;
    /** 更新风格和身份 提交失败*/
    private static final int UPDATE_FAIL=308;
    /** 获取服务器标签是否设置 */
    private static final int SIGN_GET_SONGTYPE_IS_SET=311;

    public SongTypeIdentityRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 提交身份设置
     */
    public void submitIdentity(String style,String mainStyle,String identity,String mainIdentity){
        // Same updateInfo call as submitStyle; only the request code differs, and that changes how
        // a network error is reported.
        ProfileApi.getInstance().updateInfo(style,mainStyle,identity,mainIdentity,SUBMIT_IDENTITY,tag,this);
    }

    /**
     * 提交风格设置
     */
    public void submitStyle(String style,String mainStyle,String identity,String mainIdentity){
        ProfileApi.getInstance().updateInfo(style,mainStyle,identity,mainIdentity,SUBMIT_STYLE,tag,this);
    }

    public void submitMemo(String memo){
        // Uses the literal request code 309, which the 309 cases in both response handlers match.
        ProfileApi.getInstance().updateSignature(memo,309,tag,this);
    }


    /** 拉取身份和风格标签的数据 */
    public void loadSongTypes(){
        ProfileApi.getInstance().fetchMyStyles(GET_SONGTYPE,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        switch (requestCode){
            case SUBMIT_IDENTITY:
            case SUBMIT_STYLE:
                // Identity and style submissions share this branch, so callers get UPDATE_SUCCESS
                // or UPDATE_FAIL with the parsed result either way.
                LogicResult logicResult= ResponseParser.getInstance().parse(response);
                if (logicResult.isSuccess()){
                    logicCallback(logicResult,UPDATE_SUCCESS);
                }else{
                    logicCallback(logicResult,UPDATE_FAIL);
                }
                break;
            case GET_SONGTYPE:
                // Order matters: dispatchIsSet runs last, so the container it sends already holds
                // both parsed lists. Each parse step may fire its own success or error callback
                // first.
                SongTypeIdentityDatas songTypeIdentityDatasDatas=new SongTypeIdentityDatas();
                //风格标签数据
                parseSongTypes(songTypeIdentityDatasDatas,response);
                //身份标签
                parseIdentities(songTypeIdentityDatasDatas,response);
                //服务端标签设置
                dispatchIsSet(songTypeIdentityDatasDatas,response);

                break;
            //修改签名
            case 309:
                LogicResult logicResult2= ResponseParser.getInstance().parse(response);
                if (logicResult2.isSuccess()){
                    logicCallback(logicResult2,UPDATE_SUCCESS);
                }else{
                    int returnCode=logicResult2.getReturnCode();
                    // Any failing return code other than SIGN_SHEILD maps to UPDATE_FAIL with the
                    // parsed result.
                    if (returnCode == SIGN_SHEILD){
                        logicCallback(logicResult2,UPDATE_SUCCESS);
                    }else {
                        logicCallback(logicResult2, UPDATE_FAIL);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dispatchIsSet(SongTypeIdentityDatas dataEntity,JSONObject response){
        // A missing isSet field counts as 1. The result here is never marked successful, unlike in
        // parseEntities, which calls setSuccess(true).
        dataEntity.setIsSet(response.optInt("isSet", 1));
        LogicResult result=new LogicResult();
        result.setReturnObject(dataEntity);
        logicCallback(result,SIGN_GET_SONGTYPE_IS_SET);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A failed SUBMIT_IDENTITY or signature update (request code 309) sends UPDATE_FAIL with
        // no result object, while SUBMIT_STYLE goes through handleError.
        switch (requestCode) {
            case GET_SONGTYPE:
                handleError(error);
                break;
            case 309:
            case SUBMIT_IDENTITY:
                logicCallback(UPDATE_FAIL);
                break;
            case SUBMIT_STYLE:
                handleError(error);
                break;
            default:
                break;
        }
    }

    private void parseIdentities(SongTypeIdentityDatas result,JSONObject response){
        JSONArray dataArray=response.optJSONArray("identity");
        // Identity success is reported with GET_IDENTITY (304), while song types use
        // SONGTYPE_LOADED; parseEntities relies on these success codes to pick the target list.
        parseEntities(result,dataArray,GET_IDENTITY,ERROR_GET_IDENTITY);
    }

    private void parseSongTypes(SongTypeIdentityDatas result,JSONObject response){
        JSONArray dataArray=response.optJSONArray("data");
        parseEntities(result,dataArray,SONGTYPE_LOADED, ERROR_GET_SONGTYPE);
    }

    /**
     * An absent or empty array sends only errorCode, with no result, and adds nothing. Otherwise,
     * non-object entries are skipped, so an array of two objects and one number yields a list of
     * two. main_tag and sub_tag default to 0 and style to an empty string. The list is appended to
     * the container list chosen by successCode and is then sent on its own as the successful
     * result.
     */
    private void parseEntities(SongTypeIdentityDatas result,JSONArray dataArray,int successCode, int errorCode){
        if (dataArray!=null&&dataArray.length()>0){
            ArrayList<SongTypeIdentityEntity> list=new ArrayList<SongTypeIdentityEntity>();
            for (int index=0;index<dataArray.length();index++){
                JSONObject jsonObject=dataArray.optJSONObject(index);
                if (jsonObject!=null){
                    SongTypeIdentityEntity entity=new SongTypeIdentityEntity();
                    entity.setMain_tag(jsonObject.optInt("main_tag"));
                    entity.setSub_tab(jsonObject.optInt("sub_tag"));
                    entity.setStyle(jsonObject.optString("style"));
                    list.add(entity);
                }
            }
            if (successCode==GET_IDENTITY){
                result.getIdentityDatas().addAll(list) ;
            }else if (successCode==SONGTYPE_LOADED){
                result.getSongTypeDatas().addAll(list);
            }
            LogicResult logicResult=new LogicResult();
            logicResult.setReturnObject(list);
            logicResult.setSuccess(true);
            logicCallback(logicResult,successCode);
        }else{
            logicCallback(errorCode);
        }
    }
}
