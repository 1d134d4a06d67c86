/*
 * Client-side calls for user profiles, follows, messages, real-name certification, wealth logs and
 * payment orders, plus static getters and setters over two preference stores. Most request methods
 * build a LinkedHashMap of form parameters under ApiUrls.apiBaseUrl, usually with a login sign and
 * a from tag, and pass it to ApiClient.request. The payment-order methods work differently. They
 * build a JSON body, add the stored user id to the URL through appendUserId, and post through
 * postSignedRequest, which signs the URL against that body. The user id saved by setUserId is
 * shared state that several requests read, so it has to be stored before those calls run.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.UrlSigner;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.model.User;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so any instance can be used from anywhere. Shared state is reached only
 * through preferences and MyApplication's context.
 */
public class UserApi {

    /**
     * Asks user/get for the user with this uid and a fixed field list, then builds a User from the
     * data payload with SongParser.parseUser. It returns null when there is no response or no
     * data. JSON parse errors and request exceptions go to the caller.
     */
    public User fetchUser(final int uid) throws JSONException, AppException, TaggedException {
    	
    	try {
            // Blocks the calling thread for one second before the request, so callers should run
            // this off the main thread. An interrupt is only printed, the interrupted status stays
            // cleared, and the request still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		new User();
		KGLog.d("debug", "获取用户信息2");
		String url = ApiUrls.apiBaseUrl + "user/get";
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("userid", uid);
		// Comma-separated codes for the fields to return. Keep the same format when adding a code.
		param.put("fields", "ID,NN,I,VT,TYC,TFC,TBZ,M,TFD,TFS,YCRQ,FCRQ,SC,BG,CC,DJ,SX,P,C,VG,AU,SR,SG,RC,MC,OP,ISC,F,UBG");
		param.put("from", "androidPhone");
		JsonResponse response = ApiClient.request(url, param);
		if (response != null && response.getData() != null) {
			JSONObject data = new JSONObject(response.getData());
			return SongParser.parseUser(data);
		}
		return null;
	}
    
    

	/** 检查关注状态
	 */
	public int checkFollow(int followuserid,String sign) throws TaggedException{
		// Returns the int under 'follow' from follow/check. It returns -1 when the response has no
		// data, when the data lacks an int 'follow', or when the request raises AppException. A
		// TaggedException is not caught and reaches the caller.
		String url = ApiUrls.apiBaseUrl + "follow/check";
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("sign", sign);
		param.put("followuserid", followuserid);
		param.put("from", "androidPhone");
		try {
			JsonResponse response = ApiClient.request(url, param);
			if(response.getData()==null){
				return -1;
			}
			return new JSONObject(response.getData()).getInt("follow");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (AppException e) {
		}
		return -1;
	}



    /**
     * Key for the login sign in PrefsHelper's store. getLoginSign and setLoginSign are the only
     * readers and writers shown.
     */
    private static final String PREF_LOGIN_SIGN = "login_sign";

    public static String getLoginSign(Context context) {
        return PrefsHelper.getString(context, PREF_LOGIN_SIGN);
    }

    public static void setLoginSign(Context context, String sign) {
        PrefsHelper.putString(context, PREF_LOGIN_SIGN, sign);
    }

	/**
	 * Reads from the separate 'LoginPref' store and passes null as the default when no nicknames
	 * are saved.
	 */
	public static String getNickNames(Context context){
        return ToolUtils.getPrefValue("LoginPref", context, "NickNames", null);
	}

    /**
     * type picks the endpoint: 'deletefollow' uses follow/delete and 'follow' uses follow/create.
     * The background service is told to remove or add the user, with the id as a string, only
     * after isSuccess. A failed call leaves that step out. The response is returned either way.
     */
    public JsonResponse changeFollow(String sign,int followuserid,String type) throws AppException, TaggedException{
        String url= "";
        if(type.equals("deletefollow")){
            url = ApiUrls.apiBaseUrl + "follow/delete";
        }
        if(type.equals("follow")){
            url = ApiUrls.apiBaseUrl + "follow/create";
        }
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("sign", sign);
        param.put("followuserid", followuserid);
        param.put("from", "androidPhone");
        JsonResponse response = ApiClient.request(url, param);
        if(response.isSuccess()) {
            if(type.equals("deletefollow")) {
                BackgroundSerivce.startDeleteUser(MyApplication.getContext(),String.valueOf(followuserid));
            }
            if(type.equals("follow")) {
                BackgroundSerivce.startAddUser(MyApplication.getContext(),String.valueOf(followuserid));
            }
        }

        return response;
    }
	
	
	/**更新用户头像
	 */
	public static String uploadPhoto(String sign,File uploadgroupID) throws IOException, TaggedException {
		// Passes the sign and image file to HttpUtil.getFileJSONText and returns the server's raw
		// JSON text. IOException from the upload propagates.
		String url = ApiUrls.apiBaseUrl + "user/updatephoto"			;
		return HttpUtil.getFileJSONText(url, sign, uploadgroupID);
	}



    /**更新用户信息
     */
    public static String uploadCert(String sign,String name,int gender, String birthday, 
			String bankCard, String bank, File image1, File image2,String description) throws AppException,
			TaggedException, IOException {
		// Sends identity, bank and description fields with two image files to user/updatecert and
		// returns the raw reply text. Both files are dereferenced for logging before the upload,
		// so a null image throws before anything is sent.
		String url = ApiUrls.apiBaseUrl + "user/updatecert";
		KGLog.e("infox", "img1:"+image1.getAbsolutePath());
		KGLog.e("infox", "img2:"+image2.getAbsolutePath());
		return HttpUtil.getFileJSONText1(url, sign, name, gender, birthday,
				bankCard, bank, image1, image2, description);
	}
    
    /**
     * 获取实名认证信息
     */
    public static JsonResponse getCert(String sign) throws AppException,TaggedException, JSONException { 
        // Sends only the sign to user/getcert and returns the response without reading it.
        String url = ApiUrls.apiBaseUrl + "user/getcert";

        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }
    
    /**
     * 获取实名认证信息(分成信息)
     */
    public static JsonResponse getCertProfit() throws AppException,TaggedException, JSONException { 
        // The parameter map stays empty, so neither a sign nor the stored user id is sent to
        // user/getcertprofit.
        String url = ApiUrls.apiBaseUrl + "user/getcertprofit";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }
    
    /**获取粉丝或者关注列表
     */
    public JsonResponse getFollowList(String sign, int pageindex, int pagesize,int uid) throws AppException, TaggedException{
        // Here sign is an endpoint selector, not a login sign, and it is not sent: 'listfanss'
        // picks fans/list and 'listfriends' picks follow/list. Any other value leaves url as an
        // empty string. The list belongs to uid, is paged by pageindex and pagesize, and each
        // entry carries only ID, NN and I.
        String url = "";
        if (sign.equals("listfanss")){
            url = ApiUrls.apiBaseUrl + "fans/list";
        }
        if (sign.equals("listfriends")){
            url = ApiUrls.apiBaseUrl + "follow/list";
        }
        
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", uid);				//中文名：用户编号
        params.put("fields", "ID,NN,I");			//中文名：要获取的字段
        params.put("pageindex", pageindex);
        params.put("pagesize", pagesize);
        params.put("from", "androidPhone");
        KGLog.d("info", "请求中");
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }
    
    
    /**根据昵称执行模糊查询
     */
    public JsonResponse searchFollow(String sign, String nickname,int limit) throws AppException,TaggedException,UnsupportedEncodingException {
        // The nickname is URL-encoded as UTF-8 before it goes into the map. If encoding throws,
        // for example on a null nickname, the parameter is left out and the search still runs.
        // limit is sent as a string.
        String url = ApiUrls.apiBaseUrl + "follow/search";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        try{
            String name = URLEncoder.encode(nickname,"utf-8");
            params.put("nickname", name);
        }catch (Exception ex){

        }
        
        params.put("limit", String.valueOf(limit));
        params.put("fields", "ID,NN,I");
        params.put("from", "androidPhone");
        JsonResponse response = ApiClient.request(url, params);
        KGLog.d("info", "count"+response.getCount());
        return response;
    }

    
    /**向用户发送私信
     */
    public JsonResponse sendLetter(String sign, ArrayList<Integer> relationuserIds, String content)
            throws AppException,TaggedException{
        String url = ApiUrls.apiBaseUrl + "message/sendLetter";
        
        StringBuffer relationuserId = new StringBuffer();
        for (Integer integer : relationuserIds) {
        	relationuserId.append(","+integer);
		}
        // Each id was appended with a leading comma, so dropping the first character gives a
        // comma-separated list: ids [3, 7] build ',3,7' and become '3,7'. For an empty list,
        // delete(0, 1) does nothing to the empty buffer and an empty id string is sent.
        relationuserId.delete(0, 1);
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        // The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8 on
        // Android.
        params.put("content", URLEncoder.encode(content));
        params.put("relationuserid", relationuserId.toString());
        params.put("fields", "ID,NN,I");
        params.put("from", "androidPhone");
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }

    /**
     * Reads 'UserIDs' from PrefsHelper's store through the application context. changeWealth,
     * getPayLogs, getGedouLog, getBeanList and every payment request send this value.
     */
    public static int getUserId() {
        return PrefsHelper.getInt(MyApplication.getContext(), "UserIDs");
    }

    public static void setUserId(int id) {
        PrefsHelper.putInt(MyApplication.getContext(), "UserIDs", id);
    }

    /**
     * Returns true unconditionally; it checks no state.
     */
    public static boolean isAvailable() {
        return true;
    }

    public static void setLivePushSwitch(boolean isOn) {
        PrefsHelper.putBoolean(MyApplication.getContext(), "live_push_switch", isOn);
    }

    /**
     * Defaults to true, so live push counts as enabled until setLivePushSwitch(false) is stored.
     */
    public static boolean isLivePushEnabled() {
        return PrefsHelper.getBoolean(MyApplication.getContext(), "live_push_switch", true);
    }

    public static void setFollowMusicianWorksPushSwitch(boolean isOn){
        PrefsHelper.putBoolean(MyApplication.getContext(), "follow_musician_works_push_switch", isOn);
    }

    /**
     * Defaults to true, like the live push flag, until a value is written under the same key.
     */
    public static boolean isFollowMusicianWorksPushSwitch(){
        return PrefsHelper.getBoolean(MyApplication.getContext(), "follow_musician_works_push_switch", true);
    }

    /**
     * Writes to the 'LoginPref' store, not PrefsHelper's. The switch and the URL list from
     * applyDebugUrls therefore live in different stores.
     */
    public static void setDebugUrlSwitch(int switchValue) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "debug_url_switch", switchValue);
    }

