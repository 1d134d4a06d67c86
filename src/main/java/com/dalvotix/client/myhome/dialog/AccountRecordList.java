/*
 * Loads paged account records of two kinds and turns each JSON page into log entries. Each load
 * call stores recordType first, and that field then decides, for the responses that follow, which
 * parser checks the envelope, where the list string sits in the body and which entity type each
 * row becomes. The three overrides work as one chain: envelope check, extraction of the list
 * string, and row parsing. Because recordType is shared, starting a load of the other kind before
 * a response arrives changes how that response is read.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.JdLog;
import com.dalvotix.client.myhome.LdLog;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.util.NumberValidationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRecordList extends ListLogic {
    /**
     * Written by each load call and read while parsing. 0 selects the JdLog path and 1 the LdLog
     * path. Any other value makes getDataString return an empty string.
     */
    private int recordType=0;//记录类型：0 或 1
    public AccountRecordList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    /**
     * 加载记录
     * @param recordType 记录类型，0 或 1
     */
    public void loadRecords(int page,int pageSize,int recordType){
        // Stored before the request is sent, so that the response to this page is parsed as the
        // same kind.
        this.recordType=recordType;
        // The API takes pageSize before page, the reverse of this method's order. 325100 is passed
        // as the request code.
        WealthBankApi.getInstance().getGdLog(pageSize, page, this,
                325100, tag);
    }

    /**
     * Fetches through getBeanList, which also takes the userDanceId flag. The caller still chooses
     * recordType, so it has to match the row shape that this endpoint returns.
     */
    public void loadRecords(int page,int pageSize,boolean userDanceId,int recordType){
        this.recordType=recordType;
        WealthBankApi.getInstance().getBeanList(pageSize, page,userDanceId, this,
                325100, tag);
    }

    @Override
    public LogicResult parseLogicResult(
            JSONObject response) {
        // Type 1 responses are checked with the parsePhpApi envelope parser. Every other type uses
        // the inherited check.
        if(recordType==1){
            return ResponseParser.getInstance().parsePhpApi(response);
        }else {
            return super.parseLogicResult(response);
        }
    }

    @Override
    public String getDataString(
            JSONObject obj) {
        // A separate result carries only the count to callback 1, with 0 when the key is absent.
        // It is sent before the list is parsed, so the listener gets the total even if row parsing
        // later throws.
        LogicResult logicResult=new LogicResult();
        logicResult.setArg1(obj.optInt("count",0));
        logicCallback(logicResult,1);
        if (recordType == 0) {
            // Type 0 nests the list string at data.data. optJSONObject returns null when data is
            // missing or is not an object, and this line then throws NullPointerException.
            return obj.optJSONObject("data").optString("data", "");
        }else if(recordType==1){
            // Type 1 keeps the list string under the top-level list key.
            return obj.optString("list","");
        }
        return "";
    }

    @Override
    protected ArrayList parseList(String result,
                                         LogicResult logicResult) throws JSONException {
        ArrayList list = new ArrayList();
        final JSONArray array = new JSONArray(result);
        int length = array.length();
        if(recordType==1){
            for (int i = 0; i < length; i++) {
                LdLog data = new LdLog();
                JSONObject o = array.getJSONObject(i);
                data.setSubject(o.getString("remark"));
                // LdLog rows have no before or balance figures, so both are set to empty strings.
                data.setGdBeforeNum("");
                data.setBalance("");
                String time = o.getString("addTime");
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                // addTime holds seconds as text, and multiplying by 1000 gives the milliseconds
                // that format expects. A non-numeric value throws NumberFormatException, which is
                // not a JSONException.
                long longtime = Long.parseLong(time) * 1000L;
                data.setAddTime(sf.format(longtime));

                String changeNum = o.getString("bean");
                // When isPositiveDecimal accepts the value, a plus sign is prefixed. Both other
                // branches store the text unchanged, and an empty value leaves changeNum unset.
                if (!TextUtils.isEmpty(changeNum)) {
                    if (NumberValidationUtils.isPositiveDecimal(changeNum)) {
                        //判断是正数
                        data.setChangeNum("+" + changeNum);
                    } else if (NumberValidationUtils.isNegativeDecimal(changeNum)) {
                        //判断是负数
                        data.setChangeNum(changeNum);
                    } else {
                        data.setChangeNum(changeNum);
                    }
                }
                // These fields use opt getters, so missing keys give empty strings or 0 instead of
                // throwing, unlike remark, addTime and bean above.
                data.setOrderId(o.optString("orderId"));
                data.setWsingId(o.optString("wsingId"));
                data.setStatus(o.optString("status"));
                data.setType(o.optInt("type"));
                list.add(data);
            }
        }else if(recordType==0){
            for (int i = 0; i < length; i++) {
                JdLog data = new JdLog();
                JSONObject o = array.getJSONObject(i);
                // Type 0 rows use snake_case keys read with getString, so one missing key aborts
                // the whole page with JSONException.
                data.setSubject(o.getString("subject"));
                data.setGdBeforeNum(o.getString("gd_before_num"));
                data.setBalance(o.getString("balance"));
                data.setAddTime(o.getString("add_time"));

                String changeNum = o.getString("change_num");
                if (!TextUtils.isEmpty(changeNum)) {
                    if (NumberValidationUtils.isPositiveDecimal(changeNum)) {
                        //判断是正数
                        data.setChangeNum("+" + changeNum);
                    } else if (NumberValidationUtils.isNegativeDecimal(changeNum)) {
                        //判断是负数
                        data.setChangeNum(changeNum);
                    } else {
                        data.setChangeNum(changeNum);
                    }
                }
                list.add(data);
            }
        }
        // The untyped list holds only LdLog or only JdLog items, depending on recordType.
        return list;
    }
}
