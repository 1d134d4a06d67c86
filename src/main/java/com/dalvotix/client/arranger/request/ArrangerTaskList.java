/*
 * Wraps the shared AudioUploadApi singleton into list logic for arranger audio: it uploads a
 * source file, polls and saves results, loads configuration and downloads result audio. Each call
 * passes an integer request code together with this object, or an anonymous listener, as the
 * response listener. onResponseJson and onErrorResponse switch on that code and forward a
 * LogicResult or a message to logicCallback with another code. The fields file and path are shared
 * state: uploadFile sets file, and the code-10 response (or setPath) sets path. submitUpload,
 * submitComment and submitDetails do nothing until both are set. Upload and download progress is
 * relayed as percentages to an optional Handler.
 */
package com.dalvotix.client.arranger.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.listener.FileDownloadCallback;
import com.android.volley.listener.ProgressRequestListener;
import com.android.volley.listener.ProgressResponseListener;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.db.ArrangerDao;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.entity.StyleEntity;
import com.dalvotix.client.arranger.upload.AudioUploadApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request-progress, response-progress and JSON listener interfaces so the same
 * instance can be handed to AudioUploadApi in each of those roles.
 */
public class ArrangerTaskList extends ListLogic<ArrangerEntity> implements ProgressRequestListener,ProgressResponseListener,JsonResponseListener2{

    private String path;
    private File file;
    private Handler handler;
    /**
     * Range and default values filled from the data object of a configuration response (codes 153,
     * 16, 17 or 18); a key missing from that object reads as 0 through optInt.
     */
    private int trankMin;
    private int trankMax;
    private int tempoOffsetMin;
    private int tempoOffsetMax;
    private int mbpmMin;
    private int mbpmMax;
    private int defaultStyle = 0;
    /**
     * Starts at 1 and is incremented before each saveDraft request, so the first draft after
     * creation or onDestroy sends 2.
     */
    private int requestSeq=1;

    /**
     * Server name sent with most requests; the getConfig calls do not receive it.
     */
    private String serverUrl = "upload1";
    public static boolean sFlag;

    public ArrangerTaskList(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
        // The local variable shadows the field, and only a non-empty stored preference replaces
        // the default, so a missing preference keeps "upload1".
        String serverUrl = PrefsHelper.getString(BaseApplication.getBaseContext(),"arranger_server_url","");
        if(!TextUtils.isEmpty(serverUrl)){
            this.serverUrl = serverUrl;
        }
    }

    /**
     * Expects obj[0] and obj[1] to be boxed Integers; fewer arguments or other types throw at the
     * cast before any request is made.
     */
    public void loadList(Object... obj) {
        AudioUploadApi.getInstance().getList(this,(int)obj[0] ,(int)obj[1], 325100,tag,serverUrl);
    }

    /**
     * Both index overrides return 0 whatever the list holds.
     */
    public int getStartIndex() {
        return 0;
    }

