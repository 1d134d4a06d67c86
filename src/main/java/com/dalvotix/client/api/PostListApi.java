/*
 * Sends a letter to a list of users (loadPostList, via sendLetter) or an invitation
 * (loadPostListNullSafe, via inviteFriends), then splits the reply into delivered items and users
 * that could not be reached. Both methods pass the URL-decoded login sign from UserApi plus
 * userSign, and parse the reply with parseStandard. They read "success" from the first element of
 * the "data" array and "failed" from the second, turning the entries into Letter and FailedUser
 * lists through parseSuccessItem and parseFailedItem. Results are posted to uiHandler, which is
 * bound to the main looper, so callbacks run on the main thread.
 */
package com.dalvotix.client.api;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.Letter;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量发送请求，解析成功与失败列表。
 */
public class PostListApi extends BaseLogic {

    /**
     * Created once at class load and bound to Looper.getMainLooper(); being static, it is the
     * single handler both methods post through, used here in place of the inherited mainHandler.
     */
    protected static Handler uiHandler = new Handler(Looper.getMainLooper());

    private PostListApi() {
    }

    public static PostListApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 请求数据回调接口。
     */
    public interface PostListCallback {
        /**
         * 获取数据成功。
         *
         * @param letter     成功项
         * @param failedUser 失败用户
         */
        void onSuccess(ArrayList<Letter> letter, ArrayList<FailedUser> failedUser);

        /**
         * 获取数据失败。
         *
         * @param errMsg 错误信息
         */
        void onFailure(String errMsg);
    }