    /**
     * Acts only when KGLog.isDebug is true. It then records the switch and snapshots eleven
     * current ApiUrls values; otherwise nothing is stored.
     */
    public static void applyDebugUrls(int debugUrlSwitch) {
        if (KGLog.isDebug()) {
            setDebugUrlSwitch(debugUrlSwitch);

            // Each URL is identified only by its position in this comma-joined string. Reordering
            // or inserting entries changes what each position holds.
            String tmpDebugArray = ApiUrls.apiBaseUrl + ","
                    + ApiUrls.liveTestUrl + ","
                    + ApiUrls.apiGoUrl + ","
                    + ApiUrls.webBaseUrl + ","
                    + ApiUrls.appLinkCheckUrl + ","
                    + ApiUrls.subjectUrl + ","
                    + ApiUrls.kgBaseUrl + ","
                    + ApiUrls.arrangerUrlFormat + ","
                    + ApiUrls.appLinkReportUrl + ","
                    + ApiUrls.apiServerUrl + ","
                    + ApiUrls.uploadUrl;

            setDebugUrlArray(tmpDebugArray);
        }
    }

    /**
     * Stored in PrefsHelper's store under the key exactly as spelled here.
     */
    public static void setDebugUrlArray(String debugArray) {
        PrefsHelper.putString(MyApplication.getContext(), "debuy_url_array", debugArray);
    }

