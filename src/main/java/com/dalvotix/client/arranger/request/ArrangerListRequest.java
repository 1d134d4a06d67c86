/*
 * Drives an audio-arrangement workflow against a remote upload service through the AudioUploadApi
 * singleton: uploading a local file, polling a mix result, committing or saving audio, downloading
 * a file, fetching style configuration and loading list pages. Each call passes a numeric request
 * code, and replies come back through onResponseJson or onErrorResponse, which switch on that
 * code, wrap the JSON in a LogicResult and forward it with a different result code via
 * logicCallback. A successful upload (code 10) stores remotePath, which together with file gates
 * submit, submitCommit and uploadCurrentFile, so uploadFile must succeed first. Transfer progress
 * is posted as percentages to an optional Handler, and serverUrl is fixed once in the constructor.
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
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.upload.AudioUploadApi;
import com.dalvotix.client.arranger.db.ArrangerDbUtils;
import com.dalvotix.client.arranger.entity.ArrangerEntity;
import com.dalvotix.client.arranger.entity.StyleEntity;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the JSON and progress listener to AudioUploadApi, so every request made here
 * without its own listener is answered by the overrides below.
 */
public class ArrangerListRequest extends ListLogic<ArrangerEntity> implements ProgressRequestListener, ProgressResponseListener, JsonResponseListener {
    private Handler handler;
    private File file;
    private String remotePath;
    /**
     * Limits and default style filled only by a style-config reply (codes 16, 17, 18, 153); they
     * read as 0 until one arrives.
     */
    private int tempoOffsetMin, tempoOffsetMax, trankMax, trankMin, mbpmMin, mbpmMax, defaultStyle;
    /**
     * Incremented before each submitDetail call and reset to 1 in onDestroy, so the first value
     * sent after construction or destroy is 2.
     */
    private int sequence = 1;
    /**
     * Passed as the last argument of most AudioUploadApi calls here.
     */
    private String serverUrl;
    public static boolean sUploading = false;

    public int getDefaultStyle() {
        return defaultStyle;
    }

    public int getStartIndex() {
        return 0;
    }

    public String getRemotePath() {
        return remotePath;
    }