    /**
     * 发送请求。
     *
     * @param ds       用户id集合
     * @param content  内容
     * @param userSign 签名
     * @param callback 回调
     */
    public void loadPostList(ArrayList<Integer> ds, String content, String userSign, PostListCallback callback) {
        // The login sign is read from the application context and decoded with URLDecoder's
        // single-argument form, which uses the platform default charset; the constant 1 is sent
        // alongside the ds list and the content.
        CircleRequests.getInstance().sendLetter(URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), ds, content, 1, userSign, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                // Both lists are created before the success check so that onSuccess always
                // receives non-null lists, left empty when the reply has no matching entries; they
                // are filled only here and then handed to the posted runnable.
                final ArrayList<Letter> successLetter = new ArrayList<>();
                final ArrayList<FailedUser> failedUsers = new ArrayList<>();
                if (logicResult.isSuccess()) {
                    JSONArray listjson = jsonObject.optJSONArray("data");
                    // With two or more entries, element 0 holds "success" and element 1 holds
                    // "failed", and any further entries are ignored; data =
                    // [{"success":[{"id":7,"createtime":1500}]},{"failed":[{"UserID":3,"NickName":"x"}]}]
                    // yields one Letter with id 7 and one FailedUser with id 3.
                    if (listjson.length() > 1) {
                        JSONArray successUserArray = listjson.optJSONObject(0).optJSONArray("success");
                        // The null test inside the loop condition makes a missing "success" key
                        // give zero iterations instead of an exception.
                        for (int j = 0; successUserArray != null && j < successUserArray.length(); j++) {
                            JSONObject successJson = successUserArray.optJSONObject(j);
                            Letter success_letter = parseSuccessItem(successJson, content);
                            successLetter.add(success_letter);
                        }

                        // Failures are read only from element 1, so they are never collected when
                        // the data array has a single entry.
                        JSONArray failedUserArray = listjson.optJSONObject(1).optJSONArray("failed");
                        for (int j = 0; failedUserArray != null && j < failedUserArray.length(); j++) {
                            JSONObject failedJson = failedUserArray.optJSONObject(j);
                            FailedUser failedUser = parseFailedItem(failedJson);
                            failedUsers.add(failedUser);
                        }
                    } else if (listjson.length() > 0) {
                        JSONArray successUserArray = listjson.optJSONObject(0).optJSONArray("success");
                        for (int j = 0; successUserArray != null && j < successUserArray.length(); j++) {
                            JSONObject successJson = successUserArray.optJSONObject(j);
                            Letter success_letter = parseSuccessItem(successJson, content);
                            successLetter.add(success_letter);
                        }
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(successLetter, failedUsers);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fixed message is shown for every transport error; unlike the other
                        // request classes here, the VolleyError is not passed through
                        // getCommonErrString.
                        callback.onFailure("服务器开小差");
                    }
                });
            }
        });

    }

    /**
     * Builds a Letter from one success entry: "id" and "createtime" default to 0 when absent, the
     * content comes from the caller rather than the response, and the state is always set to 0.
     */
    private Letter parseSuccessItem(JSONObject jsonObject, String content) {
        Letter success_letter = new Letter();
        success_letter.setLetterId(jsonObject.optInt("id"));
        success_letter.setCreateTime(jsonObject.optLong("createtime"));
        success_letter.setContent(content);
        success_letter.setState(0);
        return success_letter;
    }

    /**
     * "UserID" defaults to 0 and "NickName" to an empty string when the entry lacks them.
     */
    private FailedUser parseFailedItem(JSONObject jsonObject) {
        FailedUser failedUser = new FailedUser();
        failedUser.setUserId(jsonObject.optInt("UserID"));
        failedUser.setName(jsonObject.optString("NickName"));
        return failedUser;
    }


    /**
     * Holder idiom: the single instance is built on first getInstance call.
     */
    private static class InstanceHolder {
        private static PostListApi instance = new PostListApi();
    }

    /**
     * 发送邀请请求，成功项内容为空。
     *
     * @param ds       用户id集合
     * @param content  内容
     * @param userSign 签名
     * @param callback 回调
     */
    public void loadPostListNullSafe(ArrayList<Integer> ds, String content, String userSign, PostListCallback callback) {
        // Same parsing as loadPostList but calls inviteFriends, whose content and id-list
        // arguments come in the opposite order to sendLetter's.
        CircleRequests.getInstance().inviteFriends(URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), content, ds, 1, userSign, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // 解析
                final LogicResult<String> logicResult = ResponseParser.getInstance().parseStandard(jsonObject);

                final ArrayList<Letter> successLetter = new ArrayList<>();
                final ArrayList<FailedUser> failedUsers = new ArrayList<>();
                if (logicResult.isSuccess()) {
                    JSONArray listjson = jsonObject.optJSONArray("data");
                    if (listjson.length() > 1) {
                        JSONArray successUserArray = listjson.optJSONObject(0).optJSONArray("success");
                        // An enclosing null check replaces the loop-condition test used elsewhere;
                        // a missing array is skipped the same way.
                        if (successUserArray != null) {
                            for (int j = 0; j < successUserArray.length(); j++) {
                                JSONObject successJson = successUserArray.optJSONObject(j);
                                // Each returned Letter gets empty content, even though the
                                // caller's content was sent with the request.
                                Letter success_letter = parseSuccessItem(successJson, "");
                                successLetter.add(success_letter);
                            }
                        }


                        JSONArray failedUserArray = listjson.optJSONObject(1).optJSONArray("failed");
                        if (failedUserArray != null) {
                            for (int j = 0; j < failedUserArray.length(); j++) {
                                JSONObject failedJson = failedUserArray.optJSONObject(j);
                                FailedUser failedUser = parseFailedItem(failedJson);
                                failedUsers.add(failedUser);
                            }
                        }
                    } else if (listjson.length() > 0) {
                        JSONArray successUserArray = listjson.optJSONObject(0).optJSONArray("success");
                        for (int j = 0; successUserArray != null && j < successUserArray.length(); j++) {
                            JSONObject successJson = successUserArray.optJSONObject(j);
                            Letter success_letter = parseSuccessItem(successJson, "");
                            successLetter.add(success_letter);
                        }
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(successLetter, failedUsers);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(logicResult.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same fixed message as in loadPostList; the error details are dropped.
                        callback.onFailure("服务器开小差");
                    }
                });
            }
        });

    }


}