    public static void setAllowMobileVideo(boolean allow) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "allow_mobile_video", allow);
    }

    public static boolean isAllowMobileVideo() {
        // Mobile video reads false until allowed. The first-time flags below read true until set
        // false.
        return ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "allow_mobile_video", false);
    }

    public static void setFirstSupportSong(boolean isFirst) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "is_first_support_song", isFirst);
    }

    public static boolean isFirstSupportSong() {
        return ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "is_first_support_song", true);
    }

    public static void setFirstStarterTip(boolean isFirst) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "is_first_starter_tip", isFirst);
    }

    public static boolean isFirstStarterTip() {
        return ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "is_first_starter_tip", true);
    }

    /**
     * The hits count is stored as a string and reads as an empty string until first written.
     */
    public static void setDankuViewHitsCount(String hitsCount) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "danku_view_hits_count", hitsCount);
    }

    public static String getDankuViewHitsCount() {
        return ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "danku_view_hits_count", "");
    }

    /**
     * Sends gd with the sign to wealth/change. The userId is taken from stored preferences, not
     * from a parameter.
     */
    public JsonResponse changeWealth(String sign,int gd)throws TaggedException, AppException {
		String url = ApiUrls.apiBaseUrl + "wealth/change";
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("sign", sign);
		params.put("userId", UserApi.getUserId());
		params.put("gd", gd);
		JsonResponse response = ApiClient.request(url, params);
		return response;
	}

    /**
     * Builds a JSON body with sign, amount, pay_bank and buy_type. faceid_order_no is added only
     * when it is neither null nor empty. The body is posted signed to pay/reuqestAppAlipayV2 with
     * userId in the query. JSON and I/O errors are printed and give null, while AppException from
     * the post reaches the caller.
     */
    public JsonResponse requestAlipayOrder(String sign, int amount, String payBank, int buyType, String faceIdOrderNo)
            throws TaggedException, AppException {
        // For stored id 42, '.../pay/reuqestAppAlipayV2' becomes
        // '.../pay/reuqestAppAlipayV2?userId=42'.
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/reuqestAppAlipayV2");
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("amount", amount);
            json.put("pay_bank", payBank);
            json.put("buy_type", buyType);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "reuqestAppAlipayV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same endpoint, faceid rule and error handling as requestAlipayOrder, but amount is replaced
     * by number, itemId, addressId and supportId from fundPayment. A null fundPayment throws
     * NullPointerException, which is not caught.
     */
    public JsonResponse requestAlipayOrderByFund(String sign, FundPayment fundPayment, String payBank, int buyType,
            String faceIdOrderNo) throws TaggedException, AppException {
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/reuqestAppAlipayV2");
        try {
            JSONObject json = new JSONObject();
            json.put("sign", sign);
            json.put("buy_type", buyType);
            json.put("number", fundPayment.getNumber());
            json.put("itemId", fundPayment.getItemId());
            json.put("addressId", fundPayment.getAddressId());
            json.put("supportId", fundPayment.getSupportId());
            json.put("pay_bank", payBank);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "reuqestAppAlipayV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pays for an existing order: orderId replaces amount, and everything else matches
     * requestAlipayOrder.
     */
    public JsonResponse requestAlipayOrderById(String sign, String orderId, String payBank, int buyType,
            String faceIdOrderNo) throws TaggedException, AppException {
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/reuqestAppAlipayV2");
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("buy_type", buyType);
            json.put("orderId", orderId);
            json.put("pay_bank", payBank);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "reuqestAppAlipayV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same body, faceid rule and error handling as requestAlipayOrder, but posted to
     * pay/weixinOrderV2 with apiName 'weixinOrderV2'.
     */
    public JsonResponse requestWeixinOrder(String sign, int amount, String payBank,int buyType, String faceIdOrderNo)
            throws TaggedException, AppException {
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/weixinOrderV2");
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("amount", amount);
            json.put("pay_bank", payBank);
            json.put("buy_type", buyType);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "weixinOrderV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fund-based variant for pay/weixinOrderV2; it takes the same four fundPayment fields as
     * requestAlipayOrderByFund.
     */
    public JsonResponse requestWeixinOrderByFund(String sign, FundPayment fundPayment, String payBank, int buyType,
            String faceIdOrderNo) throws TaggedException, AppException {
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/weixinOrderV2");
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("buy_type", buyType);
            json.put("number", fundPayment.getNumber());
            json.put("itemId", fundPayment.getItemId());
            json.put("addressId", fundPayment.getAddressId());
            json.put("supportId", fundPayment.getSupportId());
            json.put("pay_bank", payBank);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "weixinOrderV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order-id variant for pay/weixinOrderV2, matching requestAlipayOrderById field for field.
     */
    public JsonResponse requestWeixinOrderById(String sign, String orderId, String payBank, int buyType,
            String faceIdOrderNo) throws TaggedException, AppException {
        String url = appendUserId(ApiUrls.apiBaseUrl + "pay/weixinOrderV2");
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("buy_type", buyType);
            json.put("orderId", orderId);
            json.put("pay_bank", payBank);
            if (!TextUtils.isEmpty(faceIdOrderNo)) {
                json.put("faceid_order_no", faceIdOrderNo);
            }
            return postSignedRequest(url, json, "weixinOrderV2");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages wealth/gdlog for the stored user. The argument order is pageSize then page, while
     * getBuyLog takes page then pageSize.
     */
    public JsonResponse getPayLogs(String sign,int pageSize,int page) throws TaggedException, AppException {
        KGLog.d("PayLogActivity", "getPayLogs,Dao");
        String url = ApiUrls.apiBaseUrl + "wealth/gdlog";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        params.put("userId", getUserId());
        params.put("page", page);
        params.put("pageSize", pageSize);
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }

    /**
     * Unlike getPayLogs, no userId is sent: songdownload/buyLog gets only the sign and the paging
     * values.
     */
    public JsonResponse getBuyLog(String sign,int page,int pageSize) throws TaggedException, AppException {
        String url = ApiUrls.apiBaseUrl + "songdownload/buyLog";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        params.put("pageSize", pageSize);
        params.put("page", page);
        JsonResponse response = ApiClient.request(url, params);
        return response;
    }

    /**获取收入记录
     */
    public JsonResponse getGedouLog(String sign, int pageSize, int pageIndex) throws TaggedException, AppException{
        // pageIndex is sent under the key 'page', with the same paging keys as getPayLogs.
        String url = ApiUrls.apiBaseUrl + "wealth/gedouLog";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        params.put("userId", getUserId());
        params.put("page", pageIndex);
        params.put("pageSize", pageSize);
        JsonResponse response = ApiClient.request(url,params);
        return response;
    }

    /**获取5豆细节
     */
    public String getBeanList(String sign,int pageSize ,int page,boolean isLive) throws TaggedException, AppException {
        // Calls api.php on ApiUrls.liveTestUrl, not apiBaseUrl, with action Bean and fun lst, and
        // returns the raw response text. isLive is sent as 1 or 0.
        String url = ApiUrls.liveTestUrl+"api.php";
        long time = System.currentTimeMillis();
        List<NameValuePair> Params = new ArrayList<NameValuePair>();
        Params.add(new BasicNameValuePair("action", "Bean"));
        Params.add(new BasicNameValuePair("fun", "lst"));
        Params.add(new BasicNameValuePair("page",String.valueOf(page)));
        Params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
        Params.add(new BasicNameValuePair("wsingId", String.valueOf(UserApi.getUserId())));
        Params.add(new BasicNameValuePair("live", String.valueOf(isLive==true?1:0)));
        // time is in milliseconds. The same variable feeds both the 'time' parameter and the
        // signed string, so the two always match.
        Params.add(new BasicNameValuePair("time",String.valueOf(time)));
        // sign is the MD5Util.MD5S digest of a fixed prefix followed by the action, fun, stored
        // user id and time, all joined by '|'. For user 42 at time 1000, the string ends in
        // '|Bean|lst|42|1000'.
        Params.add(new BasicNameValuePair("sign",
                MD5Util.MD5S("5singLIVE|Bean|lst|"+String.valueOf(UserApi.getUserId())+"|"+time)));
        try {
            return HttpUtil.getHttpResponse(url, Params, 0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppException("IOException");
        }
    }

    /**
     * Uri.Builder appends userId as an encoded query parameter and keeps any query the URL already
     * has. The id is read from preferences at call time.
     */
    private String appendUserId(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("userId", String.valueOf(getUserId()));
        return builder.build().toString();
    }

    /**
     * The url is signed with UrlSigner against the same JSONObject that is then posted, so the
     * body must not change between the two calls. The synchronous post blocks the calling thread.
     * Its text reply is turned into bytes with the platform default charset and stored in a new
     * JsonResponse through setContext. apiName is passed to postSync unchanged.
     */
    private static JsonResponse postSignedRequest(String url, JSONObject jsonObject, String apiName)
            throws IOException, AppException {
        final JsonResponse jsonResponse = new JsonResponse();
        final String signedUrl = UrlSigner.signUrlWithJson(url, jsonObject);
        String context = HttpRequestHelper.postSync(signedUrl, jsonObject, apiName);
        jsonResponse.setContext(context.getBytes());
        return jsonResponse;
    }

}
