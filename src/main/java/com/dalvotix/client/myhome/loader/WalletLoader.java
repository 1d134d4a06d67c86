/*
 * Handles the wallet screens: the money summary, withdraw tips and account details, withdraw and
 * bank card submits, and the bank list. Each send passes a fixed request id, and onResponseJson
 * and onErrorResponse switch on that id after calling the base class. A reply to id 3 gives code
 * 4, id 5 gives code 6, id 7 gives 8 or 32503, and id 9 gives 10 or 32503. parseResponse is used
 * for list loads and reads a "pay" array, sending any "other" text with code 2 first.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.dalvotix.client.myhome.entity.BePayBean;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.entity.TleTips;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletLoader extends ListLogic {

    @Override
    protected ArrayList parseResponse(String data, LogicResult result) throws JSONException {
        // Throws JSONException if data is not a JSON object; nothing here guards against a null or
        // empty body.
        JSONObject jsonObject = new JSONObject(data);
        ArrayList<BePayBean> listdata = new ArrayList<BePayBean>();
        String keyOthers = jsonObject.optString("other");
        if (!TextUtils.isEmpty(keyOthers)) {
            // The "other" text goes out with code 2 before the list is returned, so the receiver
            // gets it before the pay items.
            logicCallback(keyOthers, 2);
        }
        JSONArray jsonArray = jsonObject.optJSONArray("pay");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString on an object element returns its JSON text, which Gson then maps onto
                // BePayBean.
                listdata.add(GsonUtil.getInstall().fromJson(jsonArray.getString(i), BePayBean.class));
            }
        }
        return listdata;
    }

    public WalletLoader(String tag, BaseLogic.LogicCallback listener) {
        super(tag, listener);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestId) {
        super.onResponseJson(json, requestId);
        switch (requestId) {
            case 9:
                parseBankList(json);
                break;
            case 7:
                // Both submitWithdraw and submitBankBind use id 7, so their replies share this
                // branch: code 8 on success, 32503 otherwise.
                LogicResult result = ResponseParser.getInstance().parseErrcode(json);
                if (result.isSuccess()) {
                    logicCallback(result, 8);
                } else {
                    logicCallback(result, 32503);
                }
                break;
            case 5:
                TleTips tleTips = new TleTips();
                tleTips.setSystemtime(json.optLong("systemtime"));
                tleTips.setTips(json.optString("tips"));
                tleTips.setMinMoney(json.optDouble("minMoney"));
                tleTips.setRate(json.optDouble("rate"));
                tleTips.setHasAuth(json.optInt("hasAuth"));
                tleTips.setAlipay(json.optString("alipay"));
                tleTips.setTruename(json.optString("truename"));
                // Missing account fields default to an empty string, while tips, alipay and
                // truename use optString's own default.
                tleTips.setAccount(json.optString("account",""));
                tleTips.setBank(json.optString("bank",""));
                tleTips.setSubbank(json.optString("subbank",""));
                tleTips.setProvince(json.optString("province",""));
                tleTips.setCity(json.optString("city",""));
                tleTips.setMobile(json.optString("mobile",""));
                tleTips.setQq(json.optString("qq",""));
                tleTips.setBankTips(json.optString("bankTips",""));
                LogicResult result1 = new LogicResult();
                result1.setReturnObject(tleTips);
                // Success depends only on whether tips is non-empty; the other fields are sent
                // either way.
                result1.setSuccess(TextUtils.isEmpty(tleTips.getTips()) ? false : true);
                logicCallback(result1, 6);
                break;
            case 3:
                LogicResult wResult = ResponseParser.getInstance().parseStandard(json);
                if (wResult.isSuccess()) {
                    Money money = new Money();
                    JSONObject jsonObject = json.optJSONObject("data");
                    // Missing keys become "..." as a placeholder for display.
                    String keyDD = jsonObject.optString("dd", "...");
                    String keyGD = jsonObject.optString("gd", "...");
                    String keyLD = jsonObject.optString("ld", "...");
                    String keyGedou = jsonObject.optString("gedou", "...");
                    money.setDd(keyDD);
                    // Keys and setters are crossed: "gedou" fills Gd and "gd" fills Jd, so a
                    // change to either side must keep this mapping.
                    money.setGd(keyGedou);
                    money.setJd(keyGD);
                    // A JSON null arrives from optString as the text "null", which is replaced by
                    // the same placeholder.
                    money.setLd(keyLD.equals("null") ? "..." : keyLD);
                    wResult.setReturnObject(money);
                }
                // Code 4 is sent whether or not parsing succeeded, so the receiver must check
                // isSuccess before reading the Money object.
                logicCallback(wResult, 4);
                break;

        }
    }

    private void parseBankList(JSONObject json) {
        String bankListData=json.optString("list","");
        // A list text of five characters or fewer counts as a failed load, for example "[]" or an
        // empty string, and reports the network error with 32503.
        if(TextUtils.isEmpty(bankListData)||bankListData.length()<=5){
            logicCallback(getContextString(R.string.other_net_err),32503);
        }else{
            ArrayList<BankEntity> bankList = GsonUtil.getInstall().fromJson(bankListData, new TypeToken<ArrayList<BankEntity>>() {
            }.getType());
            LogicResult result = new LogicResult();
            result.setReturnObject(bankList);
            logicCallback(result, 10);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        super.onErrorResponse(error, requestId);
        switch (requestId) {
            // Ids 9, 5 and 3 share codes: 32501 for a server or unknown error and 32502 for a
            // network error.
            case 9:
            case 5:
            case 3:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 32501);
                        break;
                }
                break;
            case 7:
                // For id 7 every error type maps to 32503, the same code as a failed reply, so the
                // receiver cannot tell them apart by code.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32503);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32503);
                        break;
                    default:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 32503);
                        break;
                }
                break;
        }
    }

    public void loadAccountInfo(Object... params) {
        // This send uses 325100 as its id, which the switches above do not handle, so its reply is
        // left to the base class.
        WealthBankApi.getInstance().copySongList(this,(String) params[0], 325100, tag);
    }


    public void loadWithdrawTips() {
        WealthBankApi.getInstance().getSettleTips(this, 5, tag);
    }

    public void submitWithdraw(String name, String account,
                               String bank, String subbank, String province) {
        // Shares id 7 with submitBankBind, so a receiver with both in flight cannot tell which
        // reply it is getting.
        WealthBankApi.getInstance().settleBankV2(this, name, account, bank, subbank, province, 7, tag);
    }

    public void submitBankBind(String name, String bankId, String bankInfoId, String subbank, String province, String city, String mobile, String qq) {
        WealthBankApi.getInstance().settleBankCard(this, name, bankId, bankInfoId, subbank, province, city, mobile, qq, 7, tag);
    }

    public void loadMoneyInfo() {
        WealthBankApi.getInstance().getWealthShow(this, 3, tag);
    }
}