    /**
     * serverUrl defaults to "upload1"; a missing or empty "arranger_server_url" preference keeps
     * that default, any other stored value replaces it.
     */
    public ArrangerListRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
        defaultStyle = 0;
        sequence = 1;
        serverUrl = "upload1";
        String server = PreferenceHelper.getString(BaseApplication.getBaseContext(), "arranger_server_url", "");
        if (!TextUtils.isEmpty(server)) {
            serverUrl = server;
        }
    }

    public int getPageSize() {
        return 0;
    }

    /**
     * obs must hold at least two Integer values, which the casts unbox. The reply carries code
     * 325100, which onResponseJson does not match, so it goes to the default branch handled by
     * ListLogic.
     */
    public void requestDetail(Object... obs) {
        AudioUploadApi.getInstance().getList(this, (int) obs[0], (int) obs[1], 325100, tag, serverUrl);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getTrankMin() {
        return trankMin;
    }

    public int getTempoOffsetMin() {
        return tempoOffsetMin;
    }

    public int getMbpmMin() {
        return mbpmMin;
    }

    public int getMbpmMax() {
        return mbpmMax;
    }

    public int getTrankMax() {
        return trankMax;
    }

    public int getTempoOffsetMax() {
        return tempoOffsetMax;
    }

    /**
     * Stores the file so later steps can reuse it; the reply (code 10) is what sets remotePath,
     * and prl is passed along to AudioUploadApi with the upload.
     */
    public void uploadFile(File file, ProgressRequestListener prl, String extName, String token, String url,
                           String uname, String songName, String tempo, String trank) {
        this.file = file;
        AudioUploadApi.getInstance().mixAudioStream(this, file, extName, token, url, uname, songName, tempo, prl, 10, trank, serverUrl);
    }

    /**
     * Does nothing until both a file and a non-empty remotePath exist, i.e. after a successful
     * upload or an explicit setRemotePath.
     */
    public void uploadCurrentFile() {
        if (file != null && !TextUtils.isEmpty(remotePath))
            AudioUploadApi.getInstance().cleanTempFile(this, file, remotePath, 4, AudioUploadApi.getInstance().getClass().getSimpleName(), serverUrl);
    }

    /**
     * Each of the four config getters sends its own request code, but all replies share one
     * branch; that branch copies the request code into the result's return code so the caller can
     * tell which request answered.
     */
    public void getStyleConfig() {
        AudioUploadApi.getInstance().getConfig(this, 153, tag);
    }

    public void getStyle() {
        AudioUploadApi.getInstance().getConfig(this, 16, tag);
    }

    public void getSubStyle() {
        AudioUploadApi.getInstance().getConfig(this, 17, tag);
    }

    public void getStyleExtra() {
        AudioUploadApi.getInstance().getConfig(this, 18, tag);
    }

    /**
     * Reply code 11 is delivered as 12, with the status in arg1 on success and the server return
     * code in arg2 in every case.
     */
    public void submit(String arg) {
        if (file != null && !TextUtils.isEmpty(remotePath))
            AudioUploadApi.getInstance().getMixAsyncResult(this, file, remotePath, 11, arg, serverUrl);
    }

    /**
     * Reply code 5 is parsed into an ArrangerEntity and delivered as 20 on success, or delivered
     * as 3 on failure.
     */
    public void submitCommit(String remark, String token) {
        if (file != null && !TextUtils.isEmpty(remotePath))
            AudioUploadApi.getInstance().saveAudio(this, file, remotePath, remark, token, 5, tag, serverUrl);
    }

    /**
     * Uses its own listener so the caller's id can be attached as arg1 of the result; errors are
     * handed to the outer onErrorResponse, where code 5 maps them to result 3 like submitCommit.
     */
    public void uploadRecord(String token, String url, final File file, final int id) {
        AudioUploadApi.getInstance().saveAudioStream(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject result, int requestCode) {
                LogicResult lr = ResponseParser.getInstance().parse(result);
                if (lr.isSuccess()) {
                    JSONObject object = result.optJSONObject("data");
                    ArrangerEntity entity = GsonUtil.getInstall().fromJson(object.toString(),
                            ArrangerEntity.class);
                    lr.setReturnObject(entity);
                    lr.setArg1(id);
                    logicCallback(lr, 20);
                } else {
                    logicCallback(lr, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerListRequest.this.onErrorResponse(error, requestCode);
            }
        }, file, token, url, this, 5, tag, serverUrl);
    }

    public File getFile() {
        return file;
    }

    /**
     * Reply code 23: success reports 14 with the id in arg1, failure reports 3; transport errors
     * go through the case 23 branch of onErrorResponse.
     */
    public void queryVocal(String token, final int id) {
        AudioUploadApi.getInstance().deleteUserAudio(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject result, int requestCode) {
                LogicResult lr = ResponseParser.getInstance().parse(result);
                if (lr.isSuccess()) {
                    lr.setArg1(id);
                    logicCallback(lr, 14);
                } else {
                    logicCallback(lr, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerListRequest.this.onErrorResponse(error, requestCode);
            }
        }, token, 23, tag, serverUrl);
    }

    /**
     * The reply (code 14) is delivered as 15 with the returned url, and a failure as a plain
     * message with code 1.
     */
    public void submitDetail(String title, String description, String compose_poss,
                             String author_poss, String dress,
                             String Arranger_poss, String arrange_style, String sight_rate,
                             String color_rate, String remark) {
        // Bumped before the call, so two consecutive submits send 2 and then 3.
        sequence++;
        AudioUploadApi.getInstance().mixAudioWithOptions(this, file, remotePath, title, description
                , compose_poss, author_poss, dress, Arranger_poss
                , arrange_style, sight_rate, color_rate, sequence, 14, remark, serverUrl);
    }

    /**
     * On success the downloaded file is recorded in the local database and 22 is reported;
     * failures arrive with code 6 and are reported as 8.
     */
    public void downLoadFile(final String whiteBoardId, final String singName, final String url, String token, float trank) {

        // Copied into a final local so the anonymous callback can capture it, since the parameter
        // itself is not final.
        final float tranK = trank;
        FileDownloadCallback fileDownloadCallback = new FileDownloadCallback() {
            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                ArrangerListRequest.this.onErrorResponse(error, requestCode);
            }

            @Override
            public void onResponseFile(File response, int requestCode) {
                // Takes everything from the last dot of the url, dot included; for a url ending in
                // "/b.m4a" this gives ".m4a".
                String dir = url.substring(url.lastIndexOf("."), url.length());

                ArrangerDbUtils.insertArranger(MyApplication.getContext(),
                        whiteBoardId, singName, response.getAbsolutePath(), dir, tranK);

                LogicResult mLogicResult = new LogicResult();
                mLogicResult.setSuccess(true);
                logicCallback(mLogicResult, 22);

            }
        };
        AudioUploadApi.getInstance().fetch(fileDownloadCallback, url, token, this, 6, tag, serverUrl);

    }

    @Override
    public void onResponseJson(JSONObject object, int requestCode) {
        // Each branch parses the reply with ResponseParser, then re-reports it under a result code
        // that differs from the request code.
        LogicResult lr;
        switch (requestCode) {
            // Every outcome of the upload reply is reported as 13 except full success (2); arg1
            // tells the failures apart: 1 no data object, 2 path or url empty, 3 server reported
            // failure, while onErrorResponse uses 4 to 6 for transport errors.
            case 10:    //上传文件
                lr = ResponseParser.getInstance().parse(object);
                if (lr.isSuccess()) {
                    JSONObject obj = object.optJSONObject("data");
                    if (null != obj) {
                        // Assigned before the emptiness check, so a non-empty path is kept even
                        // when url is empty and 13 is reported, which still unlocks submit and
                        // submitCommit.
                        remotePath = obj.optString("path");
                        String url = obj.optString("url");
                        if (!TextUtils.isEmpty(remotePath) && !TextUtils.isEmpty(url)) {
                            lr.setReturnObject(url);
                            logicCallback(lr, 2);
                        } else {//其中一项数据为空
                            lr.setMessage("path or url is null");
                            lr.setArg1(2);
                            logicCallback(lr, 13);
                        }

                    } else {//获取上传路径失败
                        lr.setMessage(getContextString(R.string.other_net_err));
                        lr.setArg1(1);
                        logicCallback(lr, 13);
                    }
                } else {
                    lr.setArg1(3);
                    logicCallback(lr, 13);
                }
                break;
            case 14:
                lr = ResponseParser.getInstance().parse(object);
                if (lr.isSuccess()) {
                    JSONObject obj = object.optJSONObject("data");
                    String url = obj.optString("url");
                    // The url becomes the return object only when non-empty, but 15 is reported
                    // either way.
                    if (!TextUtils.isEmpty(url)) {
                        lr.setReturnObject(url);
                    }
                    logicCallback(lr, 15);
                } else {
                    // On failure only the message text is passed on, with code 1.
                    logicCallback(lr.getMessage(), 1);
                }
                break;
            case 11:
                lr = ResponseParser.getInstance().parse(object);
                if (lr.isSuccess()) {
                    JSONObject obj = object.optJSONObject("data");
                    int arg = obj.optInt("status");
                    lr.setArg1(arg);
                }
                // Set outside the success check, so the receiver of 12 always gets the server
                // return code, while arg1 is filled only on success.
                lr.setArg2(lr.getReturnCode());
                logicCallback(lr, 12);
                break;
            case 5:
                lr = ResponseParser.getInstance().parse(object);
                if (lr.isSuccess()) {
                    JSONObject jo = object.optJSONObject("data");
                    ArrangerEntity entity = GsonUtil.getInstall().fromJson(jo.toString(),
                            ArrangerEntity.class);
                    lr.setReturnObject(entity);
                    logicCallback(lr, 20);
                } else {
                    logicCallback(lr, 3);
                }
                break;
            // Updates the shared limit fields, puts trankMin and tempoOffsetMin in arg1 and arg2,
            // builds the style list and reports 256; when the reply has no data object, nothing is
            // reported.
            case 18:
            case 16:
            case 17:
            case 153:
                lr = ResponseParser.getInstance().parse(object);
                if (lr.isSuccess()) {
                    JSONObject obj = object.optJSONObject("data");
                    if (null != obj) {
                        trankMin = obj.optInt("trank_min");
                        trankMax = obj.optInt("trank_max");
                        tempoOffsetMin = obj.optInt("tempooffset_min");
                        tempoOffsetMax = obj.optInt("tempooffset_max");
                        mbpmMin = obj.optInt("mbpm_min");
                        mbpmMax = obj.optInt("mbpm_max");
                        defaultStyle = obj.optInt("default_style");
                        lr.setArg1(trankMin);
                        lr.setArg2(tempoOffsetMin);
                        JSONArray array = obj.optJSONArray("style");
                        ArrayList<StyleEntity> list = new ArrayList<>();
                        for (int pos = 0; pos < array.length(); pos++) {
                            JSONObject info = array.optJSONObject(pos);
                            StyleEntity entity = new StyleEntity();
                            entity.setId(info.optString("id"));
                            entity.setName(info.optString("name"));
                            entity.setImg(info.optString("img"));
                            list.add(entity);
                        }
                        // Overwrites the parsed return code with the request code (16, 17, 18 or
                        // 153) so listeners can route the style list.
                        lr.setReturnCode(requestCode);
                        lr.setReturnObject(list);
                        logicCallback(lr, 256);
                    }
                } else {
                    logicCallback(lr, 3);
                }
                break;
            default:
                super.onResponseJson(object, requestCode);
                break;
        }

    }

    @Override
    protected ArrayList<ArrangerEntity> parseList(String cacheStr, LogicResult lr) throws JSONException {
        ArrayList<ArrangerEntity> list = new ArrayList<>();
        JSONObject object = new JSONObject(cacheStr);
        if (null != object) {
            String userImg = object.optString("userImg");
            String nickName = object.optString("nickName");
            JSONArray array = object.optJSONArray("list");
            if (null != array && array.length() > 0) {
                for (int pos = 0; pos < array.length(); ++pos) {
                    // Each array item is read back as a string and deserialized with Gson, so
                    // items must be JSON objects matching ArrangerEntity.
                    String jsonStr = array.optString(pos);
                    ArrangerEntity entity = GsonUtil.getInstall().fromJson(jsonStr, ArrangerEntity.class);
                    entity.setNickName(nickName);
                    entity.setUserImg(userImg);
                    list.add(entity);
                }
            }
        }
        return list;
    }

    @Override
    public LogicResult parseResult(JSONObject object) {
        // Delegates unchanged to ListLogic.
        return super.parseResult(object);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        LogicResult lr = new LogicResult();
        switch (requestCode) {
            // Upload failures are reported as 13 with arg1 4 for a server error, 6 for a network
            // error while connected, and 5 when offline.
            case 10:    //上传文件
                switch (error.getType()) {
                    case SERVER:
                        lr.setArg1(4);
                        lr.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(lr, 13);
                        break;
                    case NETWORK:
                        lr.setMessage(getContextString(R.string.other_net_err));
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            lr.setArg1(6);
                            lr.setMessage(getContextString(R.string.other_net_err));
                            logicCallback(lr, 13);
                        } else {
                            lr.setArg1(5);
                            lr.setMessage(getContextString(R.string.http_net_unavailable));
                            logicCallback(lr, 13);
                        }
                        break;
                }
                break;
            // Code 14 (submitDetail) failures are sent as a plain message with result 1, matching
            // the failure path in onResponseJson.
            case 14:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 1);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 1);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1);
                        }
                        break;
                }
                break;
            // Code 11 (submit) errors are reported as 16, distinct from the 12 used for a parsed
            // reply.
            case 11:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 16);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 16);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 16);
                        }
                        break;
                }
                break;
            // Code 6 comes from the downloLoadFile fetch; errors are reported as 8.
            case 6:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 8);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 8);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 8);
                        }
                        break;
                }
                break;
            // Code 5 covers both submitCommit and uploadRecord errors, reported as 3.
            case 5:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 3);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        }
                        break;
                }
                break;
            // The request code is kept as the return code so the receiver of 19 knows which config
            // request failed.
            case 18:
            case 16:
            case 17:
            case 153:
                lr.setReturnCode(requestCode);
                switch (error.getType()) {
                    case SERVER:
                        lr.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(lr, 19);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            lr.setMessage(getContextString(R.string.other_net_err));
                            logicCallback(lr, 19);
                        } else {
                            lr.setMessage(getContextString(R.string.http_net_unavailable));
                            logicCallback(lr, 19);
                        }
                        break;
                }
                break;
            // Code 23 comes from queryVocal; errors are reported as 3, the same code as its
            // server-side failure.
            case 23:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 3);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        }
                        break;
                }
                break;

            // Any other code, including the list request, is left to ListLogic.
            default:
                super.onErrorResponse(error, requestCode);
                break;
        }
    }


    @Override
    public void onResponseProgress(long totalBytes, long receivedBytes, boolean done) {
        if (null != handler) {
            handler.removeMessages(7);
            Message msg = handler.obtainMessage(7);
            msg.arg1 = (int) (100 * receivedBytes / totalBytes);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sequence = 1;
    }

    @Override
    public void onRequestProgress(long totalBytes, long receivedBytes, boolean done) {
        if (null != handler) {
            handler.removeMessages(25);
            Message msg = handler.obtainMessage(25);
            msg.arg1 = (int) (100 * receivedBytes / totalBytes);
            handler.sendMessage(msg);
        }
    }
}
