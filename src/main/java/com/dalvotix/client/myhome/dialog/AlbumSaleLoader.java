/*
 * Loads album lists and hot-sale albums and submits per-album actions through AlbumApi. List
 * requests (author page, keyword search, user collection) use request code 325100, which
 * onResponseJson's switch leaves to super.onResponseJson and the overridden parseList that builds
 * Album objects. Hot sales use code 4 and are parsed here into AlbumSaleEntity lists, reported as
 * 5 or 6. submitAlbumAction uses its own anonymous listener, so its replies report 2 (with the
 * index) or 3, and its network or server errors report 20.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.AlbumApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSaleLoader extends ListLogic<Album> {
    public AlbumSaleLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadAlbumsPage(String authorId, int page) {
        // authorId and page are passed straight through; code 325100 marks the reply as a list
        // response.
        AlbumApi.getInstance().getAlbumList(authorId, page, 325100, tag, this);
    }

    public void loadAlbumSales(){
        // Code 4 routes the reply to parseAlbumSales.
        AlbumApi.getInstance().getAlbumHot(4,tag,this);
    }

    public void loadAlbumsByKeyword(String key, String authorId, int page) {
        // This uses the same list request code as loadAlbumsPage, so both reply kinds reach the
        // same parseList.
        AlbumApi.getInstance().buyAlbum(key, authorId, page, 325100, tag, this);
    }

    public void loadAlbumsByUser(int userId) {
        AlbumApi.getInstance().getAlbumListCollection(userId, 325100, tag, this);
    }

    /**
     * index is captured so the caller can tell which row the action applied to; it is copied into
     * the result's arg1 only on success.
     */
    public void submitAlbumAction(String albumID, String action, final int index) {
        // Replies to this request go to the anonymous listener rather than to the loader's own
        // handlers.
        AlbumApi.getInstance().deleteAlbum(albumID, action, 1, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                handleAlbumResult(json, index);
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                switch (error.getType()) {
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.http_net_unavailable), 20);
                        break;
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 20);
                        break;
                    // Error types other than network and server produce no callback, so the caller
                    // hears nothing for them.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
        switch (requestCode){
            case 4:
                parseAlbumSales(json);
                break;
            default:break;
        }
    }

    private void handleAlbumResult(JSONObject json, int index) {
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        // Only the envelope status matters here; no data payload is read.
        if (logicResult.isSuccess()){
            logicResult.setArg1(index);
            logicCallback(logicResult, 2);
        }else{
            logicCallback(logicResult, 3);
        }
    }

    private void parseAlbumSales(JSONObject json){
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if(logicResult.isSuccess()){
            try {
                String data = json.optString("data");
                // Payloads of two characters or fewer, such as "[]", count as empty and report 6,
                // as do parse failures and unsuccessful replies.
                if(!TextUtils.isEmpty(data) && data.length()>2){
                    Type type = new TypeToken<ArrayList<AlbumSaleEntity>>(){}.getType();
                    ArrayList<AlbumSaleEntity> albumSaleEntities = GsonUtil.getInstall().fromJson(data, type);
                    logicResult.setReturnObject(albumSaleEntities);
                    logicCallback(logicResult,5);
                }else{
                    logicCallback(logicResult,6);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(logicResult,6);
            }
        }else{
            logicCallback(logicResult,6);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The base error handling runs first; the switch then adds a message for request codes 1
        // and 325100.
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 1:
            case 325100:
                switch (error.getType()) {
                    case NETWORK:
                        // A NETWORK error with no connectivity reports the unavailable message.
                        // With connectivity it reports the generic network error. Both use code
                        // 20.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected ArrayList<Album> parseList(String listStr, LogicResult logicResult) throws JSONException {
        ArrayList<Album> arrayList = new ArrayList<>();
        try {
            // Each element is parsed as its own string by Album.fromJson. A malformed array or
            // element is caught and ends the loop, so parseList returns whatever was parsed so
            // far, possibly an empty list, instead of throwing.
            JSONArray array = new JSONArray(listStr);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    arrayList.add(Album.fromJson(array.optString(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
