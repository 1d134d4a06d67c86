/*
 * Loads a page of notices and splits the response's data string into several sections, each parsed
 * on its own. Every section helper sends its own found or not-found callback code before the page
 * result is sent. The helpers use 1/2 for the first "system" message, 9/10 for the first "ncfc"
 * message, 3/4 for "sysnotice", 5/6 for "block" and 7/8 for "blockSystem". The "notic" array
 * becomes the list itself. The final code is 32500 with the notice list, 32503 when nothing is
 * present, 32504 when the parsed result is a failure, and 32501 on a JSON error.
 */
package com.dalvotix.client.myhome.message.list;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.Gson;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.message.MessageInfoParser;
import com.dalvotix.client.myhome.entity.BlockManagerMessage;
import com.dalvotix.client.myhome.entity.BlockMessage;
import com.dalvotix.client.myhome.message.entity.Notification;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.message.request.LetterApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends ListLogic<Notification> {

    public NotificationList(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadPage(int page) {
        // Request code 325100 must match the check in onResponseJson, or the response is ignored.
        LetterApi.getInstance().getNotices(page,325100,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        KGLog.d(this.tag, response.toString());
        if(tag==325100){
            try {
                // Only a successful result goes on to section parsing. Otherwise the server
                // message goes out with code 32504.
                LogicResult result = parseResponse(response);
                KGLog.d(this.tag, response.toString());
                if(result.isSuccess()){
                    String str = getDataString(response);
                    if(TextUtils.isEmpty(str)){
                        // An empty data string is reported as "no content" with code 32503, and no
                        // section callbacks are sent.
                        logicCallback(result.getMessage(), 32503);
                    }else {
                        // The call order fixes the order of section callbacks: system, ncfc,
                        // sysnotice, block, then blockSystem. Every helper re-parses str into its
                        // own JSONObject.
                        com.dalvotix.client.message.MessageInfo maqwM = parseSystemMessage(str);
                        MessageInfo ncfcM = parseNcfcMessage(str);
                        WebMsgBean maqwMzhuanyi2 = parseSysNotice( str);
                        ArrayList<Notification> maqwMsnoti=parseList(str,result);
                        BlockMessage maqwMsBlockMessage=parseBlockMessage(str);
                        BlockManagerMessage maqwMsBlockSystem=parseBlockSystemMessage(str);
                        // parseList here always returns a list, never null, so this branch is
                        // always taken.
                        if(maqwMsnoti!=null){
                            // The page counts as empty only when every section is absent. For
                            // example, an empty "notic" array with a "block" object present still
                            // yields 32500 with an empty list.
                            if(maqwMsnoti.size() == 0 &&maqwM==null&&maqwMzhuanyi2==null&&ncfcM==null&&maqwMsBlockMessage==null&&maqwMsBlockSystem==null){
                                logicCallback(result.getMessage(), 32503);
                            }else{
                                result.setReturnObject(maqwMsnoti);
                                logicCallback(result, 32500);
                            }
                        }
                    }
                }else {
                    logicCallback(result.getMessage(), 32504);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 32501);
            }
        }
    }

    protected com.dalvotix.client.message.MessageInfo parseSystemMessage(String json) throws JSONException {
        // A string of two characters or fewer, such as "{}", is skipped with no callback, and the
        // method returns null.
        if (json != null && json.length() > 2) {
            JSONObject obj = new JSONObject(json);
            JSONArray array=obj.optJSONArray("system");
            LogicResult result = new LogicResult();
            // Only the first element of the array is parsed; any further elements are ignored.
            if (array != null && array.length() > 0) {
                MessageInfo m= MessageInfoParser.parse(array.getJSONObject(0));
                result.setReturnObject(m);
                logicCallback(result, 1);
                return  m;
            }else{
                logicCallback(result,2);
            }
        }
        return null;
    }
    protected com.dalvotix.client.message.MessageInfo parseNcfcMessage(String json) throws JSONException {
        if (json != null && json.length() > 2) {
            JSONObject obj = new JSONObject(json);
            JSONArray array=obj.optJSONArray("ncfc");
            LogicResult result = new LogicResult();
            if (array != null && array.length() > 0) {
                MessageInfo m=MessageInfoParser.parse(array.getJSONObject(0));
                result.setReturnObject(m);
                logicCallback(result, 9);
                return  m;
            }else{
                logicCallback(result, 10);
            }
        }
        return null;
    }

    protected BlockMessage parseBlockMessage(String json) throws JSONException {
        if (json != null && json.length() > 2) {
            JSONObject obj = new JSONObject(json);
            // optString yields an empty string for a missing key, which leads to code 6.
            String str=obj.optString("block");
            LogicResult result = new LogicResult();
            if (str != null && str.length() > 0) {
                Gson gs=GsonUtil.getInstall();
                BlockMessage m=gs.fromJson(str, BlockMessage.class);
                result.setReturnObject(m);
                logicCallback(result, 5);
               return  m;
            }else{
                logicCallback(result, 6);
            }
        }
        return null;
    }
    protected BlockManagerMessage parseBlockSystemMessage(String json) throws JSONException {
        if (json != null && json.length() > 2) {
            JSONObject obj = new JSONObject(json);
            String str=obj.optString("blockSystem");
            LogicResult result = new LogicResult();
            if (str != null && str.length() > 0) {
                Gson gs=GsonUtil.getInstall();
                BlockManagerMessage m=gs.fromJson(str, BlockManagerMessage.class);
                result.setReturnObject(m);
                logicCallback(result, 7);
                return  m;
            }else{
                logicCallback(result, 8);
            }
        }
        return  null;
    }
    @Override
    protected ArrayList<Notification> parseList(String json, LogicResult result) throws JSONException {
        // The list is returned even when the "notic" array is missing or empty, so callers get an
        // empty list rather than null.
        ArrayList<Notification> Notifications = new ArrayList<Notification>();
        if (json != null && json.length() > 2) {
            JSONObject obj = new JSONObject(json);
            JSONArray array=obj.optJSONArray("notic");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Notification nos = MessageInfoParser.parseNotification(array.getJSONObject(i));
                    Notifications.add(nos);
                }
            }
        }
        return Notifications;
    }
    protected WebMsgBean parseSysNotice(String str) throws JSONException {
        if (str!=null&&str.length()>2){
            JSONObject obj = new JSONObject(str);
            // A missing "sysnotice" key gives an empty string, and Gson returns null for empty
            // input, which ends in code 4.
            String json=obj.optString("sysnotice");
            Gson gs=GsonUtil.getInstall();
            WebMsgBean wm=gs.fromJson(json, WebMsgBean.class);
            LogicResult result = new LogicResult();
            // The bean counts as present only when its data is non-null and non-empty.
            if ( wm != null&&wm.getData()!=null&&!wm.getData().isEmpty()) {
                result.setReturnObject(wm);
                logicCallback(result, 3);
                return wm;
            }else{
                logicCallback(result,4);
            }
        }
        return null;
    }
}
