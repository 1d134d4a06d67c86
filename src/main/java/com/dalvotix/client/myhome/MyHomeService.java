/*
 * Wraps calls on a UserApi client for follow lists, follow search, batch private letters, wealth
 * balance, payment order requests and transaction log pages, and turns each JSON reply into app
 * models or a LogicResult. Most public methods first read the login sign from the context and
 * return null when it is empty. They then throw TaggedException when no reply comes back, copy the
 * success flag and message into the result, and parse the data string. The single httpClient field
 * is created with the service and shared by every request method.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.KeyUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.myhome.letter.SendLetterResult;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.NumberValidationUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeService {
    /**
     * One client instance serves every request this service makes and lives as long as the service
     * object.
     */
    private UserApi httpClient = new UserApi();

    public MyHomeService() {
    }

    /**
     * 获取关注用户列表
     */
    public ArrayList<User> getFriendList(int id, int page, int pageSize) throws AppException, TaggedException, JSONException {
        // Stays empty and is still returned when the response is null or carries no data, so
        // callers get an empty list rather than null.
        ArrayList<User> list = new ArrayList<>();
        // The fixed tag listfriends is passed with id, page and pageSize unchanged to the client
        // call.
        JsonResponse response = this.httpClient.getFollowList("listfriends", id, page, pageSize);

        if (response != null) {
            if (response.getData() != null && response.getData().length() > 0) {
                JSONArray jsonAry = new JSONArray(response.getData());

                for (int i = 0; i < jsonAry.length(); i++) {
                    // Each element is turned back into text and reparsed as its own object, so a
                    // non-object element makes JSONObject throw JSONException out of the method.
                    JSONObject json = new JSONObject(jsonAry.get(i).toString());
                    User user = SongParser.parseUser(json);
                    list.add(user);
                }
            }
        }

        return list;
    }

    /**
     * 搜索关注音乐人... 获取用户列表
     */
    public KeyUser getUserPage(Context context, String keyWord, int page)
            throws AppException, TaggedException, JSONException, UnsupportedEncodingException {
        ArrayList<User> list = new ArrayList<User>();
        // The search is keyed by the login sign read from the context, plus the keyword and page
        // number.
        JsonResponse response = this.httpClient.searchFollow(UserApi.getLoginSign(context), keyWord, page);
        if (response != null) {
            if (response.getData() != null && response.getData().length() > 0) {
                JSONArray array = new JSONArray(response.getData());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = new JSONObject(array.get(i).toString());
                    User user = SongParser.parseUser(object);
                    list.add(user);
                }
            }
        }
        // The server message is paired with the parsed users; with a null response the message is
        // null and the list is empty.
        KeyUser result = new KeyUser(response != null ? response.getMessage() : null, list);
        return result;
    }

    /**
     * 批量私信操作
     */
    public SendLetterResult batchOperate(Context context, ArrayList<Integer> arrayList, String string) throws AppException, TaggedException, JSONException {
        // Gathers the outcome of one send call: letters that were sent and users they could not be
        // sent to.
        SendLetterResult result = new SendLetterResult();
        ArrayList<Letter> successList = new ArrayList<Letter>();
        ArrayList<FailedUser> failedList = new ArrayList<FailedUser>();
        // arrayList holds recipient ids and string is the letter text, which is also copied into
        // every parsed success letter.
        JsonResponse response = this.httpClient.sendLetter(UserApi.getLoginSign(context), arrayList, string);
        KGLog.d("info", response.isSuccess() + ":" + response.getMessage() + ":" + response.getData());
        // The success flag is copied before any parsing, so it is set even when the data turns out
        // empty.
        result.setSuccess(response.isSuccess());
        // A failed reply with a message only records that message; a failed reply without one
        // still falls through to the data parsing below.
        if (!response.isSuccess() && response.getMessage() != null) {
            result.setErrMsg(response.getMessage());
        } else {
            if (response.getData() != null && response.getData().length() > 0) {
                JSONArray array = new JSONArray(response.getData());
                // The data is read as an array where index 0 wraps a success array and index 1 a
                // failed array. With two or more elements both lists are filled; with exactly one
                // only the letters are set.
                if (array.length() > 1) {
                    KGLog.d("info", "success:" + array.get(0).toString());
                    JSONObject objSuccess = new JSONObject(array.get(0).toString());
                    // The success key holds an array that is read as a string and reparsed; a
                    // missing key makes getString throw JSONException.
                    JSONArray arraySuccess = new JSONArray(objSuccess.getString("success"));
                    for (int i = 0; i < arraySuccess.length(); i++) {
                        JSONObject object = new JSONObject(arraySuccess.get(i).toString());
                        Letter al = parseSuccessItem(object, string);
                        successList.add(al);
                    }
                    result.setLetters(successList);
                    KGLog.d("info", "failed:" + array.get(1).toString());
                    //failed
                    JSONObject objFailed = new JSONObject(array.get(1).toString());
                    JSONArray arrayFailed = new JSONArray(objFailed.getString("failed"));
                    for (int i = 0; i < arrayFailed.length(); i++) {
                        JSONObject object = new JSONObject(arrayFailed.get(i).toString());
                        FailedUser failedUser = parseFailedItem(object);
                        failedList.add(failedUser);
                    }
                    result.setFailedUsers(failedList);
                } else if (array.length() > 0) {
                    KGLog.d("info", "success:" + array.get(0).toString());
                    JSONObject objSuccess = new JSONObject(array.get(0).toString());
                    JSONArray arraySuccess = new JSONArray(objSuccess.getString("success"));
                    for (int i = 0; i < arraySuccess.length(); i++) {
                        JSONObject object = new JSONObject(arraySuccess.get(i).toString());
                        Letter al = parseSuccessItem(object, string);
                        successList.add(al);
                    }
                    result.setLetters(successList);
                }
            }
        }
        return result;
    }

    /**
     * Builds a local record of a sent letter: id and createtime come from the server item and are
     * skipped when absent or JSON null, while the content is the text the caller sent.
     */
    private Letter parseSuccessItem(JSONObject object, String sentString) throws JSONException {
        Letter obj = new Letter();
        if (!object.isNull("id")) {
            obj.setLetterId(object.getInt("id"));
        }
        if (!object.isNull("createtime")) {
            obj.setCreateTime(object.getLong("createtime"));
        }
        obj.setContent(sentString);
        // Every letter built here gets state 0.
        obj.setState(0);
        return obj;
    }

    /**
     * Reads the UserID and NickName keys with that exact casing; missing or null keys leave the
     * FailedUser fields at their defaults.
     */
    private FailedUser parseFailedItem(JSONObject object) throws JSONException {
        FailedUser obj = new FailedUser();
        if (!object.isNull("UserID")) {
            obj.setUserId(object.getInt("UserID"));
        }
        if (!object.isNull("NickName")) {
            obj.setName(object.getString("NickName"));
        }
        return obj;
    }

    /**
     * Returns null when no login sign is stored and throws TaggedException when the client returns
     * no response. Otherwise it returns a LogicResult whose return object is a Money only when the
     * data is longer than two characters.
     */
    public LogicResult getBalance(Context context, int wing) throws TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        JsonResponse response = this.httpClient.changeWealth(userId, wing);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        // The length-over-2 test skips tiny payloads such as "{}" or "[]". An empty object
        // therefore yields no Money, while success and message are still filled.
        if (!TextUtils.isEmpty(response.getData()) && response.getData().length() > 2) {
            JSONObject jsonObj = new JSONObject(response.getData());
            Money money = new Money();
            money.setDd(jsonObj.optString("dd"));
            // The gd key is stored through setJd; optString gives an empty string when a key is
            // missing.
            money.setJd(jsonObj.optString("gd"));
            result.setReturnObject(money);
        }
        result.setSuccess(response.isSuccess());
        result.setMessage(response.getMessage());
        return result;
    }

    //申请支付宝订单
    public LogicResult createAlipayOrder(Context context, int wing, int amount, String text) throws
            TaggedException, AppException, JSONException {
        // Same order flow as the other create methods: a missing login sign returns null, no
        // response throws, and code, success and message are copied before the payload is read.
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        JsonResponse response = this.httpClient.requestAlipayOrder(userId, wing, "app_alipay", amount, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        // An empty server message is replaced by the app's server_err string, so the result
        // carries a message the caller can show.
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        // Null data throws even on a failed reply, after code, success and message were already
        // set on a result that is then discarded.
        if (response.getData() == null) throw new TaggedException("data为空");
        // Only a successful reply is parsed; its sign field becomes the return object, or an empty
        // string when the field is absent.
        if (response.isSuccess()) {
            JSONObject jsonObj = new JSONObject(response.getData());
            KGLog.d("alipay", jsonObj.optString("sign"));
            result.setReturnObject(jsonObj.optString("sign"));
        }
        return result;
    }

    //申请支付宝订单
    public LogicResult createAlipayFundOrder(Context context, FundPayment fundPayment, String text) throws
            TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // The fund payment object goes to the client with the app_alipay channel tag and the fixed
        // argument 5.
        JsonResponse response = this.httpClient.requestAlipayOrderByFund(userId, fundPayment, "app_alipay", 5, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        // The full reply text is kept because orderid is read from the top level of the reply,
        // while sign is read from the data object.
        String jsonStr = response.getResponseText();
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        if (response.getData() == null) throw new TaggedException("data为空");
        if (response.isSuccess()) {
            JSONObject jsonObj = new JSONObject(response.getData());
            KGLog.d("alipay", jsonObj.optString("sign"));
            // Reparses the full reply text; a response text that is not JSON throws JSONException
            // here, and a missing orderid gives an empty Str1.
            result.setStr1(new JSONObject(jsonStr).optString("orderid"));
            result.setReturnObject(jsonObj.optString("sign"));
        }
        return result;
    }

    //申请支付宝转账订单
    public LogicResult createAlipayTransfer(Context context, String id, String text) throws
            TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // Requests an order for an existing id rather than an amount, with the app_alipay tag and
        // the fixed argument 5.
        JsonResponse response = this.httpClient.requestAlipayOrderById(userId, id, "app_alipay", 5, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        // Same checks as createAlipayOrder written as one if-else: null data throws, otherwise
        // only a successful reply has its sign parsed.
        if (response.getData() == null) {
            throw new TaggedException("data为空");
        } else if (response.isSuccess()) {
            JSONObject jsonObj = new JSONObject(response.getData());
            KGLog.d("alipay", jsonObj.optString("sign"));
            result.setReturnObject(jsonObj.optString("sign"));
        }
        return result;
    }


    //申请微信支付订单
    public LogicResult createWxOrder(Context context, int wing, int amount, String text)
            throws TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // The data string itself becomes the return object without parsing, so the caller receives
        // the raw payload for the app_wx channel.
        JsonResponse response = this.httpClient.requestWeixinOrder(userId, wing, "app_wx", amount, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        if (response.getData() == null) throw new TaggedException("data为空");
        // Set even for a failed reply, since only null data is rejected above.
        result.setReturnObject(response.getData());
        return result;
    }

    //申请微信支付订单
    public LogicResult createWxFundOrder(Context context, FundPayment fundPayment, String text)
            throws TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // Passes the fund payment with the app_wx tag and the fixed argument 5.
        JsonResponse response = this.httpClient.requestWeixinOrderByFund(userId, fundPayment, "app_wx", 5, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        String jsonStr = response.getResponseText();
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        if (response.getData() == null) throw new TaggedException("data为空");
        // Unlike the app_alipay fund order, orderid is read from the full reply text whether or
        // not the reply succeeded.
        result.setStr1(new JSONObject(jsonStr).optString("orderid"));
        result.setReturnObject(response.getData());
        return result;
    }

    //申请微信转账订单
    public LogicResult createWxTransfer(Context context, String id, String text) throws
            TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // Order request by id with the app_wx tag and the fixed argument 5; any non-null data
        // becomes the raw return object.
        JsonResponse response = this.httpClient.requestWeixinOrderById(userId, id, "app_wx", 5, text);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setReturnCode(response.getCode());
        result.setSuccess(response.isSuccess());
        result.setMessage(TextUtils.isEmpty(response.getMessage()) ? context.getString(R.string.server_err) : response.getMessage());
        if (response.getData() == null) {
            throw new TaggedException("data为空");
        } else {
            result.setReturnObject(response.getData());
        }
        return result;
    }

    //获取流水
    public LogicResult getPayLogs(Context context, int wing, int pageSize) throws TaggedException,
            AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        KGLog.d("PayLogActivity", "getPayLogs,Biz");
        JsonResponse response = this.httpClient.getPayLogs(userId, wing, pageSize);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setSuccess(response.isSuccess());
        result.setMessage(response.getMessage());
        // Empty or null data throws after success and message were set, so callers see an
        // exception rather than an empty page.
        if (TextUtils.isEmpty(response.getData())) {
            throw new TaggedException("data为空");
        }

        /**
         * 解析数据
         */
        JSONObject jsonObj = new JSONObject(response.getData());
        // count is the total reported by the server, stored as Arg1 (0 when absent), and may
        // differ from the number of items parsed on this page.
        int count = jsonObj.optInt("count");
        result.setArg1(count);
        ArrayList<JdLog> list = new ArrayList<>();
        String str = jsonObj.optString("data");
        if (TextUtils.isEmpty(str))
            throw new TaggedException("data数组为空");
        // The inner data key is itself a JSON array text. Each item must carry all five fields
        // read with getString, or JSONException stops the whole page.
        JSONArray jsonArray = new JSONArray(str);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JdLog item = new JdLog();
            JSONObject obj = jsonArray.getJSONObject(i);
            item.setSubject(obj.getString("subject"));
            item.setGdBeforeNum(obj.getString("gd_before_num"));
            item.setBalance(obj.getString("balance"));
            item.setAddTime(obj.getString("add_time"));
            String changeNum = obj.getString("change_num");
            if (!TextUtils.isEmpty(changeNum)) {
                // Positive values get a leading plus, so 12.5 becomes +12.5; negative and other
                // values are kept as sent, so a negative shows its own minus sign.
                if (NumberValidationUtils.isPositiveDecimal(changeNum))//初步判断是正数
                {
                    item.setChangeNum("+" + changeNum);
                } else if (NumberValidationUtils.isNegativeDecimal(changeNum))//初步判断是负数
                {
                    item.setChangeNum(changeNum);
                } else {
                    item.setChangeNum(changeNum);
                }
            }
            // An empty change_num leaves ChangeNum unset, but the item is still added to the list.
            list.add(item);
        }
        result.setReturnObject(list);
        return result;
    }

    //获取歌豆流水
    public LogicResult getGedouLogs(Context context, int wing, int pageSize) throws TaggedException,
            AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        KGLog.d("PayLogActivity", "getPayLogs,Biz");
        JsonResponse response = this.httpClient.getGedouLog(userId, wing, pageSize);
        if (response == null) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();
        result.setSuccess(response.isSuccess());
        result.setMessage(response.getMessage());
        if (TextUtils.isEmpty(response.getData())) {
            throw new TaggedException("data为空");
        }

        /**
         * 解析数据
         */
        JSONObject jsonObj = new JSONObject(response.getData());
        int count = jsonObj.optInt("count");
        result.setArg1(count);
        ArrayList<JdLog> list = new ArrayList<>();
        String str = jsonObj.optString("data");
        if (TextUtils.isEmpty(str))
            throw new TaggedException("data数组为空");
        // Each item must hold subject, add_time, gedou_num and type, or getString and getInt throw
        // JSONException for the whole page.
        JSONArray jsonArray = new JSONArray(str);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JdLog item = new JdLog();
            JSONObject obj = jsonArray.getJSONObject(i);
            item.setSubject(obj.getString("subject"));
            item.setAddTime(obj.getString("add_time"));
            String gedouNum = obj.getString("gedou_num");
            int type = obj.getInt("type");
            // The sign comes from type rather than from the number: types 101 and 102 get a plus
            // and 201 and 202 a minus, so type 201 with 30 gives -30. Any other type leaves
            // ChangeNum unset.
            if (type == 101 || type == 102) {
                item.setChangeNum("+" + gedouNum);
            } else if (type == 201 || type == 202) {
                item.setChangeNum("-" + gedouNum);
            }
            list.add(item);
        }
        result.setReturnObject(list);
        return result;
    }

    //获取dou豆流水
    public LogicResult getBeanLogs(Context context, int wing, int pageSize, boolean isFirst) throws
            TaggedException, AppException, JSONException {
        String userId = UserApi.getLoginSign(context);
        String jsonStr = "";
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // This client call returns raw text instead of a JsonResponse, so success and message are
        // read from the JSON here.
        jsonStr = this.httpClient.getBeanList(userId, wing, pageSize, isFirst);
        KGLog.d("PayLogActivity", jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            throw new TaggedException("返回为空");
        }
        LogicResult result = new LogicResult();

        /**
         * 解析数据
         */
        JSONObject jsonObj = new JSONObject(jsonStr);
        String msg = jsonObj.optString("msg");
        // Success holds only when msg equals the fixed text exactly; optString yields an empty
        // string for a missing msg, so equals is never called on null.
        result.setSuccess(msg.equals("返回成功"));
        result.setMessage(msg);
        int count = jsonObj.optInt("count");
        result.setArg1(count);
        ArrayList<LdLog> list = new ArrayList<>();
        String str = jsonObj.optString("list");
        // A missing list key gives an empty string, and the JSONArray constructor then throws
        // JSONException.
        JSONArray jsonArray = new JSONArray(str);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            LdLog item = new LdLog();
            JSONObject obj = jsonArray.getJSONObject(i);
            item.setSubject(obj.getString("remark"));
            // These two fields are not read from the bean reply, so they are set to empty strings.
            item.setGdBeforeNum("");
            item.setBalance("");
            String timeMills = obj.getString("addTime");
            // addTime is taken as seconds and multiplied by 1000 for SimpleDateFormat, so 60
            // becomes 60000 ms. Formatting uses the device default time zone, and a non-numeric
            // value throws NumberFormatException.
            item.setAddTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Long.valueOf(Long.parseLong(timeMills) * 1000)));
            String changeNum = obj.getString("bean");
            if (!TextUtils.isEmpty(changeNum)) {
                // A positive bean value gets a plus, so 5 shows as +5; negative and other values
                // keep their text as sent.
                if (NumberValidationUtils.isPositiveDecimal(changeNum))//初步判断是正数
                {
                    item.setChangeNum("+" + changeNum);
                } else if (NumberValidationUtils.isNegativeDecimal(changeNum))//初步判断是负数
                {
                    item.setChangeNum(changeNum);
                } else {
                    item.setChangeNum(changeNum);
                }
            }
            // These extra fields use opt getters, so missing keys give empty strings or 0 instead
            // of throwing.
            item.setOrderId(obj.optString("orderId"));
            item.setWsingId(obj.optString("wsingId"));
            item.setStatus(obj.optString("status"));
            item.setType(obj.optInt("type"));

            list.add(item);
        }
        result.setReturnObject(list);
        return result;
    }

    /**
     * Reads the list array of a JSON reply into Song objects, each given a User built from the
     * song_user fields; empty input throws TaggedException.
     */
    public ArrayList<Song> parseSongList(String string) throws TaggedException, AppException, JSONException {
        if (TextUtils.isEmpty(string))
            throw new TaggedException("返回为空");
        JSONObject object = new JSONObject(string);
        // A missing or non-array list key yields an empty result list instead of an error.
        JSONArray array = object.optJSONArray("list");
        ArrayList<Song> list = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = array.optJSONObject(i);
                Song song = new Song();

                // Each field is set only when present and not JSON null, so absent keys keep the
                // model defaults.
                if (!item.isNull("song_id")) {
                    song.setId(item.optInt("song_id"));
                }

                User user2 = new User();
                if (!item.isNull("song_user_name")) {
                    user2.setName(item.optString("song_user_name"));
                }

                if (!item.isNull("song_user_id")) {
                    user2.setId(item.optInt("song_user_id"));
                }

                if (!item.isNull("song_name")) {
                    song.setName(item.optString("song_name"));
                }

                if (!item.isNull("song_type")) {
                    song.setType(item.optString("song_type"));
                }

                if (!item.isNull("gd")) {
                    // The gd value is stored as the song's price text.
                    song.setPrice(item.optString("gd"));
                }

                if (!item.isNull("song_user_img")) {
                    user2.setPhoto(item.optString("song_user_img"));
                }
                // A User is attached to every song even when none of the song_user keys are
                // present.
                song.setUser(user2);
                list.add(song);
            }
        }
        return list;
    }
}