    public int getEndIndex() {
        return 0;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void setPath(String path){this.path = path;}

    public void setFile(File file){this.file = file;}

    public String getPath(){return this.path;}

    public File getFile(){return this.file;}

    public int getTrankMin(){return this.trankMin;}

    public int getDefaultStyle(){return this.defaultStyle;}

    public int getTrankMax(){return this.trankMax;}

    public int getTempoOffsetMin(){return this.tempoOffsetMin;}

    public int getTempoOffsetMax(){return this.tempoOffsetMax;}

    public int getMbpmMin(){return this.mbpmMin;}

    public int getMbpmMax(){return this.mbpmMax;}

    /**
     * 上传文件
     * @param file 原音频文件
     */
    public void uploadFile(File file, ProgressRequestListener requestListener, String style, String tempo, String trank, String mbpm, String tempoOffset, String name, String description){
        // The file is kept so that later draft, detail and comment calls can send it again. The
        // response arrives here as code 10, while upload progress goes to the caller's
        // requestListener rather than to this object.
        this.file = file;
        AudioUploadApi.getInstance().mixAudioStream(this,file,style,tempo,trank,mbpm,tempoOffset,name,requestListener,10,description,serverUrl);
    }

    public void submitUpload(){
        // Without both the uploaded file and the server path from the code-10 response there is
        // nothing to clean, so the call returns silently.
        if(null == this.file || TextUtils.isEmpty(this.path)){
            return;
        }
        // Code 4 has no case in either switch here, so its response and errors go to the ListLogic
        // defaults; the tag sent is the API class's simple name rather than this.tag.
        AudioUploadApi.getInstance().cleanTempFile(this,file,this.path,4,AudioUploadApi.getInstance().getClass().getSimpleName(),serverUrl);
    }

    /**配置信息
     *
     */
    public void loadConfig(){
        // The response is handled by the shared 153/16/17/18 case, which overwrites the range
        // fields and returns the style list.
        AudioUploadApi.getInstance().getConfig(this,153,tag);
    }

    public void requestCollect(){
        // Codes 16, 17 and 18 go through the same getConfig call and response handling as
        // loadConfig, so each reply also refreshes the range fields.
        AudioUploadApi.getInstance().getConfig(this,16,tag);
    }

    public void requestUncollect(){
        AudioUploadApi.getInstance().getConfig(this,17,tag);
    }

    public void requestRate(){
        AudioUploadApi.getInstance().getConfig(this,18,tag);
    }

    public void submitComment(String content){
        if(null == this.file || TextUtils.isEmpty(this.path)){
            return;
        }
        // Sent with code 11; its response reports the task status in arg1 and the parsed return
        // code in arg2.
        AudioUploadApi.getInstance().getMixAsyncResult(this,file,this.path,11,content,serverUrl);
    }

    /**
     * The tag parameter shadows the field, so this.tag is named explicitly when the request tag is
     * passed below.
     */
    public void submitDetails(String tag, String tnpm){
        if(null == this.file || TextUtils.isEmpty(this.path)){
            return;
        }
        // Code 5 reaches the case 5 branch of onResponseJson, which parses data into an
        // ArrangerEntity and reports callback 20.
        AudioUploadApi.getInstance().saveAudio(this,file,this.path,tag,tnpm,5,this.tag,serverUrl);
    }

    /**
     * Uses its own listener so that arg can ride back in arg1 with the parsed entity. This object
     * is still passed as the progress listener, and errors for code 5 are routed to the outer
     * handler.
     */
    public void uploadFileWithInfo(String name , String uuid , File resultAudioPath,final int arg){
        AudioUploadApi.getInstance().saveAudioStream(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()){
                    JSONObject dataJson = response.optJSONObject("data");
                    ArrangerEntity obj = GsonUtil.getInstall().fromJson(dataJson.toString(),ArrangerEntity.class);
                    logicResult.setReturnObject(obj);
                    logicResult.setArg1(arg);
                    logicCallback(logicResult,20);
                }else{
                    logicCallback(logicResult,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerTaskList.this.onErrorResponse(error,requestCode);
            }
        },resultAudioPath,name,uuid,this,5,tag,serverUrl);
    }

