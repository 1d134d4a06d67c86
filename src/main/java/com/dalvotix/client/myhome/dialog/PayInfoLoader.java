/*
 * Drives withdrawal data. It loads balances (code 3) and withdrawal tips with saved account
 * details (5), submits account settings (7) and parses bank-list replies (9), all through
 * WealthBankApi with this loader as listener. onResponseJson turns each reply into a model and
 * reports it: 4 for balances, 6 for tips, 8 or 32503 for submissions, 10 for bank lists. Record
 * lists use request code 325100 and go through parseList, which also forwards the "other" text
 * with code 2. Load failures report 32501 or 32502, submission failures 32503.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.dalvotix.client.myhome.entity.BePayBean;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.entity.TleTips;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoLoader extends ListLogic<BePayBean> {
    public PayInfoLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadWithdrawRecord(Object... values) {
        // values[0] must be a String; it is the only argument sent with list request code 325100.
        WealthBankApi.getInstance().copySongList(this, (String) values[0], 325100, tag);
    }

    public void loadWithdrawTips() {
        WealthBankApi.getInstance().getSettleTips(this, 5, tag);
    }

    public void submitAccount(String account, String type, String key1, String key2, String key3) {
        // Both submit methods share request code 7, so their replies are handled identically and
        // the caller cannot tell them apart by code.
        WealthBankApi.getInstance().settleBankV2(this, account, type, key1, key2, key3, 7, tag);
    }

    public void submitAccountDetail(String type, String key1, String bankAccount, String bank, String bankName, String key2, String key3, String bankTips) {
        WealthBankApi.getInstance().settleBankCard(this, type, key1, bankAccount, bank, bankName, key2, key3, bankTips, 7, tag);
    }

    public void loadMoneyInfo() {
        WealthBankApi.getInstance().getWealthShow(this, 3, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
        LogicResult logicResult;
        switch (requestCode) {
            case 3:
                logicResult = ResponseParser.getInstance().parse(json);
                if (logicResult.isSuccess()) {
                    Money money = new Money();
                    JSONObject data = json.optJSONObject("data");
                    // Each balance falls back to "..." when its key is absent.
                    String dd = data.optString("dd", "...");
                    String jd = data.optString("gd", "...");
                    String ld = data.optString("ld", "...");
                    String gedou = data.optString("gedou", "...");
                    money.setDd(dd);
                    money.setGd(gedou);
                    money.setJd(jd);
                    // ld also maps the literal string "null", which optString yields for a JSON
                    // null, to "...".
                    money.setLd(ld.equals("null") ? "..." : ld);
                    logicResult.setReturnObject(money);
                }
                // Code 4 is sent whether or not the envelope succeeded; the return object is set
                // only on success, so the caller must check isSuccess.
                logicCallback(logicResult, 4);
                break;
            case 5:
                // Tips are read from the top level of the JSON rather than a "data" object,
                // without ResponseParser. Missing numeric fields take the opt defaults: 0 for long
                // and int, NaN for double.
                TleTips tel = new TleTips();
                tel.setSystemtime(json.optLong("systemtime"));
                tel.setTips(json.optString("tips"));
                tel.setMinMoney(json.optDouble("minMoney"));
                tel.setRate(json.optDouble("rate"));
                tel.setHasAuth(json.optInt("hasAuth"));
                tel.setAlipay(json.optString("alipay"));
                tel.setTruename(json.optString("truename"));
                tel.setAccount(json.optString("account",""));
                tel.setBank(json.optString("bank",""));
                tel.setSubbank(json.optString("subbank",""));
                tel.setProvince(json.optString("province",""));
                tel.setCity(json.optString("city",""));
                tel.setMobile(json.optString("mobile",""));
                tel.setQq(json.optString("qq",""));
                tel.setBankTips(json.optString("bankTips",""));
                LogicResult logicResult1 = new LogicResult();
                logicResult1.setReturnObject(tel);
                // Success here means only that a non-empty tips text came back.
                logicResult1.setSuccess(!TextUtils.isEmpty(tel.getTips()));
                logicCallback(logicResult1, 6);
                break;
            case 7:
                // Submissions use parseStatus rather than parse, and that status alone decides
                // between 8 and 32503.
                logicResult = ResponseParser.getInstance().parseStatus(json);
                if (logicResult.isSuccess()){
                    logicCallback(logicResult, 8);
                }else{
                    logicCallback(logicResult, 32503);
                }
                break;
            case 9:
                parseBankList(json);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
        // Load failures for codes 3, 5 and 9 report 32501 for server or other errors and 32502 for
        // network errors. Submission failures all use 32503, the same code as a rejected
        // submission.
        switch (requestCode) {
            case 3:
            case 5:
            case 9:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;
                }
                break;
            case 7:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32503);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),32503);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32503);
                        break;
                }
            default:
                break;
        }
    }

    @Override
    protected ArrayList<BePayBean> parseList(String listString, LogicResult logicResult) throws JSONException {
        ArrayList<BePayBean> list = new ArrayList<>();
        JSONObject object = new JSONObject(listString);
        // The "other" text is sent with code 2 before the list is built, so the caller receives it
        // before the parsed records.
        String data = object.optString("other");
        if (!TextUtils.isEmpty(data)) {
            logicCallback(data, 2);
        }
        // A missing "pay" array gives an empty list rather than an error; each element is
        // deserialized into a BePayBean separately.
        JSONArray array = object.optJSONArray("pay");
        BePayBean payBean;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                payBean = GsonUtil.getInstall().fromJson(array.getString(i), BePayBean.class);
                if (list != null) {
                    list.add(payBean);
                }
            }
        }
        return list;
    }

    private void parseBankList(JSONObject json) {
        String bankStr = json.optString("list", "");
        // Short or missing lists use the same five-character cut-off as BankListLoader and report
        // a network error with code 32503 instead of code 10.
        if (TextUtils.isEmpty(bankStr) || bankStr.length() <= 5) {
            logicCallback(getContextString(R.string.other_net_err), 32503);
        } else {
            Type type = new TypeToken<ArrayList<BankEntity>>() {
            }.getType();
            ArrayList<BankEntity> list = GsonUtil.getInstall().fromJson(bankStr, type);
            LogicResult result = new LogicResult();
            result.setReturnObject(list);
            logicCallback(result, 10);
        }
    }
}
