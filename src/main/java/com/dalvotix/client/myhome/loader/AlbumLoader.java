/*
 * Loads three album feeds for the home screen through AlbumApi and sorts each reply by the request
 * id the caller sent. Each load method passes this loader as the listener with a fixed request id
 * (1, 4 or 7). onResponseJson and onErrorResponse switch on that id and hand the parsed list or an
 * error text to logicCallback with a result code. For id 1 the codes are 2 or 3, for id 4 they are
 * 5 or 6, and for id 7 they are 8, 9, 10, 11 or 12.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.api.AlbumApi;
import com.dalvotix.client.myhome.entity.AlbumBannerEntity;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumLoader extends ListLogic<DJSongList> {


    public AlbumLoader(String tag, BaseLogic.LogicCallback listener) {
        super(tag, listener);
    }

    /**
     * 加载专辑banner
     */
    public void loadAlbumBanners() {
        // Request id 1 routes the reply to parseAlbumBanners and any error to code 3.
        AlbumApi.getInstance().getAdvert(1, tag, this);
    }

    /**
     * 加载在售专辑列表
     */
    public void loadAlbumLibrary(int page) {
        // Request id 4 routes the reply to parseOnSaleAlbums, not to parseAlbumLibrary.
        AlbumApi.getInstance().getAlbumOnSale(page, 4, tag, this);
    }

    public void loadOnSaleAlbums(int page) {
        // If the manager is null the cancel step is skipped and the request is still sent.
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null) {
            // Cancelling every pending request under the shared tag before queuing the new one
            // means a quickly repeated page load drops the older pending page instead of
            // delivering both.
            requestQueenManager.cancelAll("AlbumSaledListTag");
        }
        AlbumApi.getInstance().getAlbumSaled(page, 7, "AlbumSaledListTag", this);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestId) {
        super.onResponseJson(json, requestId);
        // The ids pair with the load methods: 1 from loadAlbumBanners, 4 from loadAlbumLibrary and
        // 7 from loadOnSaleAlbums.
        switch (requestId) {
            case 1://专辑banner
                parseAlbumBanners(json);
                break;
            case 4://在售专辑
                parseOnSaleAlbums(json);
                break;
            case 7:
                parseAlbumLibrary(json);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        switch (requestId) {
            case 1:
                KGLog.d("onErrorResponse  解析专辑banner数据...失败");
                // Ids 1 and 4 report failure with an empty message and only a code, so the
                // receiver must not rely on the text.
                logicCallback("", 3);
                break;
            case 4:
                logicCallback("", 6);
                break;
            case 7:
                // Only id 7 tells error types apart: a server error gives code 10, a network error
                // gives code 11, and any other type gives code 10 with the type name in the text.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 11);
                        break;
                    default:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 10);
                        break;
                }
                break;
        }
    }

    @Override
    protected ArrayList<DJSongList> parseResponse(String data, LogicResult result) throws JSONException {
        // List items for the base class come from the DJ song list parser, not from the album
        // entities parsed below.
        return VisitorPresenter.parseDjSongLists(data);
    }

    private void parseAlbumLibrary(JSONObject json) {
        KGLog.d("解析专辑库数据...");
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (!result.isSuccess()) {
            logicCallback(result, 9);
        } else {
            try {
                String jsonStr = json.optString("data");
                // The length check treats a two-character body such as "[]" as empty, so it is
                // reported with code 12, not 8.
                if (!TextUtils.isEmpty(jsonStr) && jsonStr.length() > 2) {
                    ArrayList<AlbumSaleEntity> albums = GsonUtil.getInstall().fromJson(jsonStr, new TypeToken<ArrayList<AlbumSaleEntity>>() {
                    }.getType());
                    result.setReturnObject(albums);
                    // A null list is still stored in the result before code 12 is sent, so the
                    // receiver sees a null return object.
                    if (albums == null) {
                        logicCallback(result, 12);
                        return;
                    }
                    if (albums.size() == 0) {
                        logicCallback(result, 12);
                    } else {
                        logicCallback(result, 8);
                    }
                } else {
                    logicCallback(result, 12);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(result, 9);
            }
        }
    }

    private void parseOnSaleAlbums(JSONObject json) {
        KGLog.d("解析在售专辑数据...");
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (!result.isSuccess()) {
            logicCallback(result, 6);
        } else {
            try {
                String jsonStr = json.optString("data");
                // A non-empty list is sent with code 5 even when it holds no items, because no
                // size check is made here.
                if (!TextUtils.isEmpty(jsonStr) && jsonStr.length() > 2) {
                    ArrayList<AlbumSaleEntity> albums = GsonUtil.getInstall().fromJson(jsonStr, new TypeToken<ArrayList<AlbumSaleEntity>>() {
                    }.getType());
                    result.setReturnObject(albums);
                    logicCallback(result, 5);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when data is empty, at most two characters long, or failed to parse.
            logicCallback(result, 6);
        }
    }

    private void parseAlbumBanners(JSONObject json) {
        KGLog.d("解析专辑banner数据...");
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (!result.isSuccess()) {
            KGLog.d("解析专辑banner数据...失败");
            logicCallback(result, 3);
        } else {
            try {
                String jsonStr = json.optString("data");
                if (!TextUtils.isEmpty(jsonStr) && jsonStr.length() > 2) {
                    ArrayList<AlbumBannerEntity> banners = GsonUtil.getInstall().fromJson(jsonStr, new TypeToken<ArrayList<AlbumBannerEntity>>() {
                    }.getType());
                    result.setReturnObject(banners);
                    // A null list from Gson throws here, and the catch below turns that into code
                    // 3.
                    KGLog.d("解析专辑banner数据...成功: +" + banners.size());
                    logicCallback(result, 2);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            KGLog.d("解析专辑banner数据...失败");
            logicCallback(result, 3);
        }
    }
}
