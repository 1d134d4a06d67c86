/*
 * Collects the crowdfunding requests: project and order lists, status changes, pay items, order
 * addresses and the user's address book. Each method builds an ordered parameter map and hands it
 * to HttpRequestHelper with the caller's listener, request code and tag, so replies come back to
 * that listener keyed by the code. Methods on the fixed crowdfunding host send only their own
 * parameters. Those under ApiUrls.apiBaseUrl also add a sign taken from UserApi for the current
 * login, URL-decoded first. Reads of pay items, pay item detail and addresses use
 * HttpRequestHelper.get, and the rest use HttpRequestHelper.request.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundingOrderDetail;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class FundingApi
{
    private FundingApi() {

    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call through JVM class
     * initialisation, which needs no explicit locking.
     */
    private static class Holder {
        static final FundingApi INSTANCE = new FundingApi();
    }

    public static FundingApi getInstance() {
        return Holder.INSTANCE;
    }

    //获取我的项目
    public void getMyProjects(JsonResponseListener2 listener, int requestCode, int page, int pageSize, int status, String tag) {
        String url = "https://crowdfunding.example/api/app/my_project";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // status is always sent here, unlike getLastProjects, which can leave it out.
        params.put("status", String.valueOf(status));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //我的订单
    public void getMyOrders(JsonResponseListener2 listener, int requestCode, int page, int pageSize, String tab_name, String tag) {
        String url = "https://crowdfunding.example/api/app/my_order";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // tab_name is put as given, and LinkedHashMap accepts a null value unchanged.
        params.put("tab_name", tab_name);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //最新列表
    public void getLastProjects(JsonResponseListener2 listener, int requestCode, int page, int pageSize, int status, String tag) {
        String url = "https://crowdfunding.example/api/app/project_last";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // -99 means no status filter
        if (status != -99) {
            params.put("status", String.valueOf(status));
        }
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //更改项目状态
    public void changeProjectStatus(JsonResponseListener2 listener, int requestCode, int projectId, String op, String tag) {
        String url = "https://crowdfunding.example/api/app/change_project_status";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("project_id", String.valueOf(projectId));
        params.put("op", op);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //更改订单状态
    public void changeOrderStatus(JsonResponseListener2 listener, int requestCode, int userId, int orderId, String op, String tag) {
        String url = "https://crowdfunding.example/api/app/change_order_status";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // order_id is put before user_id, the reverse of the parameter order.
        params.put("order_id", String.valueOf(orderId));
        params.put("user_id", String.valueOf(userId));
        params.put("op", op);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //获取支付项目列表
    public void getPayItems(JsonResponseListener2 listener, int requestCode, int page, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/getpayitemlist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        // The one-argument URLDecoder.decode turns %XX escapes back into characters and '+' into a
        // space, e.g. "a%3Db" becomes "a=b".
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // get is used for this read instead of request.
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

    //获取支付项目详情
    public void getPayItemDetail(JsonResponseListener2 listener, int requestCode, String orderId, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/getpayitemdetail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("orderid", orderId);
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

    //更新订单地址
    public void updateOrderAddressRequest(JsonResponseListener2 listener, int requestCode, FundingOrderDetail detail, Address address, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/UpdateOrderAddress";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // orderid comes from the order detail, and the five address fields, including the address
        // ID sent as addressId, come from the chosen Address.
        params.put("orderid", detail.getOrderid());
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("consignee", address.getConsignee());
        params.put("location", address.getLocation());
        params.put("streetAddress", address.getStreetAddress());
        params.put("addressId", address.getID());
        params.put("mobile", address.getMobile());
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //获取地址
    public void getAddressList(JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/getaddresslist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Only the sign is sent.
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

    //保存用户地址
    public void saveAddressRequest(JsonResponseListener2 listener, int requestCode, Address address, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/saveaddress";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // No id is sent on save; updateAddressRequest sends the same fields plus id.
        params.put("consignee", address.getConsignee());
        params.put("location", address.getLocation());
        params.put("streetAddress", address.getStreetAddress());
        params.put("mobile", address.getMobile());
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //更新用户地址
    public void updateAddressRequest(JsonResponseListener2 listener, int requestCode, Address address, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/updateaddress";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("consignee", address.getConsignee());
        // id is the only field saveAddressRequest does not send.
        params.put("id", address.getID());
        params.put("location", address.getLocation());
        params.put("streetAddress", address.getStreetAddress());
        params.put( "mobile",address.getMobile());
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    //删除用户地址
    public void deleteAddress(JsonResponseListener2 listener, int requestCode, String addressId, String tag) {
        String url = ApiUrls.apiBaseUrl + "crowdfunding/deleteaddress";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // addressId goes under the key id, matching updateAddressRequest.
        params.put("id", addressId);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }
}
