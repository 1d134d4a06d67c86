/*
 * Loads three album feeds: banners, on-sale albums and the album library. Each is sent through
 * AlbumApi with this loader as listener and its own request code (1, 4, 7). onResponseJson routes
 * each reply by that code to a parser, which deserializes the "data" array with Gson and reports
 * through logicCallback with a status code. onErrorResponse maps failures per request to failure
 * codes. Banners use 2/3 and on-sale albums 5/6. The library uses 8 for success, 12 for empty and
 * 9 for failure, plus 10 and 11 for transport errors.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.entity.AlbumBannerEntity;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.myhome.api.AlbumApi;
import com.dalvotix.client.myhome.visitor.VisitorDokiPresenter;
import com.dalvotix.client.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListLoader extends ListLogic<DJSongList> {


    public AlbumListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadBanners(){
        // Request code 1 routes the reply to parseAlbumBanners.
        AlbumApi.getInstance().getAdvert(1,tag,this);
    }
    public void loadOnSaleAlbums(int page) {
        // Request code 4 routes the reply to parseOnSaleAlbums; page is passed through unchanged.
        AlbumApi.getInstance().getAlbumOnSale(page,4,tag,this);
    }

    /**
     * The library request uses its own fixed queue tag instead of this loader's tag. Cancelling by
     * that tag drops only earlier library requests, not banner or on-sale requests in flight, so
     * an older page's reply is not delivered after a newer request.
     */
    public void loadAlbumSaleList(int page){
        // 先取消上一次未完成的专辑库请求
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        // The manager can be null, in which case the new request is sent without cancelling
        // anything.
        if (requestQueenManager != null) {
            requestQueenManager.cancelAll("AlbumSaledListTag");
        }
        AlbumApi.getInstance().getAlbumSaled(page,7, "AlbumSaledListTag",this);
    }


    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        // The base handling runs before the per-request parsing below.
        super.onResponseJson(json, requestCode);
        switch (requestCode){
            case 1:
                parseAlbumBanners(json);
                break;
            case 4:
                parseOnSaleAlbums(json);
                break;
            case 7:
                // Code 7 falls through to default, which only breaks, so the effect matches a
                // break.
                parseAlbumLibrary(json);
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Banner and on-sale failures report an empty message. Only library failures (code 7)
        // carry a user-facing message: code 11 for network errors, and 10 for server or any other
        // error type.
        switch (requestCode){
            case 1:
                KGLog.d("onErrorResponse  解析专辑banner数据...失败");
                logicCallback("", 3);
                break;
            case 4:
                logicCallback("", 6);
                break;
            case 7:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 11);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(),10);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList<DJSongList> parseList(String listStr, LogicResult logicResult) throws JSONException {
        // List parsing is delegated to the shared DJSongList parser in VisitorDokiPresenter.
        return VisitorDokiPresenter.parseDjSongLists(listStr);
    }

    private void parseAlbumLibrary(JSONObject json){
        KGLog.d("解析专辑库数据...");
        // ResponseParser decides success from the response envelope; the "data" field is read only
        // once that reports success.
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if(logicResult.isSuccess()){
            try {
                String data = json.optString("data");
                // Payloads of two characters or fewer, such as "[]" or "{}", are reported as empty
                // (12) without running Gson.
                if(!TextUtils.isEmpty(data) && data.length()>2){
                    Type type = new TypeToken<ArrayList<AlbumSaleEntity>>(){}.getType();
                    ArrayList<AlbumSaleEntity> albumSaleEntities = GsonUtil.getInstall().fromJson(data, type);
                    logicResult.setReturnObject(albumSaleEntities);
                    // A literal null payload deserializes to null, which is also reported as empty
                    // (12).
                    if(albumSaleEntities != null){
                        if(albumSaleEntities.size() == 0){
                            logicCallback(logicResult,12);
                        }else{
                            logicCallback(logicResult,8);
                        }
                    }else{
                        logicCallback(logicResult,12);
                    }

                }else{
                    logicCallback(logicResult,12);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(logicResult,9);
            }
        }else{
            logicCallback(logicResult,9);
        }
    }

    private void parseOnSaleAlbums(JSONObject json){
        KGLog.d("解析在售专辑数据...");
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if(logicResult.isSuccess()){
            try {
                String data = json.optString("data");
                // The "data" rules match the library parser, but there is no separate empty code:
                // short, failed and unsuccessful replies all report 6.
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

    private void parseAlbumBanners(JSONObject json){
        KGLog.d("解析专辑banner数据...");
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if(logicResult.isSuccess()){
            try {
                String data = json.optString("data");
                if(!TextUtils.isEmpty(data) && data.length()>2){
                    Type type = new TypeToken<ArrayList<AlbumBannerEntity>>(){}.getType();
                    ArrayList<AlbumBannerEntity> banners = GsonUtil.getInstall().fromJson(data, type);
                    logicResult.setReturnObject(banners);
                    // A null result from Gson makes banners.size() throw, which the catch turns
                    // into the failure path.
                    KGLog.d("解析专辑banner数据...成功: +" + banners.size());
                    logicCallback(logicResult, 2);
                    // Returning here is the only way to skip the shared failure report below;
                    // unsuccessful envelopes, short data and exceptions all end in code 3.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        KGLog.d("解析专辑banner数据...失败");
        logicCallback(logicResult, 3);
    }
}