    /**
     * Issues a deleteUserAudio request under code 23. Success returns arg in arg1 with callback
     * 14, and errors go to the outer handler's case 23.
     */
    public void queryStatus(String draftId , final int arg){
        AudioUploadApi.getInstance().deleteUserAudio(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()){
                    logicResult.setArg1(arg);
                    logicCallback(logicResult,14);
                }else{
                    logicCallback(logicResult,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerTaskList.this.onErrorResponse(error,requestCode);
            }
        },draftId,23,tag,serverUrl);
    }

    public void saveDraft(String style, String tempo, String trank, String mbpm, String mbpmOffset, String from, String result, String sourcePath, String localPath,String name){
        requestSeq = requestSeq+1;
        // Sent with code 14; on success the returned url becomes the return object if it is
        // non-empty.
        AudioUploadApi.getInstance().mixAudioWithOptions(this,file,this.path,style,tempo,trank,mbpm,mbpmOffset,from,result,sourcePath,localPath,requestSeq,14,name,serverUrl);
    }

    /*
      下载audio文件
     */
    public void downloadFile(final String draftUuid, final String resultUrl, String audioUrl, final String outputPath, final float audioTime){
        // Downloads under code 6; failures reach the outer handler, which reports them with
        // callback 8.
        AudioUploadApi.getInstance().fetch(new FileDownloadCallback() {
            @Override
            public void onResponseFile(File file, int requestCode) {
                //把文件的本地路径存入本地相对应的环节中
                ArrangerDao.insertEntry(MyApplication.getContext(),draftUuid,resultUrl,file.getAbsolutePath(),audioUrl.substring(audioUrl.lastIndexOf("."),audioUrl.length()),audioTime);
                // A fresh result carrying only the success flag; the stored entry is not attached
                // to it.
                LogicResult logicResult = new LogicResult();
                logicResult.setSuccess(true);
                logicCallback(logicResult,22);
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerTaskList.this.onErrorResponse(error,requestCode);
            }
        },audioUrl,outputPath,this,6,tag,serverUrl);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        LogicResult logicResult;
        JSONObject dataJson;
        String url;
        switch (requestCode){
            // Reached from submitDetails; uploadFileWithInfo also uses code 5 but supplies its own
            // listener, so its replies do not arrive here.
            case 5:{
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()){
                    dataJson = response.optJSONObject("data");
                    ArrangerEntity obj = GsonUtil.getInstall().fromJson(dataJson.toString(),ArrangerEntity.class);
                    logicResult.setReturnObject(obj);
                    logicCallback(logicResult,20);
                }else{
                    logicCallback(logicResult,3);
                }
                break;
            }
            case 16:
            case 17:
            case 18:
            case 153:{
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if(logicResult.isSuccess()){
                    dataJson = response.optJSONObject("data");
                    // If a successful reply lacks a data object, no callback is made at all.
                    if(dataJson != null){
                        trankMin = dataJson.optInt("trank_min");
                        trankMax = dataJson.optInt("trank_max");
                        tempoOffsetMin = dataJson.optInt("tempooffset_min");
                        tempoOffsetMax = dataJson.optInt("tempooffset_max");
                        mbpmMin = dataJson.optInt("mbpm_min");
                        mbpmMax = dataJson.optInt("mbpm_max");
                        defaultStyle = dataJson.optInt("default_style");
                        // arg1 and arg2 carry trankMin and tempoOffsetMin, and the return code
                        // below lets the receiver tell which of the four requests replied.
                        logicResult.setArg1(trankMin);
                        logicResult.setArg2(tempoOffsetMin);
                        JSONArray jsonArray = dataJson.optJSONArray("style");
                        ArrayList<StyleEntity> styleList = new ArrayList<>();
                        for(int i = 0 ; i < jsonArray.length() ; i++){
                            JSONObject styleJson = jsonArray.optJSONObject(i);
                            StyleEntity styleEntity = new StyleEntity();
                            styleEntity.setId(styleJson.optString("id"));
                            styleEntity.setName(styleJson.optString("name"));
                            styleEntity.setImg(styleJson.optString("img"));
                            styleList.add(styleEntity);
                        }
                        logicResult.setReturnCode(requestCode);
                        logicResult.setReturnObject(styleList);
                        logicCallback(logicResult,256);
                    }
                }else{
                    logicCallback(logicResult,3);
                }
                break;
            }
            // arg1 tells failures apart: 1 means no data object, 2 means path or url is empty, and
            // 3 means the standard parse failed. onErrorResponse uses 4 to 6 for the same callback
            // 13.
            case 10:{
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()){
                    dataJson = response.optJSONObject("data");
                    if (null == dataJson){
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicResult.setArg1(1);
                        logicCallback(logicResult,13);
                        return;
                    }else{
                        // The path field is overwritten before the check, so a reply with a path
                        // but no url still leaves path set for later calls.
                        path = dataJson.optString("path");
                        url = dataJson.optString("url");
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)){
                            logicResult.setReturnObject(url);
                            logicCallback(logicResult,2);
                            return;
                        }else{
                            logicResult.setMessage("path or url is null");
                            logicResult.setArg1(2);
                            logicCallback(logicResult,13);
                            return;
                        }
                    }
                }else{
                    logicResult.setArg1(3);
                    logicCallback(logicResult,13);
                }
                break;
            }
            case 11: //轮询任务状态
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if (logicResult.isSuccess()){
                    dataJson = response.optJSONObject("data");
                    int status = dataJson.optInt("status");
                    logicResult.setArg1(status);
                }
                // arg2 gets the parsed return code whether or not the parse succeeded, and
                // callback 12 fires in both cases.
                logicResult.setArg2(logicResult.getReturnCode());
                logicCallback(logicResult,12);
                break;
            case 14:{
                logicResult = ResponseParser.getInstance().parseStandard(response);
                if(logicResult.isSuccess()){
                    dataJson = response.optJSONObject("data");
                    url = dataJson.optString("url");
                    if(!TextUtils.isEmpty(url)){
                        logicResult.setReturnObject(url);
                    }
                    logicCallback(logicResult,15);
                }else{
                    // On failure only the message string is passed with code 1, matching how case
                    // 14 errors are reported.
                    logicCallback(logicResult.getMessage(),1);
                }
                break;
            }
            default:
                super.onResponseJson(response, requestCode);
                break;
        }
    }

    @Override
    public LogicResult parseResponse(JSONObject response) {

        return super.parseResponse(response);
    }

    @Override
    protected ArrayList<ArrangerEntity> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<ArrangerEntity> list=new ArrayList<>();
        JSONObject jobj = new JSONObject(json);
        String userImg = jobj.optString("userImg");
        String nickName = jobj.optString("nickName");
        JSONArray beList = jobj.optJSONArray("list");
        if(beList != null && beList.length() > 0){
            for(int i = 0;i < beList.length();i++){
                String str = beList.optString(i);
                ArrangerEntity obj = GsonUtil.getInstall().fromJson(str,ArrangerEntity.class);
                obj.setNickName(nickName);
                obj.setUserImg(userImg);
                list.add(obj);
            }
        }
        return list;
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // This result object is used only by the 153/16/17/18 and 10 branches; the others pass a
        // message string.
        LogicResult logicResult = new LogicResult();
        switch (requestCode){
            case 5:
                // Error types other than NETWORK are reported like SERVER errors, as in cases 11
                // and 10, whose bodies can also fail with another type.
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),3);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err),3);
                        }
                        break;
                    case SERVER:
                    default:
                        logicCallback(getContextString(R.string.other_net_err),3);
                        break;
                }
                break;
            case 153:
            case 16:
            case 17:
            case 18:
                logicResult.setReturnCode(requestCode);
                // Only NETWORK and SERVER errors produce callback 19 here; other error types leave
                // the inner switch with no callback.
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicResult.setMessage(getContextString(R.string.http_net_unavailable));
                            logicCallback(logicResult,19);
                        }else{
                            logicResult.setMessage(getContextString(R.string.other_net_err));
                            logicCallback(logicResult,19);
                        }
                        break;
                    case SERVER:
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult,19);
                        break;
                }
                break;
            case 11:
                // In each network branch, ToolUtils.checkNetwork chooses between the unavailable
                // message when offline and the generic network error otherwise.
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),16);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err),16);
                        }
                        break;
                    case SERVER:
                    default:
                        logicCallback(getContextString(R.string.other_net_err),16);
                        break;
                }
                break;
            case 14:
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),1);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err),1);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err),1);
                        break;
                }
                break;
            case 10:
                // arg1 is 5 when the device is offline, 6 for a network error while online, and 4
                // for server and all other types.
                switch (error.getType()){
                    case NETWORK:
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicResult.setArg1(5);
                            logicResult.setMessage(getContextString(R.string.http_net_unavailable));
                            logicCallback(logicResult,13);
                        }else{
                            logicResult.setArg1(6);
                            logicResult.setMessage(getContextString(R.string.other_net_err));
                            logicCallback(logicResult,13);
                        }
                        break;
                    case SERVER:
                    default:
                        logicResult.setArg1(4);
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult,13);
                        break;
                }
                break;
            case 23:
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),3);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err),3);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err),3);
                        break;
                }
                break;
            case 6:
                switch (error.getType()){
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),8);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err),8);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err),8);
                        break;
                }
                break;
            default:
                super.onErrorResponse(error, requestCode);
                break;
        }
    }

    @Override
    public void onResponseProgress(long contentLength, long bytesWritten, boolean done) {
        if(handler != null){
            handler.removeMessages(7);
            Message msg=handler.obtainMessage(7);
            // The product is computed in long before narrowing, so large byte counts do not
            // overflow ahead of the division.
            msg.arg1 = (int)((bytesWritten*100)/contentLength);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting requestSeq makes the next saveDraft start its numbering again from 2.
        requestSeq = 1;
    }

    @Override
    public void onRequestProgress(long contentLength, long bytesWritten, boolean done) {
        if(handler != null){
            handler.removeMessages(25);
            Message msg=handler.obtainMessage(25);
            msg.arg1 = (int)((bytesWritten*100)/contentLength);
            handler.sendMessage(msg);
        }
    }
}
