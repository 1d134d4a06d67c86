package com.dalvotix.client.myhome.presenter;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.entity.PropsEntity;
import com.dalvotix.client.newlive.entity.PriceEntity;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Requests of the props shop. The shop list (getPropList) and the user's props (getUserProps) come
 * back as list results; the others call back with their own codes: useProp 16 (done) or 12
 * (failed), buyProp 5 (bought) or 6 (failed), loadPropDetails 8 (the prop), 13 (its price
 * options, when asked for), 15 (the gold bean balance as the message), 9 (server error) or 10
 * (network error).
 */
public class PropsPresenter extends ListLogic<PropsEntity> {
    private static final int REQ_SHOP_LIST = 325100;
    private static final int REQ_MY_PROPS = 325100;
    private static final int REQ_USE = 3;
    private static final int REQ_BUY = 4;
    private static final int REQ_DETAILS = 5;
    /** A details request that also hands on the price options (the screen's first load). */
    private static final int REQ_DETAILS_WITH_PRICES = 6;

    public PropsPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    private static LinkedHashMap<String, String> signedParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("userId", String.valueOf(UserApi.getUserId()));
        return params;
    }

    /** All the props on sale. */
    public void getPropList() {
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "props/list", signedParams(), REQ_SHOP_LIST, tag);
    }

    /** The props the signed-in user owns. */
    public void getUserProps() {
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "props/mine", signedParams(), REQ_MY_PROPS, tag);
    }

    /** Puts the owned prop on, or takes it off when it is worn; sent under requestTag. */
    public void useProp(int propId, String requestTag) {
        LinkedHashMap<String, String> params = signedParams();
        params.put("propId", String.valueOf(propId));
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "props/use", params, REQ_USE, requestTag);
    }

    /** Buys (or renews) the prop at the chosen price option. */
    public void buyProp(int propId, int priceId) {
        LinkedHashMap<String, String> params = signedParams();
        params.put("propId", String.valueOf(propId));
        params.put("priceId", String.valueOf(priceId));
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "props/buy", params, REQ_BUY, tag);
    }

    /** The prop's details and the user's balance; the price options too when withPrices. */
    public void loadPropDetails(int propId, boolean withPrices) {
        LinkedHashMap<String, String> params = signedParams();
        params.put("propId", String.valueOf(propId));
        // The request code carries withPrices: the screen asks again on resume, right after its
        // first request, and that second request must not take the prices from the first.
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "props/detail", params,
                withPrices ? REQ_DETAILS_WITH_PRICES : REQ_DETAILS, tag);
    }

    @Override
    protected ArrayList<PropsEntity> parseDataList(String json, LogicResult result) throws JSONException {
        return parseList(json, PropsEntity.class);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        switch (reqCode) {
            case REQ_USE: {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                logicCallback(result, result.isSuccess() ? 16 : 12);
                break;
            }
            case REQ_BUY: {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                logicCallback(result, result.isSuccess() ? 5 : 6);
                break;
            }
            case REQ_DETAILS:
            case REQ_DETAILS_WITH_PRICES:
                onDetails(json, reqCode == REQ_DETAILS_WITH_PRICES);
                break;
            default:
                super.onResponseJson(json, reqCode);
                break;
        }
    }

    private void onDetails(JSONObject json, boolean withPrices) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        JSONObject data = json.optJSONObject("data");
        if (!result.isSuccess() || data == null) {
            logicCallback(result, 9);
            return;
        }
        if (withPrices) {
            JSONArray prices = data.optJSONArray("prices");
            LogicResult priceResult = new LogicResult();
            priceResult.setSuccess(true);
            priceResult.setReturnObject(prices == null ? new ArrayList<PriceEntity>() : parseArray(prices, PriceEntity.class));
            logicCallback(priceResult, 13);
        }
        LogicResult entityResult = new LogicResult();
        entityResult.setSuccess(true);
        entityResult.setReturnObject(GsonUtil.getInstall().fromJson(data.toString(), PropsEntity.class));
        logicCallback(entityResult, 8);

        LogicResult balance = new LogicResult();
        balance.setSuccess(true);
        balance.setMessage(data.optString("jd", "0"));
        logicCallback(balance, 15);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        LogicResult result = new LogicResult();
        result.setMessage(getCommonErrString(error));
        switch (reqCode) {
            case REQ_USE:
                logicCallback(result, 12);
                break;
            case REQ_BUY:
                logicCallback(result, 6);
                break;
            case REQ_DETAILS:
            case REQ_DETAILS_WITH_PRICES:
                if (error instanceof ServerError) {
                    result.setMessage(getContextString(R.string.server_err));
                    logicCallback(result, 9);
                } else {
                    logicCallback(result, 10);
                }
                break;
            default:
                super.onErrorResponse(error, reqCode);
                break;
        }
    }
}
