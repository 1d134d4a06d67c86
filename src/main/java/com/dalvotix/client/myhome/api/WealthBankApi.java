/*
 * Wealth, bean and bank-settlement requests, each built as a parameter map and sent through
 * HttpRequestHelper.request. Most methods read the stored login sign from UserApi and decode it,
 * sending it as "sign" or "wsingSign" depending on the endpoint. getBeanList instead computes its
 * own MD5 sign from the user id and a timestamp. The two settle methods post to the same endpoint
 * but send different parameter names.
 */
package com.dalvotix.client.myhome.api;

import android.net.Uri;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class WealthBankApi {
    public static WealthBankApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void copySongList(JsonResponseListener2 jsonResponseListener,String songListId,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // songListId is already a String; String.valueOf only changes a null into the text "null".
        params.put("id", String.valueOf(songListId));
        HttpRequestHelper.request(jsonResponseListener,url,params,requestCode,tag);
    }

    public void getGdLog(int pageSize,int page,JsonResponseListener2 jsonResponseListener2,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "wealth/gdlog";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // This call uses Uri.decode, not URLDecoder.decode as elsewhere. Uri.decode leaves "+" as
        // is, while URLDecoder turns it into a space, so a sign containing "+" is sent differently
        // here.
        params.put("sign", Uri.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("userId", String.valueOf(UserApi.getUserId()));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.request(jsonResponseListener2,url,params,requestCode,tag);
    }

    public void getBeanList(int pageSize,int page,boolean withLive,JsonResponseListener2 jsonResponseListener2,int requestCode,String tag) {
        // The time is read once, so the "time" parameter and the hashed text always hold the same
        // value.
        long time = System.currentTimeMillis();
        String url = ApiUrls.apiBaseUrl + "bank/beanlist";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", String.valueOf(UserApi.getUserId()));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // The same user id is sent twice, under userId and under wsingId.
        params.put("wsingId", String.valueOf(UserApi.getUserId()));
        params.put("live",String.valueOf(withLive ? 1 : 0));
        params.put("time",String.valueOf(time));
        // The sign is the MD5 of the fixed leading text, then "|Bean|lst|", the user id, "|" and
        // the time. For user 1001 at time 12345, the hashed text ends "|Bean|lst|1001|12345".
        params.put("sign", MD5Util.MD5S("YOUR_SIGN_SALT|Bean|lst|" + UserApi.getUserId()+"|"+time));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getWealthShow(JsonResponseListener2 jsonResponseListener2, int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "wealth/show";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("userId", String.valueOf(UserApi.getUserId()));
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    public void getWealthIntro(JsonResponseListener2 jsonResponseListener2, int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "wealth/intro";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Sends no parameters and no sign.
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    public void getSettleTips(JsonResponseListener2 jsonResponseListener2, int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/settleTips";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // This endpoint takes the decoded login sign under "wsingSign", not "sign".
        params.put("wsingSign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    public void getBankList(JsonResponseListener2 jsonResponseListener2, int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/getbank";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    public void searchBank(JsonResponseListener2 jsonResponseListener2, String bankId,String provice,String city, int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/search";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("bankId",bankId);
        // The provice argument is sent under the key "province".
        params.put("province",provice);
        params.put("city",city);
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    /**
     * Sends cardno as "alipayNo" and bankName as "alipayName", with no branch, province or city.
     */
    public void settleBankV2(JsonResponseListener2 jsonResponseListener2, String bean,String name,String mobile,String cardno,
                                   String bankName,int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/settle_v2";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("wsingSign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("name",name);
        params.put("bean",bean);
        params.put("mobile",mobile);
        params.put("alipayNo",cardno);
        params.put("alipayName",bankName);
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    /**
     * Posts to the same endpoint as settleBankV2 but uses bank-card keys: cardno, bankname,
     * subname, province and city.
     */
    public void settleBankCard(JsonResponseListener2 jsonResponseListener2, String bean,String name,String mobile,String cardno,
                             String bankName,String subName,String provice,String city,int requestCode, final String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/settle_v2";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("wsingSign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("name",name);
        params.put("bean",bean);
        params.put("mobile",mobile);
        params.put("cardno",cardno);
        params.put("bankname",bankName);
        params.put("subname",subName);
        params.put("province",provice);
        params.put("city",city);
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    /**
     * Initialization-on-demand holder: the instance is created once, on first use.
     */
    private static class SingletonHolder{
        private static final WealthBankApi INSTANCE = new WealthBankApi();
    }
}
